/*
 * Tests a priority queue whose removeMin returns the element of least value and whose
 * specialInsert queues an element with a new ID or, for an ID already queued, copies a strictly
 * lower value onto the queued element and ignores any other.
 */
package oracle.spatial.router.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PriorityQueueTest {
    private static class E implements PQElement {
        long id;
        float value;
        int index;

        E(long id, float value) {
            this.id = id;
            this.value = value;
        }

        public float getValue() { return value; }
        public long getID() { return id; }
        public int getIndex() { return index; }
        public void setIndex(int newIndex) { index = newIndex; }
        /**
         * Copies only the value, so the queued element keeps its ID and identity, which the
         * assertSame checks depend on.
         */
        public void copyInto(PQElement other) { ((E) other).value = value; }
    }

    @Test
    void specialInsertLowersQueuedElementOrIgnores() {
        PriorityQueue pq = new PriorityQueue(2);
        E a = new E(1, 5), b = new E(2, 3), c = new E(3, 4);
        pq.specialInsert(a);
        pq.specialInsert(b);
        pq.specialInsert(c);
        pq.specialInsert(new E(1, 1));    // lower: copied onto a, which moves to the top
        pq.specialInsert(new E(2, 9));    // higher: ignored
        pq.specialInsert(new E(3, 4));    // equal: ignored
        assertSame(a, pq.removeMin());
        assertEquals(1, a.value);
        assertSame(b, pq.removeMin());
        assertEquals(3, b.value);
        assertSame(c, pq.removeMin());
        assertTrue(pq.isEmpty());
        pq.specialInsert(a);              // removed IDs can be queued again
        assertSame(a, pq.removeMin());
    }

    @Test
    void removesInValueOrderAfterDecreases() {
        PriorityQueue pq = new PriorityQueue(4);
        for (int i = 0; i < 200; i++) {
            // Values (i * 37) % 101 repeat across the 200 IDs; i = 3 gives 111 % 101 = 10.
            pq.specialInsert(new E(i, (i * 37) % 101));
        }
        for (int i = 0; i < 200; i += 3) {
            // Every third ID is lowered to -i; for ID 0 that equals its value 0, so it is ignored.
            pq.specialInsert(new E(i, -i));
        }
        float last = Float.NEGATIVE_INFINITY;
        int n = 0;
        for (; !pq.isEmpty(); n++) {
            E e = (E) pq.removeMin();
            assertTrue(e.value >= last);
            assertEquals(e.id % 3 == 0 ? -e.id : (e.id * 37) % 101, e.value);
            last = e.value;
        }
        assertEquals(200, n);
    }
}
