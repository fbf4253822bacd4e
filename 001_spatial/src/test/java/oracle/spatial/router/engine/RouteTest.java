/*
 * Loads the router schema and the grid sample network into a test database, then checks shortest
 * and fastest routes across it: totals, edge segments, the source locus a route may move onto a
 * reverse edge, and loci computed from geocoded addresses. The network and data source are built
 * once in load and shared by every test. A separate test drives a two-slot partition cache through
 * obtain and release calls to check which partition it evicts and which errors releases raise.
 */
package oracle.spatial.router.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.util.RouterDataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs on sample_network.sql: a grid of nodes 0.01 degree apart, node 100 * (column + 1) + row
 * at (-122.00 + 0.01 * column, 37.30 + 0.01 * row); columns 0-1 in partition 1, 2-3 in
 * partition 2. Row roads are 900 m long (IDs 11-13, 21-23, 31-33 from west to east, row 1 Main
 * Street with divider), column roads 1200 m (51, 52 in column 0 ... 81, 82 from south to north);
 * local speed 10 m/s, highways 11, 13, 31, 33 at 25 m/s.
 */
class RouteTest {
    /**
     * Set once in load, before any test, and shared by all tests of the class.
     */
    private static RouterDataSource rds;
    private static Network network;
    private static final HeuristicFunction SHORTEST =
        new ShortestRouteHeuristicFunction(new GeodeticDistanceFunction());

