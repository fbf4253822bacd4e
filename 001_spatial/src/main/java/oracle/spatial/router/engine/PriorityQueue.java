package oracle.spatial.router.engine;

/**
* Binary min-heap of PQElements ordered by getValue, holding at most one
* element per ID. Each element knows its slot in the heap, so a queued element
* can be moved up when its value drops.
*/
public class PriorityQueue {
    private PQElement[] heap;
    private int size;
    /**
     * Queued elements by ID.
     */
    private LongHashMap queued;

    public PriorityQueue(int initialSize) {
        heap = new PQElement[initialSize];
        size = 0;
        queued = new LongHashMap((int)Math.ceil(initialSize/0.75), 0.75f);
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Inserts e if no element with its ID is queued. If one is queued with a higher value, e is
     * copied onto the queued element, which moves up; otherwise e is ignored.
     */
    public void specialInsert(PQElement e) {
        PQElement old = (PQElement)queued.get(e.getID());
        if (old == null) {
            if (size == heap.length) {
                PQElement[] bigger = new PQElement[heap.length * 2 + 1];
                System.arraycopy(heap, 0, bigger, 0, size);
                heap = bigger;
            }
            heap[size] = e;
            e.setIndex(size);
            size++;
            queued.put(e.getID(), e);
            siftUp(e.getIndex());
        } else if (e.getValue() < old.getValue()) {
            e.copyInto(old);
            siftUp(old.getIndex());
        }
    }

    /**
     * Removes and returns the element of least value; null when empty.
     */
    public PQElement removeMin() {
        if (size == 0) {
            return null;
        }
        PQElement min = heap[0];
        size--;
        heap[0] = heap[size];
        heap[0].setIndex(0);
        heap[size] = null;
        if (size > 0) {
            siftDown(0);
        }
        queued.remove(min.getID());
        return min;
    }

    private void siftUp(int i) {
        PQElement e = heap[i];
        while (i > 0) {
            int parent = (i - 1) / 2;
            if (heap[parent].getValue() <= e.getValue()) {
                break;
            }
            heap[i] = heap[parent];
            heap[i].setIndex(i);
            i = parent;
        }
        heap[i] = e;
        e.setIndex(i);
    }

    private void siftDown(int i) {
        PQElement e = heap[i];
        while (2 * i + 1 < size) {
            int child = 2 * i + 1;
            if (child + 1 < size && heap[child + 1].getValue() < heap[child].getValue()) {
                child++;
            }
            if (e.getValue() <= heap[child].getValue()) {
                break;
            }
            heap[i] = heap[child];
            heap[i].setIndex(i);
            i = child;
        }
        heap[i] = e;
        e.setIndex(i);
    }
}
