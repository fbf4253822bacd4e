/*
 * Reads and represents an edge whose two end nodes are both in its own partition. It also keeps
 * direct Node references, which Partition.fillNonBoundaryEdgesWithNodeReferences sets after all
 * nodes are read.
 */
package oracle.spatial.router.engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Class representing edge within the partition and
* which stay within the partition
*/     
public class NonBoundaryEdge extends Edge {

    /**
     * Null right after readNonBoundaryEdge; Partition throws RoutingEngineException if either end
     * node is missing from its node map.
     */
    Node startNodeRef;
    Node endNodeRef;

    /**
     * Private so that instances are only created by readNonBoundaryEdge
     */
    private NonBoundaryEdge() {
    }

    public boolean equals(Object o) {
        if (!(o instanceof NonBoundaryEdge)) {
            return false;
        }
        return ((NonBoundaryEdge)o).id == id;
    }

    public int hashCode() {
        return new Long(id).hashCode();
    }

    public static NonBoundaryEdge readNonBoundaryEdge(DataInputStream in)
        throws IOException
    {
        NonBoundaryEdge e = new NonBoundaryEdge();
        e.id = ReadLong.getID(in);
        e.startNodeID = ReadLong.getID(in);
        e.endNodeID = ReadLong.getID(in);
        // This edge kind stores no partition ID, so the length follows the end node ID directly.
        e.length = in.readFloat();
        e.speedLimit = in.readShort();
        e.level = in.readShort();
        return e; 
    }

    public Node getStartNodeRef() {
        return startNodeRef;
    }

    public Node getEndNodeRef() {
        return endNodeRef;
    }
}
