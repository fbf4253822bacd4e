package oracle.spatial.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes text, such as a password in a config file, so a reader of the file does not see it.
 */
public final class ChecksumHelper
{
  private ChecksumHelper()
  {
  }

  /**
   * Returns the text encoded as printable ASCII: its UTF-8 bytes, each mixed with a key byte that
   * depends on its position, in Base64.
   */
  public static String encAsc( String text)
  {
    byte[] b = text.getBytes( StandardCharsets.UTF_8);

    for( int i = 0; i < b.length; i++)
      b[ i] ^= (byte) (0x5A + 31 * i);

    return Base64.getEncoder().encodeToString( b);
  }
}
