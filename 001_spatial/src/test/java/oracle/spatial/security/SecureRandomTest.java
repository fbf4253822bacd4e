package oracle.spatial.security;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

// SecureRandom's JCA switch and seed generator are static: each test leaves the switch off.
class SecureRandomTest
{
  @Test
  void localGenerator() throws Exception
  {
    assertFalse( SecureRandom.forceJCA( false));
    SecureRandom r = new SecureRandom();
    int seen = 0;

    for( int i = 0; i < 2000; i++)
    {
      int v = r.nextInt( 10), w = r.nextInt( 64);

      assertTrue( v >= 0 && v < 10 && w >= 0 && w < 64);
      seen |= 1 << v;
    }
    assertEquals( 1023, seen);

    // short requests come from the cache, 20 and more straight from digests, the tail from cache
    byte[] zero = new byte[ 5];

    for( int len : new int[]{ 7, 20, 45})
    {
      byte[] a = new byte[ len], b = new byte[ len];

      r.nextBytes( a);
      r.nextBytes( b);
      assertFalse( Arrays.equals( a, b));
      assertFalse( Arrays.equals( a, len - 5, len, zero, 0, 5));
      assertFalse( Arrays.equals( b, len - 5, len, zero, 0, 5));
    }
    byte[] c = new byte[ 45];

    r.nextBytes( c);
    assertFalse( Arrays.equals( c, 0, 20, c, 20, 40));

    // two generators seeded alike still differ
    SecureRandom s = new SecureRandom();

    r.setSeed( 42);
    s.setSeed( 42);
    assertNotEquals( r.nextLong(), s.nextLong());

    Field f = SecureRandom.class.getDeclaredField( "_state");
    f.setAccessible( true);
    byte[] state = ((byte[]) f.get( r)).clone();

    r.setSeed( 7);
    assertFalse( Arrays.equals( state, (byte[]) f.get( r)));
  }

  @Test
  void forcedJCA()
  {
    SecureRandom local = new SecureRandom();

    try
    {
      assertTrue( SecureRandom.forceJCA( true));
      SecureRandom a = new SecureRandom(), b = new SecureRandom();

      // a SHA1PRNG seeded before use is repeatable; the older instance stays local
      a.setSeed( 42);
      b.setSeed( 42);
      local.setSeed( 42);
      long x = a.nextLong();

      assertEquals( x, b.nextLong());
      assertNotEquals( x, local.nextLong());
    }
    finally
    {
      SecureRandom.forceJCA( false);
    }
  }

  @Test
  void sunLoops()
  {
    assertFalse( SecureRandom.setSunLoops( -1));
    new SecureRandom();
    assertFalse( SecureRandom.setSunLoops( 1));
  }
}
