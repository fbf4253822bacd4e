/*
 * Keeps the four bounds exactly as given, with no check that min is at most max; only toString
 * reads them.
 */
package oracle.spatial.network;

/**
 * A minimum bounding rectangle.
 */
public class MBR {

    private double p_minX, p_minY, p_maxX, p_maxY;

    public MBR(double minX, double minY, double maxX, double maxY) {
        p_minX = minX;
        p_minY = minY;
        p_maxX = maxX;
        p_maxY = maxY;
    }

    public String toString() {
        return "MBR: (" + p_minX + ", " + p_minY + ") - (" + p_maxX + ", " + p_maxY + ")\n";
    }
}
