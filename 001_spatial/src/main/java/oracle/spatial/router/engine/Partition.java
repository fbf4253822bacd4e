package oracle.spatial.router.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/********************************************************************************
*
* A Partition is a logical collection of a set of Nodes, some of which are
* Boundary Nodes, and all of their associated Edges. It is a memory-resident
* representation of a segment of the network graph.
* <br><br>
* A Partition object is constructed from binary data read by readPartition.
* <br><br>
* A Partition is accessible through two LongHashMaps that map Node and Edge IDs
* to Node and Edge instances.
* <br><br>
* Apart from some references with "package" scope, the Partition, Node and Edge
* classes implement only simple "get" APIs to retrieve data representing the
* network graph.
*
********************************************************************************/
public class Partition {
    private int id;
    private LongHashMap nodeMap;
    private LongHashMap edgeMap;

    /**
     * Private so that instances are only created by readPartition
     */
    private Partition() {
    }

    public boolean equals(Object o) {
        if (!(o instanceof Partition)) {
            return false;
        }
        return ((Partition)o).id == id;
    }

    /**
     * Consistent with equals, which compares only the partition id.
     */
    public int hashCode() {
        return id;
    }

    /**
     * Nodes must be read before edges, because edge-to-node links are resolved against nodeMap.
     */
    public static Partition readPartition(DataInputStream in)
        throws IOException
    {
        int nonBoundaryEdgeCount = 0;
        int outEdgeCount = 0;
        int inEdgeCount = 0;
        int nodeCount = 0;
        /*
         * Partition data is
         * partition_id
         * number_of_nodes
         * <node_data>*
         * number_of_non_boundary_edges
         * number_of_out_boundary_edges
         * number_of_in_boundary_edges
         * <edge_data>*
         *  
         */
        Partition p = new Partition();
        p.id = in.readInt();
        nodeCount = in.readInt();
        // Sized so all nodes fit without a rehash. Example: 100 nodes give 200 buckets and
        // threshold 100, and the 100th put sees count 99.
        p.nodeMap = new LongHashMap((int)Math.ceil(
                                       (nodeCount)/0.5), 0.5f);
        for(int i = 1; i <= nodeCount; i++) {
            Node n = Node.readNode(in);
            p.nodeMap.put(n.id, n);
        }
        nonBoundaryEdgeCount = in.readInt();
        outEdgeCount = in.readInt();
        inEdgeCount = in.readInt();

	int numEdgesInPartition = nonBoundaryEdgeCount + outEdgeCount + inEdgeCount;
	// Same sizing rule as nodeMap, applied to all three edge kinds together.
	int capacityEdgeMap = (int)Math.ceil(numEdgesInPartition/0.5);
	float loadFactorEdgeMap = 0.5f;
	p.edgeMap = new LongHashMap(capacityEdgeMap, loadFactorEdgeMap);
	for(int i = 1; i <= nonBoundaryEdgeCount; i++) {
            NonBoundaryEdge e = NonBoundaryEdge.readNonBoundaryEdge(in);
            p.edgeMap.put(e.id, e);
        }
        //fill start and end node references of non-boundary edges
        p.fillNonBoundaryEdgesWithNodeReferences();
        for(int i = 1; i <= outEdgeCount; i++) {
            OutgoingBoundaryEdge b = OutgoingBoundaryEdge.readOutgoingBoundaryEdge(in);
            p.edgeMap.put(b.id, b);
        }
        for(int i = 1; i <= inEdgeCount; i++) {
            IncomingBoundaryEdge b = IncomingBoundaryEdge.readIncomingBoundaryEdge(in);
            p.edgeMap.put(b.id, b);
        }
        //fill out and in edge references of start node/end nodes respectively
        p.fillNodesWithEdgeReferences();
        return p; 
    }

    private void fillNodesWithEdgeReferences() {

        Iterator partitionNodeValueIterator = this.nodeMap.valuesIterator();
        Edge edge = null;
        Node node = null;
        long edgeID;

        while (partitionNodeValueIterator.hasNext()) {
            node = (Node)partitionNodeValueIterator.next();
            for(int k = 0; k < node.outEdgeIDArray.length; k++) {
                edgeID = node.outEdgeIDArray[k];
                edge = this.getEdge(edgeID);
                if( edge != null) {
                    // Slot k of the reference array corresponds to slot k of the ID array.
                    node.outEdgeRefArray[k] = edge;
                } else {
		    throw new RoutingEngineException("[REE-0124: Could not find outedge "+edgeID+" in Partition " + id + 
                                                     " for node " + node.id+"]");
                }
            }
            for(int k = 0; k < node.inEdgeIDArray.length; k++) {
                edgeID = node.inEdgeIDArray[k];
                edge = this.getEdge(edgeID);
                if( edge != null) {
                    node.inEdgeRefArray[k] = edge;
                } else {
		    throw new RoutingEngineException("[REE-0125: Could not find inedge "+ edgeID+" in Partition " + id + 
                                                     " for node " + node.id +"]");
                }
            }
        }
    }
    
    private void fillNonBoundaryEdgesWithNodeReferences() {
        Iterator partitionEdgeValueIterator = this.edgeMap.valuesIterator();
        
        Edge edge = null;
        Node node = null;
        long nodeID = 0;
        
        while (partitionEdgeValueIterator.hasNext()) {
	    // Check that an edge is an instance of NonBoundaryEdge -- throw exception otherwise
            edge = (NonBoundaryEdge)partitionEdgeValueIterator.next();
            nodeID = edge.startNodeID;
	    NonBoundaryEdge nbEdge = (NonBoundaryEdge) edge;
            node = getNode(nodeID);
            // Both end nodes must be in this partition; a missing one throws
            // RoutingEngineException.
            if(node != null) {
                nbEdge.startNodeRef = node;
            } else {
		// Throw exception since state has to be consistent
		throw new RoutingEngineException("[REE-0126: Node reference for start " +
						 " node " + nodeID + " of edge " + edge.id + " is missing in" +
						 " partition " + id + "]");
	    }
            nodeID = edge.endNodeID;
            node = getNode(nodeID);
            if(node != null) {
                nbEdge.endNodeRef = node;
            } else {
		// Throw exception since state has to be consistent
		throw new RoutingEngineException("[REE-0127: Node reference for end " +
						 " node " + nodeID + " of edge " + edge.id + " is missing in" +
						 " partition " + id + "]");
	    }
        }
    }

    public int getID() {
        return id;
    }
        
    public Node getNode(long nodeID) {
        return (Node)nodeMap.get(nodeID);
    }

    public Edge getEdge(long edgeID) {
        return (Edge)edgeMap.get(edgeID);
    }

    public int getNumNodes() {
        return nodeMap.size();
    }

    public int getNumEdges() {
        return edgeMap.size();
    }

    public Set getUnmodifiableNodeIDSet() {
        return Collections.unmodifiableSet(nodeMap.keySet());
    }

    /**
     * Clears only the node-to-edge references. Non-boundary edges still hold their node
     * references.
     */
    void prepareForGarbageCollection() {
        int i = 0;

        Iterator partitionNodeValueIterator = this.nodeMap.valuesIterator();
        Node node = null;
        
        while (partitionNodeValueIterator.hasNext()) {
            node = (Node)partitionNodeValueIterator.next();
	    for(i = 0; i < node.outEdgeRefArray.length; i++) {
                node.outEdgeRefArray[i] = null;
            }
	     for(i = 0; i < node.inEdgeRefArray.length; i++) {
                node.inEdgeRefArray[i] = null;
            }
        }
    }

    protected void finalize() throws Throwable {
        prepareForGarbageCollection();
    }
}
