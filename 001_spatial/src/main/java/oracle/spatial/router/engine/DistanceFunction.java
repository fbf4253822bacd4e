package oracle.spatial.router.engine;

/**
* Straight-line distance between two points.
*/
public interface DistanceFunction {
    public double distance(double x1, double y1, double x2, double y2);
}
