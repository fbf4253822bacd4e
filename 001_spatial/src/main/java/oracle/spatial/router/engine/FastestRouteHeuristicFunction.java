package oracle.spatial.router.engine;

/**
* Estimates the remaining time as the straight-line distance driven at the
* highest speed limit of the network.
*/
public class FastestRouteHeuristicFunction implements HeuristicFunction {
    private float maxSpeedLimit;
    private DistanceFunction distanceFunction;

    public FastestRouteHeuristicFunction(float maxSpeedLimit, DistanceFunction distanceFunction) {
        this.maxSpeedLimit = maxSpeedLimit;
        this.distanceFunction = distanceFunction;
    }

    public float estimateCost(float x1, float y1, float x2, float y2) {
        return (float)(distanceFunction.distance(x1, y1, x2, y2) / maxSpeedLimit);
    }
}
