package oracle.spatial.router.engine;

/**
* Partition and divider of a router edge as read from the Edge table.
*/
public class EdgeEntry {
    private int partitionID;
    private char divider;

    /**
     * Private so that instances are only created by readEdgeEntry
     */
    private EdgeEntry() {
    }

    public static EdgeEntry readEdgeEntry(int partitionID, char divider) {
        EdgeEntry e = new EdgeEntry();
        e.partitionID = partitionID;
        e.divider = divider;
        return e;
    }

    public int getPartitionID() {
        return partitionID;
    }

    public char getDivider() {
        return divider;
    }
}
