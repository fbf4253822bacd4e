// Stand-in for the database server's JDBC driver class oracle.jdbc.driver.OracleDriver: takes
// jdbc:oracle:thin:@host:port:sid URLs and hands on to an in-memory H2 database in Oracle mode,
// one per sid kept for the JVM's life (host, port and password are ignored). On the first
// connection to a database it creates the server's own objects the project uses. Its
// connections rewrite the collection expression TABLE( to H2's UNNEST(; their result sets are
// OracleResultSets answering getBlob with an oracle.sql.BLOB, and their prepared statements take an oracle.sql.ARRAY parameter as
// the array of its elements.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.sql.ARRAY;
import oracle.sql.BLOB;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final Pattern TABLE_EXPRESSION = Pattern.compile("(?i)\\bTABLE\\s*\\(");
    private static final String FUNCTIONS = ServerFunctions.class.getName();
    private static final String[] SETUP = {
        "CREATE SCHEMA DBMS_LOB",
        "CREATE ALIAS DBMS_LOB.GETLENGTH FOR '" + FUNCTIONS + ".getLength'",
        "CREATE ALIAS SDO_POINT_TYPE FOR '" + FUNCTIONS + ".sdoPointType'",
        "CREATE ALIAS SDO_GEOMETRY FOR '" + FUNCTIONS + ".sdoGeometry'",
        "CREATE ALIAS SDO_NN FOR '" + FUNCTIONS + ".sdoNn'",
        "CREATE SCHEMA MDSYS",
        "CREATE DOMAIN MDSYS.SDO_DIM_ARRAY AS VARCHAR ARRAY",
        "CREATE DOMAIN MDSYS.SDO_LIST_TYPE AS NUMERIC ARRAY",
        "CREATE TABLE ALL_SDO_GEOM_METADATA(OWNER VARCHAR, TABLE_NAME VARCHAR, "
            + "COLUMN_NAME VARCHAR, DIMINFO MDSYS.SDO_DIM_ARRAY, SRID INT)",
        "CREATE TABLE ALL_SDO_NETWORK_CONSTRAINTS(OWNER VARCHAR, CLASS_NAME VARCHAR, CLASS BLOB)"
    };

    /** The sids whose databases have been set up, and sid/user for their users. */
    private static final Set<String> databases = new HashSet<String>();

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String sid = url.substring(url.lastIndexOf(':') + 1);
        String h2Url = "jdbc:h2:mem:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        String user = info.getProperty("user", "SA").toUpperCase();
        Driver h2 = org.h2.Driver.load();
        Properties admin = new Properties();
        admin.setProperty("user", "SA");
        admin.setProperty("password", "");
        synchronized (databases) {
            if (databases.add(sid)) {
                try (Connection c = h2.connect(h2Url, admin); Statement s = c.createStatement()) {
                    for (String sql : SETUP)
                        s.execute(sql);
                }
            }
            // The given user is made an H2 user of the database, without password.
            if (databases.add(sid + "/" + user)) {
                try (Connection c = h2.connect(h2Url, admin); Statement s = c.createStatement()) {
                    s.execute("CREATE USER IF NOT EXISTS \"" + user + "\" PASSWORD '' ADMIN");
                }
            }
        }
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", "");
        return (Connection) wrap(h2.connect(h2Url, props), Connection.class);
    }

    /** A proxy of target, which is of type face, that behaves as the connections above say. */
    private static Object wrap(Object target, Class<?> face) {
        Class<?> shown = face == ResultSet.class ? OracleResultSet.class : face;
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {shown},
                                      new Handler(target));
    }

    private static class Handler implements InvocationHandler {
        private final Object target;

        Handler(Object target) {
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if ((name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")
                    || name.equals("nativeSQL")) && args != null && args[0] instanceof String)
                args[0] = TABLE_EXPRESSION.matcher((String) args[0]).replaceAll("UNNEST (");
            if (args != null && args.length == 2 && args[1] instanceof ARRAY) {
                args[1] = ((ARRAY) args[1]).getArray();
                method = PreparedStatement.class.getMethod("setObject", int.class, Object.class);
            }
            if (name.startsWith("execute"))
                ServerFunctions.forgetNearest();
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof Blob && name.equals("getBlob")) {
                Blob blob = (Blob) result;
                return new BLOB(blob.getBytes(1, (int) blob.length()));
            }
            Class<?> type = method.getReturnType();
            if (result != null && (Statement.class.isAssignableFrom(type) || type == ResultSet.class))
                return wrap(result, type);
            return result;
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("not in the stand-in");
    }
}
