package oracle.spatial.router.engine;

/**
* Unchecked exception for any failure inside the routing engine.
*/
public class RoutingEngineException extends RuntimeException {

    public RoutingEngineException(String message) {
        super(message);
    }
}
