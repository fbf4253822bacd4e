package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out connections to the router schema through the thin driver URL
 * jdbc:oracle:thin:@host:port:sid. Each call opens a new connection; closing it gives it back.
 */
public class RouterDataSource {
    private String url;
    private String username;
    private String password;

    /**
     * Without a password. cacheSize, the size of the server's connection cache, is not used:
     * every call opens a new connection.
     */
    public RouterDataSource(String host, String sid, String username, int port, int cacheSize) {
        this(host, sid, username, null, port, cacheSize);
    }

    public RouterDataSource(String host, String sid, String username, String password,
                            int port, int cacheSize) {
        this.url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
        this.username = username;
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, username, password);
    }
}
