package oracle.spatial.router.engine;

/**
* Great-circle distance in meters between two points given as longitude (x)
* and latitude (y) in degrees, on a sphere of the earth's mean radius.
*/
public class GeodeticDistanceFunction implements DistanceFunction {
    private static final double EARTH_RADIUS = 6371000.0;

    public double distance(double x1, double y1, double x2, double y2) {
        double lat1 = Math.toRadians(y1);
        double lat2 = Math.toRadians(y2);
        double sinDLat = Math.sin((lat2 - lat1) / 2);
        double sinDLon = Math.sin(Math.toRadians(x2 - x1) / 2);
        double a = sinDLat * sinDLat + Math.cos(lat1) * Math.cos(lat2) * sinDLon * sinDLon;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
