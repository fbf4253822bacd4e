package oracle.spatial.router.util;

import java.io.Serializable;

/**
 * A line string geometry sent to clients: x, y ordinates of its points in route order.
 */
public class JSDOGeometry implements Serializable {
    public double[] ordinates;

    public JSDOGeometry(double[] ordinates) {
        this.ordinates = ordinates;
    }

    public int getNumPoints() {
        return ordinates.length / 2;
    }
}
