/*
 * Holds a link's ID, end nodes, cost, duration and geometry, all fixed at construction.
 * Registering with the start node lets a search go on from that node: NetNode finds its children
 * through the out links, and PathImpl adds this cost and duration.
 */
package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A directed network link. Creating it makes it an out link of its start node.
 */
class LinkImpl implements Link {

    private int p_id;
    private Node p_startNode;
    private Node p_endNode;
    private double p_cost;
    private double p_duration;
    private JGeometry p_geometry;

    /**
     * startNode must be a NodeImpl, or the cast below throws ClassCastException. endNode is only
     * stored, so the link never appears among the end node's out links.
     */
    public LinkImpl(int id, Node startNode, Node endNode, double cost, double duration, JGeometry geometry) {
        p_id = id;
        p_startNode = startNode;
        p_endNode = endNode;
        p_cost = cost;
        p_duration = duration;
        p_geometry = geometry;
        ((NodeImpl)startNode).addOutLink(this);
    }

    public int getID() {
        return p_id;
    }

    public Node getStartNode() {
        return p_startNode;
    }

    public Node getEndNode() {
        return p_endNode;
    }

    public double getCost() {
        return p_cost;
    }

    public double getDuration() {
        return p_duration;
    }

    public JGeometry getGeometry() {
        return p_geometry;
    }

    /**
     * With no geometry, PathImpl.computeGeometry leaves the path without one.
     */
    public boolean isLogical() {
        return p_geometry == null;
    }

    public String toString() {
        return "Link[" + p_id + "] Node[" + p_startNode.getID() + "]->Node[" + p_endNode.getID()
            + "] Cost: " + p_cost + " Duration: " + p_duration + "\n";
    }
}
