/*
 * Encodes a password value in place inside an XML-like configuration text, read from the
 * constructor's file when no text is given. rewritePasswd finds the last occurrence of the hint
 * inside a param-name element that is not commented out. It then finds the first matching value
 * after that hint inside a param-value element, again outside comments, and replaces it with the
 * encoded form. It returns null when any of these lookups fails.
 */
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
      
  public synchronized String rewritePasswd( String hint, String pass, String config)
      throws Exception
  {
    try
    {
      // With no text passed in, the whole file is read in chunks of 4096 characters.
      if( config == null)
      {
        FileReader fr = null;
        int count;
        char[] buf = null;
        StringBuffer sb = null;

        buf = new char[ 4096];
        sb = new StringBuffer( 4096);

        fr = new FileReader( file);

        while( (count = fr.read( buf, 0, 4096)) > 0)
          sb.append( buf, 0, count);

        fr.close();

        config = sb.toString();
      }

      String encodedPass;

      // The first character of pass is dropped before encoding, but the searches below match the
      // full pass string.
      encodedPass = ChecksumHelper.encAsc( pass.substring( 1, pass.length()));

      int hInd = config.indexOf( hint, 1);
      int hintIndex = -1;
      int passIndex = -1;

      // The loop keeps scanning after each match, so hintIndex ends at the last qualifying hint.
      while( hInd > 0)
      {
        if( withinTags( "<param-name", "</param-name", config, hInd))
        {
          if( !withinTags( "<!--", "-->", config, hInd))
            hintIndex = hInd;
        }

        hInd = config.indexOf( hint, (hInd + hint.length()));
      }

      if( hintIndex < 0)  // the hint was not found inside tags
        return null;

      // The search starts at the chosen hint and stops at the first qualifying value.
      int pInd = config.indexOf( pass, hintIndex);

      while( pInd > 0)
      {
        if( withinTags( "<param-value", "</param-value", config, pInd))
        {
          if( !withinTags( "<!--", "-->", config, pInd))
          {
            passIndex = pInd;
            break;
          }
        }

        pInd = config.indexOf( pass, (pInd + pass.length()));
      }

      if( passIndex < 0)  // the param was not found inside tags
        return null;

      // the value must belong to the last matching hint
      int lastHintIndex = config.lastIndexOf( hint, passIndex);

      if( lastHintIndex != hintIndex)
        return null;

      // Only the single occurrence at passIndex is replaced, removing pass.length() characters.
      config = new StringBuffer().append( config.substring( 0, passIndex)).
          append( encodedPass).
          append( config.substring( (passIndex + pass.length()), config.length())).toString();
    }
    catch( Exception e)
    {
      throw e;
    }

    return config;
  }

  /**
   * Pos counts as inside when the nearest open tag at or before it follows the nearest close tag.
   * For example, open at 10, close at 4 and pos 20 gives true.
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
