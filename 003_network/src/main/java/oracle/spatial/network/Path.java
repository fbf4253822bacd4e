package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A walk through a network from a start node to an end node along a sequence of links. A link may
 * be walked against its own direction (reversed).
 */
public interface Path {

    public int getID();

    public void setID(int id);

    public Node getStartNode();

    public Node getEndNode();

    public int getNoOfLinks();

    public Link getLinkAt(int index);

    public Link[] getLinkArray();

    /** Entry i is the node before link i in path order; the last entry is the end node. */
    public Node[] getNodeArray();

    /** True when link index is walked from its end node to its start node. */
    public boolean isLinkReversed(int index);

    /** The sum of all link and node costs. */
    public double getCost();

    /** The sum of all link and node durations. */
    public double getDuration();

    /** True when no node occurs twice on the path. */
    public boolean isSimple();

    public boolean isTspPath();

    public Node[] getTspNodeOrder();

    public boolean isActive();

    public boolean isTemporary();

    /** The network of the start node, or null. */
    public Network getNetwork();

    /** Joins the link geometries in path order; no geometry when a link is logical. */
    public void computeGeometry(double tolerance);

    public JGeometry getGeometry();
}
