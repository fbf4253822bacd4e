package oracle.spatial.router.engine;

/**
* A position on a router edge: the edge, the fraction of its length from its
* start node (0 to 1), and the partition that holds the edge.
*/
public class Locus {
    private long edgeID;
    private float percent;
    private int partitionID;

    public Locus(long edgeID, float percent, int partitionID) {
        this.edgeID = edgeID;
        this.percent = percent;
        this.partitionID = partitionID;
    }

    public long getEdgeID() {
        return edgeID;
    }

    public float getPercent() {
        return percent;
    }

    public int getPartitionID() {
        return partitionID;
    }
}
