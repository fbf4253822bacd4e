/*
 * Checks that an MBR zooms about its centre, extends to take in a new point and counts points on
 * its border as inside.
 */
package oracle.spatial.router.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MBRTest {
    @Test
    void zoomExtendAndContains() {
        MBR m = new MBR(0f, 2f, 10f, 14f);
        m.zoom(2f);                       // about the centre (1, 12)
        // Width 2 becomes 4 and height 4 becomes 8, both kept centred on (1, 12).
        assertArrayEquals(new float[] {-1f, 3f, 8f, 16f},
            new float[] {m.getMinX(), m.getMaxX(), m.getMinY(), m.getMaxY()});
        assertTrue(m.containsPoint(-1f, 16f));
        assertFalse(m.containsPoint(3.01f, 12f));
        assertFalse(m.containsPoint(1f, 7.99f));
        m.extend(5f, 0f);
        assertArrayEquals(new float[] {-1f, 5f, 0f, 16f},
            new float[] {m.getMinX(), m.getMaxX(), m.getMinY(), m.getMaxY()});
        assertTrue(m.containsPoint(4f, 1f));
    }
}
