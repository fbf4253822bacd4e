package oracle.spatial.router.server;

import java.io.Serializable;

/**
 * The result of a BatchRouteRequest: one RouteResult per destination, in the request's units.
 */
public class BatchRouteResponse implements Serializable {
    public int id;
    public String distanceUnit;
    public String timeUnit;
    public RouteResult[] resultArray = null;

    /**
     * Distance and time to one destination; both are -1 when errorCode is not 0.
     */
    public static class RouteResult implements Serializable {
        public int id;
        public int errorCode;
        public double distance;
        public double time;
    }
}
