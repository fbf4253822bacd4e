package oracle.spatial.network;

import java.util.HashMap;

/**
 * A network of nodes, links, paths and sub paths, each kept by ID. Additions are recorded as Add
 * items and modifications as Mod items in the network's cache.
 */
class NetworkImpl implements Network {

    private NetworkMetadata p_metadata;
    private HashMap p_nodes = new HashMap();
    private HashMap p_links = new HashMap();
    private HashMap p_paths = new HashMap();
    private HashMap p_subPaths = new HashMap();
    private NetworkCache p_cache = new NetworkCache();
    private boolean p_temporaryCaching = false;
    private int p_maxSubPathID = 0;

    public NetworkImpl(NetworkMetadata metadata) {
        p_metadata = metadata;
    }

    public NetworkMetadata getMetadata() {
        return p_metadata;
    }

    public void addNode(Node node) {
        p_nodes.put(node.getID(), node);
        ((NodeImpl)node).setNetwork(this);
        p_cache.addCacheItem(new NetworkCacheItem(node, NetworkCacheItem.ADD));
    }

    public void addLink(Link link) {
        p_links.put(link.getID(), link);
        p_cache.addCacheItem(new NetworkCacheItem(link, NetworkCacheItem.ADD));
    }

    public void addPath(Path path) {
        p_paths.put(path.getID(), path);
        p_cache.addCacheItem(new NetworkCacheItem(path, NetworkCacheItem.ADD));
    }

    public Node getNode(int id) {
        return (Node)p_nodes.get(id);
    }

    public int getNoOfNodes() {
        return p_nodes.size();
    }

    public int getNoOfLinks() {
        return p_links.size();
    }

    public int getNoOfPaths() {
        return p_paths.size();
    }

    public int getNoOfSubPaths() {
        return p_subPaths.size();
    }

    public int getMaxSubPathID() {
        return p_maxSubPathID;
    }

    /** Raises the highest sub path ID handed out by n. */
    void advanceMaxSubPathID(int n) {
        p_maxSubPathID += n;
    }

    public void setTemporaryCachingEnabled(boolean enabled) {
        p_temporaryCaching = enabled;
    }

    public boolean isTemporaryCachingEnabled() {
        return p_temporaryCaching;
    }

    /** Keeps a sub path in the network by its ID and records it as an Add item. */
    void addTemporaryElement(SubPath subPath) {
        p_subPaths.put(subPath.getID(), subPath);
        p_cache.addCacheItem(new NetworkCacheItem(subPath, NetworkCacheItem.ADD));
    }

    /** Records a Mod item for an element of this network. */
    void modifyElement(Object element) {
        p_cache.addCacheItem(new NetworkCacheItem(element, NetworkCacheItem.MODIFY));
    }

    public NetworkCache getCache() {
        return p_cache;
    }
}
