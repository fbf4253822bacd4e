package oracle.spatial.security;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * A java.util.Random that seeds itself from entropy gathered on a background thread: each round
 * times a short sleep, whose jitter is hashed. Until gathering ends it answers from its first,
 * time-based seed.
 */
final class SeedGenerator
extends Random
{
  private final int _loops;
  private volatile boolean _done = false;

  /**
   * Starts gathering over the given number of rounds.
   */
  SeedGenerator( int loops)
  {
    _loops = loops;

    Thread t = new Thread( this::gather, "SeedGenerator");

    t.setDaemon( true);
    t.start();
  }

  /**
   * True once gathering has ended and the gathered seed is in use.
   */
  final boolean isDone()
  {
    return _done;
  }

  private void gather()
  {
    OHSH hash = new OHSH();
    byte[] d = new byte[ 20];

    for( int i = 0; i < _loops; i++)
    {
      long t = System.nanoTime();

      try
      {
        Thread.sleep( 1);
      }
      catch( InterruptedException e)
      {
        break;
      }

      hash.update( ByteBuffer.allocate( 8).putLong( System.nanoTime() - t).array());
    }

    hash.update( ByteBuffer.allocate( 8).putLong( System.nanoTime()).array());
    hash.digest( d, 0, d.length);

    setSeed( ByteBuffer.wrap( d).getLong());
    _done = true;
  }
}