    @BeforeAll
    static void load() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:routetest",
                                                        "router", null);
             Statement s = c.createStatement()) {
            for (String file : new String[] {"/router_schema.sql", "/sample_network.sql"}) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                    RouteTest.class.getResourceAsStream(file), "UTF-8"));
                for (String line; (line = in.readLine()) != null; ) {
                    // Only lines ending in ';' are run, with the semicolon dropped, so every
                    // statement in the scripts has to fit on one line.
                    if (line.endsWith(";")) {
                        s.execute(line.substring(0, line.length() - 1));
                    }
                }
            }
            // off the grid, a highway edge of the highway partition 0
            s.execute("INSERT INTO edge VALUES (91, 0, 'Y', 'Highway 5', ARRAY[-121.90, 37.40, -121.89, 37.40])");
        }
        // Built after the scripts have run, since the network reads the loaded tables through this
        // data source.
        rds = new RouterDataSource("localhost", "routetest", "router", 1521, 1);
        network = new Network(rds, 3, "partition");
    }

    private static Route route(Locus from, Locus to, CostFunction cost, HeuristicFunction h) {
        Route r = new Route(from, to, 16093f);
        // computeRoute fills the route in place; the helper returns it for its totals and
        // segments.
        r.computeRoute(network, cost, h);
        return r;
    }

    private static void assertSegment(EdgeSegment s, long id, float distance, float time,
                                      float startX, float startY, float endX, float endY) {
        assertEquals(id, s.getEdgeID());
        assertEquals(distance, s.getDistance(), 1e-3);
        assertEquals(time, s.getTime(), 1e-3);
        assertArrayEquals(new float[] {startX, startY, endX, endY},
            new float[] {s.getStartX(), s.getStartY(), s.getEndX(), s.getEndY()}, 1e-5f);
    }

    @Test
    void routeBetweenAddressesAcrossPartitions() {
        ArrayList addresses = new ArrayList(Arrays.asList(
            new GeocoderAddress(1, 51, 0.5, 'R', null), new GeocoderAddress(2, 82, 0.5, 'R', null)));
        Locus[] loci = network.computeLoci(addresses, 'R');
        Route r = route(loci[0], loci[1], new ShortestRouteCostFunction(1f, 1f), SHORTEST);
        // 600 m of 51 to node 101, Main Street 21, 22 (boundary), 23 to node 401, 600 m of 82
        assertEquals(600 + 3 * 900 + 600, r.getTotalDistance(), 1e-3);
        // At the 10 m/s local speed, 3900 m take 390 s.
        assertEquals(390, r.getTotalTime(), 1e-3);
        EdgeSegment[] s = r.getEdgeSegments(network);
        assertEquals(5, s.length);
        assertSegment(s[0], 51, 600, 60, -122.00f, 37.30f, -122.00f, 37.31f);
        assertSegment(s[2], 22, 900, 90, -121.99f, 37.31f, -121.98f, 37.31f);
        assertSegment(s[4], 82, 600, 60, -121.97f, 37.31f, -121.97f, 37.32f);
        assertEquals(23, s[3].getEdgeID());
    }

    @Test
    void sameEdgeRoute() {
        // Distance and time cover only 0.25 to 0.75 of edge 23, half of 900 m, while the segment's
        // coordinates are the edge's end nodes.
        Route r = route(new Locus(23, 0.25f, 2), new Locus(23, 0.75f, 2),
                        new ShortestRouteCostFunction(1f, 1f), SHORTEST);
        assertEquals(450, r.getTotalDistance(), 1e-3);
        assertEquals(45, r.getTotalTime(), 1e-3);
        EdgeSegment[] s = r.getEdgeSegments(network);
        assertEquals(1, s.length);
        assertSegment(s[0], 23, 450, 45, -121.98f, 37.31f, -121.97f, 37.31f);
    }

    @Test
    void firstSegmentDoublingBackMovesSourceOntoReverseEdge() {
        // from a quarter along boundary edge 22 (201 -> 301) back west to edge -51 (101 -> 100)
        Route r = route(new Locus(22, 0.25f, 1), new Locus(-51, 0.5f, 1),
                        new ShortestRouteCostFunction(1f, 1f), SHORTEST);
        EdgeSegment[] s = r.getEdgeSegments(network);
        assertEquals(3, s.length);
        // The source, 0.25 along 22, is 225 m east of node 201, so the first segment drives those
        // 225 m west on -22.
        assertSegment(s[0], -22, 225, 22.5f, -121.98f, 37.31f, -121.99f, 37.31f);
        assertSegment(s[1], -21, 900, 90, -121.99f, 37.31f, -122.00f, 37.31f);
        assertSegment(s[2], -51, 600, 60, -122.00f, 37.31f, -122.00f, 37.30f);
        // The route rewrites its source locus: 0.25 along 22 is 1 - 0.25 = 0.75 along -22, now in
        // partition 2.
        Locus moved = r.getSourceLocus();
        assertEquals(-22, moved.getEdgeID());
        assertEquals(0.75f, moved.getPercent(), 1e-6);
        assertEquals(2, moved.getPartitionID());
        // 225 + 900 + 600 m at 10 m/s.
        assertEquals(1725, r.getTotalDistance(), 1e-3);
        assertEquals(172.5, r.getTotalTime(), 1e-3);
    }

    @Test
    void highwayMultiplierDrivesRouteOffTheHighway() {
        // from half of -51 (101 -> 100) to half of 61 (200 -> 201): highway 11 (900 m, 36 s) or
        // 51, 21, -61 (3300 m, 330 s)
        Locus from = new Locus(-51, 0.5f, 1);
        Locus to = new Locus(61, 0.5f, 1);
        HeuristicFunction fastest = new FastestRouteHeuristicFunction(25, new GeodeticDistanceFunction());
        // Multiplier 1: 600 m to node 100, 900 m of highway 11, 600 m of 61.
        assertEquals(2100, route(from, to, new ShortestRouteCostFunction(1f, 1f), SHORTEST).getTotalDistance(), 1e-3);
        // Multiplier 4 prices the highway route at 600 + 4 * 900 + 600 = 4800, above the 4500 m
        // detour.
        assertEquals(4500, route(from, to, new ShortestRouteCostFunction(4f, 1f), SHORTEST).getTotalDistance(), 1e-3);
        // Multiplier 9: 60 + 9 * 36 + 60 = 444 s still beats the 450 s detour, so the highway's
        // real 156 s is reported; multiplier 10 gives 480 and the detour wins.
        Route r = route(from, to, new FastestRouteCostFunction(9f, 1f), fastest);
        assertEquals(156, r.getTotalTime(), 1e-3);
        assertEquals(450, route(from, to, new FastestRouteCostFunction(10f, 1f), fastest).getTotalTime(), 1e-3);
    }

    @Test
    void lociBySideAndDividerAndNearestEdge() {
        ArrayList addresses = new ArrayList(Arrays.asList(
            new GeocoderAddress(1, 23, 0.25, 'L', null),    // divided: the other side drives -23
            new GeocoderAddress(2, 23, 0.25, 'R', null),
            new GeocoderAddress(3, 71, 0.25, 'L', null),    // undivided: stays on 71
            new GeocoderAddress(4, 999, 0.4, 'R', new double[] {-121.979, 37.315}),
            new GeocoderAddress(5, 998, 0.4, 'R', new double[] {-121.895, 37.401})));
        Locus[] loci = network.computeLoci(addresses, 'R');
        long[] ids = {-23, 23, 71};
        float[] percents = {0.75f, 0.25f, 0.25f};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], loci[i].getEdgeID());
            // The left address on 23 gets percent 1 - 0.25 = 0.75 on -23; the right one and
            // undivided 71 keep 0.25.
            assertEquals(percents[i], loci[i].getPercent(), 1e-6);
            assertEquals(2, loci[i].getPartitionID());
        }
        // unknown edge: the nearest one, column road 72, from its start
        assertEquals(72, Math.abs(loci[3].getEdgeID()));
        assertEquals(0f, loci[3].getPercent());
        assertEquals(2, loci[3].getPartitionID());
        // Coordinates beside highway 91 resolve the unknown edge 998 to it, in partition 0.
        assertEquals(91, loci[4].getEdgeID());
        assertEquals(0, loci[4].getPartitionID());
    }

    @Test
    void cacheEvictsLeastRecentlyUsedUnreferencedPartition() throws Exception {
        PartitionCache cache = new PartitionCache(rds, 2, "partition");
        Partition p0 = cache.obtainPartitionReference(0);
        Partition p1 = cache.obtainPartitionReference(1);
        // The pauses make each release time distinct, so the least-recently-used order the test
        // relies on is unambiguous.
        Thread.sleep(5);
        cache.releasePartitionReference(p1);
        // full: 0 is older but still referenced, so 1 goes
        Partition p2 = cache.obtainPartitionReference(2);
        assertEquals(2, p2.getID());
        // p1 was evicted, so releasing it again fails.
        assertError("REE-0117", cache, p1);
        cache.releasePartitionReference(p0);
        Thread.sleep(5);
        cache.releasePartitionReference(p2);
        assertNotSame(p1, cache.obtainPartitionReference(1));    // evicts 0, used least recently
        // Releasing evicted p0 and already released p2 raise different codes; p2 itself stays
        // cached, so obtaining 2 returns the same object.
        assertError("REE-0117", cache, p0);
        assertError("REE-0118", cache, p2);
        assertSame(p2, cache.obtainPartitionReference(2));
    }

    private static void assertError(String code, PartitionCache cache, Partition p) {
        // The message must start with '[' and the code; it doubles as the assertion's failure
        // text.
        RoutingEngineException e = assertThrows(RoutingEngineException.class,
            () -> cache.releasePartitionReference(p));
        assertTrue(e.getMessage().startsWith("[" + code), e.getMessage());
    }
}
