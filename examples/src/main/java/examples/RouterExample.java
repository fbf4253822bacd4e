/*
 * Loads two SQL scripts from the class path into the router database over JDBC, then builds a
 * route server for the same host, port and sid. Three single route requests between the same two
 * addresses vary preferences, units and language, and each reply is printed. A batch request then
 * routes from the start to five destinations with a distance cutoff and sorting, and prints one
 * line per result.
 */
package examples;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.server.BatchRouteRequest;
import oracle.spatial.router.server.BatchRouteResponse;
import oracle.spatial.router.server.RouteRequest;
import oracle.spatial.router.server.RouteServerImplementation;
import oracle.spatial.router.util.RouteTranslator;

/**
 * Loads the router schema and the sample network into the database, then asks the route server
 * for routes between two sample addresses and for a batch of routes from one of them.
 */
public class RouterExample {
    private static final String HOST = "localhost";
    private static final int PORT = 1521;
    private static final String SID = "router";

    public static void main(String[] args) throws Exception {
        // The URL uses the same host, port and sid constants later passed to the route server, so
        // both point at one database.
        try (Connection c = DriverManager.getConnection(
                "jdbc:oracle:thin:@" + HOST + ":" + PORT + ":" + SID, "router", "router")) {
            load(c, "/router_schema.sql");
            load(c, "/sample_network.sql");
        }
        RouteServerImplementation server = new RouteServerImplementation(
            HOST, SID, "router", "router", PORT, 10, (short) 30, 10, 1.5f, 10.0f, 'R',
            "English", "geodetic", "partition");

        // halfway along First Avenue (west side) and along Fourth Avenue (east side)
        GeocoderAddress start = new GeocoderAddress(1, 51, 0.5, 'R', null);
        GeocoderAddress end = new GeocoderAddress(2, 82, 0.5, 'R', null);

        // Request ids 1 to 3 tag the replies; this first request leaves routePreference,
        // roadPreference, distanceUnit and language unset.
        RouteRequest request = new RouteRequest(1, start, end, true, true);
        System.out.println(server.route(request));

        // Each variation starts from a fresh RouteRequest, so settings from one request never
        // carry into the next.
        request = new RouteRequest(2, start, end, true, false);
        request.routePreference = "Shortest";
        request.roadPreference = "Local";
        request.distanceUnit = "km";
        System.out.println("\n" + server.route(request));

        request = new RouteRequest(3, start, end, true, false);
        request.language = RouteTranslator.FRENCH;
        System.out.println("\n" + server.route(request));

        BatchRouteRequest batch = new BatchRouteRequest();
        batch.startLocation = start;
        batch.endLocations = new GeocoderAddress[] {
            end,
            new GeocoderAddress(3, 22, 0.5, 'R', null),
            new GeocoderAddress(4, 61, 0.2, 'R', null),
            new GeocoderAddress(5, 33, 0.5, 'R', null),
            new GeocoderAddress(6, 72, 0.5, 'R', null)};
        // the geocoder could not match address 5
        batch.errorCodeArray = new int[] {0, 0, 0, 7, 0};
        // errorCodeArray lines up with endLocations by index: the 7 at index 3 belongs to the
        // address with id 5. The cutoff of 3.5 is in this unit.
        batch.distanceUnit = "km";
        batch.cutoffDistance = 3.5;
        batch.sortByDistance = true;
        BatchRouteResponse result = server.batchRoute(batch);
        // The message sets the number of results beside the number of destinations sent.
        System.out.println("\nBatch route " + result.id + ": " + result.resultArray.length + " of "
                           + batch.endLocations.length + " destinations within "
                           + batch.cutoffDistance + " " + result.distanceUnit + ", nearest first");
        for (BatchRouteResponse.RouteResult r : result.resultArray) {
            // "%ss" adds an s to timeUnit; distance prints with two decimals, time with one.
            System.out.printf("address %d: %.2f %s in %.1f %ss%n", r.id, r.distance,
                              result.distanceUnit, r.time, result.timeUnit);
        }
    }

    /** Runs the statements of an SQL script on the class path; each ends with ';' at a line end. */
    private static void load(Connection c, String resource) throws Exception {
        String script;
        try (InputStream in = RouterExample.class.getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement s = c.createStatement()) {
            // Whole lines starting with "--" are dropped, then the text is split at a ';' that
            // ends a line. For example, "CREATE A;\n-- note\nINSERT B;\n" gives "CREATE A" and
            // "INSERT B". A ';' in the middle of a line stays inside its statement.
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (!sql.isBlank())
                    s.execute(sql);
            }
        }
    }
}
