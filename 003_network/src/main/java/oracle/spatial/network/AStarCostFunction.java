package oracle.spatial.network;

/**
 * Heuristic of an A* search: an estimate of the cost from a node to the
 * goal node. The search orders nodes on the cost so far plus the estimate
 * times a weight; a search without a cost function estimates 0.
 *
 * @see oracle.spatial.network.NetworkManager
 */
public interface AStarCostFunction
{
  /**
   * Estimated cost from node to goal.
   */
  double getCost(Node node, Node goal);
}
