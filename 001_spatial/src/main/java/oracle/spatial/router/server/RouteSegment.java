package oracle.spatial.router.server;

import java.io.Serializable;

import oracle.spatial.router.util.JSDOGeometry;

/**
 *  Represents a segment of a route.
 */

public class RouteSegment implements Serializable { 
	/**
	 * The serialized form depends on this value and on the field layout. Clients must use a
	 * matching class to deserialize segments.
	 */
	static final long serialVersionUID = 6565944470205521776L;

	/**
	 * Attribute that is the sequence number for the segment
	 */
	public /*lint -esym(649,sequence) */int sequence; 
	
	/* Attribute that is the driving direction for the route
	 */
	public /*lint -esym(649,instruction) */String instruction = null; 
	
	/**
	 * Attribute that is the distance of the segment
	 */
	public /*lint -esym(649,distance) */double distance; 
	
	/* Attribute that is the distance unit
	 */
	public /*lint -esym(649,distanceUnit) */String distanceUnit; 
	
	/**
	 * Attribute that is the time needed for the segment
	 */
	public /*lint -esym(649,time) */double time; 
	
	/**
	 * Attribute that is the JSDOGeometry for the segment
	 */
	public /*lint -esym(649,segmentGeometry) */JSDOGeometry segmentGeometry = null; 
	
	/**
	 * Attribute that is the Edge IDs for the segment
	 */
	public /*lint -esym(649,edgeIDs) */String edgeIDs = null; 
	
	/**
	 * Attribute that is the RouteSegment in an array
	 * subSegments: RouteSegment array that describes the detailed driving directions in segments
	 */
	
	public /*lint -esym(649,subSegments) */RouteSegment[] subSegments = null; 

	// no default constructor
	
	/**
	 * Constructor
	 */
	
	public RouteSegment(int sequence, 
			String instruction, 
			double distance, 
			double time,
			JSDOGeometry segmentGeometry) {
		
		// Neither constructor sets distanceUnit, so it stays null unless assigned directly. This
		// one also leaves edgeIDs and subSegments null.
		this.sequence = sequence;
		this.instruction = instruction;
		this.distance = distance;
		this.time = time;
		this.segmentGeometry = segmentGeometry; 
	}
	
	/**
	 * This method is a constructor for the RouteSegment
	 */
	public RouteSegment(int sequence,
			String instruction,
			double distance, 
			double time,
			JSDOGeometry segmentGeometry, 
			String edgeIDs, 
			RouteSegment[] subSegments) {
		
		this.sequence = sequence;
		this.instruction = instruction;
		this.distance = distance;
		this.time = time;
		this.segmentGeometry = segmentGeometry; 
		this.edgeIDs = edgeIDs;
		this.subSegments = subSegments;
	}
	
	/**
	 * This returns the sequence indicator for the RouteSegment
	 * @return sequence int
	 */
	public int getSequence() {
		return sequence;	
	}
	
  /**
	 * This gets the driving directions for the sequence
	 * @return instruction String
	 */
  public String getInstruction() {
		return instruction;
	}
  		
	/**
	 * This gets the length of the segment
	 * @return distance double
	 */
  public double getDistance() {
		return distance;
	}
	
  /**
	 * This gets the time needed for the segment
	 * @return time double
	 */
  public double getTime() {
		return time;
	}
	
  /**
	 * This gets the geometry of the segment in a JSDOGeometry 
	 * @return JSDOGeometry - geometry for Segment
	 */
  public JSDOGeometry getGeometry() {
		return segmentGeometry;
	}
	
  /**
	 * This gets the edge IDs for the segment 
	 * @return String - Edge IDs for the Segment
	 */
  public String getEdgeIDs() {
		return edgeIDs;
	}
	
	/**
	 *  This gets the attached sub-segments 
	 * @return RouteSegment[]
	 */
	public RouteSegment[] getSubSegments() { 
		return subSegments;
	}
	
	/**
	 * This is a specialized ToString() method that dumps attributes of
	 * the RouteSegment in a fairly intelligible way
	 * 
	 * @return String containing intelligible printout of the attributes of 
	 * 		the RouteSegment object
	 */
	public String toString(String distanceUnit, String timeUnit) {
		// Units come from the arguments, not from the distanceUnit field. As a two-argument
		// overload it does not override Object.toString().
		String returnString = "RouteSegment " + sequence + ": ";
		// round to tenths first so the fraction never reaches 10
		long distance_tenths = Math.round(distance*10);
		// Example: 0.96 gives 10 tenths and prints "1.0".
		int distance_int = (int)(distance_tenths/10);
		int distance_rem = (int)(distance_tenths%10);
		returnString += instruction + " (Distance: " + distance_int + "." + distance_rem + " " + distanceUnit;
		// The distanceUnit argument must not be null, or equals throws. The plural threshold is
		// the same as in RouteResponse.toString().
		if(!distanceUnit.equals("km") && distance >= 1.05){
			returnString += "s)";
		} else {
			returnString += ")";
		}
		// Time is printed as the raw double with no unit, unlike the rounded time in
		// RouteResponse.toString().
		returnString += "Time: " + time;
		if (segmentGeometry != null) {
			returnString += "\nSegment geometry: " + segmentGeometry.getNumPoints() + " points";
		}
		if (subSegments != null) {
			for (int i=0; i<subSegments.length; i++) {
				returnString += "\n  " + subSegments[i].toString(distanceUnit, timeUnit);
			}
		}
		return returnString;
	}
}
