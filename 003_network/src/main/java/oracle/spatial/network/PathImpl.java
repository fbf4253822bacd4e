package oracle.spatial.network;

import java.util.Arrays;
import java.util.HashSet;

import oracle.spatial.geometry.JGeometry;

/**
 * A path from a start node along a sequence of links. Entry i of the node array is the node
 * before link i in path order, so link i is reversed when it does not start at that node. Cost and
 * duration are all link and node costs and durations.
 */
class PathImpl implements Path {

    private int p_id;
    private Node p_startNode;
    private Node p_endNode;
    private Link[] p_links;
    private Node[] p_nodes;
    private double p_cost;
    private double p_duration;
    private JGeometry p_geometry;

    public PathImpl(Node startNode, Node endNode, Link[] links) {
        p_startNode = startNode;
        p_endNode = endNode;
        p_links = links;
        p_nodes = new Node[links.length + 1];
        Node cur = startNode;
        for (int i = 0; i < links.length; i++) {
            p_nodes[i] = cur;
            cur = (links[i].getStartNode() == cur) ? links[i].getEndNode() : links[i].getStartNode();
        }
        p_nodes[links.length] = cur;
        for (int i = 0; i < p_nodes.length; i++) {
            p_cost += p_nodes[i].getCost();
            p_duration += p_nodes[i].getDuration();
        }
        for (int i = 0; i < links.length; i++) {
            p_cost += links[i].getCost();
            p_duration += links[i].getDuration();
        }
    }

    public int getID() {
        return p_id;
    }

    public void setID(int id) {
        p_id = id;
    }

    public Node getStartNode() {
        return p_startNode;
    }

    public Node getEndNode() {
        return p_endNode;
    }

    public int getNoOfLinks() {
        return p_links.length;
    }

    public Link getLinkAt(int index) {
        return p_links[index];
    }

    public Link[] getLinkArray() {
        return p_links;
    }

    public Node[] getNodeArray() {
        return p_nodes;
    }

    public boolean isLinkReversed(int index) {
        return p_links[index].getStartNode() != p_nodes[index];
    }

    public double getCost() {
        return p_cost;
    }

    public double getDuration() {
        return p_duration;
    }

    public boolean isSimple() {
        HashSet seen = new HashSet();
        for (int i = 0; i < p_nodes.length; i++)
            if (!seen.add(p_nodes[i]))
                return false;
        return true;
    }

    // No path here visits nodes in a travelling-salesman order.
    public boolean isTspPath() {
        return false;
    }

    public Node[] getTspNodeOrder() {
        return null;
    }

    // Nothing here deactivates a path or marks one temporary.
    public boolean isActive() {
        return true;
    }

    public boolean isTemporary() {
        return false;
    }

    public Network getNetwork() {
        return p_startNode.getNetwork();
    }

    public void computeGeometry(double tolerance) {
        p_geometry = null;
        if (p_links.length == 0 || p_links[0].isLogical())
            return;
        int dim = p_links[0].getGeometry().getDimensions();
        double[] ords = new double[0];
        for (int i = 0; i < p_links.length; i++) {
            if (p_links[i].isLogical())
                return;
            double[] link = p_links[i].getGeometry().getOrdinatesArray();
            // Each link after the first starts at the point where the previous one ended.
            int skip = (i == 0) ? 0 : dim;
            double[] joined = Arrays.copyOf(ords, ords.length + link.length - skip);
            for (int j = skip; j < link.length; j += dim) {
                int from = isLinkReversed(i) ? link.length - dim - j : j;
                System.arraycopy(link, from, joined, ords.length + j - skip, dim);
            }
            ords = joined;
        }
        p_geometry = JGeometry.createLinearLineString(ords, dim, p_links[0].getGeometry().getSRID());
    }

    public JGeometry getGeometry() {
        return p_geometry;
    }

    /**
     * The computed path geometry clipped from a fraction of the start link to a fraction of the
     * end link; the fractions run along each link's own direction. Null without a geometry.
     */
    public JGeometry clipGeometry(int startLinkIndex, double startPercentage, int endLinkIndex,
                                  double endPercentage, double tolerance) {
        if (p_geometry == null)
            return null;
        double start = 0, end = 0, offset = 0;
        for (int i = 0; i <= endLinkIndex; i++) {
            double length = NetworkUtility.geometryLength(p_links[i].getGeometry());
            if (i == startLinkIndex)
                start = offset + length * (isLinkReversed(i) ? 1 - startPercentage : startPercentage);
            if (i == endLinkIndex)
                end = offset + length * (isLinkReversed(i) ? 1 - endPercentage : endPercentage);
            offset += length;
        }
        double total = NetworkUtility.geometryLength(p_geometry);
        return NetworkUtility.clipGeometry(p_geometry, start / total, end / total);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Path[" + p_id + "]:");
        for (int i = 0; i < p_links.length; i++)
            sb.append(" Node[" + p_nodes[i].getID() + "] Link[" + p_links[i].getID() + "]");
        sb.append(" Node[" + p_nodes[p_links.length].getID() + "] Cost: " + p_cost + "\n");
        return sb.toString();
    }
}
