/*
 * Mutable, serializable 2D point with double coordinates, offering exact and tolerance-based
 * equality checks.
 */
package oracle.spatial.topo;

import java.io.Serializable;

public class Point2DD implements Serializable {
    public double x;
    public double y;

    public Point2DD() {
        x = y = 0.0d;
    }

    public Point2DD(double xIn, double yIn) {
        x = xIn;
        y = yIn;
    }

    public Point2DD(Point2DD pt) {
        x = pt.x;
        y = pt.y;
    }

    /**
     * A new array is built on each call, so changing it leaves x and y unchanged.
     */
    public double[] getArray() {
        return new double[] {x,y};
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double xIn) {
        x = xIn;
    }

    public void setY(double yIn) {
        y = yIn;
    }

    public String toString() {
        // Space-separated coordinates, e.g. (1.5, 2.0) gives "1.5 2.0".
        return x + " " + y;
    }

    public boolean equals(Point2DD pt) {
        // Exact == comparison: a NaN coordinate never matches, -0.0 matches 0.0, and a null pt
        // throws NullPointerException.
        return ((pt.x == x) && (pt.y == y));
    }
    // Equal when both coordinates differ by less than 1e-10.
    public boolean equalsWithinBasin(Point2DD pt) {
        return ((Math.abs(x - pt.x) < 1e-10) && (Math.abs(y - pt.y) < 1e-10));
    }
}
