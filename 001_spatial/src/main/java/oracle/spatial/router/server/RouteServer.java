package oracle.spatial.router.server;

/**
 * The routing service: single routes with driving directions, and batch routes from one start
 * to many destinations.
 */
public interface RouteServer
{
    /**
     * Computes the route of the request and returns it in the request's units and language.
     */
    public RouteResponse route(RouteRequest request)
        throws RouteServerException;

    /**
     * Computes the distance and time from the request's start to each of its destinations.
     */
    public BatchRouteResponse batchRoute(BatchRouteRequest request)
        throws RouteServerException;
}
