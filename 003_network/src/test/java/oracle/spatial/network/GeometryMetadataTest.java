/*
 * Checks that GeometryMetadata takes the SRID and dimension count of a geometry column from
 * ALL_SDO_GEOM_METADATA, choosing the row of the right owner. A column with no row gives zeros,
 * and the SQLException from a closed connection comes through.
 */
package oracle.spatial.network;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class GeometryMetadataTest {

    @Test
    void readsSridAndDimensionsOfTheColumnOrThrows() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:gmtest", "scott", "tiger");
             Statement s = conn.createStatement()) {
            s.execute("INSERT INTO ALL_SDO_GEOM_METADATA VALUES ('SCOTT', 'EDGE', 'GEOMETRY', ARRAY['X', 'Y', 'Z'], 8307)");
            // Same table and column under another owner with another SRID, so reading 8307 below
            // shows the owner is matched.
            s.execute("INSERT INTO ALL_SDO_GEOM_METADATA VALUES ('OTHER', 'EDGE', 'GEOMETRY', ARRAY['X', 'Y'], 4326)");
            // The column name is lower case here but upper case in the row, and it still matches.
            GeometryMetadata m = new GeometryMetadata(conn, "SCOTT.EDGE", "geometry");
            assertEquals(8307, m.getSrid());
            assertEquals(3, m.getNoOfDims());
            // no schema: the connection's user is the owner
            assertEquals(8307, new GeometryMetadata(conn, "edge", "geometry").getSrid());
            GeometryMetadata none = new GeometryMetadata(conn, "SCOTT.NODE", "geometry");
            assertEquals(0, none.getSrid());
            assertEquals(0, none.getNoOfDims());
            Connection closed = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:gmtest", "scott", "tiger");
            closed.close();
            assertThrows(java.sql.SQLException.class, () -> new GeometryMetadata(closed, "SCOTT.EDGE", "geometry"));
        }
    }
}
