/*
 * Computes a route between two loci, each a point at a fractional position along an edge of a
 * partitioned road network, and reports its length, travel time, search statistics and the edge
 * segments it passes. computeRoute handles a source and destination on the same edge directly.
 * Otherwise it runs three searches. A forward Dijkstra search from the source edge's end node and
 * a reverse one from the destination edge's start node each collect four well-separated highway
 * nodes. The paths to those nodes give two zoomed areas, and an A* search restricted by them links
 * the two nodes. All results are kept in instance fields that getTotalDistance, getTotalTime and
 * getEdgeSegments read, so computeRoute must run before them and clearRoute resets them.
 */
package oracle.spatial.router.engine;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Each search writes its outcome into instance fields, so an instance holds the result of one
 * computeRoute call at a time; the loci are set in the constructor and only the source locus can
 * change afterwards.
 */
public class Route {
  /**
   * Not final: getEdgeSegments replaces it with a locus on the reversed edge when the first path
   * edge runs back along the source edge, and later calls see the replacement.
   */
  private Locus sourceLocus;
  private Locus destinationLocus;

  // Result of the search done by computeRoute. Following its predecessor
  // chain leads back to the source node. It stays null when both loci lie
  // on the same edge with the source locus not after the destination locus;
  // that route is computed directly without a search.
  private AStarNode destinationNode;

  // A node of the routing graph as seen by the searches in this class.
  private static class AStarNode implements PQElement {
    // partition holding the node
    int partitionID;

    // coordinates of the node
    float x;
    /**
     * Read by the area tests in mbrAwareExpand, by computeAreaMBR and as the start and end
     * coordinates of the segments built in getEdgeSegments.
     */
    float y;

    // true if the node is part of the highway network
    boolean isHighwayNode;

    // distance and time accumulated along the predecessor chain
    float distanceFromSourceNode;
    /**
     * Each expand step adds the edge length, and the edge length divided by its speed limit; in
     * the reverse search these sums run from the destination node outward instead.
     */
    float timeFromSourceNode;

    // cost accumulated along the predecessor chain, plus the heuristic
    // estimate used to order the priority queue
    float costFromSourceNode;
    /**
     * Set to 0 by both Dijkstra expansions, so there the queue orders by cost alone.
     */
    float heuristicEstimateToDestinationNode;
    /**
     * Null only on the node a search started from; every expansion points the new node back at the
     * node being expanded.
     */
    AStarNode predecessor;

    /**
     * The only field used by equals, hashCode and getID, so two entries for one node compare equal
     * whatever their costs.
     */
    long nodeID;
    /**
     * For the source node this is the source locus edge; in the reverse search it is the edge
     * running from this node to its predecessor.
     */
    long edgeIDFromPredecessor;
    /**
     * mbrAwareExpand tests for levels 1 and 2 to decide whether a highway node switches to the
     * highway partition.
     */
    short edgeLevelFromPredecessor;

    /**
     * Position inside the priority queue, kept up to date by the queue through setIndex.
     */
    private int pqIndex;
   
    @Override
    public String toString() {
      // Multi-line dump of the node's fields for debugging; the predecessor is left out, so
      // printing does not walk the whole chain.
      return 
        new StringBuffer().append("nodeID: ").append(nodeID).append("\n")
                          .append("partitionID: ").append(partitionID).append("\n")
                          .append("x: ").append(x).append("\n")
                          .append("y: ").append(y).append("\n")
                          .append("isHighwayNode: ").append(isHighwayNode).append("\n")
                          .append("costFromSourceNode: ").append(costFromSourceNode).append("\n")
                          .append("heuristicEstimateToDestinationNode: ").append(heuristicEstimateToDestinationNode).append("\n")
                          .append("distanceFromSourceNode: ").append(distanceFromSourceNode).append("\n")
                          .append("timeFromSourceNode: ").append(timeFromSourceNode).append("\n")
                          .append("edgeIDFromPredecessor: ").append(edgeIDFromPredecessor).append("\n")
                          .append("edgeLevelFromPredecessor: ").append(edgeLevelFromPredecessor).toString();
    }

    @Override
    public boolean equals(Object o) {
      // Equality ignores costs and coordinates: a cheaper and a dearer path to node 42 are equal
      // because both have nodeID 42.
      if(!(o instanceof AStarNode)) {
        return false;
      } else {
        return ((AStarNode) o).nodeID == this.nodeID;
      }
    }

    @Override
    public int hashCode() {
      // Derived from nodeID alone, matching equals, so LongHashMap-free collections of nodes also
      // collapse entries per node.
      return (new Long(nodeID)).hashCode();
    }
    
    //////////////////////////////////////////////////////////////////////
    ////////////////            PQElement            ///////////////////
    ////////////////////////////////////////////////////////////////////
    @Override
    public float getValue() {
      // Priority key f = g + h: with cost 12.5 so far and an estimate of 7.5 to the target the key
      // is 20.0. In the Dijkstra searches h is 0, so the key equals the cost.
      return this.costFromSourceNode + this.heuristicEstimateToDestinationNode;
    }

    @Override
    public long getID() {
      // Exposes the node ID as the element identity the priority queue works with.
      return nodeID;
    }
    
    @Override
    public int getIndex() {
      return pqIndex;
    }
    
    @Override
    public void setIndex(int newIndex) {
      pqIndex = newIndex;
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////            PQElement            ///////////////////
    ////////////////////////////////////////////////////////////////////

    @Override
    public void copyInto(PQElement other) {
      // Only the path state is copied: the target keeps its nodeID, partition, coordinates,
      // highway flag and queue index, so it ends up describing the same node reached over this
      // node's path.
      AStarNode otherAStarNode = (AStarNode) other;

      otherAStarNode.costFromSourceNode = this.costFromSourceNode;
      otherAStarNode.heuristicEstimateToDestinationNode = this.heuristicEstimateToDestinationNode;
      otherAStarNode.distanceFromSourceNode = this.distanceFromSourceNode;
      otherAStarNode.timeFromSourceNode = this.timeFromSourceNode;
      otherAStarNode.predecessor = this.predecessor;
      otherAStarNode.edgeIDFromPredecessor = this.edgeIDFromPredecessor;
      otherAStarNode.edgeLevelFromPredecessor = this.edgeLevelFromPredecessor;
    }
  }      

  /**
   * expandMBRThreshold is compared with the geodetic distance between the source and destination
   * nodes in hierarchicalSearch.
   */
  public Route(Locus sourceLocus, Locus destinationLocus, 
               float expandMBRThreshold) {
    this.sourceLocus = sourceLocus;
    this.destinationLocus = destinationLocus;
    this.expandMBRThreshold = expandMBRThreshold;
  }

  public Locus getSourceLocus() {
    return sourceLocus;
  }

  public Locus getDestinationLocus() {
    return destinationLocus;
  }

