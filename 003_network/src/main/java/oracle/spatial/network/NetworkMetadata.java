package oracle.spatial.network;

/**
 * The description of a network: its name.
 */
public class NetworkMetadata {

    private String p_name;

    public NetworkMetadata(String name) {
        p_name = name;
    }

    public String getName() {
        return p_name;
    }

    public String toString() {
        return "Network Name: " + p_name + "\n";
    }
}
