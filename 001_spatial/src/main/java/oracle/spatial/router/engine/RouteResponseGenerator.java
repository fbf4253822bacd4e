package oracle.spatial.router.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.spatial.router.server.RouteRequest;
import oracle.spatial.router.server.RouteResponse;
import oracle.spatial.router.server.RouteSegment;
import oracle.spatial.router.util.JSDOGeometry;
import oracle.spatial.router.util.RouteTranslator;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Turns the edge segments of a computed route into a RouteResponse: consecutive segments on one
 * street make one RouteSegment with a driving instruction, and distances (meters) and times
 * (seconds) are converted to the request's units.
 */
public class RouteResponseGenerator {
    /**
     * A change of heading of at most this many degrees is driven straight on.
     */
    private static final double STRAIGHT_DEGREES = 30.0;

    private Locus sourceLocus;
    private Locus destinationLocus;
    private EdgeSegment[] segments;
    private float totalDistance;
    private float totalTime;
    /**
     * Street name of each edge segment, read by generateRouteResponse.
     */
    private String[] names;

    public RouteResponseGenerator(Locus sourceLocus, Locus destinationLocus,
                                  EdgeSegment[] segments, float totalDistance, float totalTime) {
        this.sourceLocus = sourceLocus;
        this.destinationLocus = destinationLocus;
        this.segments = segments;
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;
    }

    /**
     * Reads the street names of the route's edges through <code>connection</code>, passing the
     * edge IDs as one ARRAY of <code>arrayDescriptor</code>'s type, and builds the response that
     * <code>request</code> asks for.
     */
    public RouteResponse generateRouteResponse(RouteRequest request, Connection connection,
                                               ArrayDescriptor arrayDescriptor) {
        names = readStreetNames(connection, arrayDescriptor);

        // consecutive edge segments of one street form a group; entry g is group g's first segment
        List groupStart = new ArrayList();
        for (int i = 0; i < segments.length; i++) {
            if (i == 0 || !sameName(names[i], names[i - 1])) {
                groupStart.add(new Integer(i));
            }
        }
        groupStart.add(new Integer(segments.length));

        RouteSegment[] routeSegments = new RouteSegment[groupStart.size() - 1];
        for (int g = 0; g < routeSegments.length; g++) {
            int from = ((Integer) groupStart.get(g)).intValue();
            int to = ((Integer) groupStart.get(g + 1)).intValue();
            String instruction;
            if (g == 0) {
                instruction = "Start out on " + names[from];
            } else {
                instruction = turnInstruction(segments[from - 1], segments[from]) + names[from];
            }
            RouteSegment[] subSegments = null;
            if (request.returnHierarchicalDirections) {
                subSegments = new RouteSegment[to - from];
                for (int i = from; i < to; i++) {
                    String subInstruction = (i == from) ? instruction : "Continue on " + names[i];
                    subSegments[i - from] = createSegment(request, i - from + 1, subInstruction, i, i + 1, null);
                }
            }
            routeSegments[g] = createSegment(request, g + 1, instruction, from, to, subSegments);
        }

        JSDOGeometry routeGeometry = null;
        if (request.returnRouteGeometry) {
            routeGeometry = geometry(request, 0, segments.length);
        }
        String routeEdgeIDs = null;
        if (request.returnRouteEdgeIDs) {
            routeEdgeIDs = edgeIDs(0, segments.length);
        }

        if (!request.returnDrivingDirections) {
            routeSegments = new RouteSegment[0];
        }
        RouteResponse response =
            new RouteResponse(request.id, routeSegments.length,
                              convertDistance(totalDistance, request.distanceUnit),
                              convertTime(totalTime, request.timeUnit),
                              routeSegments.length == 0 ? null : routeSegments,
                              routeGeometry, routeEdgeIDs);
        response.distanceUnit = request.distanceUnit;
        response.timeUnit = request.timeUnit;
        response.language = request.language.getDisplayLanguage(Locale.ENGLISH);
        return response;
    }

    /**
     * Street name of each edge segment, by index.
     */
    private String[] readStreetNames(Connection connection, ArrayDescriptor arrayDescriptor) {
        Long[] ids = new Long[segments.length];
        for (int i = 0; i < segments.length; i++) {
            ids[i] = new Long(segments[i].getEdgeID());
        }
        Map nameOfEdge = new HashMap();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.prepareStatement("SELECT edge_id, name FROM Edge WHERE edge_id IN " +
                                               "(SELECT * FROM TABLE (CAST (? AS MDSYS.SDO_LIST_TYPE)))");
            stmt.setArray(1, new ARRAY(arrayDescriptor, connection, ids));
            rs = stmt.executeQuery();
            while (rs.next()) {
                nameOfEdge.put(new Long(rs.getLong(1)), rs.getString(2));
            }
        } catch (SQLException sqle) {
            throw new RoutingEngineException("[REE-0132: SQLException caught while trying to read " +
                                             "street names of route edges: [" + sqle.getMessage() + "]]");
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
        String[] streetNames = new String[segments.length];
        for (int i = 0; i < segments.length; i++) {
            streetNames[i] = (String) nameOfEdge.get(ids[i]);
        }
        return streetNames;
    }

