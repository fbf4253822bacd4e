// Stand-in for the geocoder client's oracle.spatial.geocoder.client.GeocoderAddress: a geocoded
// address, i.e. a position along a street edge and, when known, its coordinates.
package oracle.spatial.geocoder.client;

import java.io.Serializable;
import java.util.Arrays;

public class GeocoderAddress implements Serializable {
    private final int id;
    private final long edgeId;
    private final double percent;
    private final char side;
    private final double[] coordinates;

    /**
     * @param percent position along the edge, 0 to 1
     * @param side side of the street, 'L' or 'R'
     * @param coordinates {x, y}, or null when unknown
     */
    public GeocoderAddress(int id, long edgeId, double percent, char side, double[] coordinates) {
        this.id = id;
        this.edgeId = edgeId;
        this.percent = percent;
        this.side = side;
        this.coordinates = coordinates;
    }

    public int getId() { return id; }
    public long getEdgeId() { return edgeId; }
    public double getPercent() { return percent; }
    public char getSide() { return side; }
    public double[] getCoordinates() { return coordinates; }

    public String toString() {
        return "GeocoderAddress[id=" + id + ", edgeId=" + edgeId + ", percent=" + percent
            + ", side=" + side + ", coordinates=" + Arrays.toString(coordinates) + "]";
    }
}
