// Stand-in for the database server's JDBC driver class oracle.sql.BLOB: a Blob over the bytes
// read from the database, with the driver's three-argument getBytes.
package oracle.sql;

import java.sql.SQLException;
import javax.sql.rowset.serial.SerialBlob;

public class BLOB extends SerialBlob {

    public BLOB(byte[] bytes) throws SQLException {
        super(bytes);
    }

    /**
     * Copies up to length bytes, starting at the 1-based position pos, into the start of buffer
     * and returns how many were copied.
     */
    public int getBytes(long pos, int length, byte[] buffer) throws SQLException {
        byte[] bytes = getBytes(pos, length);
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        return bytes.length;
    }
}
