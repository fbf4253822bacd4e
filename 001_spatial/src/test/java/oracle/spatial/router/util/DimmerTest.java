package oracle.spatial.router.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.spatial.security.ChecksumHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimmerTest
{
  // the hint also appears in a later value and in a commented pair after the real one; the
  // password also in a description before its value
  private static String config( String value)
  {
    return "<web-app>\n"
        + " <init-param><param-name>user</param-name><param-value>scott</param-value></init-param>\n"
        + " <init-param><param-name>password</param-name><description>was !secret</description>"
        + "<param-value>" + value
        + "</param-value></init-param>\n"
        + " <!-- <init-param><param-name>password</param-name>"
        + "<param-value>!secret</param-value></init-param> -->\n"
        + " <init-param><param-name>auth</param-name><param-value>password</param-value></init-param>\n"
        + "</web-app>\n";
  }

  @Test
  void rewritePasswd( @TempDir Path dir) throws Exception
  {
    String enc = ChecksumHelper.encAsc( "secret");

    assertFalse( enc.contains( "secret"));
    assertEquals( config( enc), new Dimmer( null).rewritePasswd( "password", "!secret",
        config( "!secret")));

    Path file = dir.resolve( "web.xml");

    Files.writeString( file, config( "!secret"));
    assertEquals( config( enc), new Dimmer( file.toString()).rewritePasswd( "password", "!secret",
        null));

    // a hint only in a comment is no spot
    assertNull( new Dimmer( null).rewritePasswd( "passwd", "!secret",
        " <!-- <param-name>passwd</param-name><param-value>!secret</param-value> -->"));
  }
}
