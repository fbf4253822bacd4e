// Stand-in for the vendor's separate geometry library class oracle.spatial.geometry.JGeometry:
// a point or a line string, with its type code (gtype: dimensions * 1000 + type, type 1 point,
// 2 line string) and SRID.
package oracle.spatial.geometry;

public class JGeometry {
    private final int gtype;
    private final int srid;
    private final double[] point;
    private final double[] ordinates;

    /** A two-dimensional point. */
    public JGeometry(double x, double y, int srid) {
        this(2001, srid, new double[] {x, y}, null);
    }

    private JGeometry(int gtype, int srid, double[] point, double[] ordinates) {
        this.gtype = gtype;
        this.srid = srid;
        this.point = point;
        this.ordinates = ordinates;
    }

    /** A line string through the points of coords, dim ordinates per point. */
    public static JGeometry createLinearLineString(double[] coords, int dim, int srid) {
        return new JGeometry(dim * 1000 + 2, srid, null, coords);
    }

    public boolean isPoint() { return getType() == 1; }

    /** The point's ordinates, or null for a line string. */
    public double[] getPoint() { return point; }

    /** The line string's ordinates, or null for a point. */
    public double[] getOrdinatesArray() { return ordinates; }

    public int getDimensions() { return gtype / 1000; }

    public int getType() { return gtype % 100; }

    public int getSRID() { return srid; }
}
