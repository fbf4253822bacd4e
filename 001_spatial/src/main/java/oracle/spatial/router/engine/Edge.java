/*
 * Holds the fields that every edge kind shares. The fields have package scope, so the readers of
 * the edge subclasses in this package set them straight from the stream.
 */
package oracle.spatial.router.engine;

/**
* Abstract class ancestor for any edge
*/
public abstract class Edge {
    long id;
    long startNodeID;
    long endNodeID;
    float length;
    short speedLimit;
    short level;

    public long getID(){
        return id;
    }

    public long getStartNodeID(){
        return startNodeID;
    }

    public long getEndNodeID(){
        return endNodeID;
    }

    public float getLength(){
        return length;
    }

    public short getSpeedLimit(){
        return speedLimit;
    }

    public short getLevel() {
        return level;
    }

    /**
     * Only levels 1 and 2 count as highway; any other level, including 0, does not.
     */
    public boolean isHighwayEdge() {
        return ((level == 1) || (level == 2));
    }

}
