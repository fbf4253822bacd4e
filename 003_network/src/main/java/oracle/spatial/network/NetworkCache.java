package oracle.spatial.network;

import java.util.ArrayList;

/**
 * The changes made to a network, in the order they were made.
 */
public class NetworkCache {

    private ArrayList p_items = new ArrayList();

    void addCacheItem(NetworkCacheItem item) {
        p_items.add(item);
    }

    public NetworkCacheItem getCacheItem(int index) {
        return (NetworkCacheItem)p_items.get(index);
    }

    public int size() {
        return p_items.size();
    }
}
