package oracle.spatial.router.server;

import java.io.Serializable;
import java.util.Locale;

import oracle.spatial.geocoder.client.GeocoderAddress;

/**
 * A RouteRequest represents a request for driving directions by the router
 * server.
 */

public class RouteRequest implements Serializable {
    /**
     * The serialized form depends on this value and on the field layout. Clients must use a
     * matching class to deserialize requests.
     */
    static final long serialVersionUID = 2316303413904154114L;
    public int id;
    public GeocoderAddress startLocation = null;
    public GeocoderAddress endLocation = null;
    public boolean returnDrivingDirections = true;
    public boolean returnHierarchicalDirections = true;
    public boolean returnRouteGeometry = false;
    public boolean returnSegmentGeometry = false;
    public boolean returnDetailedGeometry = true;
    public boolean returnRouteEdgeIDs = false;
    public boolean returnSegmentEdgeIDs = false;
    public boolean preGeocodedLocations = false;
    /**
     * These string defaults apply to every constructor, since none of them sets the preferences or
     * the units.
     */
    public String routePreference = "Fastest";
    public String roadPreference = "Highway";
    public String drivingDirectionsDetail = "medium";
    /**
     * This stays null unless set directly; toString then prints "null".
     */
    public Locale language = null;
    public String distanceUnit = "mile";
    public String timeUnit = "minute";
    public String base_map = "us_base";
    
    
    /**
     * Creates a new instance for RouteRequest.
     */
    public RouteRequest() {
        // Only the id is set here. Every flag keeps its initializer, including
        // returnHierarchicalDirections = true.
        this.id = 1;
    }


    /**
     * Create a new instance for RouteRequest. 
     *
     * @param id as int  This is the identifer for the request
     * @param startLocation as GeocoderAddress  This is out starting point
     * @param endLocation as GeocoderAddress    This is our endpoint
     * @param returnDrivingDirections as boolean
     * @param returnRouteGeometry as boolean
     */
    public RouteRequest(int id, GeocoderAddress startLocation,
                        GeocoderAddress endLocation,
                        boolean returnDrivingDirections,
                        boolean returnRouteGeometry) {
        this.id                         = id;
        this.startLocation              = startLocation;
        this.endLocation                = endLocation;
        this.returnDrivingDirections    = returnDrivingDirections;
        // Unlike the no-argument constructor, this one turns hierarchical directions off. The
        // edge-ID flags, preGeocodedLocations and all preferences keep their initializers.
        this.returnHierarchicalDirections       = false;
        this.returnRouteGeometry        = returnRouteGeometry;
        this.returnSegmentGeometry      = false;
        this.returnDetailedGeometry     = true;
    }    

    /**
     * Create a new instance for RouteRequest.
     *
     * @param id as int  This is the identifer for the request
     * @param startLocation as GeocoderAddress   This is out starting point
     * @param endLocation as GeocoderAddress    This is our endpoint
     * @param returnDrivingDirections as boolean
     * @param returnHierarchicalDirections as boolean
     * @param returnRouteGeometry as boolean
     * @param returnSegmentGeometry as boolean
     * @param returnDetailedGeometry as boolean
     */
    public RouteRequest(int id, GeocoderAddress startLocation,
                        GeocoderAddress endLocation,
                        boolean returnDrivingDirections,
                        boolean returnHierarchicalDirections,
                        boolean returnRouteGeometry,
                        boolean returnSegmentGeometry,
                        boolean returnDetailedGeometry) {
        // Edge-ID flags, preGeocodedLocations, preferences, units, language and base_map are not
        // parameters and keep their initializers.
        this.id                         = id;
        this.startLocation              = startLocation;
        this.endLocation                = endLocation;
        this.returnDrivingDirections    = returnDrivingDirections;
        this.returnHierarchicalDirections       = returnHierarchicalDirections;
        this.returnRouteGeometry        = returnRouteGeometry;
        this.returnSegmentGeometry      = returnSegmentGeometry;
        this.returnDetailedGeometry     = returnDetailedGeometry;
    }


    /**
     * Returns a routing request&#39;s ID.
     * @return id as int
     */
    public int getID()                     { return id; }

    /**
     * Returns a routing request&#39;s GeocoderAddress for the start location.
     * @return startLocation as GeocoderAddress
     */
    public GeocoderAddress getStartLocation()  { return startLocation; }

    /**
     * Returns a routing request&#39;s GeocoderAddress for the end location.
     * @return endLocation as GeocoderAddress
     */
    public GeocoderAddress getEndLocation()    { return endLocation; }

    /**
     * Returns a boolean value indicating whether a routing request should have Driving 
     * Directions returned.
     * @return return as boolean
     */
    public boolean drivingDirsRequested()   { return returnDrivingDirections; }

    /**
     * Returns a boolean value indicating that a hierarchical route segment list should be 
     * returned in the routing response.
     * @return return as boolean
     */
    public boolean hierarchicalDirsRequested() { return returnHierarchicalDirections; }

    /**
     * Returns a boolean value indicating that route geometry should be returned in the 
     * routing response.
     * @return return as boolean
     */
    public boolean routeGeomRequested()     { return returnRouteGeometry; }

    /**
     * Returns a boolean value indicating that segment geometries should be
     * returned in the routing response.
     * @return return as boolean
     */
    public boolean segGeomsRequested()      { return returnSegmentGeometry; }

    /**
     * Returns a boolean value indicating that detailed geometry should be
     * returned in the routing response.
     * @return return as boolean
     */
    public boolean detailedGeomRequested()  { return returnDetailedGeometry; }

    /**
     * Returns a route preference for the routing request
     * @return returns the route preference as string
     */
    public String getRoutePreference()      { return routePreference; }
/**
 * Gets the road preference for the request.
 * @return returning the preference as string
 */
    public String getRoadPreference()       { return roadPreference; }
/**
 * Gets an indicator for which language is to be used
 * @return the string representation of language, or null when none is set
 */
    public String getLanguage()             { return language == null ? null : language.toString(); } 
/**
 * Returns the indicator that is used as the distance unit
 * @return the string for the distance unit
 */
    public String getDistanceUnit()         { return distanceUnit; }
/**
 * Returns the indicator that is used as the time unit
 * @return the string for time unit
 */
    public String getTimeUnit()             { return timeUnit; }

    /**
     * Provides any easy-to-read text description for the class
     * @return returns the description text string
     */
    public String toString() {
        // Only the driving-direction, route-geometry and segment-geometry flags are listed. The
        // other flags are left out of the text.
        String returnString = "RouteRequest " + id + ": ";
        returnString += "\nStart location: " + startLocation;
        returnString += "\nEnd location: " + endLocation;
        if (returnDrivingDirections)
            returnString += "\nDriving directions requested";
        if (returnRouteGeometry)
            returnString += "\nRoute geometry requested";
        if (returnSegmentGeometry)
            returnString += "\nSegment geometries requested";
        returnString += "\nRoute preference: " + routePreference +
                ", Road preference: " + roadPreference +
                ", language: " + language +
                ", Distance unit: " + distanceUnit + 
                ", Time unit: " + timeUnit;
        return returnString;
    }
}
