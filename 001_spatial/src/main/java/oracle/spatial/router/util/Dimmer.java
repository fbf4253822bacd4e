package oracle.spatial.router.util;

import java.io.FileReader;

import oracle.spatial.security.ChecksumHelper;

public class Dimmer     
{
    private String file = null;

    public Dimmer( String file)
    {       
        this.file = file;   
    }
      
  /**
   * Returns config with the value after the last uncommented param-name holding hint replaced by
   * the encoded pass minus its first character. Returns null when no such spot exists. A null
   * config is read from the file given to the constructor.
   */
  public synchronized String rewritePasswd( String hint, String pass, String config)
      throws Exception
  {
    try
    {
      if( config == null)
      {
        FileReader fr = null;
        int cz;
        char[] buf = null;
        StringBuffer sb = null;

        buf = new char[ 4096];
        sb = new StringBuffer( 4096);

        fr = new FileReader( file);

        while( (cz = fr.read( buf, 0, 4096)) > 0)
          sb.append( buf, 0, cz);

        fr.close();

        config = sb.toString();
      }

      String nCombo;

      // Only the text after the first character is encoded, but the full pass is what gets
      // searched for and replaced.
      nCombo = ChecksumHelper.encAsc( pass.substring( 1, pass.length()));

      // The search starts at index 1, so a hint at index 0 is never seen. The loop keeps the last
      // qualifying hit.
      int hInd = config.indexOf( hint, 1);
      int hosh = -1;
      int wssl = -1;

      while( hInd > 0)
      {
        if( withinTags( "<param-name", "</param-name", config, hInd))
        {
          if( !withinTags( "<!--", "-->", config, hInd))
            hosh = hInd;
        }

        hInd = config.indexOf( hint, (hInd + hint.length()));
      }

      if( hosh < 0)  // the hint was not found inside tags
        return null;

      int pInd = config.indexOf( pass, hosh);

      while( pInd > 0)
      {
        if( withinTags( "<param-value", "</param-value", config, pInd))
        {
          if( !withinTags( "<!--", "-->", config, pInd))
          {
            wssl = pInd;
            break;
          }
        }

        pInd = config.indexOf( pass, (pInd + pass.length()));
      }

      if( wssl < 0)  // the param was not found inside tags
        return null;

      // the value must belong to the last matching hint
      int cHinto = config.lastIndexOf( hint, wssl);

      if( cHinto != hosh)
        return null;

      // Only the single occurrence at wssl is replaced, removing pass.length() characters.
      config = new StringBuffer().append( config.substring( 0, wssl)).
          append( nCombo).
          append( config.substring( (wssl + pass.length()), config.length())).toString();
    }
    catch( Exception e)
    {
      throw e;
    }

    return config;
  }

  /**
   * True when the nearest open before pos comes after the nearest close before pos, so pos sits
   * after an unclosed open.
   */
  private boolean withinTags( String open, String close, String config, int pos)
  {
    int on = config.lastIndexOf( open, pos);

    if( on < 0)
      return false;

    int off = config.lastIndexOf( close, pos);

    if( off > 0)
    {
      if( on < off)
        return false;
    }

    return true;
  }  
}
