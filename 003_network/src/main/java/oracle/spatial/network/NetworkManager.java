package oracle.spatial.network;

import java.sql.Connection;

/**
 * A caller's way to the A* path searches over a network and to the network
 * constraint classes stored in the database.
 */
public class NetworkManager
{
  /**
   * The path of least cost from the start node to the goal node, or null if
   * there is none or a node is not in the network.
   */
  public static Path shortestPathAStar(Network network, int startNodeID, int goalNodeID)
  {
    return toPath(AStar.search(netNode(network, startNodeID), netNode(network, goalNodeID)));
  }

  /**
   * The path found by an A* search whose heuristic is the cost function's
   * estimate times the weight; null if there is none.
   */
  public static Path shortestPathAStar(Network network, int startNodeID, int goalNodeID,
                                       AStarCostFunction cf, double weight)
  {
    return toPath(AStar.search(netNode(network, startNodeID), netNode(network, goalNodeID), cf, weight));
  }

  /**
   * Up to maxPaths paths without cycles from the start node to the goal
   * node, least cost first, of at most maxPathLength links, maxPathDistance
   * cost and 1.2 times the best path's cost; null if there is none.
   */
  public static Path[] shortestPaths(Network network, int startNodeID, int goalNodeID,
                                     int maxPathLength, double maxPathDistance, int maxPaths)
  {
    return toPaths(AStar.searchAll(netNode(network, startNodeID), netNode(network, goalNodeID),
                                   maxPathLength, maxPathDistance, maxPaths));
  }

  /**
   * Up to maxPaths paths without cycles from the start node to the goal
   * node that keep to the constraint, in the order of an A* search with the
   * cost function and weight (without them if cf is null, and then within
   * 1.2 times the best path's cost); null if there is none.
   */
  public static Path[] shortestPaths(Network network, int startNodeID, int goalNodeID,
                                     NetworkConstraint constraint, int maxPaths,
                                     AStarCostFunction cf, double weight)
  {
    AStarNode start = netNode(network, startNodeID);
    AStarNode goal = netNode(network, goalNodeID);
    if (cf == null)
      return toPaths(AStar.searchAll(start, goal, constraint, maxPaths));
    return toPaths(AStar.searchAll(start, goal, constraint, maxPaths, cf, weight));
  }

  /**
   * Loads the constraint class stored in ALL_SDO_NETWORK_CONSTRAINTS and
   * returns a new instance of it.
   * @param name schema:classname
   */
  public static NetworkConstraint loadConstraint(Connection conn, String name)
    throws ReflectiveOperationException
  {
    Class c = new JDBCClassLoader(conn).loadClass(name);
    return (NetworkConstraint)c.getDeclaredConstructor().newInstance();
  }

  private static AStarNode netNode(Network network, int nodeID)
  {
    Node node = network.getNode(nodeID);
    return (node == null) ? null : new NetNode(node);
  }

  private static Path[] toPaths(AStarSolution[] solutions)
  {
    if (solutions == null)
      return null;
    Path[] paths = new Path[solutions.length];
    for (int i = 0; i < paths.length; i++)
      paths[i] = toPath(solutions[i]);
    return paths;
  }

  private static Path toPath(AStarSolution solution)
  {
    if (solution == null)
      return null;
    AStarNode[] nodes = solution.getNodes();
    Link[] links = new Link[nodes.length - 1];
    for (int i = 1; i < nodes.length; i++)
      links[i - 1] = ((NetNode)nodes[i]).getLink();
    return NetworkFactory.createPath(((NetNode)nodes[0]).getNode(),
                                     ((NetNode)nodes[nodes.length - 1]).getNode(), links);
  }
}
