package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A node of a tree: a network node, or a point at a fraction along a link. Tree nodes are ordered
 * by their cost from the root.
 */
public interface TreeNode extends Comparable {

    public TreeNode getParentNode();

    public void setParentNode(TreeNode parentNode);

    public boolean isRegularNode();

    public boolean isNodeOnLink();

    public boolean isLeafNode();

    public Node getNode();

    public Link getLink();

    public double getPercentage();

    public void addChildNode(TreeLink treeLink, TreeNode node);

    public TreeNode[] getChildNodeArray();

    public TreeLink getTreeLink();

    public void setTreeLink(TreeLink parLink);

    public void clear();

    public void removeChildNode(TreeNode node);

    public void deleteChildNode(TreeNode treeNode);

    public void deleteNodesInPath();

    public double getCost();

    public void setCost(double cost);

    public double getDuration();

    public void setDuration(double d);

    public int getDepth();

    public String mainInfo();

    public SubPath getSubPath(boolean forward) throws NetworkDataException;

    public JGeometry getGeometry();

    public boolean containsInPath(Node node);

    public boolean containsInPath(Link link);
}
