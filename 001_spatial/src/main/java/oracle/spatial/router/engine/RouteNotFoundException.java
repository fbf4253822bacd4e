package oracle.spatial.router.engine;

/**
* Thrown when a search empties its queue without reaching its goal.
*/
public class RouteNotFoundException extends RoutingEngineException {
    /**
     * Number of nodes the failed search expanded.
     */
    private int numNodesExpanded;

    public RouteNotFoundException(String message, int numNodesExpanded) {
        super(message);
        this.numNodesExpanded = numNodesExpanded;
    }
}
