package oracle.spatial.security;

import java.util.Random;

/**
 * An implementation of java.util.Random built on the OHSH hash, seeded from
 * a shared master seed pool filled by a SeedGenerator.  When a suitable JCA
 * provider is in use, calls are delegated to a java.security.SecureRandom.
 * @see oracle.spatial.security.OHSH
 */
public final class SecureRandom
extends Random
{
  /**
   * The number of bytes in the hash message digest and the size of the
   * master seed pool.
   */

  private static final int DIGEST_SIZE = 20;
  private static final int MAX_SEED_LEN = 256;
  private static final int MY_SEED_LEN = DIGEST_SIZE;
  /**
   * 256 - 20 = 236 offsets. The largest, 235, plus a 20-byte chunk ends at 255, inside the pool.
   */
  private static final int SEED_BOUNDARY = MAX_SEED_LEN - MY_SEED_LEN;

  /**
   * -32768 clears the low 15 bits, so differing masked values mean a 32768-byte boundary was
   * crossed. -524288 does the same for 2^19.
   */
  private static final int SEED_ENTROPY = -32768;
  private static final int SEED_CYCLE   = 32768;
  private static final int MASK_ENTROPY = -524288;
  private static final int MASK_CYCLE   = 524288; // SEED_CYCLE * 16

  /**
   * Takes effect only before the shared seed generator exists. Negative or late values return
   * false.
   */
  public static final synchronized boolean setSunLoops( int loops)
  {
    if( loops < 0)
      return false;

    if( _sg != null)
      return false;

    _mixCount = loops;

    return true;
  }

  private static boolean _jce = false;

  private static byte[] _masterSeed, _mask;
  private static int _rem;

  static {
    try{
      // Delegation is chosen only if the SHA1PRNG provider name starts with "oracle.". Any failure
      // falls back to the local generator.
      _jce = java.security.SecureRandom.getInstance( "SHA1PRNG").getProvider().
          getName().startsWith( "oracle.");
    }catch( Throwable t){
      _jce = false;
    }

    if( !_jce)
    {
      _masterSeed = new byte[ MAX_SEED_LEN];
      _mask = new byte[ SEED_BOUNDARY];

      // The mask starts as the identity 0..235, the allowed pool offsets.
      for( int i = SEED_BOUNDARY; i-->0; )
        _mask[ i] = (byte) i;

      _rem = 0;
    }
  }

  /**
   * Read only by constructors, so existing instances keep their delegate. Returns true only if
   * SHA1PRNG is obtainable.
   */
  public static final boolean forceJCA( boolean forceJCA)
  {
     _jce = forceJCA;
     if( forceJCA)
     {
        try
        {
           _jce = java.security.SecureRandom.getInstance( "SHA1PRNG") != null;
        }
        catch( Throwable t)
        {
           _jce = false;
        }
     }

     return _jce;
  }

  protected final int next( int bit)
  {
    int z = 0;
    int nib;

    if( bit <= 0)
      return z;

    if( bit > 32)
      bit = 32;

    if( _real != null)
      return (-1 >>> (32-bit)) & _real.nextInt();

    {
      // DO NOT COMMENT THIS OUT....

      if( !_mixDone)
        checkMix( (7+bit)/8);

      // (7+bit)/8 bytes are needed, e.g. 12 bits need 2. Refilling the cache resets the cursor to
      // 0.
      if( ((7+bit)/8) > (_cache.length -_cursor))
        engineNextBytes( _cache, 0, DIGEST_SIZE);


      // though we pull out 8 bits of cache below, we can obviously
      //  waste the bits in the partial bytes depending on the
      //  desired resulting bit count....

      nib = bit%8;

      // The top bit%8 bits come from one byte, then bit/8 whole bytes follow. For example, 12 bits
      // take 4 bits plus 1 byte.
      if( (7 & nib) == 1)
        z |= (1 & _cache[_cursor++]);

      else if( (7 & nib) == 2)
        z |= (3 & _cache[_cursor++]);

      else if( (7 & nib) == 3)
        z |= (7 & _cache[_cursor++]);

      else if( (7 & nib) == 4)
        z |= (15 & _cache[_cursor++]);

      else if( (7 & nib) == 5)
        z |= (31 & _cache[_cursor++]);

      else if( (7 & nib) == 6)
        z |= (63 & _cache[_cursor++]);

      else if( (7 & nib) == 7)
        z |= (127 & _cache[_cursor++]);

      nib = bit / 8;

      while( nib-->0)
        z = (z << 8) | (255 & _cache[_cursor++]);
    }

    return z;
  }

  public final void nextBytes( byte[] b)
  {
    if( _real != null)
    {
      _real.nextBytes( b);
    }
    else
    {
      engineNextBytes( b, 0, b.length);
    }
  }

  public final void setSeed( long seed)
  {
    if( _real != null)
    {
      _real.setSeed( seed);
    }
    else
    {
      int i;
      byte[] b = new byte[ 32];

      // At most 8 of the 32 bytes are set, stopping once the remaining value is 0.
      for( i = 0; (i < b.length) && (0 != seed); i++, seed >>= 8)
        b[ i] = (byte) seed;

      setSeed( b);
    }
  }

  public final void setSeed( byte[] seed)
  {
    if( _real != null)
    {
      _real.setSeed( seed);
    }
    else
    {
      engineSetSeed( seed);
    }
  }

  /**
   * Creates a generator, backed by a JCA SHA1PRNG instance when the JCA
   * provider is in use.
   */
  public SecureRandom()
  {
    if( _jce)
    {
      try
      {
        _real = java.security.SecureRandom.getInstance( "SHA1PRNG");
      }
      catch( Exception e)
      {
      	_real = null;
      }
    }
  }

  private static boolean _mixin = false;

  private static final synchronized boolean mixMask()
  {
    if( _mixin)
      return true;

    else
    {
      if( !_sg.isDone())
        return false;

      // Shuffles the mask with seed generator output, once, and only after the generator reports
      // done. _rem = 0 forces a fresh pool on the next chunk.
      for( int i = 1; i < _mask.length; ++i)
      {
        int j = _sg.nextInt( i+1);
        byte b = _mask[ j];

        _mask[ j] = _mask[ i];
        _mask[ i] = b;
      }

      _rem = 0;
      _mixin = true;

      return true;
    }
  }


  private static final synchronized void getSeedChunk( int seed, byte[] dst)
  {
    int z = 0;
    byte b;

    {
      if( _rem == 0)
      {
        if( _sg == null)
          _sg = new SeedGenerator( _mixCount);

        _sg.nextBytes( _masterSeed);
        _rem = _mask.length;
      }

      // Picks one of the _rem unused offsets and swaps it past the end. Each offset is used once
      // per pool fill, 236 chunks.
      z = seed % _rem;

      if( z < 0)
        z += _rem;

      b = _mask[ z];
      _mask[ z] = _mask[ --_rem];
      _mask[ _rem] = b;

      // 0xFF undoes the byte sign: offset 200 is stored as -56.
      System.arraycopy( _masterSeed, (0xFF & b), dst, 0, dst.length);
    }
  }


  private final void checkMix( int len)
  {
    if( _cache == null)
      init( null);

    // On reaching the byte threshold, tries the mask shuffle. Until that succeeds the threshold
    // doubles (1, 2, 4, ...), and mixing is abandoned once it overflows.
    if( !_mixDone && ((_count + len) >= _mixNext))
    {
      if( _mixDone = mixMask())
      {
        init( null);
      }

      else if( (_mixNext <<= 1) <= 0)  // have gone beyond MAX_VALUE...
      {
        _mixDone = true;
      }
    }
  }


  private final void init( byte[] b)
  {
    if( _hash == null)
      reset();

    {
      // A cursor at DIGEST_SIZE marks the cache empty.
      _cursor = DIGEST_SIZE;

      getSeedChunk( ~_count ^ _myrnd.nextInt(), _cache);

      _hash.update( _cache);

      if( b != null)
        _hash.update( b);

      // The first init sets the state directly. Later ones add the new digest into it.
      if( _state == null)
      {
        _state = new byte[ DIGEST_SIZE];
        _hash.digest( _state, 0, _state.length);
      }

      else
      {
        _hash.digest( _cache, 0, _cache.length);
        mixState( _state, _cache, 0);
      }
    }
  }


  private final void engineSetSeed( byte[] b)
  {
    // take a chunk of master and combine with b

    init( b);
  }


  private final void engineNextBytes( byte[] b, int off, int len)
  {
    int n;

    if( !_mixDone)
      checkMix( len);

    if( b == _cache)
      _cursor = 0;

    else
    {
      // Short requests are served from the cache. Longer ones write digests straight into b and
      // mark the cache empty.
      if( len < DIGEST_SIZE)
      {
        if( len > (_cache.length - _cursor))
          engineNextBytes( _cache, 0, _cache.length);

        System.arraycopy( _cache, _cursor, b, off, len);
        _cursor += len;

        return;
      }
      else // fast copy out...
        _cursor = DIGEST_SIZE;
    }

    n = _count + len;

    // reseed on crossing a seed cycle; fold in the mask on crossing a mask cycle
    if( (len > SEED_CYCLE) || ((n & SEED_ENTROPY) != (_count & SEED_ENTROPY)))
      if( (len > MASK_CYCLE) || ((n & MASK_ENTROPY) != (_count & MASK_ENTROPY)))
        _hash.update( _mask);

      else {
        // Reached only when a seed cycle is crossed but not a mask cycle, since this else pairs
        // with the inner if.
        init(null);

        // init left the cursor at DIGEST_SIZE. The cache being filled must start at 0.
        if (b == _cache)
          _cursor = 0;
            }

    _count += len;

    for( n = 0; len >= DIGEST_SIZE; len -= n )
    {
      _hash.update( _state);
      n = _hash.digest( b, off, len);
      mixState( _state, b, off);

      off += n;
    }

    // A tail under 20 bytes goes through the cache path.
    if( len > 0)
      engineNextBytes( b, off, len);
  }

  private final void reset()
  {
    if( _hash == null)
      _hash = new OHSH();

    else
      _hash.reset();

    if( _myrnd == null)
      _myrnd = new Random();

    if( _cache == null)
      _cache = new byte[ DIGEST_SIZE];

    _cursor = DIGEST_SIZE;
  }

  private final void mixState( byte b1[], byte b2[], int off)
  {
    int z1;
    boolean df = false;
    int carry = 1;

    // Adds b2 plus 1 into b1 as a big-endian number, carrying from the last byte forward.
    for( int i = DIGEST_SIZE; i-->0; )
    {
      z1 = b1[ i] + b2[ off++] + carry;
      df |= (b1[ i] != (byte) z1);
      b1[ i] = (byte) z1;

      carry = (z1 >> 8);
    }

    // make sure the state always changes
    if( df == false)
      ++b1[ 0];
  }

  private byte[] _cache, _state;
  private int _cursor, _current;
  private OHSH _hash;
  private int _count;
  private boolean _mixDone = false;

  private static int _mixCount = 1;

  private static SeedGenerator _sg;
  private Random _myrnd;
  private int _mixNext = 1;

  /**
   * The JCA generator that calls are delegated to when the JCA provider is
   * in use; <code>null</code> otherwise.
   */

  private java.security.SecureRandom _real = null;
}
