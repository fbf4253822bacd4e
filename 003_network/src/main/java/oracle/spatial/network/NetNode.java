package oracle.spatial.network;

import java.util.Vector;

/**
 * An AStarNode over a network node, reached through a link (none for the
 * start). Equal by node ID; its children are the end nodes of its out links.
 */
class NetNode extends AStarNode
{
  private Node node;
  private Link link;

  NetNode(Node node)
  {
    this(node, null);
  }

  NetNode(Node node, Link link)
  {
    this.node = node;
    this.link = link;
  }

  Node getNode()
  {
    return node;
  }

  /**
   * The link from the parent to this node; null for the start.
   */
  Link getLink()
  {
    return link;
  }

  Vector expandToVector()
  {
    Link[] links = node.getOutLinks();
    if (links == null)
      return null;
    Vector children = new Vector(links.length);
    for (int i = 0; i < links.length; i++)
      children.add(new NetNode(links[i].getEndNode(), links[i]));
    return children;
  }

  /**
   * The cost of the child's link plus the cost of the child's node.
   */
  double kCost(AStarNode child)
  {
    NetNode next = (NetNode)child;
    return next.link.getCost() + next.node.getCost();
  }

  double hCost(AStarNode goal, AStarCostFunction cf)
  {
    if (cf == null)
      return 0.0;
    return cf.getCost(node, ((NetNode)goal).node);
  }

  boolean isGoal()
  {
    return false;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof NetNode))
      return false;
    return ((NetNode)o).node.getID() == node.getID();
  }

  public int hashCode()
  {
    return node.getID();
  }

  public String toString()
  {
    return "NetNode[" + node.getID() + "]";
  }
}
