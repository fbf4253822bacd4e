/*
 * Tests LongHashMap growing from capacity 1, replacing a value, removing keys, containsKey and
 * value iteration, checking the size at each stage.
 */
package oracle.spatial.router.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class LongHashMapTest {
    @Test
    void growsAndRemoves() {
        LongHashMap m = new LongHashMap(1, 0.75f);
        for (long k = -50; k <= 50; k++) {
            m.put(k, "v" + k);            // +k and -k share a bucket
        }
        m.put(7, "seven");
        // The keys -50 to 50 make 101 entries, and putting 7 again only replaces its value.
        assertEquals(101, m.size());
        for (long k = -50; k <= 50; k++) {
            assertEquals(k == 7 ? "seven" : "v" + k, m.get(k));
        }
        assertEquals("v-7", m.remove(-7));
        assertEquals("seven", m.remove(7));
        assertNull(m.remove(7));
        assertFalse(m.containsKey(7));
        assertTrue(m.containsKey(-8) && m.containsKey(8));
        int n = 0;
        for (Iterator i = m.valuesIterator(); i.hasNext(); i.next()) {
            n++;
        }
        // Removing -7 and 7 leaves 99 entries, and a second remove of 7 returns null.
        assertEquals(99, n);
        assertEquals(99, m.size());
    }
}
