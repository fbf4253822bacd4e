package oracle.spatial.router.engine;

/**
* Cost of travelling along an edge, which the searches minimize.
*/
public interface CostFunction {
    public float getCost(Edge edge);
}
