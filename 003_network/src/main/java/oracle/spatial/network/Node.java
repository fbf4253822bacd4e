package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A network node: an ID, a cost and a duration, and an optional point geometry (none: logical).
 */
public interface Node {

    public int getID();

    public double getCost();

    public double getDuration();

    /** May be null for a logical node. */
    public JGeometry getGeometry();

    /** True when the node has no geometry. */
    public boolean isLogical();

    /** The network the node was added to, or null. */
    public Network getNetwork();

    /** The links that start at this node. */
    public Link[] getOutLinks();
}
