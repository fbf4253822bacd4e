/*
 * Holds a node's ID, cost, duration and geometry from construction. NetworkImpl.addNode sets the
 * network later, and each LinkImpl constructor adds itself to the out links. NetNode reads the out
 * links to find the children of an A* search, and PathImpl adds the node's cost and duration once
 * for each time the node is visited.
 */
package oracle.spatial.network;

import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;

/**
 * A network node. Its out links are the links created with it as their start node; its network is
 * the one it was added to.
 */
class NodeImpl implements Node {

    private int p_id;
    private double p_cost;
    private double p_duration;
    private JGeometry p_geometry;
    private Network p_network;
    private ArrayList p_outLinks = new ArrayList();

    public NodeImpl(int id, double cost, double duration, JGeometry geometry) {
        p_id = id;
        p_cost = cost;
        p_duration = duration;
        p_geometry = geometry;
    }

    public int getID() {
        return p_id;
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

    public boolean isLogical() {
        return p_geometry == null;
    }

    public Network getNetwork() {
        return p_network;
    }

    void setNetwork(Network network) {
        p_network = network;
    }

    /**
     * Returns a new array on each call, so callers cannot change the list through it. The array is
     * empty, never null, when no link starts here.
     */
    public Link[] getOutLinks() {
        return (Link[])p_outLinks.toArray(new Link[0]);
    }

    void addOutLink(Link link) {
        p_outLinks.add(link);
    }

    public String toString() {
        return "Node[" + p_id + "] Cost: " + p_cost + " Duration: " + p_duration + "\n";
    }
}
