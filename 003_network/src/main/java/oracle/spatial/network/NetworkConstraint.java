package oracle.spatial.network;

/**
 * A constraint on the paths of a search. Classes implementing it may be
 * stored in the database and loaded with NetworkManager.loadConstraint.
 */
public interface NetworkConstraint
{
}
