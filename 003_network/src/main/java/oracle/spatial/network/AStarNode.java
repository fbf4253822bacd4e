package oracle.spatial.network;

import java.util.HashSet;
import java.util.Vector;

/**
 * A state of an A* search. A subclass tells what its children are, what a
 * step to a child costs and when it is the goal; this class keeps the
 * g-cost (cost from the start), the weighted heuristic h (estimate to the
 * goal) and the parent link that the search uses to rebuild a path. Nodes
 * are ordered on g + weight * h.
 *
 * @see oracle.spatial.network.AStar
 */
abstract class AStarNode implements Comparable
{
  private double g = 0.0;
  private double h = 0.0;
  private double weight = 1.0;
  private AStarNode parent = null;

  /**
   * The children of this node, each a new AStarNode; null if none.
   */
  abstract Vector expandToVector();

  /**
   * Cost of the step from this node to the given child.
   */
  abstract double kCost(AStarNode child);

  /**
   * Estimate of the cost from this node to the goal, through cf if given.
   */
  abstract double hCost(AStarNode goal, AStarCostFunction cf);

  /**
   * Goal test when the search has no goal node.
   */
  abstract boolean isGoal();

  boolean isGoal(AStarNode goal)
  {
    return equals(goal);
  }

  double gCost()
  {
    return g;
  }

  /**
   * Sets the g-cost and leaves the heuristic as it is.
   */
  void setGCost(double g)
  {
    this.g = g;
  }

  /**
   * Sets the g-cost and the heuristic to the goal without a cost function.
   */
  void setGCost(double g, AStarNode goal)
  {
    setGCost(g, goal, null, 1.0);
  }

  /**
   * Sets the g-cost and the heuristic to the goal, which counts weight
   * times in the order of nodes.
   */
  void setGCost(double g, AStarNode goal, AStarCostFunction cf, double weight)
  {
    this.g = g;
    this.h = hCost(goal, cf);
    this.weight = weight;
  }

  AStarNode getParent()
  {
    return parent;
  }

  void setParent(AStarNode parent)
  {
    this.parent = parent;
  }

  boolean isMarked(HashSet expanded)
  {
    return expanded.contains(this);
  }

  void markNode(HashSet expanded)
  {
    expanded.add(this);
  }

  public int compareTo(Object o)
  {
    AStarNode other = (AStarNode)o;
    return Double.compare(g + weight * h, other.g + other.weight * other.h);
  }
}
