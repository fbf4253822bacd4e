package oracle.spatial.router.engine;

/**
* Cost is the edge length in meters, times the multiplier of the edge's kind.
*/
public class ShortestRouteCostFunction implements CostFunction {
    private float highwayMultiplier;
    private float localMultiplier;

    public ShortestRouteCostFunction(float highwayMultiplier, float localMultiplier) {
        this.highwayMultiplier = highwayMultiplier;
        this.localMultiplier = localMultiplier;
    }

    public float getCost(Edge edge) {
        if (edge.isHighwayEdge()) {
            return edge.length * highwayMultiplier;
        }
        return edge.length * localMultiplier;
    }
}
