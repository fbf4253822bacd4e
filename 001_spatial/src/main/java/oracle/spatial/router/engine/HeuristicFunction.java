package oracle.spatial.router.engine;

/**
* Estimate of the cost from a point to the search target, in the unit of the
* matching CostFunction.
*/
public interface HeuristicFunction {
    public float estimateCost(float x1, float y1, float x2, float y2);
}
