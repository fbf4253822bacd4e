package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * The link joining a tree node to its parent: a whole link, or the span between two fractions of
 * it.
 */
public interface TreeLink {

    public boolean isRegularLink();

    public boolean isPartialLink();

    public Link getLink();

    public double getStartPercentage();

    public double getEndPercentage();

    public double getCost();

    public double getDuration();

    public JGeometry getGeometry();
}
