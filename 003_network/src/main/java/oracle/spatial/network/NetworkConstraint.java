package oracle.spatial.network;

/**
 * A constraint on the paths of a search. Classes implementing it may be
 * stored in the database and loaded with NetworkManager.loadConstraint.
 */
public interface NetworkConstraint
{
  /**
   * Whether a search may go on along a path of the given number of links
   * and cost; any path may, unless a class says otherwise.
   */
  default boolean isSatisfied(int depth, double cost)
  {
    return true;
  }
}