  /**
   * Stores its outcome in fields and returns nothing; a RouteNotFoundException or
   * RoutingEngineException from the searches propagates to the caller and leaves the fields partly
   * set.
   */
  public void computeRoute(Network network,
                           CostFunction costFunction, 
                           HeuristicFunction heuristicFunction) {
                           
    // [Special case of sorts] If both loci are on the same edge and the
    // sourceLocus comes before the destination locus distance-wise, then
    // the route is trivial and this method is essentially done after simply
    // computing distanceFromSourceLocusToDestinationLocus and 
    // timeFromSourceLocusToDestinationLocus.
    if(sourceLocus.getEdgeID() == destinationLocus.getEdgeID() 
         && sourceLocus.getPercent() <= destinationLocus.getPercent()) {
      // A null destinationNode is the marker the getters and getEdgeSegments use to take the
      // same-edge branch.
      destinationNode = null;

      // Equal percents mean source and destination coincide, so no partition is loaded at all.
      if(sourceLocus.getPercent() == destinationLocus.getPercent()) {
        distanceFromSourceLocusToDestinationLocus = 0.0f;
        timeFromSourceLocusToDestinationLocus = 0.0f;
        return;
      }

      // Example: source at 0.25, destination at 0.75 on an edge of length 400 with speed limit 20
      // gives 0.5 * 400 = 200 for distance and 200 / 20 = 10 for time.
      float percentage = destinationLocus.getPercent() - sourceLocus.getPercent();
      Partition partition = null;
      // The finally block returns the partition reference to the network even when getEdge throws.
      try {
        partition = network.obtainPartitionReference(sourceLocus.getPartitionID());
        Edge edge = partition.getEdge(sourceLocus.getEdgeID());
        distanceFromSourceLocusToDestinationLocus = percentage * edge.length;
        timeFromSourceLocusToDestinationLocus = 
          distanceFromSourceLocusToDestinationLocus / edge.speedLimit;
        return;
      } finally {
        network.releasePartitionReference(partition);
        partition = null;
      }
    }

    // From hereon this method assumes that the source and destination locus 
    // do NOT both sit on the same edge with source appearing (closer to the
    // start of the edge than the destination.)
    float[] destinationCoordinates = new float[2];
    // Java evaluates arguments left to right, so computeDestinationSegment fills
    // destinationCoordinates before its two elements are read as the last two arguments;
    // reordering the arguments would pass zeros.
    destinationNode = 
      hierarchicalSearch(network, costFunction, heuristicFunction,
                         computeSourceSegment(network), 
                         computeDestinationSegment(network, destinationCoordinates),
                         destinationCoordinates[0], destinationCoordinates[1]);
  }

  /**
   * The route proper starts at the end node of the source edge; this adds the stretch from the
   * locus to that node and builds the first queue entry with zero cost. Example: locus at 0.3 on
   * an edge of length 500 leaves 0.7 * 500 = 350.
   */
  private AStarNode computeSourceSegment(Network network) {
    Partition partition = null;
    try {
      // add the segment from sourceLocus to the end node of its edge
      float percentage = 1.0f - sourceLocus.getPercent();
      partition = network.obtainPartitionReference(sourceLocus.getPartitionID());
      Edge edge = partition.getEdge(sourceLocus.getEdgeID());
      distanceFromSourceLocusToSourceNode = percentage * edge.length;
      timeFromSourceLocusToSourceNode = 
        distanceFromSourceLocusToSourceNode / edge.speedLimit;

      // set up source AStarNode (for first element in AStar PQ)
      AStarNode source = new AStarNode();
      source.costFromSourceNode = 0.0f;
      source.heuristicEstimateToDestinationNode = 0.0f;
      source.timeFromSourceNode = 0.0f;
      source.distanceFromSourceNode = 0.0f;

      source.predecessor = null;

      // the locus edge is recorded as the edge leading to the source node
      source.edgeIDFromPredecessor = sourceLocus.getEdgeID();
      source.edgeLevelFromPredecessor = edge.level;

      // The search begins at the edge's end node, and the edge itself is recorded as the way in,
      // so getEdgeSegments can see where the route started.
      source.nodeID = edge.endNodeID;
      // A boundary edge ends in another partition, which has to be loaded to read the end node's
      // coordinates and highway flag.
      if(edge instanceof OutgoingBoundaryEdge) {
        OutgoingBoundaryEdge outgoingEdge = (OutgoingBoundaryEdge) edge;
        Partition connectingPartition = null;
        source.partitionID = outgoingEdge.endNodePartitionID;
        try {
          connectingPartition = 
            network.obtainPartitionReference(outgoingEdge.endNodePartitionID);
          Node node = connectingPartition.getNode(outgoingEdge.endNodeID);
          source.x = node.x;
          source.y = node.y;
          source.isHighwayNode = node.isHighwayNode;
        } finally {
          network.releasePartitionReference(connectingPartition);
          connectingPartition = null;
        }
      }               
      else if(edge instanceof NonBoundaryEdge) {
        NonBoundaryEdge nonBoundaryEdge = (NonBoundaryEdge) edge;
        source.partitionID = nonBoundaryEdge.endNodeRef.partitionID;
        source.x = nonBoundaryEdge.endNodeRef.x;
        source.y = nonBoundaryEdge.endNodeRef.y;
        source.isHighwayNode = nonBoundaryEdge.endNodeRef.isHighwayNode;
      }
      else {
        // Only the two edge kinds above are handled; any other kind aborts the computation.
        throw new RoutingEngineException("[REE-0128: locusEdge is neither a " +
          "BoundaryEdge nor a NonBoundaryEdge]");
      }

      return source;
    } finally {
      network.releasePartitionReference(partition);
      partition = null;
    }
  }

