package oracle.spatial.network;

import java.util.Vector;

/**
 * A path found by an A* search: its nodes in order from start to goal.
 */
class AStarSolution
{
  private Vector nodes;

  AStarSolution(Vector nodes)
  {
    this.nodes = nodes;
  }

  /**
   * The nodes from start to goal.
   */
  AStarNode[] getNodes()
  {
    return (AStarNode[])nodes.toArray(new AStarNode[0]);
  }

  /**
   * The goal's cost from the start (the start node's own cost not counted).
   */
  double getCost()
  {
    return ((AStarNode)nodes.lastElement()).gCost();
  }
}
