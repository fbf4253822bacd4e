// Stand-in for the geocoder's oracle.spatial.geocoder.util.Logger: hands messages on to
// java.util.logging (fatal as SEVERE, debug as FINE).
package oracle.spatial.geocoder.util;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger logger;

    private Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void fatal(Object message) {
        log(Level.SEVERE, message);
    }

    public void debug(Object message) {
        log(Level.FINE, message);
    }

    private void log(Level level, Object message) {
        Throwable thrown = message instanceof Throwable ? (Throwable) message : null;
        logger.log(level, String.valueOf(message), thrown);
    }
}
