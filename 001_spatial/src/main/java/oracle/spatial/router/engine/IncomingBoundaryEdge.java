/*
 * Reads and represents an edge whose start node lies in another partition, and records that
 * partition's ID. Partition.readPartition reads these edges after the non-boundary and outgoing
 * ones and stores them in its edge map under their id.
 */
package oracle.spatial.router.engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Class representing boundary edge from outside the partition into the partition
*/
public class IncomingBoundaryEdge extends Edge {
    int startNodePartitionID;

    /**
     * Private so that instances are only created by readIncomingBoundaryEdge
     */
    private IncomingBoundaryEdge() {
    }

    /**
     * Equality and hash use only the id, so two instances read separately with the same id are
     * equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof IncomingBoundaryEdge)) {
            return false;
        }
        return ((IncomingBoundaryEdge)o).id == id;
    }

    public int hashCode() {
        return new Long(id).hashCode();
    }

    public static IncomingBoundaryEdge readIncomingBoundaryEdge(DataInputStream in)
        throws IOException
    {
        IncomingBoundaryEdge b = new IncomingBoundaryEdge();
        b.id = ReadLong.getID(in);
        b.startNodeID = ReadLong.getID(in);
        b.endNodeID = ReadLong.getID(in);
        // The start-node partition ID sits between the end node ID and the length, so the read
        // order must match the layout of the data.
        b.startNodePartitionID = in.readInt();
        b.length = in.readFloat();
        b.speedLimit = in.readShort();
        b.level = in.readShort();
        return b; 
    }

    public final int getStartNodePartitionID() {
        return startNodePartitionID;
    }

}
