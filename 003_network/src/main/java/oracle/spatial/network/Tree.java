/*
 * Declares a tree of tree nodes under one root, walked depth-first, breadth-first or
 * cheapest-first, with lookup by network node. getSubPath turns a root-to-node route into a sub
 * path, forward or backward.
 */
package oracle.spatial.network;

/**
 * A tree of tree nodes hanging from one root, forward or backward.
 */
public interface Tree {

    public TreeNode getRootNode();

    public boolean containsPartialLinks();

    public void setType(boolean withPartialLinks);

    public void clear();

    public TreeNode[] depthFirstSearch();

    public TreeNode[] breadthFirstSearch();

    public TreeNode[] bestFirstSearch();

    public TreeNode[] getLeafNodeArray();

    public void setForward(boolean forward);

    public boolean isForward();

    public boolean isLogical();

    public TreeNode get(Node key);

    public int size();

    public SubPath getSubPath(TreeNode endNode) throws NetworkDataException;
}
