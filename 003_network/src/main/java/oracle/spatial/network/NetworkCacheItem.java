package oracle.spatial.network;

/**
 * One change recorded in a network cache: an object and whether it was added, deleted or
 * modified.
 */
public class NetworkCacheItem {

    public static final int ADD = 0;
    public static final int DELETE = 1;
    public static final int MODIFY = 2;

    private Object p_object;
    private int p_mode;

    public NetworkCacheItem(Object obj, int mode) {
        p_object = obj;
        p_mode = mode;
    }

    public Object getObject() {
        return p_object;
    }

    public boolean isAddingMode() {
        return p_mode == ADD;
    }

    public boolean isDeletingMode() {
        return p_mode == DELETE;
    }

    public boolean isModifyingMode() {
        return p_mode == MODIFY;
    }
}
