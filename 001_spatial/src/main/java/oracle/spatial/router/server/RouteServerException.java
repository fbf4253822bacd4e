package oracle.spatial.router.server;

/**
 * Thrown by the route server when a request cannot be answered.
 */
public class RouteServerException extends Exception
{
    public RouteServerException(String message)
    {
        super(message);
    }
}
