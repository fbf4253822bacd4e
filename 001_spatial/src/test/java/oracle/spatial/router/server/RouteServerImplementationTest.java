/*
 * Tests the route server end to end on the sample grid loaded into a test database: single routes
 * with driving directions, merged steps, sub-segments, geometry, edge IDs, unit conversion and
 * translated instructions, then batch routing with preset error codes, a distance cutoff and
 * sorting, and finally rejected configuration. One server with right-hand driving is built in load
 * and shared; the server helper varies only the driving side and local road threshold.
 */
package oracle.spatial.router.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.util.RouteTranslator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs on sample_network.sql: rows of 900 m roads (South Street 11-13 with highways 11 and 13,
 * Main Street 21-23, 31-33) and columns of 1200 m avenues (First 51, 52 ... Fourth 81, 82) from
 * south to north, 0.01 degree apart; local roads 10 m/s, highways 25 m/s.
 */
class RouteServerImplementationTest {
    private static RouteServerImplementation server;
    // halfway up First Avenue and Fourth Avenue: north, east along Main Street, north again
    private static final GeocoderAddress FIRST = new GeocoderAddress(1, 51, 0.5, 'R', null);
    private static final GeocoderAddress FOURTH = new GeocoderAddress(2, 82, 0.5, 'R', null);

