package oracle.spatial.router.engine;

/**
* Planar distance, in the unit of the coordinates.
*/
public class EuclideanDistanceFunction implements DistanceFunction {

    public double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
