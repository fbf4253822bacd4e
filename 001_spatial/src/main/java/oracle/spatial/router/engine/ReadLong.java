package oracle.spatial.router.engine;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Reads the node and edge IDs of the partition data.
*/
public class ReadLong {

    private ReadLong() {
    }

    /**
     * An ID is one big-endian long.
     */
    public static long getID(DataInputStream in)
        throws IOException
    {
        return in.readLong();
    }
}
