package oracle.spatial.router.engine;

/**
* An element of the PriorityQueue: ordered by getValue, identified by getID,
* and told its slot in the queue through setIndex.
*/
public interface PQElement {
    public float getValue();

    public long getID();

    public int getIndex();

    public void setIndex(int newIndex);

    /**
     * Copies the value-bearing fields of this element onto other, which has the same ID.
     */
    public void copyInto(PQElement other);
}
