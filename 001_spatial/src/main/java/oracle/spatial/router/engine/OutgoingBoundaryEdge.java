/*
 * Reads and represents an edge that starts inside the partition and ends in another one, and
 * records the end node's partition ID. Partition.readPartition reads these edges after the
 * non-boundary edges, so they get no Node references, and puts them in its edge map under their
 * id.
 */
package oracle.spatial.router.engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Class representing boundary edge from the partitionID to outside the partition
*/
public class OutgoingBoundaryEdge extends Edge {
    int endNodePartitionID;

    /**
     * Private so that instances are only created by readOutgoingBoundaryEdge
     */
    private OutgoingBoundaryEdge() {
    }

    /**
     * Only the id decides equality and hash, so instances read separately with the same id are
     * equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof OutgoingBoundaryEdge)) {
            return false;
        }
        return ((OutgoingBoundaryEdge)o).id == id;
    }

    public int hashCode() {
        return new Long(id).hashCode();
    }

    public static OutgoingBoundaryEdge readOutgoingBoundaryEdge(DataInputStream in)
        throws IOException
    {
        OutgoingBoundaryEdge b = new OutgoingBoundaryEdge();
        b.id = ReadLong.getID(in);
        b.startNodeID = ReadLong.getID(in);
        b.endNodeID = ReadLong.getID(in);
        // The end-node partition ID comes between the end node ID and the length, so the read
        // order must match the layout of the data.
        b.endNodePartitionID = in.readInt();
        b.length = in.readFloat();
        b.speedLimit = in.readShort();
        b.level = in.readShort();
        return b; 
    }

    public final int getEndNodePartitionID() {
        return endNodePartitionID;
    }

}
