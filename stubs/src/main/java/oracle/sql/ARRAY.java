// Stand-in for the database server's JDBC driver class oracle.sql.ARRAY: a collection value of
// an ArrayDescriptor's type, bound as a statement parameter. The stand-in driver's prepared
// statements bind its elements as an SQL array.
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Map;

public class ARRAY implements Array {
    private final ArrayDescriptor descriptor;
    private final Object[] elements;

    /** elements is an Object[] or an array of primitives, which is boxed. */
    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
        this.descriptor = descriptor;
        int n = java.lang.reflect.Array.getLength(elements);
        this.elements = new Object[n];
        for (int i = 0; i < n; i++)
            this.elements[i] = java.lang.reflect.Array.get(elements, i);
    }

    public String getBaseTypeName() { return descriptor.getName(); }
    public int getBaseType() { return Types.JAVA_OBJECT; }
    public Object getArray() { return elements; }
    public Object getArray(Map<String, Class<?>> map) { return elements; }
    public Object getArray(long index, int count) throws SQLException { throw unsupported(); }
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public ResultSet getResultSet() throws SQLException { throw unsupported(); }
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public ResultSet getResultSet(long index, int count) throws SQLException { throw unsupported(); }
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public void free() { }

    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException("not in the stand-in");
    }
}
