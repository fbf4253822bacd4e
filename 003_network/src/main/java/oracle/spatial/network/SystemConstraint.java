package oracle.spatial.network;

/**
 * The limits a search is given: the most links (depth) and the most cost of
 * a path.
 */
class SystemConstraint implements NetworkConstraint
{
  private Object info;
  private double maxCost = Double.POSITIVE_INFINITY;
  private int maxDepth = Integer.MAX_VALUE;

  SystemConstraint(Object info)
  {
    this.info = info;
  }

  void setMaxCost(double maxCost)
  {
    this.maxCost = maxCost;
  }

  void setMaxDepth(int maxDepth)
  {
    this.maxDepth = maxDepth;
  }

  public boolean isSatisfied(int depth, double cost)
  {
    return depth <= maxDepth && cost <= maxCost;
  }
}
