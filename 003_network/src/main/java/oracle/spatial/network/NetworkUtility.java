package oracle.spatial.network;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.spatial.geometry.JGeometry;

/**
 * Helpers for table names, the connection's user and line geometries. Lengths are measured in the
 * plane of the first two ordinates.
 */
public class NetworkUtility {

    /** The schema part of "schema.table", or null when there is none. */
    public static String getSchemaName(String tableName) {
        if (tableName == null || tableName.indexOf('.') < 0)
            return null;
        return tableName.substring(0, tableName.indexOf('.'));
    }

    /** The table part of "schema.table", or the name itself when there is no schema. */
    public static String getTableName(String tableName) {
        if (tableName == null)
            return null;
        return tableName.substring(tableName.indexOf('.') + 1);
    }

    /** The user name the connection is logged in as. */
    public static String getUser(Connection conn) throws SQLException {
        return conn.getMetaData().getUserName();
    }

    /** The length of a line string; 0 for a point or no geometry. */
    public static double geometryLength(JGeometry geom) {
        if (geom == null || geom.isPoint())
            return 0;
        double[] ords = geom.getOrdinatesArray();
        int dim = geom.getDimensions();
        double length = 0;
        for (int i = dim; i < ords.length; i += dim)
            length += Math.hypot(ords[i] - ords[i - dim], ords[i + 1] - ords[i - dim + 1]);
        return length;
    }

    /**
     * The part of a line string from fraction start to fraction end of its length, running from
     * start to end, so start above end gives the part reversed.
     */
    public static JGeometry clipGeometry(JGeometry geom, double start, double end) {
        if (geom == null || geom.isPoint())
            return null;
        double[] ords = geom.getOrdinatesArray();
        int dim = geom.getDimensions();
        double length = geometryLength(geom);
        double from = Math.min(start, end) * length, to = Math.max(start, end) * length;
        // The first point, the vertices strictly inside (from, to), then the last point.
        double[] out = new double[ords.length + 2 * dim];
        int n = 0;
        double[] p = pointAt(ords, dim, from);
        System.arraycopy(p, 0, out, n, dim);
        n += dim;
        double dist = 0;
        for (int i = dim; i < ords.length; i += dim) {
            dist += Math.hypot(ords[i] - ords[i - dim], ords[i + 1] - ords[i - dim + 1]);
            if (dist > from && dist < to) {
                System.arraycopy(ords, i, out, n, dim);
                n += dim;
            }
        }
        p = pointAt(ords, dim, to);
        System.arraycopy(p, 0, out, n, dim);
        n += dim;
        double[] clipped = new double[n];
        if (start <= end)
            System.arraycopy(out, 0, clipped, 0, n);
        else
            for (int i = 0; i < n; i += dim)
                System.arraycopy(out, i, clipped, n - dim - i, dim);
        return JGeometry.createLinearLineString(clipped, dim, geom.getSRID());
    }

    /** The point at a fraction of a line string's length; a point geometry is returned as is. */
    public static JGeometry locatePoint(JGeometry geom, double fraction) {
        if (geom == null || geom.isPoint())
            return geom;
        double[] p = pointAt(geom.getOrdinatesArray(), geom.getDimensions(),
                             fraction * geometryLength(geom));
        return new JGeometry(p[0], p[1], geom.getSRID());
    }

    // The ordinates of the point at distance d along the line, interpolated in every dimension.
    private static double[] pointAt(double[] ords, int dim, double d) {
        double[] p = new double[dim];
        double dist = 0;
        for (int i = dim; i < ords.length; i += dim) {
            double seg = Math.hypot(ords[i] - ords[i - dim], ords[i + 1] - ords[i - dim + 1]);
            if (dist + seg >= d || i + dim >= ords.length) {
                double t = seg == 0 ? 0 : Math.min(1, Math.max(0, (d - dist) / seg));
                for (int k = 0; k < dim; k++)
                    p[k] = ords[i - dim + k] + t * (ords[i + k] - ords[i - dim + k]);
                return p;
            }
            dist += seg;
        }
        System.arraycopy(ords, 0, p, 0, dim);
        return p;
    }
}