  /**
   * Returns the ID of the destination edge's start node, which is the node every search aims at,
   * and writes its x and y into the caller's two-element array. The stretch from that node to the
   * locus is percent * length: 0.4 on an edge of length 250 gives 100.
   */
  private long computeDestinationSegment(Network network,
                                         float[] destinationCoordinates) {
    Partition partition = null;
    try {
      // add the segment from the start node of the destination edge to destinationLocus
      float percentage = destinationLocus.getPercent();
      partition = network.obtainPartitionReference(destinationLocus.getPartitionID());
      Edge edge = partition.getEdge(destinationLocus.getEdgeID());
      distanceFromDestNodeToDestLocus = edge.length * percentage;
      timeFromDestNodeToDestLocus = distanceFromDestNodeToDestLocus / edge.speedLimit;

      // the start node of the destination edge is the target of the search
      Node node = partition.getNode(edge.startNodeID);
      destinationCoordinates[0] = node.x;
      destinationCoordinates[1] = node.y;

      return node.id;
    } finally {
      network.releasePartitionReference(partition);
      partition = null;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  //////////////////////////    AStarSearch      ////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  private AStarNode AStarSearch(Network network,
                                CostFunction costFunction, 
                                HeuristicFunction heuristicFunction,
                                AStarNode source,
                                long targetNodeID,
                                float targetX, float targetY) {
    
    // Holds every node already removed from the queue; expansions skip edges leading into it, so
    // each node is expanded at most once.
    LongHashMap closedNodeSet = new LongHashMap(5461, 0.75f);
    PriorityQueue pq = new PriorityQueue(4096);

    // specialInsert is also used for every neighbor, so the queue receives nodes whether or not an
    // entry for that node is already present.
    pq.specialInsert(source);
    while(!pq.isEmpty()) {
      AStarNode n = (AStarNode) pq.removeMin();
      // The target is tested on removal, not on insertion, so the node returned is the cheapest
      // entry by cost plus estimate at that moment.
      if(n.nodeID == targetNodeID) {
        // The statistic counts closed nodes only; the target itself is not added.
        totalNumNodesExpanded = closedNodeSet.size();
        return n;
      }
      closedNodeSet.put(n.nodeID, n);
      expand(n, closedNodeSet, pq, network, costFunction, heuristicFunction, 
             targetX, targetY);
    }

    // An empty queue means every node reachable from the source was expanded without meeting the
    // target; the exception reports how many.
    throw new RouteNotFoundException("AStarSearch could not " +
                                     "find a route!", 
                                     closedNodeSet.size());
  }

  /**
   * Pushes one new AStarNode for each out-edge of n whose end node is not closed, carrying n's
   * totals plus that edge.
   */
  private void expand(AStarNode n,
                      LongHashMap closedSet,
                      PriorityQueue pq,
                      Network network,
                      CostFunction costFunction, 
                      HeuristicFunction heuristicFunction,
                      float targetX, float targetY) {
    Partition nodePartition = null;
    try {
      nodePartition = network.obtainPartitionReference(n.partitionID);
      Node node = nodePartition.getNode(n.nodeID);
      for(int i = 0; i < node.outEdgeRefArray.length; i++) {
        Edge edge = node.outEdgeRefArray[i];
        // Open nodes can be pushed again here; only closed nodes are filtered out.
        if(!closedSet.containsKey(edge.endNodeID)) {
          AStarNode neighbor = new AStarNode();
          neighbor.nodeID = edge.endNodeID;
          neighbor.predecessor = n;
          neighbor.edgeIDFromPredecessor = edge.id;
          neighbor.edgeLevelFromPredecessor = edge.level;

          // Example: n at distance 1000 and time 50 with an edge of length 200 and speed limit 20
          // gives the neighbor distance 1200 and time 60.
          neighbor.distanceFromSourceNode = n.distanceFromSourceNode + edge.length;
          neighbor.timeFromSourceNode = n.timeFromSourceNode + 
            (edge.length / edge.speedLimit);
          // Cost comes from the supplied CostFunction and is tracked separately from distance and
          // time; only cost and estimate drive the queue order.
          neighbor.costFromSourceNode = 
            n.costFromSourceNode + costFunction.getCost(edge);

          // The estimate uses the neighbor's coordinates, which for a non-boundary edge are on the
          // referenced end node.
          if(edge instanceof NonBoundaryEdge) {
            Node nonBoundaryNode = ((NonBoundaryEdge) edge).endNodeRef;

            neighbor.partitionID = nonBoundaryNode.partitionID;
            neighbor.heuristicEstimateToDestinationNode = 
              heuristicFunction.estimateCost(nonBoundaryNode.x, nonBoundaryNode.y,
                                             targetX, targetY);
            neighbor.x = nonBoundaryNode.x;
            neighbor.y = nonBoundaryNode.y;
            neighbor.isHighwayNode = nonBoundaryNode.isHighwayNode;
          } 
          else if(edge instanceof OutgoingBoundaryEdge) {
            OutgoingBoundaryEdge outgoingEdge = (OutgoingBoundaryEdge) edge;
            Partition connectingPartition = null;
            neighbor.partitionID = outgoingEdge.endNodePartitionID;
            try {
              connectingPartition = network.obtainPartitionReference(neighbor.partitionID);
              Node neighborNode = connectingPartition.getNode(neighbor.nodeID);

              neighbor.heuristicEstimateToDestinationNode = 
                heuristicFunction.estimateCost(neighborNode.x, neighborNode.y, 
                                               targetX, targetY);
              neighbor.x = neighborNode.x;
              neighbor.y = neighborNode.y;
              neighbor.isHighwayNode = neighborNode.isHighwayNode;
            } finally {
              network.releasePartitionReference(connectingPartition);
              connectingPartition = null;
            }
          } else {
            throw new RoutingEngineException("[REE-0131: outEdge is neither a " +
              "NonBoundaryEdge nor a BoundaryEdge!]");
          }

          pq.specialInsert(neighbor);
        }
      }
    } finally {
      network.releasePartitionReference(nodePartition);
      nodePartition = null;
    }
  }

  // "mbr" stands for rectangular AREA computed as a BOUNDING BOX 
  // (*not* an edge bounding-box for an edge as in R*-trees)
  private AStarNode mbrAwareAStarSearch(Network network,
                                        CostFunction costFunction, 
                                        HeuristicFunction heuristicFunction,
                                        AStarNode source,
                                        long targetNodeID,
                                        float targetX, float targetY,
                                        MBR sourceMBR, MBR destinationMBR) {
    
    // Same loop as AStarSearch, except that mbrAwareExpand decides per node which partition's
    // edges are followed, using the two areas.
    LongHashMap closedNodeSet = new LongHashMap(5461, 0.75f);
    PriorityQueue pq = new PriorityQueue(4096);

    // The source entry carries zero cost and zero estimate, so it is removed first.
    pq.specialInsert(source);
    while(!pq.isEmpty()) {
      AStarNode n = (AStarNode) pq.removeMin();
      // Reaching the destination edge's start node ends the search; its predecessor chain is the
      // route.
      if(n.nodeID == targetNodeID) {
        totalNumNodesExpanded = closedNodeSet.size();
        return n;
      }
      closedNodeSet.put(n.nodeID, n);
      // The node is closed before expansion, so a node pruned inside mbrAwareExpand stays closed
      // and is never reconsidered.
      mbrAwareExpand(n, closedNodeSet, pq, network, costFunction, heuristicFunction, 
                     targetX, targetY, sourceMBR, destinationMBR);
    }

    // Thrown also when the area restrictions cut off every path to the target, not only when the
    // graph has none.
    throw new RouteNotFoundException("mbrAwareAStarSearch could not " +
                                     "find a route!", 
                                     closedNodeSet.size());
  }

  // Expands n on its own partition inside the destination area, and on the
  // highway partition for highway nodes outside it (inside the source area
  // only if reached over a level 1 or 2 edge). Non-highway nodes outside
  // both areas are not expanded.
  private void mbrAwareExpand(AStarNode n,
                              LongHashMap closedSet,
                              PriorityQueue pq,
                              Network network,
                              CostFunction costFunction, 
                              HeuristicFunction heuristicFunction,
                              float targetX, float targetY,
                              MBR sourceMBR, 
                              MBR destinationMBR) {
    // Local tags recording which kind of partition reference was taken, read in the finally block.
    final int NORMAL_PARTITION = 0;
    final int HIGHWAY_PARTITION = 1;

    Partition nodePartition = null;
    // Starts as NORMAL_PARTITION so that an early return before any reference is taken still goes
    // through the normal release branch.
    int nodePartitionType = NORMAL_PARTITION;
    try {
      // The destination area is tested first, so a node inside both areas always uses its own
      // partition.
      if(destinationMBR.containsPoint(n.x, n.y)) {
        nodePartition = network.obtainPartitionReference(n.partitionID);
        nodePartitionType = NORMAL_PARTITION;
      } 
      else if(sourceMBR.containsPoint(n.x, n.y)) {
        // Example: a highway node inside the source area reached over a level 2 edge is expanded
        // on the highway partition; the same node reached over a level 3 edge uses its own
        // partition.
        if(n.isHighwayNode && (n.edgeLevelFromPredecessor == 1 ||
                               n.edgeLevelFromPredecessor == 2)) {
          nodePartition = network.obtainHighwayPartitionReference();
          nodePartitionType = HIGHWAY_PARTITION;
        } else {
          nodePartition = network.obtainPartitionReference(n.partitionID);
          nodePartitionType = NORMAL_PARTITION;
        }
      }
      else {
        // outside both areas only highway nodes are expanded
        if(!n.isHighwayNode) {
          // The node is already closed, so returning here drops every path through it.
          return;
        }

        nodePartition = network.obtainHighwayPartitionReference();
        nodePartitionType = HIGHWAY_PARTITION;
      }

      // The same node ID is looked up in whichever partition was chosen, so the out-edges followed
      // depend on that choice.
      Node node = nodePartition.getNode(n.nodeID);
      if(n.isHighwayNode) {
        // Counts highway nodes expanded by this search; hierarchicalSearch resets it to 0 before
        // the search starts.
        this.highwayNumNodesExpanded = this.highwayNumNodesExpanded + 1;
      }

      for(int i = 0; i < node.outEdgeRefArray.length; i++) {
        Edge edge = node.outEdgeRefArray[i];

        // From here on the neighbor is built as in expand, with the heuristic aimed at the target
        // coordinates.
        if(!closedSet.containsKey(edge.endNodeID)) {
          AStarNode neighbor = new AStarNode();
          neighbor.nodeID = edge.endNodeID;
          neighbor.predecessor = n;
          neighbor.edgeIDFromPredecessor = edge.id;
          neighbor.edgeLevelFromPredecessor = edge.level;

          neighbor.distanceFromSourceNode = n.distanceFromSourceNode + edge.length;
          neighbor.timeFromSourceNode = n.timeFromSourceNode + 
            (edge.length / edge.speedLimit);
          neighbor.costFromSourceNode = 
            n.costFromSourceNode + costFunction.getCost(edge);

          if(edge instanceof NonBoundaryEdge) {
            Node nonBoundaryNode = ((NonBoundaryEdge) edge).endNodeRef;

            neighbor.partitionID = nonBoundaryNode.partitionID;
            neighbor.heuristicEstimateToDestinationNode = 
              heuristicFunction.estimateCost(nonBoundaryNode.x, nonBoundaryNode.y,
                                             targetX, targetY);
            neighbor.x = nonBoundaryNode.x;
            neighbor.y = nonBoundaryNode.y;
            neighbor.isHighwayNode = nonBoundaryNode.isHighwayNode;
          } 
          else if(edge instanceof OutgoingBoundaryEdge) {
            // A boundary edge's end node is read from the partition on the other side.
            OutgoingBoundaryEdge outgoingEdge = (OutgoingBoundaryEdge) edge;
            Partition connectingPartition = null;
            neighbor.partitionID = outgoingEdge.endNodePartitionID;
            try {
              connectingPartition = network.obtainPartitionReference(neighbor.partitionID);
              Node neighborNode = connectingPartition.getNode(neighbor.nodeID);

              neighbor.heuristicEstimateToDestinationNode = 
                heuristicFunction.estimateCost(neighborNode.x, neighborNode.y, 
                                               targetX, targetY);
              neighbor.x = neighborNode.x;
              neighbor.y = neighborNode.y;
              neighbor.isHighwayNode = neighborNode.isHighwayNode;
            } finally {
              network.releasePartitionReference(connectingPartition);
              connectingPartition = null;
            }
          } else {
            throw new RoutingEngineException("[REE-0131: outEdge is neither a " +
              "NonBoundaryEdge nor a BoundaryEdge!]");
          }

          // Neighbors of a highway-partition node carry their own highway flag and partition,
          // which decide how they are expanded in turn.
          pq.specialInsert(neighbor);
        }
      }
    } finally {
      // only normal partition references are released
      if(nodePartitionType == NORMAL_PARTITION) {
        network.releasePartitionReference(nodePartition);
        nodePartition = null;
      }
    }
  }
  ///////////////////////////////////////////////////////////////////////////
  //////////////////////////    AStarSearch      ////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  
  ///////////////////////////////////////////////////////////////////////////
  //////////////////////////    AStar            ////////////////////////////
  //                         HighwaySearch1     ////////////////////////////
  ///////////////////////////////////////////////////////////////////////////

  private static final int NUM_HWY_NODES_TO_CONSIDER = 4;
  /**
   * Distance below which the source area is stretched to cover the destination area as well.
   */
  private float expandMBRThreshold;

  /**
   * Runs the source-side and destination-side highway searches, builds the two areas from their
   * paths and then the area-restricted A* search. On the way back it records the first and last
   * highway node on the found route.
   */
  private AStarNode hierarchicalSearch(Network network,
                                       CostFunction costFunction, 
                                       HeuristicFunction heuristicFunction,
                                       AStarNode source,
                                       long destinationNodeID, 
                                       float destinationX, float destinationY) {
    // Used only for the source-to-destination distance test below.
    GeodeticDistanceFunction geodeticDistanceFunction = new GeodeticDistanceFunction();
    // Forward Dijkstra search from the source node that stops once four separated highway nodes
    // are found, or throws.
    AStarNode[] hwySourceNodeArray =
      sourceToHighwaySearch(network, costFunction,
                            source, 
                            destinationX, destinationY);
    // Reverse Dijkstra search over in-edges from the destination node, with the same stopping
    // rule.
    AStarNode[] hwyDestinationNodeArray =
      destinationToHighwaySearch(network, costFunction,
                                 destinationNodeID,
                                 source.x, source.y);

    // Each area encloses every node on the paths to its four highway nodes, enlarged by
    // computeAreaMBR.
    sourceAreaMBR = computeAreaMBR(hwySourceNodeArray);
    destinationAreaMBR = computeAreaMBR(hwyDestinationNodeArray);

    // Example: with a threshold of 50000 and the two nodes 30000 apart, the source area grows to
    // include both corners of the destination area, so for nearby endpoints the whole region
    // between them counts as source area.
    if(geodeticDistanceFunction.distance(source.x, source.y, destinationX, destinationY) 
         <= this.expandMBRThreshold) {
      sourceAreaMBR.extend(destinationAreaMBR.getMinX(), destinationAreaMBR.getMinY());
      sourceAreaMBR.extend(destinationAreaMBR.getMaxX(), destinationAreaMBR.getMaxY());
    }

    // The counter starts at -1 in a new or cleared route, and mbrAwareExpand only increments it,
    // so without this reset the count would be one short.
    this.highwayNumNodesExpanded = 0; /* make sure this is reset to 0 */

    AStarNode result = 
      mbrAwareAStarSearch(network, costFunction, heuristicFunction,
                          source, 
                          destinationNodeID,
                          destinationX, destinationY,
                          sourceAreaMBR, destinationAreaMBR);

    // Walks from the destination back to the source; the first highway node met, the one nearest
    // the destination, fixes the end coordinates, and the start coordinates are overwritten at
    // each highway node, so the one nearest the source wins.
    AStarNode n = result;
    highwayEndNodeCoordinates = null;
    // If the route has no highway node, the end coordinates stay null while the start coordinates
    // stay a two-element array of zeros.
    highwayStartNodeCoordinates = new float[2];
    while(n != null) {
      if(n.isHighwayNode) {
        if(highwayEndNodeCoordinates == null) {
          highwayEndNodeCoordinates = new float[2];
          highwayEndNodeCoordinates[0] = n.x;
          highwayEndNodeCoordinates[1] = n.y;
        }
        highwayStartNodeCoordinates[0] = n.x;
        highwayStartNodeCoordinates[1] = n.y;
      }
      n = n.predecessor;
    }

    return result;
  }

  // zoom the bounding box by 85%
  private MBR computeAreaMBR(AStarNode[] hwyNodeArray) {
    // Scale factor handed to MBR.zoom.
    final float zoom = 1.85f;
    // Starting at the infinities lets the first node visited set both bounds; if no node is
    // visited the bounds stay infinite.
    float minX = Float.POSITIVE_INFINITY;
    float maxX = Float.NEGATIVE_INFINITY;
    float minY = Float.POSITIVE_INFINITY;
    float maxY = Float.NEGATIVE_INFINITY;
    for(int i = 0; i < hwyNodeArray.length; i++) {
      AStarNode n = hwyNodeArray[i];
      // Follows each predecessor chain to its start, so the whole path from the search origin to
      // the highway node is enclosed. Example: chain x values 2, 5, 3 give minX 2 and maxX 5.
      while(n != null) {
        if(n.x < minX) {
          minX = n.x;
        }
        if(n.x > maxX) {
          maxX = n.x;
        }
        if(n.y < minY) {
          minY = n.y;
        }
        if(n.y > maxY) {
          maxY = n.y;
        }
        n = n.predecessor;
      }
    }
    MBR mbr = new MBR(minX, maxX, minY, maxY);
    mbr.zoom(zoom);
    return mbr;
  }

  /**
   * Number of highway edges within which nodes count as reachable from an already chosen highway
   * node.
   */
  private static final int DEPTH_FOR_REACHABILITY_DFS = 10;

  /**
   * Adds the node, then recurses along out-edges with one less depth, so n = 10 collects nodes up
   * to 10 edges away and n = 0 only the node itself. No visited check is made; the set absorbs
   * duplicates, but a node reached along several paths is walked again.
   */
  private void forwardDFS(Node node, Set nodeIDs, int n) {
    nodeIDs.add(new Long(node.getID()));
    if(n < 1) return;
    for(Iterator edgeIter = node.createOutEdgeRefIterator(); edgeIter.hasNext(); ) {
      // Highway-partition out-edges are cast to NonBoundaryEdge, so any other edge kind here
      // throws ClassCastException.
      NonBoundaryEdge outEdge = (NonBoundaryEdge) edgeIter.next();
      Node neighborNode = outEdge.getEndNodeRef();
      forwardDFS(neighborNode, nodeIDs, n - 1);
    }
  }

  /**
   * Runs on the highway partition, so reachability is measured over the highway graph, not the
   * partition of the found node.
   */
  private Set idsOfNodesForwardReachableFromANode(long nodeID, Network network) {
    Set nodeIDs = new HashSet(40);
    Partition hwyPartition = network.obtainHighwayPartitionReference();
    Node node = hwyPartition.getNode(nodeID);
    forwardDFS(node, nodeIDs, DEPTH_FOR_REACHABILITY_DFS);
    return nodeIDs;
  }

  /**
   * Mirror of forwardDFS over in-edges, collecting nodes from which the given node can be reached
   * within n edges.
   */
  private void reverseDFS(Node node, Set nodeIDs, int n) {
    nodeIDs.add(new Long(node.getID()));
    if(n < 1) return;
    for(Iterator edgeIter = node.createInEdgeRefIterator(); edgeIter.hasNext(); ) {
      NonBoundaryEdge inEdge = (NonBoundaryEdge) edgeIter.next();
      Node neighborNode = inEdge.getStartNodeRef();
      reverseDFS(neighborNode, nodeIDs, n - 1);
    }
  }

  /**
   * Used by the destination-side search, whose route later enters the highway network rather than
   * leaving it.
   */
  private Set idsOfNodesReverseReachableFromANode(long nodeID, Network network) {
    Set nodeIDs = new HashSet(40);
    Partition hwyPartition = network.obtainHighwayPartitionReference();
    Node node = hwyPartition.getNode(nodeID);
    reverseDFS(node, nodeIDs, DEPTH_FOR_REACHABILITY_DFS);
    return nodeIDs;
  }

  /**
   * Plain Dijkstra search from the source node that picks highway nodes in order of increasing
   * cost, skipping any within DEPTH_FOR_REACHABILITY_DFS highway edges of one already picked.
   */
  private AStarNode[] sourceToHighwaySearch(Network network,
                                            CostFunction costFunction, 
                                            AStarNode source,
                                            float destinationX, float destinationY) {
    
    LongHashMap closedNodeSet = new LongHashMap(5461, 0.75f);
    PriorityQueue pq = new PriorityQueue(4096);

    AStarNode [] hwyNodeArray = new AStarNode[NUM_HWY_NODES_TO_CONSIDER];
    int counter = 0;
    // IDs forward-reachable from the highway nodes already picked; it includes the picked nodes
    // themselves.
    Set reachableNodeIDs = new HashSet(128);
    pq.specialInsert(source);
    while(!pq.isEmpty()) {
      AStarNode n = (AStarNode) pq.removeMin();
      // Example: if the first pick H1 reaches H2 within 10 highway edges, H2 is skipped when it
      // comes off the queue, so the four picks spread over different parts of the highway network.
      if(n.isHighwayNode && !reachableNodeIDs.contains(new Long(n.getID()))) {
        hwyNodeArray[counter] = n;
        counter++;
        // Only the fourth pick returns; earlier picks are still closed and expanded below, so the
        // search continues past them.
        if(counter == NUM_HWY_NODES_TO_CONSIDER) {
          sourceNumNodesExpanded = closedNodeSet.size();
          return hwyNodeArray;
        }
        else {
          // The reachability walk is done once per pick except the last, which returns before it.
          reachableNodeIDs.addAll(idsOfNodesForwardReachableFromANode(n.getID(), network));
        }
      }
      closedNodeSet.put(n.nodeID, n);
      forwardDijkstraExpand(n, closedNodeSet, pq, network, costFunction);
    }

    // Thrown when fewer than four highway nodes can be reached, even if some were found.
    throw new RouteNotFoundException("Route not found between source " +
                                     "node and highway network!", 
                                     closedNodeSet.size());
  }

  /**
   * Same neighbor construction as expand but with no heuristic, so the queue orders by accumulated
   * cost alone.
   */
  private void forwardDijkstraExpand(AStarNode n,
                                     LongHashMap closedSet,
                                     PriorityQueue pq,
                                     Network network,
                                     CostFunction costFunction) {
    Partition nodePartition = null;
    try {
      nodePartition = network.obtainPartitionReference(n.partitionID);
      Node node = nodePartition.getNode(n.nodeID);
      for(int i = 0; i < node.outEdgeRefArray.length; i++) {
        Edge edge = node.outEdgeRefArray[i];

        if(!closedSet.containsKey(edge.endNodeID)) {
          AStarNode neighbor = new AStarNode();
          neighbor.nodeID = edge.endNodeID;
          neighbor.predecessor = n;
          neighbor.edgeIDFromPredecessor = edge.id;
          neighbor.edgeLevelFromPredecessor = edge.level;

          neighbor.distanceFromSourceNode = n.distanceFromSourceNode + edge.length;
          neighbor.timeFromSourceNode = n.timeFromSourceNode + 
            (edge.length / edge.speedLimit);
          neighbor.costFromSourceNode = 
            n.costFromSourceNode + costFunction.getCost(edge);

          // plain Dijkstra search: no heuristic estimate
          neighbor.heuristicEstimateToDestinationNode = 0.0f;

          // Coordinates and the highway flag are still filled in, because the highway test and the
          // area computation read them.
          if(edge instanceof NonBoundaryEdge) {
            Node nonBoundaryNode = ((NonBoundaryEdge) edge).endNodeRef;

            neighbor.partitionID = nonBoundaryNode.partitionID;
            neighbor.x = nonBoundaryNode.x;
            neighbor.y = nonBoundaryNode.y;
            neighbor.isHighwayNode = nonBoundaryNode.isHighwayNode;
          } 
          else if(edge instanceof OutgoingBoundaryEdge) {
            // End node coordinates come from the partition on the other side of the boundary.
            OutgoingBoundaryEdge outgoingEdge = (OutgoingBoundaryEdge) edge;
            Partition connectingPartition = null;
            neighbor.partitionID = outgoingEdge.endNodePartitionID;
            try {
              connectingPartition = network.obtainPartitionReference(neighbor.partitionID);
              Node neighborNode = connectingPartition.getNode(neighbor.nodeID);
              neighbor.x = neighborNode.x;
              neighbor.y = neighborNode.y;
              neighbor.isHighwayNode = neighborNode.isHighwayNode;
            } finally {
              network.releasePartitionReference(connectingPartition);
              connectingPartition = null;
            }
          } else {
            throw new RoutingEngineException("[REE-0129: outEdge is neither a " +
              "NonBoundaryEdge nor a OutgoingBoundaryEdge!]");
          }

          pq.specialInsert(neighbor);
        }
      }
    } finally {
      network.releasePartitionReference(nodePartition);
      nodePartition = null;
    }
  }

  // Creates the starting node of the reverse search from the destination side.
  private AStarNode createDestinationAStarNode(Network network, long destinationNodeID) {
    // Builds a zero-cost start entry for the destination node with no predecessor, using the
    // destination locus partition for the lookup.
    Partition destinationPartition = null;
    try {
      // A local variable distinct from the field of the same name; the field is left untouched.
      AStarNode destinationNode = new AStarNode();
      destinationPartition = network.obtainPartitionReference(destinationLocus.getPartitionID());
      Node node = destinationPartition.getNode(destinationNodeID);
      destinationNode.nodeID = destinationNodeID;
      // The partition is taken from the node itself, which is what reverseDijkstraExpand uses to
      // load its in-edges.
      destinationNode.partitionID = node.partitionID;
      destinationNode.x = node.x;
      destinationNode.y = node.y;
      destinationNode.isHighwayNode = node.isHighwayNode;
      destinationNode.distanceFromSourceNode = 0.0f;
      destinationNode.timeFromSourceNode = 0.0f;
      destinationNode.costFromSourceNode = 0.0f;
      destinationNode.heuristicEstimateToDestinationNode = 0.0f;
      destinationNode.predecessor = null;
      return destinationNode;
    } finally {
      network.releasePartitionReference(destinationPartition);
      destinationPartition = null;
    }
  }

  /**
   * Reverse counterpart of sourceToHighwaySearch: costs grow outward from the destination, so each
   * chain leads from a highway node back to the destination node.
   */
  private AStarNode[] destinationToHighwaySearch(Network network,
                                                 CostFunction costFunction, 
                                                 long destinationNodeID,
                                                 float sourceX, float sourceY) {
    
    LongHashMap closedNodeSet = new LongHashMap(5461, 0.75f);
    PriorityQueue pq = new PriorityQueue(4096);

    // The search starts from the destination node, not from the source entry built by
    // computeSourceSegment.
    AStarNode source = createDestinationAStarNode(network, destinationNodeID);
    AStarNode [] hwyNodeArray = new AStarNode[NUM_HWY_NODES_TO_CONSIDER];
    int counter = 0;
    Set reachableNodeIDs = new HashSet(128);
    pq.specialInsert(source);
    while(!pq.isEmpty()) {
      AStarNode n = (AStarNode) pq.removeMin();
      // Picks are filtered by reverse reachability, since the route later enters the highway
      // network at these nodes.
      if(n.isHighwayNode && !reachableNodeIDs.contains(new Long(n.getID()))) {
        hwyNodeArray[counter] = n;
        counter++;
        // As on the source side, only the fourth pick returns.
        if(counter == NUM_HWY_NODES_TO_CONSIDER) {
          destinationNumNodesExpanded = closedNodeSet.size();
          return hwyNodeArray;
        }
        else {
          reachableNodeIDs.addAll(idsOfNodesReverseReachableFromANode(n.getID(), network));
        }
      }
      closedNodeSet.put(n.nodeID, n);
      reverseDijkstraExpand(n, closedNodeSet, pq, network, costFunction);
    }

    // Fewer than four reachable highway nodes aborts the whole route computation.
    throw new RouteNotFoundException("Route not found between destination " +
                                     "node and highway network!", 
                                     closedNodeSet.size());
  }

  /**
   * Follows in-edges, so each neighbor is an edge's start node and its totals measure the way from
   * that node to the destination.
   */
  private void reverseDijkstraExpand(AStarNode n,
                                     LongHashMap closedSet,
                                     PriorityQueue pq,
                                     Network network,
                                     CostFunction costFunction) {
    Partition nodePartition = null;
    try {
      nodePartition = network.obtainPartitionReference(n.partitionID);
      Node node = nodePartition.getNode(n.nodeID);
      for(int i = 0; i < node.inEdgeRefArray.length; i++) {
        Edge edge = node.inEdgeRefArray[i];

        // The closed test uses the start node, the node that would become the neighbor.
        if(!closedSet.containsKey(edge.startNodeID)) {
          AStarNode neighbor = new AStarNode();
          neighbor.nodeID = edge.startNodeID;
          neighbor.predecessor = n;
          neighbor.edgeIDFromPredecessor = edge.id;
          neighbor.edgeLevelFromPredecessor = edge.level;

          neighbor.distanceFromSourceNode = n.distanceFromSourceNode + edge.length;
          neighbor.timeFromSourceNode = n.timeFromSourceNode + 
            (edge.length / edge.speedLimit);
          neighbor.costFromSourceNode = 
            n.costFromSourceNode + costFunction.getCost(edge);

          // plain Dijkstra search: no heuristic estimate
          neighbor.heuristicEstimateToDestinationNode = 0.0f;

          // A non-boundary in-edge references its start node directly.
          if(edge instanceof NonBoundaryEdge) {
            Node nonBoundaryNode = ((NonBoundaryEdge) edge).startNodeRef;

            neighbor.partitionID = nonBoundaryNode.partitionID;
            neighbor.x = nonBoundaryNode.x;
            neighbor.y = nonBoundaryNode.y;
            neighbor.isHighwayNode = nonBoundaryNode.isHighwayNode;
          } 
          else if(edge instanceof IncomingBoundaryEdge) {
            IncomingBoundaryEdge incomingEdge = (IncomingBoundaryEdge) edge;
            Partition connectingPartition = null;
            neighbor.partitionID = incomingEdge.startNodePartitionID;
            try {
              connectingPartition = network.obtainPartitionReference(neighbor.partitionID);
              Node neighborNode = connectingPartition.getNode(neighbor.nodeID);
              neighbor.x = neighborNode.x;
              neighbor.y = neighborNode.y;
              neighbor.isHighwayNode = neighborNode.isHighwayNode;
            } finally {
              network.releasePartitionReference(connectingPartition);
              connectingPartition = null;
            }
          } else {
            throw new RoutingEngineException("[REE-130: inEdge is neither " +
              "a NonBoundaryEdge nor a IncomingBoundaryEdge!]");
          }

          pq.specialInsert(neighbor);
        }
      }
    } finally {
      network.releasePartitionReference(nodePartition);
      nodePartition = null;
    }
  }
  ///////////////////////////////////////////////////////////////////////////
  //////////////////////////    AStar        ////////////////////////////////
  //                         HighwaySearch1 ////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////

  public void clearRoute() {
    // Restores the initial values, NaN for lengths and times and -1 for counters, which read as
    // not computed. The loci are kept, including a source locus moved by getEdgeSegments.
    destinationNode = null;
    distanceFromSourceLocusToSourceNode = Float.NaN;
    distanceFromDestNodeToDestLocus = Float.NaN;

    timeFromSourceLocusToSourceNode = Float.NaN;
    timeFromDestNodeToDestLocus= Float.NaN;
    sourceNumNodesExpanded = -1;
    highwayNumNodesExpanded = -1;
    destinationNumNodesExpanded = -1;
    totalNumNodesExpanded = -1;

    highwayStartNodeCoordinates = null;
    highwayEndNodeCoordinates = null;

    sourceAreaMBR = null;
    destinationAreaMBR = null;

    distanceFromSourceLocusToDestinationLocus = Float.NaN;
    timeFromSourceLocusToDestinationLocus = Float.NaN;
  }

  /**
   * Stretches at the two ends of the route outside the searched node path, set by
   * computeSourceSegment and computeDestinationSegment and possibly recomputed by getEdgeSegments.
   */
  private float distanceFromSourceLocusToSourceNode = Float.NaN;
  private float distanceFromDestNodeToDestLocus = Float.NaN;
  private float timeFromSourceLocusToSourceNode = Float.NaN;
  private float timeFromDestNodeToDestLocus = Float.NaN;

  /**
   * Closed-set sizes of the source-side, destination-side and final searches, plus the
   * highway-node count from mbrAwareExpand.
   */
  private int sourceNumNodesExpanded = -1;
  private int highwayNumNodesExpanded = -1;
  private int destinationNumNodesExpanded = -1;
  private int totalNumNodesExpanded = -1;

  /**
   * Set only in the same-edge case of computeRoute.
   */
  private float distanceFromSourceLocusToDestinationLocus = Float.NaN;
  private float timeFromSourceLocusToDestinationLocus = Float.NaN;

  /**
   * Set by hierarchicalSearch from the highway nodes on the found route.
   */
  private float[] highwayStartNodeCoordinates = null;
  private float[] highwayEndNodeCoordinates = null;

  // sourceAreaMBR may be extended to cover destinationAreaMBR
  private MBR sourceAreaMBR = null;
  /**
   * Built by hierarchicalSearch; both stay null in the same-edge case.
   */
  private MBR destinationAreaMBR = null;

  /**
   * Example: 350 from locus to source node, 12000 along the path and 100 from the destination node
   * to the locus give 12450. Before computeRoute both the special value and the end stretches are
   * NaN, so NaN is returned.
   */
  public float getTotalDistance() {
    if(destinationNode == null) {
      // special case
      return distanceFromSourceLocusToDestinationLocus;
    }
    // getEdgeSegments can change these terms when it drops a reversed first edge, so the total
    // afterwards matches the returned segments.
    return distanceFromSourceLocusToSourceNode +
      destinationNode.distanceFromSourceNode +
        distanceFromDestNodeToDestLocus;
  }

  /**
   * Adds the same three parts as getTotalDistance, using times instead of distances.
   */
  public float getTotalTime() {
    if(destinationNode == null) {
      // special case
      return timeFromSourceLocusToDestinationLocus;
    }
    return timeFromSourceLocusToSourceNode +
      destinationNode.timeFromSourceNode +
        timeFromDestNodeToDestLocus;
  }

  /**
   * -1 until sourceToHighwaySearch returns.
   */
  public int getSourceNumNodesExpanded() {
    return sourceNumNodesExpanded;
  }

  /**
   * -1 until hierarchicalSearch resets it and the area-restricted search runs.
   */
  public int getHighwayNumNodesExpanded() {
    return highwayNumNodesExpanded;
  }

  public int getDestinationNumNodesExpanded() {
    return destinationNumNodesExpanded;
  }

  /**
   * Closed-set size of the final search when it reached its target.
   */
  public int getTotalNumNodesExpanded() {
    return totalNumNodesExpanded;
  }

  public float[] getHighwayStartNodeCoordinates() {
    return highwayStartNodeCoordinates;
  }

  public float[] getHighwayEndNodeCoordinates() {
    return highwayEndNodeCoordinates;
  }

  public MBR getSourceAreaMBR() {
    return sourceAreaMBR;
  }

  public MBR getDestinationAreaMBR() {
    return destinationAreaMBR;
  }

  // Builds the sequence of edge segments from the source locus to the
  // destination locus.
  public EdgeSegment[] getEdgeSegments(Network network) {

    if(destinationNode == null) {
      // special case of the source and destination locus on the same edge
      short sourceDestEdgeLevel = 0;
      float sourceDestStartX = 0.0f;
      float sourceDestStartY = 0.0f;
      float sourceDestEndX = 0.0f;
      float sourceDestEndY = 0.0f;

      Partition partition = null;
      try {
        partition = network.obtainPartitionReference(sourceLocus.getPartitionID());
        Edge edge = partition.getEdge(sourceLocus.getEdgeID());
        sourceDestEdgeLevel = edge.level;

        // Both end node references are on the edge itself.
        if(edge instanceof NonBoundaryEdge) {
          NonBoundaryEdge nonBoundaryEdge = (NonBoundaryEdge) edge;

          sourceDestStartX = nonBoundaryEdge.startNodeRef.x;
          sourceDestStartY = nonBoundaryEdge.startNodeRef.y;
          sourceDestEndX = nonBoundaryEdge.endNodeRef.x;
          sourceDestEndY = nonBoundaryEdge.endNodeRef.y;
        }
        else if(edge instanceof OutgoingBoundaryEdge) {
          // The start node lies in the source partition and the end node in the connecting one.
          OutgoingBoundaryEdge outgoingEdge = (OutgoingBoundaryEdge) edge;

          Node sourceDestStartNode = partition.getNode(outgoingEdge.startNodeID);
          sourceDestStartX = sourceDestStartNode.x;
          sourceDestStartY = sourceDestStartNode.y;

          Partition connectingPartition = null;
          try {
            connectingPartition =
              network.obtainPartitionReference(outgoingEdge.endNodePartitionID);
            Node sourceDestEndNode = connectingPartition.getNode(outgoingEdge.endNodeID);

            sourceDestEndX = sourceDestEndNode.x;
            sourceDestEndY = sourceDestEndNode.y;
          } finally {
            network.releasePartitionReference(connectingPartition);
            connectingPartition = null;
          }
        }
        else {
          throw new RoutingEngineException("[REE-0128: locusEdge is " +
            "neither a BoundaryEdge nor a NonBoundaryEdge!!!]");
        }

      } finally {
        network.releasePartitionReference(partition);
        partition = null;
      }

      // The single segment spans the edge's end nodes, while its distance and time cover only the
      // part between the two loci.
      EdgeSegment[] edgeSegmentArray = new EdgeSegment[1]; 
      EdgeSegment edgeSegment = 
        new EdgeSegment(sourceLocus.getEdgeID(), 
                        distanceFromSourceLocusToDestinationLocus, 
                        timeFromSourceLocusToDestinationLocus, 
                        sourceDestStartX, sourceDestStartY,
                        sourceDestEndX, sourceDestEndY,
                        sourceDestEdgeLevel);
    
      edgeSegmentArray[0] = edgeSegment;
      return edgeSegmentArray;
    }

    // This means that the destinationNode should be non-null.
    int numNodes = 0;
    AStarNode n = destinationNode;

    short edgeLevel = 0;
    float startX = 0.0f;
    float startY = 0.0f;

    // start by computing the source segment
    Partition partition = null;
    try {
      // The source segment is drawn from the start node of the source edge, not from the locus
      // point.
      partition = network.obtainPartitionReference(sourceLocus.getPartitionID());
      Edge edge = partition.getEdge(sourceLocus.getEdgeID());
      edgeLevel = edge.level;

      Node startNode = partition.getNode(edge.startNodeID);
      startX = startNode.x;
      startY = startNode.y;
    } finally {
      network.releasePartitionReference(partition);
      partition = null;
    }

    short destinationEdgeLevel = 0;
    float endX = 0.0f;
    float endY = 0.0f;

    // then the end of the destination segment
    Partition destinationPartition = null;
    try {
      // The destination segment is drawn to the end node of the destination edge.
      destinationPartition = network.obtainPartitionReference(destinationLocus.getPartitionID());
      Edge edge = destinationPartition.getEdge(destinationLocus.getEdgeID());
      destinationEdgeLevel = edge.level;

      if(edge instanceof NonBoundaryEdge) {
        NonBoundaryEdge nonBoundaryEdge = (NonBoundaryEdge) edge;

        endX = nonBoundaryEdge.endNodeRef.x;
        endY = nonBoundaryEdge.endNodeRef.y;
      }
      else if(edge instanceof OutgoingBoundaryEdge) {
        OutgoingBoundaryEdge outgoingEdge = (OutgoingBoundaryEdge) edge;

        Partition connectingPartition = null;
        try {
          connectingPartition =
            network.obtainPartitionReference(outgoingEdge.endNodePartitionID);
          Node endNode = connectingPartition.getNode(outgoingEdge.endNodeID);

          endX = endNode.x;
          endY = endNode.y;
        } finally {
          network.releasePartitionReference(connectingPartition);
          connectingPartition = null;
        }
      }
      else {
        throw new RoutingEngineException("[REE-0128: locusEdge is neither a " +
          "BoundaryEdge nor a NonBoundaryEdge!!!]");
      }

    } finally {
      network.releasePartitionReference(destinationPartition);
      destinationPartition = null;
    }

    while(n != null) {
      numNodes++;
      n = n.predecessor;
    }

    // The array holds the segments along the predecessor chain plus the
    // source segment and the destination segment.
    int numPathSegments = numNodes - 1;
    EdgeSegment[] edgeSegmentArray = new EdgeSegment[numPathSegments + 2];

    // A single-node chain means the source node is also the destination edge's start node, so the
    // two end segments meet there.
    if(numPathSegments == 0) {
      edgeSegmentArray[0] = new EdgeSegment(sourceLocus.getEdgeID(),
                                            distanceFromSourceLocusToSourceNode,
                                            timeFromSourceLocusToSourceNode,
                                            startX, startY,
                                            destinationNode.x, destinationNode.y,
                                            edgeLevel);

      edgeSegmentArray[1] = 
        new EdgeSegment(destinationLocus.getEdgeID(),
                        distanceFromDestNodeToDestLocus,
                        timeFromDestNodeToDestLocus,
                        destinationNode.x, destinationNode.y,
                        endX, endY, destinationEdgeLevel);
      return edgeSegmentArray;
    }

    // If we reached this point then the general case holds: fill in the
    // segments along the predecessor chain from the back.
    n = destinationNode;
    // Fills from the back: with 6 slots it writes indexes 4, 3, 2, 1 as it walks toward the
    // source.
    int index = edgeSegmentArray.length - 2;
    while(n.predecessor != null) {
      // The per-edge distance and time are differences of the running totals stored on consecutive
      // chain nodes.
      float distance = n.distanceFromSourceNode - n.predecessor.distanceFromSourceNode;
      float time = n.timeFromSourceNode - n.predecessor.timeFromSourceNode;

      edgeSegmentArray[index] = new EdgeSegment(n.edgeIDFromPredecessor,
                                                distance,
                                                time,
                                                n.predecessor.x, n.predecessor.y,
                                                n.x, n.y, n.edgeLevelFromPredecessor);
      index--;
      n = n.predecessor;
    }

    // If the first segment runs back along the source edge in the opposite
    // direction, the source locus is moved onto that reversed edge and the
    // first segment is dropped.
    if(sourceLocus.getEdgeID() == -edgeSegmentArray[1].getEdgeID()) {
      // Saved before the locus is replaced, since the new locus stores 1 minus this value.
      float sourceSegmentPercent = sourceLocus.getPercent();
      EdgeSegment[] shortenedSegmentArray = new EdgeSegment[edgeSegmentArray.length - 1];

      Partition sourceEdgePartition = null;
      // Default for a non-boundary edge, whose reverse lies in the same partition.
      int reversedEdgePartitionID = sourceLocus.getPartitionID();
      
      // scope 1: find the partition of the reversed edge
      try {
        sourceEdgePartition = network.obtainPartitionReference(sourceLocus.getPartitionID());

        Edge restingEdge = sourceEdgePartition.getEdge(sourceLocus.getEdgeID());
        // For a boundary edge, the reversed edge lives in the partition on the other side.
        if(restingEdge instanceof IncomingBoundaryEdge) {
          reversedEdgePartitionID = ((IncomingBoundaryEdge) restingEdge).
            getStartNodePartitionID();
        }
        else if(restingEdge instanceof OutgoingBoundaryEdge) {
          reversedEdgePartitionID = ((OutgoingBoundaryEdge) restingEdge).
            endNodePartitionID;
        }
      } finally {
        network.releasePartitionReference(sourceEdgePartition);
        sourceEdgePartition = null;
      }

      Partition reversedEdgePartition = null;
      // scope 2: make the new source locus, recompute distance, time from 
      // source node, and retrieve the coordinates of the start node of the
      // reversed edge
      try {
        // Example: a source locus at 0.3 on edge 17 becomes a locus at 0.7 on edge -17.
        sourceLocus =
          new Locus(-sourceLocus.getEdgeID(),
                    1.0f - sourceLocus.getPercent(),
                    reversedEdgePartitionID);

        reversedEdgePartition = network.obtainPartitionReference(sourceLocus.getPartitionID());
        Edge restingEdge = reversedEdgePartition.getEdge(sourceLocus.getEdgeID());
        // From 0.7 on the reversed edge to its end is 0.3 of its length: with length 500 that is
        // 150, matching 1 minus the new percent as in computeSourceSegment.
        distanceFromSourceLocusToSourceNode = sourceSegmentPercent * restingEdge.length;
        timeFromSourceLocusToSourceNode = 
          (distanceFromSourceLocusToSourceNode / restingEdge.speedLimit);
        edgeLevel = restingEdge.level;
     
        // The source segment now starts at the start node of the reversed edge.
        Node restingNode = reversedEdgePartition.getNode(restingEdge.startNodeID);
        startX = restingNode.x;
        startY = restingNode.y;

        // Copies slots 2 to length-2 down by one and leaves 0 and the last slot for the end
        // segments written below. Example: 6 slots become 5, slots 2..4 move to 1..3.
        for(int i = 2; i < edgeSegmentArray.length - 1; i++) {
          shortenedSegmentArray[i - 1] = edgeSegmentArray[i];
        }
        numPathSegments--;
        // The dropped segment leaves the totals too.
        destinationNode.distanceFromSourceNode -= edgeSegmentArray[1].getDistance();
        destinationNode.timeFromSourceNode -= edgeSegmentArray[1].getTime();
        edgeSegmentArray = shortenedSegmentArray;
      } finally {
        network.releasePartitionReference(reversedEdgePartition);
        reversedEdgePartition = null;
      }
    }

    // Finally compute the two end segments.
    float sourceSegmentEndX;
    float sourceSegmentEndY;
    // After a drop, numPathSegments can reach 0, leaving only two slots whose shared point is the
    // destination node.
    if(numPathSegments > 0) {
      sourceSegmentEndX = edgeSegmentArray[1].getStartX();
      sourceSegmentEndY = edgeSegmentArray[1].getStartY();
    }
    else {
      sourceSegmentEndX = destinationNode.x;
      sourceSegmentEndY = destinationNode.y;
    }

    // Written before the destination segment because, with two slots, the destination segment
    // takes its start from slot 0.
    edgeSegmentArray[0] = new EdgeSegment(sourceLocus.getEdgeID(),
                                          distanceFromSourceLocusToSourceNode, 
                                          timeFromSourceLocusToSourceNode,
                                          startX, startY,
                                          sourceSegmentEndX, sourceSegmentEndY, 
                                          edgeLevel);

    // Starts where the preceding segment ends, which is the destination edge's start node on every
    // path that reaches here.
    edgeSegmentArray[edgeSegmentArray.length - 1] = 
      new EdgeSegment(destinationLocus.getEdgeID(),
                      distanceFromDestNodeToDestLocus,
                      timeFromDestNodeToDestLocus,
                      edgeSegmentArray[edgeSegmentArray.length - 2].getEndX(),
                      edgeSegmentArray[edgeSegmentArray.length - 2].getEndY(),
                      endX, endY,
                      destinationEdgeLevel);

    return edgeSegmentArray;
    
  }
}
