package oracle.spatial.router.engine;

/**
* Cost is the travel time in seconds (length in meters over speed limit in
* meters per second), times the multiplier of the edge's kind.
*/
public class FastestRouteCostFunction implements CostFunction {
    private float highwayMultiplier;
    private float localMultiplier;

    public FastestRouteCostFunction(float highwayMultiplier, float localMultiplier) {
        this.highwayMultiplier = highwayMultiplier;
        this.localMultiplier = localMultiplier;
    }

    public float getCost(Edge edge) {
        float time = edge.length / edge.speedLimit;
        if (edge.isHighwayEdge()) {
            return time * highwayMultiplier;
        }
        return time * localMultiplier;
    }
}
