package oracle.spatial.router.engine;

/**
* The part of an edge that a route travels: its distance (meters) and time
* (seconds), the coordinates of the edge's start and end nodes, and its level.
*/
public class EdgeSegment {
    private long edgeID;
    private float distance;
    private float time;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private short level;

    public EdgeSegment(long edgeID, float distance, float time,
                       float startX, float startY, float endX, float endY,
                       short level) {
        this.edgeID = edgeID;
        this.distance = distance;
        this.time = time;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.level = level;
    }

    public long getEdgeID() {
        return edgeID;
    }

    public float getDistance() {
        return distance;
    }

    public float getTime() {
        return time;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public short getLevel() {
        return level;
    }
}
