package oracle.spatial.network;

/**
 * Thrown when network data (a path, a sub path) is missing or inconsistent.
 */
public class NetworkDataException extends Exception {

    public NetworkDataException(String message) {
        super(message);
    }
}
