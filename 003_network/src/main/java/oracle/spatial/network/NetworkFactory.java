package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * Creates networks and their elements, paths, sub paths and trees.
 */
public class NetworkFactory {

    public static Network createNetwork(String name) {
        return new NetworkImpl(new NetworkMetadata(name));
    }

    /** A node; a null geometry makes it logical. */
    public static Node createNode(int id, double cost, double duration, JGeometry geometry) {
        return new NodeImpl(id, cost, duration, geometry);
    }

    /** A link from start to end; a null geometry makes it logical. */
    public static Link createLink(int id, Node start, Node end, double cost, double duration, JGeometry geometry) {
        return new LinkImpl(id, start, end, cost, duration, geometry);
    }

    /** A path from start to end along links; each link may run either way. */
    public static Path createPath(Node start, Node end, Link[] links) {
        return new PathImpl(start, end, links);
    }

    /** The part of path from a fraction of one link to a fraction of a later (or the same) link. */
    public static SubPath createSubPath(Path path, int startLinkIndex, double startPercentage,
                                        int endLinkIndex, double endPercentage) throws NetworkDataException {
        return new SubPathImpl(path, startLinkIndex, startPercentage, endLinkIndex, endPercentage);
    }

    /** A tree node at a network node. */
    public static TreeNode createTreeNode(Node node) {
        return new TreeNodeImpl(node);
    }

    /** A tree node at a fraction along a link. */
    public static TreeNode createTreeNode(Link link, double percentage) {
        return new TreeNodeImpl(link, percentage);
    }

    /** A tree link over a whole link. */
    public static TreeLink createTreeLink(Link link) {
        return new TreeLinkImpl(link);
    }

    /** A tree link over the span of a link between two fractions. */
    public static TreeLink createTreeLink(Link link, double startPercentage, double endPercentage) {
        return new TreeLinkImpl(link, startPercentage, endPercentage);
    }

    public static Tree createTree(TreeNode root, boolean isForward) {
        return new TreeImpl(root, isForward);
    }
}
