package oracle.spatial.network;

import java.util.Arrays;

/**
 * A binary min-heap of Comparable objects: deleteMin returns the smallest one.
 */
public class PriorityQueue {

    private Comparable[] heap = new Comparable[16];
    private int size = 0;

    public void insert(Comparable x) {
        if (size == heap.length)
            heap = Arrays.copyOf(heap, size * 2);
        // Sift up from the new last slot.
        int hole = size++;
        while (hole > 0 && x.compareTo(heap[(hole - 1) / 2]) < 0) {
            heap[hole] = heap[(hole - 1) / 2];
            hole = (hole - 1) / 2;
        }
        heap[hole] = x;
    }

    /** Removes and returns the smallest object, or null when the queue is empty. */
    public Comparable deleteMin() {
        if (size == 0)
            return null;
        Comparable min = heap[0];
        Comparable last = heap[--size];
        heap[size] = null;
        // Sift the last object down from the root.
        int hole = 0;
        while (size > 0) {
            int child = 2 * hole + 1;
            if (child >= size)
                break;
            if (child + 1 < size && heap[child + 1].compareTo(heap[child]) < 0)
                child++;
            if (heap[child].compareTo(last) >= 0)
                break;
            heap[hole] = heap[child];
            hole = child;
        }
        if (size > 0)
            heap[hole] = last;
        return min;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    public void clear() {
        Arrays.fill(heap, 0, size, null);
        size = 0;
    }
}
