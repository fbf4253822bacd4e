package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A directed network link from its start node to its end node, with a cost, a duration and an
 * optional line geometry (none: logical).
 */
public interface Link {

    public int getID();

    public Node getStartNode();

    public Node getEndNode();

    public double getCost();

    public double getDuration();

    /** May be null for a logical link. */
    public JGeometry getGeometry();

    /** True when the link has no geometry. */
    public boolean isLogical();
}
