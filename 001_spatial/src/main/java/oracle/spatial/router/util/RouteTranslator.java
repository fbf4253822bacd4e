package oracle.spatial.router.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple translator used to translate routes from English to other languages.
 */
public class RouteTranslator {
    /**
     * Predefined <code>Locale</code>s, for convenience.
     */
    public static final Locale ENGLISH = Locale.ENGLISH;
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale GERMAN = Locale.GERMAN;
    public static final Locale ITALIAN = Locale.ITALIAN;
    public static final Locale SPANISH = new Locale("es");

    /**
     * Used to store translations.
     */
    private static HashMap languagesLoaded = new HashMap();
    
    /**
     * Represents an English phrase and an equivalent non-English phrase.
     */
    private static class Translation {
        /**
         * Phrase in English.
         */
        private final Pattern m_englishPattern;
        /**
         * (Possibly parameterized) non-English phrase.
         */
        private final String m_translation;
        /**
         * Locale to be used with this translation.
         */
        private final Locale m_language;

        /**
         * Returns the (possibly parameterized) English phrase.
         * @return the (possibly parameterized) English phrase.
         */
        protected String getEnglishPattern()
        {
            return m_englishPattern.pattern();
        }
        
        /**
         * Returns the (possibly parameterized) non-English phrase.
         * @return  the (possibly parameterized) non-English phrase.
         */
        protected String getText()
        {
            return m_translation;
        }

        /**
         * Returns the <code>Locale</code> corresponding to this translation.
         * @return  the <code>Locale</code> corresponding to this translation.
         */
        protected Locale getLanguage()
        {
            return m_language;
        }
        
        /**
         * Constructs a new <code>Translation</code>.
         * @param englishPattern  (Possibly parameterized) English phrase
         * @param language  <code>Locale</code> corresponding to this translation
         * @param translation  (Possibly parameterized) non-English phrase
         */
        protected Translation(String englishPattern, Locale language, String translation)
        {
            m_englishPattern = Pattern.compile(englishPattern);            
            m_language = language;
            m_translation = translation;
        }
        
        /**
         * Retrieves a parameterized translation (i.e., parameterized non-English).
         * Uses regular expression <code>matcher</code> to find the parameters for the translation.
         * @param matcher  <code>Matcher</code> that contains parameters for the translation.
         * @return  the instantiated translation.
         */
        protected String instantiate(Matcher matcher)
        {
            String instance = m_translation;
            // Each placeholder "(1)", "(2)" and so on in the target is replaced by its capture
            // group, first occurrence only. For example, target "turn (1)" with group 1 "left"
            // gives "turn left".
            for(int i = 1; i <= matcher.groupCount(); i++)
                instance = instance.replaceFirst("\\(" + i + "\\)", Matcher.quoteReplacement(matcher.group(i)));
            return instance;
        }
        
        /**
         * Translate an English phrase, using this <code>Translation</code>
         * @param input  English phrase to translate
         * @return  the parameterized non-English equivalent
         *          of <code>input</code>, or <code>null</code>
         *          if <code>input</code> has no equivalent.
         */
        protected String translate(String input)
        {
            Matcher matcher = m_englishPattern.matcher(input);
            // matches() requires the whole input to fit the pattern, not just a substring of it.
            if(!matcher.matches())
                return null;
            return instantiate(matcher);
        }  
    }

    /**
     * Add a translation to make use of it.
     * @param translation  Translation pair
     */
    private static void addPattern(Translation translation) {
        // One Vector per locale is created on first use. Appending keeps patterns in the order
        // they were added.
        if(!languagesLoaded.containsKey(translation.getLanguage()))
            languagesLoaded.put(translation.getLanguage(), new Vector());
        ((Vector)languagesLoaded.get(translation.getLanguage())).add(translation);
    }

    /**
     * Loads all of the necessary translations for the language.
     * @param language The language to load.
     */
    private static void loadLanguage(Locale language) {
        // A locale is loaded once. Later calls reuse the stored patterns.
        if(languagesLoaded.containsKey(language))
            return;
        // getBundle is outside the try, so a missing bundle reaches the caller as
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("RouteInstructions",language);
        try {
            // read numbered patterns until the first missing key
            for(int i = 1; true; i++) {
                // Keys must be numbered contiguously from 1. A gap, or a source without a target,
                // ends loading and later patterns are ignored.
                Translation translation = new Translation(bundle.getString("pattern." + i + ".source"), language, bundle.getString("pattern." + i + ".target"));
                addPattern(translation);
            }
        } catch (MissingResourceException e) {}
    }
    
    /**
     * Matching is case-insensitive. Any other name returns null.
     */
    public static Locale findLocale(String likeThis)
    {
        Locale locale = null;
        
        if(likeThis.equalsIgnoreCase("english"))
        {
            locale = ENGLISH;
        }
        else
        {
            if(likeThis.equalsIgnoreCase("french"))
            {
                locale = FRENCH;
            }
            else
            {
                if(likeThis.equalsIgnoreCase("german"))
                {
                    locale = GERMAN;
                }
                else
                {
                    if(likeThis.equalsIgnoreCase("italian"))
                    {
                        locale = ITALIAN;
                    }
                    else
                    {
                        if(likeThis.equalsIgnoreCase("spanish"))
                        {
                            locale = SPANISH;
                        }
                    }
                }
            }
        }
        
        return(locale);
    }
    
    
    /**
     * Translates an English instruction to the specified language.
     * @param englishInstruction  Instruction to be translated
     * @param language  Language to which <code>instruction</code> is translated
     * @return  the translated instruction, or
     *          <code>instruction</code> if no translation can be found
     */
    public static String translate(String englishInstruction, Locale language) {
        // Patterns run in load order, each on the output of the last successful match, so a later
        // pattern can rewrite an earlier result. Input that no pattern matches is returned
        // unchanged.
        String previousTranslation = englishInstruction;
        String translation = null;
        Vector cur;
        // One thread at a time loads a language and looks it up, so none sees a partial list.
        synchronized(languagesLoaded) {
            loadLanguage(language);
            cur = (Vector)languagesLoaded.get(language);
        }
        if(cur == null) return previousTranslation; // a bundle with no pattern, e.g. English
        for(Translation t:(Vector<Translation>)cur)
            if((translation = t.translate(previousTranslation)) != null)
                previousTranslation = translation;
        return previousTranslation;
    }
}
