package oracle.spatial.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The 20-byte message digest that SecureRandom hashes its state with. The JDK's SHA-1 does the
 * work.
 */
final class OHSH
{
  private final MessageDigest _md;

  OHSH()
  {
    try
    {
      _md = MessageDigest.getInstance( "SHA-1");
    }
    catch( NoSuchAlgorithmException e)
    {
      throw new IllegalStateException( e);
    }
  }

  /**
   * Adds the bytes of b to the message.
   */
  final void update( byte[] b)
  {
    _md.update( b);
  }

  /**
   * Writes the digest of the message, at most len bytes of it, to buf at off, and starts a new
   * message. Returns the number of bytes written.
   */
  final int digest( byte[] buf, int off, int len)
  {
    byte[] d = _md.digest();
    int n = Math.min( len, d.length);

    System.arraycopy( d, 0, buf, off, n);

    return n;
  }

  /**
   * Drops the message so far.
   */
  final void reset()
  {
    _md.reset();
  }
}