    private static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The instruction for leaving <code>previous</code> onto <code>next</code>, from the change of
     * heading (x east, y north: a counterclockwise change is a left turn).
     */
    private static String turnInstruction(EdgeSegment previous, EdgeSegment next) {
        double ax = previous.getEndX() - previous.getStartX();
        double ay = previous.getEndY() - previous.getStartY();
        double bx = next.getEndX() - next.getStartX();
        double by = next.getEndY() - next.getStartY();
        double degrees = Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
        if (Math.abs(degrees) <= STRAIGHT_DEGREES) {
            return "Stay STRAIGHT to go onto ";
        }
        return degrees > 0 ? "Turn LEFT onto " : "Turn RIGHT onto ";
    }

    /**
     * A RouteSegment over edge segments from (inclusive) to to (exclusive).
     */
    private RouteSegment createSegment(RouteRequest request, int sequence, String instruction,
                                       int from, int to, RouteSegment[] subSegments) {
        double distance = 0.0;
        double time = 0.0;
        for (int i = from; i < to; i++) {
            distance += segments[i].getDistance();
            time += segments[i].getTime();
        }
        JSDOGeometry segmentGeometry = null;
        if (request.returnSegmentGeometry) {
            segmentGeometry = geometry(request, from, to);
        }
        String segmentEdgeIDs = null;
        if (request.returnSegmentEdgeIDs) {
            segmentEdgeIDs = edgeIDs(from, to);
        }
        RouteSegment segment =
            new RouteSegment(sequence, RouteTranslator.translate(instruction, request.language),
                             convertDistance(distance, request.distanceUnit),
                             convertTime(time, request.timeUnit),
                             segmentGeometry, segmentEdgeIDs, subSegments);
        segment.distanceUnit = request.distanceUnit;
        return segment;
    }

    /**
     * The line from the point where segment from begins to where segment to - 1 ends, through
     * every node between them when detailed geometry is requested, else only through those where
     * the street changes. The route's first and last points are its loci, not the end nodes of
     * their edges.
     */
    private JSDOGeometry geometry(RouteRequest request, int from, int to) {
        List points = new ArrayList();
        if (from == 0) {
            addLocusPoint(points, segments[0], sourceLocus.getPercent());
        } else {
            points.add(new double[] {segments[from].getStartX(), segments[from].getStartY()});
        }
        for (int i = from; i < to - 1; i++) {
            if (request.returnDetailedGeometry || !sameName(names[i], names[i + 1])) {
                points.add(new double[] {segments[i].getEndX(), segments[i].getEndY()});
            }
        }
        if (to == segments.length) {
            addLocusPoint(points, segments[to - 1], destinationLocus.getPercent());
        } else {
            points.add(new double[] {segments[to - 1].getEndX(), segments[to - 1].getEndY()});
        }
        double[] ordinates = new double[2 * points.size()];
        for (int i = 0; i < points.size(); i++) {
            double[] point = (double[]) points.get(i);
            ordinates[2 * i] = point[0];
            ordinates[2 * i + 1] = point[1];
        }
        return new JSDOGeometry(ordinates);
    }

    private static void addLocusPoint(List points, EdgeSegment segment, float percent) {
        points.add(new double[] {
            segment.getStartX() + percent * (segment.getEndX() - segment.getStartX()),
            segment.getStartY() + percent * (segment.getEndY() - segment.getStartY())});
    }

    /**
     * IDs of the edges of segments from (inclusive) to to (exclusive), separated by commas.
     */
    private String edgeIDs(int from, int to) {
        StringBuffer ids = new StringBuffer();
        for (int i = from; i < to; i++) {
            if (i > from) ids.append(",");
            ids.append(segments[i].getEdgeID());
        }
        return ids.toString();
    }

    /**
     * Meters to miles (1609.3 meters each) or km; any other unit keeps meters.
     */
    private static double convertDistance(double meters, String distanceUnit) {
        if (distanceUnit.equalsIgnoreCase("mile"))
            return meters / 1609.3;
        else if (distanceUnit.equalsIgnoreCase("km"))
            return meters / 1000.0;
        return meters;
    }

    /**
     * Seconds to minutes or hours; any other unit keeps seconds.
     */
    private static double convertTime(double seconds, String timeUnit) {
        if (timeUnit.equalsIgnoreCase("minute"))
            return seconds / 60.0;
        else if (timeUnit.equalsIgnoreCase("hour"))
            return seconds / 3600.0;
        return seconds;
    }
}
