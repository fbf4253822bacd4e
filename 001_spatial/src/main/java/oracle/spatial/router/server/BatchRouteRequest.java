package oracle.spatial.router.server;

import java.io.Serializable;

import oracle.spatial.geocoder.client.GeocoderAddress;

/**
 * A request for the distance and time from one start location to many end locations.
 */
public class BatchRouteRequest implements Serializable {
    public int id = 1;
    public GeocoderAddress startLocation = null;
    public GeocoderAddress[] endLocations = null;
    /**
     * One code per end location: an end location whose code is not 0 is not routed, and its
     * result keeps the code.
     */
    public int[] errorCodeArray = null;
    public String routePreference = "Fastest";
    public String roadPreference = "Highway";
    public String distanceUnit = "mile";
    public String timeUnit = "minute";
    /**
     * In distanceUnit; NaN means no cutoff.
     */
    public double cutoffDistance = Double.NaN;
    public boolean sortByDistance = false;
}
