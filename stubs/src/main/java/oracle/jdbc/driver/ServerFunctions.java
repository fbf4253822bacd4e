// Stand-in for built-in functions of the database server, created in each stand-in database by
// OracleDriver as H2 aliases: DBMS_LOB.GETLENGTH, SDO_POINT_TYPE, SDO_GEOMETRY and SDO_NN.
// A geometry here is its ordinate array (x1, y1, x2, y2, ...): one point or a line string.
// SDO_NN ranks the rows of the EDGE table's GEOMETRY column only, the one column this project
// queries with it.
package oracle.jdbc.driver;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerFunctions {
    /**
     * Per thread, the nearest EDGE geometries found for each query point and count, so that
     * SDO_NN ranks EDGE once per statement. OracleDriver forgets them before each statement runs.
     */
    private static final ThreadLocal<Map<String, List<double[]>>> nearest =
        ThreadLocal.withInitial(HashMap::new);

    static void forgetNearest() {
        nearest.get().clear();
    }

    public static Long getLength(Blob blob) throws SQLException {
        return blob == null ? null : blob.length();
    }

    /** A point type as its ordinates: x, y, and z unless it is null. */
    public static Double[] sdoPointType(Double x, Double y, Double z) {
        return z == null ? new Double[] {x, y} : new Double[] {x, y, z};
    }

    /** A geometry as its ordinates: the point's if it has one, else the ordinate array. */
    public static Double[] sdoGeometry(Integer gtype, Integer srid, Double[] point,
                                       Double[] elemInfo, Double[] ordinates) {
        return point != null ? point : ordinates;
    }

    /**
     * 'TRUE' if geometry is among the sdo_num_res (default 1) geometries of EDGE.GEOMETRY nearest
     * to the first point of query, else 'FALSE'.
     */
    public static String sdoNn(Connection conn, Double[] geometry, Double[] query, String params)
        throws SQLException {
        if (geometry == null || query == null)
            return "FALSE";
        int numRes = 1;
        if (params != null) {
            for (String param : params.trim().split("\\s+")) {
                if (param.toLowerCase().startsWith("sdo_num_res="))
                    numRes = Integer.parseInt(param.substring("sdo_num_res=".length()));
            }
        }
        double[] q = toDoubles(query);
        String key = Arrays.toString(q) + numRes;
        List<double[]> all = nearest.get().get(key);
        if (all == null) {
            all = new ArrayList<double[]>();
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT GEOMETRY FROM EDGE WHERE GEOMETRY IS NOT NULL")) {
                while (rs.next())
                    all.add(toDoubles((Object[]) rs.getArray(1).getArray()));
            }
            all.sort(Comparator.comparingDouble(g -> distance(q[0], q[1], g)));
            all = all.subList(0, Math.min(numRes, all.size()));
            nearest.get().put(key, all);
        }
        double[] g = toDoubles(geometry);
        for (double[] near : all) {
            if (Arrays.equals(near, g))
                return "TRUE";
        }
        return "FALSE";
    }

    private static double[] toDoubles(Object[] values) {
        double[] d = new double[values.length];
        for (int i = 0; i < d.length; i++)
            d[i] = ((Number) values[i]).doubleValue();
        return d;
    }

    /** Planar distance from (x, y) to a point or to the segments of a 2D line string. */
    private static double distance(double x, double y, double[] g) {
        double best = Math.hypot(x - g[0], y - g[1]);
        for (int i = 2; i + 1 < g.length; i += 2) {
            double ax = g[i - 2], ay = g[i - 1], bx = g[i], by = g[i + 1];
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len2));
            best = Math.min(best, Math.hypot(x - (ax + t * dx), y - (ay + t * dy)));
        }
        return best;
    }
}
