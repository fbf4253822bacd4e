// Stand-in for the database server's JDBC driver class oracle.jdbc.driver.OracleResultSet: the
// result set type that driver returns. The stand-in driver's result sets implement it.
package oracle.jdbc.driver;

import java.sql.ResultSet;

public interface OracleResultSet extends ResultSet {
}