    @BeforeAll
    static void load() throws Exception {
        try (Connection c = DriverManager.getConnection(
                 "jdbc:oracle:thin:@localhost:1521:routeservertest", "router", null);
             Statement s = c.createStatement()) {
            for (String file : new String[] {"/router_schema.sql", "/sample_network.sql"}) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                    RouteServerImplementationTest.class.getResourceAsStream(file), "UTF-8"));
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.endsWith(";")) {
                        s.execute(line.substring(0, line.length() - 1));
                    }
                }
            }
        }
        // Built after the scripts have run, so its tables hold the sample network.
        server = server('R', 10.0f);
    }

    private static RouteServerImplementation server(char drivingSide, float localRoadThreshold)
        throws Exception {
        // Only the driving side and the local road threshold vary; the other arguments are the
        // same for every server built here.
        return new RouteServerImplementation("localhost", "routeservertest", "router", "pw", 1521,
            10, (short) 30, 10, 1.5f, localRoadThreshold, drivingSide, "English", "geodetic",
            "partition");
    }

    private static String[] instructions(RouteSegment[] segments) {
        String[] text = new String[segments.length];
        for (int i = 0; i < segments.length; i++) {
            text[i] = segments[i].getInstruction();
        }
        return text;
    }

    @Test
    void route() throws Exception {
        RouteResponse r = server.route(new RouteRequest(1, FIRST, FOURTH, true, false));
        // 600 + 3 * 900 + 600 m in 60 + 3 * 90 + 60 s, in the default miles and minutes
        assertEquals(3900 / 1609.3, r.getDistance(), 1e-6);
        assertEquals(6.5, r.getTime(), 1e-6);
        // Main Street edges 21, 22 and 23 merge into one step, so the route has three.
        assertEquals(3, r.getStepCount());
        assertArrayEquals(new String[] {"Start out on First Avenue", "Turn RIGHT onto Main Street",
                                        "Turn LEFT onto Fourth Avenue"},
                          instructions(r.getRouteSegments()));
        // The merged step: 3 * 900 = 2700 m and 270 s, 4.5 minutes; sub-segments were not
        // requested.
        assertEquals(2700 / 1609.3, r.getRouteSegments()[1].getDistance(), 1e-6);
        assertEquals(4.5, r.getRouteSegments()[1].getTime(), 1e-6);
        assertNull(r.getRouteSegments()[1].getSubSegments());
        assertNull(r.getRouteGeometry());
        assertNull(r.getRouteEdgeIDs());
        // toString rounds the step's distance to one decimal: 2700 / 1609.3 = 1.68, shown as 1.7.
        assertTrue(r.toString().contains("\nRouteSegment 2: Turn RIGHT onto Main Street "
                                         + "(Distance: 1.7 miles)Time: 4.5"));

        // back west along South Street onto Highway 1: straight on, then right up First Avenue
        r = server.route(new RouteRequest(2, new GeocoderAddress(3, 13, 0.5, 'R', null), FIRST,
                                          true, false));
        // Each change of street name on the straight run 13, 12, 11 is its own step.
        assertArrayEquals(new String[] {"Start out on Highway 2",
                                        "Stay STRAIGHT to go onto South Street",
                                        "Stay STRAIGHT to go onto Highway 1",
                                        "Turn RIGHT onto First Avenue"},
                          instructions(r.getRouteSegments()));
        // An end on edge 999, with no coordinates to fall back on, makes route throw instead of
        // returning a response.
        assertThrows(RouteServerException.class, () -> server.route(new RouteRequest(
            3, FIRST, new GeocoderAddress(4, 999, 0.5, 'R', null), true, false)));
    }

    @Test
    void subSegmentsGeometryAndEdgeIDs() throws Exception {
        RouteRequest request = new RouteRequest(1, FIRST, FOURTH, true, true, true, true, true);
        // These two flags are fields set after construction, not constructor arguments.
        request.returnRouteEdgeIDs = true;
        request.returnSegmentEdgeIDs = true;
        // Distances now come back in meters, as the 900 and 3900 checks below show.
        request.distanceUnit = "meter";
        RouteResponse r = server.route(request);
        assertEquals("51,21,22,23,82", r.getRouteEdgeIDs());
        // from the middle of First Avenue through the four nodes to the middle of Fourth Avenue
        assertEquals(6, r.getRouteGeometry().getNumPoints());
        RouteSegment main = r.getRouteSegments()[1];
        assertEquals("21,22,23", main.getEdgeIDs());
        // The Main Street step spans its four nodes and splits into one sub-segment per edge, each
        // 900 m with two points.
        assertEquals(4, main.getGeometry().getNumPoints());
        assertEquals(3, main.getSubSegments().length);
        assertArrayEquals(new String[] {"Turn RIGHT onto Main Street", "Continue on Main Street",
                                        "Continue on Main Street"},
                          instructions(main.getSubSegments()));
        assertEquals(900, main.getSubSegments()[2].getDistance(), 1e-3);
        assertEquals("23", main.getSubSegments()[2].getEdgeIDs());
        assertEquals(2, main.getSubSegments()[2].getGeometry().getNumPoints());
        assertTrue(r.toString().contains("\n  RouteSegment 2: Continue on Main Street "
                                         + "(Distance: 900.0 meters)"));

        // without detail the lines bend only where the street changes
        request.returnDetailedGeometry = false;
        request.returnDrivingDirections = false;
        r = server.route(request);
        // Start, the two corners and the end; the inner Main Street nodes are dropped.
        assertEquals(4, r.getRouteGeometry().getNumPoints());
        // Without directions there are no segments and the step count is 0, yet totals are still
        // computed.
        assertNull(r.getRouteSegments());
        assertEquals(0, r.getStepCount());
        assertEquals(3900, r.getDistance(), 1e-3);
    }

    @Test
    void translatedRoute() throws Exception {
        RouteRequest request = new RouteRequest(1, FIRST, FOURTH, true, false);
        assertNull(request.getLanguage());
        // The language field is null by default; setting it translates every instruction and the
        // response names the language.
        request.language = RouteTranslator.FRENCH;
        RouteResponse r = server.route(request);
        assertArrayEquals(new String[] {"Partez sur First Avenue", "Tournez à DROITE sur Main Street",
                                        "Tournez à GAUCHE sur Fourth Avenue"},
                          instructions(r.getRouteSegments()));
        assertEquals("French", r.language);
    }

    private static GeocoderAddress at(int id, long edge, double percent) {
        return new GeocoderAddress(id, edge, percent, 'R', null);
    }

    @Test
    void batchRoute() throws Exception {
        BatchRouteRequest request = new BatchRouteRequest();
        request.id = 5;
        request.startLocation = FIRST;
        // 22: 1950 m, 195 s; 999 is in no table and has no coordinates; 72: 3000 m, 300 s
        request.endLocations = new GeocoderAddress[] {FOURTH, at(3, 999, 0.5), at(4, 22, 0.5),
                                                      at(5, 72, 0.5)};
        request.errorCodeArray = new int[] {0, 0, 0, 7};
        request.distanceUnit = "mile";
        request.timeUnit = "hour";
        // Results come back in the order of endLocations, each carrying its address ID, in miles
        // and hours.
        BatchRouteResponse b = server.batchRoute(request);
        assertEquals(5, b.id);
        assertEquals("mile", b.distanceUnit);
        BatchRouteResponse.RouteResult[] r = b.resultArray;
        assertEquals(4, r.length);
        assertEquals(2, r[0].id);
        assertEquals(3900 / 1609.3, r[0].distance, 1e-6);
        // 390 s / 3600 = 0.108 hours.
        assertEquals(390 / 3600.0, r[0].time, 1e-6);
        // 999 cannot be located, so it gets error 21 and distance -1.
        assertEquals(21, r[1].errorCode);
        assertEquals(-1.0, r[1].distance);
        // 22 at 0.5: 600 m up First Avenue, 900 m of 21 and 450 m of 22.
        assertEquals(1950 / 1609.3, r[2].distance, 1e-6);
        // A nonzero preset code is reported as that location's error, with time -1.
        assertEquals(7, r[3].errorCode);
        assertEquals(-1.0, r[3].time);

        // within 3.5 km, nearest first: failures dropped
        request.errorCodeArray = new int[] {0, 0, 0, 0};
        request.distanceUnit = "km";
        request.timeUnit = "minute";
        request.cutoffDistance = 3.5;
        request.sortByDistance = true;
        // Only ids 4 (1.95 km) and 5 (3.0 km) are within 3.5 km; FOURTH at 3.9 km and failed 999
        // are dropped.
        r = server.batchRoute(request).resultArray;
        assertEquals(2, r.length);
        assertEquals(4, r[0].id);
        assertEquals(1.95, r[0].distance, 1e-6);
        // 195 s is 3.25 minutes.
        assertEquals(3.25, r[0].time, 1e-6);
        assertEquals(5, r[1].id);
        assertEquals(3.0, r[1].distance, 1e-6);

        // sorted without cutoff: failures last
        request.cutoffDistance = Double.NaN;
        // NaN turns the cutoff off: 4, 5, then 2 at 3.9 km, then failed 3.
        r = server.batchRoute(request).resultArray;
        assertArrayEquals(new int[] {4, 5, 2, 3},
                          new int[] {r[0].id, r[1].id, r[2].id, r[3].id});
    }

    @Test
    void rejectsBadConfiguration() {
        assertThrows(IllegalArgumentException.class, () -> server('X', 10.0f));
        // the threshold is given in miles
        assertThrows(IllegalArgumentException.class, () -> server('L', 9.9f));
    }
}
