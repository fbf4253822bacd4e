package oracle.spatial.router.server;

import java.io.Serializable;

import oracle.spatial.router.util.JSDOGeometry;

/**
 *  RouteResponse is a generic route result class.
 *  It does not use any specific data representation to maximize reusability. 
 */
public class RouteResponse implements Serializable { 

	/**
	 * Software revision identifier for Java Serialization and Restoring
	 */
	static final long serialVersionUID = 5463904192238800083L;

	/**
	 * Attribute that is the ID value for the instance.<br>
	 * Matches request ID if there is such a relationship and needed.<br>
	 */
	
	public /*lint -esym(649,id) */int id; 
	
	/**
	 * Attribute that is the count of route steps are returned in the instance
	 */
	
	public /*lint -esym(649,stepCount) */int stepCount; 
	
	/**
	 * Attribute that is in input unit
	 * distance: total distance of the route in distance unit
	 */
	
	public /*lint -esym(649,distance) */double distance; 
	
	/**
	 * Attribute that is in input unit
	 * time: total necessary time of the route in time unit 
	 */
	
	public /*lint -esym(649,time) */double time; 
	
	/**
	 *  Attribute that is the distance preference option
	 *  distanceUnit: distance unit preference option
	 */
	public /*lint -esym(649,distanceUnit) */String distanceUnit = "mile"; 

	/**
	 *  Attribute that is the time preference option
	 *  timeUnit: time unit preference option
	 */
	public /*lint -esym(649,timeUnit) */String timeUnit = "minute"; 

	/**
	 * Attribute that is the RouteSegment
	 * segments: driving directions in array of RouteSegments
	 * May be <code>null</code> if no directions are available.
	 */
	
	public /*lint -esym(649,segments) */RouteSegment[]	segments = null;
	
	/**
	 * Attribute that is the JSDOGeometry for the route
	 * routeGeometry: route geometry in JSDOGeometry format.
	 * May be <code>null</code> if no route geometry is available.
	 */
	
	public /*lint -esym(649,routeGeometry) */JSDOGeometry	routeGeometry = null;

	/**
	 * Attribute that is the ID's of the routed edges
	 */
	public /*lint -esym(649,routeEdgeIDs) */String routeEdgeIDs;
	
	/**
	 * The language for the response
	 */
	public /*lint -esym(649,language) */String language = "English";
	
	/**
	 * Constructor
	 * 
	 * @param  id Request ID
	 * @param  stepCount Number of steps
	 * @param  distance Total route distance
	 * @param  time Route time
	 */
	public RouteResponse(	int id, 
							int stepCount,
							double distance,
							double time) { 
		// Segments, geometry and edge IDs stay null, and the units stay "mile" and "minute" unless
		// assigned afterwards.
		this.id = id;
		this.stepCount = stepCount;
		this.distance = distance;
		this.time = time;
	}

	/**
	 * Constructor
	 * 
	 * @param  id Request ID
	 * @param  stepCount Number of steps
	 * @param  distance Total route distance
	 * @param  time Route time
	 * @param  segments Array containing route segments 
	 */
	public RouteResponse(	int id, 
							int stepCount,
							double distance,
							double time,
							RouteSegment[] segments) { 
		
		this.id = id;
		this.stepCount = stepCount;
		this.distance = distance;
		this.time = time;
		this.segments = segments;
	}

	/**
	 * Constructor
	 * 
	 * @param  id Request ID
	 * @param  stepCount Number of steps
	 * @param  distance Total route distance
	 * @param  time Route time
	 * @param  segments Array containing route segments 
	 * @param  routeGeometry JSDOGeometry for the route
	 * @param  routeEdgeIDs If requested, a list of edge IDs that form the route
	 */
	public RouteResponse(	int id, 
							int stepCount,
							double distance,
							double time,
							RouteSegment[] segments,
							JSDOGeometry routeGeometry,
							String routeEdgeIDs) { 
		
		this.id = id;
		this.stepCount = stepCount;
		this.distance = distance;
		this.time = time;
		this.segments = segments;
		this.routeGeometry = routeGeometry;
		this.routeEdgeIDs = routeEdgeIDs;
	}

	/**
	 * Used to get the Request ID for the Response 
	 * @return the Response ID 
	 */
	public int getID() { 
		return id;
	}
	
	/**
	 * This function returns the step count for a route
	 * @return number of steps in the route
	 */
	public int getStepCount() { 
		return stepCount;
	}
	
	/**
	 * This gets the total distance of a route from start to finish in the
	 * distance unit
	 * @return route distance in distanceUnit
	 */
	public double getDistance() { 
		return distance;
	}
	
	/**
	 *  This gets the total time for a route from start to finish in
	 * the timeUnit.
	 * @return number of timeUnits route takes
	 */
	public double getTime() { 
		return time;	
	}
	
	/**
	 *  This returns an array of route segments having driving directions 
	 * @return Array of type RouteSegment having route segments.
	 */
	public RouteSegment[] getRouteSegments() { 
		return segments;	
	}
	
	/**
	 *  Gets the route geometry (if requested)
	 * @return the JSDOGeometry for the route
	 */
	public JSDOGeometry getRouteGeometry() { 
		return routeGeometry;
	}
	
	/**
	 *  Gets the route edge IDs (if requested) 
	 * @return String containing the list of edge IDs that form the route
	 */
	public String getRouteEdgeIDs() { 
		return routeEdgeIDs;
	}
	
	/**
	 *  This is a specialized ToString() method that dumps attributes of
	 * the RouteResponse in a fairly intelligible way
	 * @return the description string
	 */
	
	public String toString() {
		String returnString = "RouteResponse " + id + ": ";
		// No step text is printed for a count of 0 or less. "s" is added only for more than one
		// step.
		if (stepCount > 0) {
			returnString += stepCount + " step";
			if (stepCount > 1) returnString += "s";
			returnString += ", ";
		}
		// round to tenths first so the fraction never reaches 10
		long distance_tenths = Math.round(distance*10);
		// Example: 2.96 gives 30 tenths and prints "3.0". Splitting the unrounded value would give
		// 2 and a fraction that rounds to 10.
		int distance_int = (int)(distance_tenths/10);
		int distance_rem = (int)(distance_tenths%10);
		returnString += distance_int + "." + distance_rem + " " + distanceUnit;
		// The 1.05 threshold matches the printed tenths: 1.04 prints "1.0 mile" and 1.05 prints
		// "1.1 miles". Only the exact string "km" is never made plural.
		if(!distanceUnit.equals("km") && distance >= 1.05){
			returnString += "s";
		}
		// Time is rounded to whole units, and 1.5 matches that rounding: 1.4 prints "1 minute" and
		// 1.5 prints "2 minutes".
		returnString += " in " + (int)Math.round(time) + " " + timeUnit;
		if (time >= 1.5) returnString += "s";
		if (segments == null) {
			returnString += "\nNo route segment in routing result";
		} else {
			for (int i=0; i<segments.length; i++) {
				returnString += "\n" + segments[i].toString(distanceUnit, timeUnit);
			}
		}
		// The point count is printed only when a geometry is present.
		if (routeGeometry != null) {
			returnString += "\nRoute geometry: " + routeGeometry.getNumPoints() + " points";
		}

		return returnString;
	}
}
