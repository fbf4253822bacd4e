package oracle.spatial.router.engine;

/**
* Axis-aligned rectangle of an area of the network.
*/
public class MBR {
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public MBR(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Scales width and height by factor about the centre.
     */
    public void zoom(float factor) {
        float centerX = (minX + maxX) / 2;
        float centerY = (minY + maxY) / 2;
        float halfWidth = (maxX - minX) / 2 * factor;
        float halfHeight = (maxY - minY) / 2 * factor;
        minX = centerX - halfWidth;
        maxX = centerX + halfWidth;
        minY = centerY - halfHeight;
        maxY = centerY + halfHeight;
    }

    /**
     * Grows the rectangle just enough to cover the point.
     */
    public void extend(float x, float y) {
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    /**
     * Points on the border count as inside.
     */
    public boolean containsPoint(float x, float y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }
}
