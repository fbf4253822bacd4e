package oracle.spatial.network;

/**
 * A network of nodes and links, with the paths and sub paths kept in it and a cache of its
 * changes.
 */
public interface Network {

    public NetworkMetadata getMetadata();

    /** Adds the node and makes this its network; recorded as an Add item in the cache. */
    public void addNode(Node node);

    /** Adds the link; recorded as an Add item in the cache. */
    public void addLink(Link link);

    /** Adds the path; recorded as an Add item in the cache. */
    public void addPath(Path path);

    /** The node with the given ID, or null. */
    public Node getNode(int id);

    public int getNoOfNodes();

    public int getNoOfLinks();

    public int getNoOfPaths();

    public int getNoOfSubPaths();

    /** The highest sub path ID handed out so far. */
    public int getMaxSubPathID();

    /** When enabled, sub paths made by trees are kept in the network as temporary elements. */
    public void setTemporaryCachingEnabled(boolean enabled);

    public boolean isTemporaryCachingEnabled();

    public NetworkCache getCache();
}
