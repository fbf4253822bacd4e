/*
 * Estimates a search's remaining cost as the straight-line distance given by the supplied
 * DistanceFunction.
 */
package oracle.spatial.router.engine;

/**
* Estimates the remaining length by the straight-line distance.
*/
public class ShortestRouteHeuristicFunction implements HeuristicFunction {
    private DistanceFunction distanceFunction;

    public ShortestRouteHeuristicFunction(DistanceFunction distanceFunction) {
        this.distanceFunction = distanceFunction;
    }

    public float estimateCost(float x1, float y1, float x2, float y2) {
        // Unlike the fastest-route estimate, nothing divides the distance, so the estimate is in
        // the distance function's unit, narrowed to float.
        return (float)distanceFunction.distance(x1, y1, x2, y2);
    }
}
