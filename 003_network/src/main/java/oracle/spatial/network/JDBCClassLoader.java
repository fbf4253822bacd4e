package oracle.spatial.network;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleResultSet;

/**
 * special class loader for data stored in a table
 */
class JDBCClassLoader extends ClassLoader {

  private Connection mConnection;

  /**
   * constructor taking a database connection
   */
  JDBCClassLoader(Connection conn) {

    mConnection = conn;
  }

  /**
   * load the class data from the database; name has the form schema:classname
   */

  private byte[] loadClassData(String name)
    throws ClassNotFoundException
  {
    byte[] loadedBytes          = null;
    String classDataQuery       = "SELECT  class " +
      "  FROM  all_sdo_network_constraints "     +
      "  WHERE class_name = ? AND owner = ?";
    String schema;
    String className;

    PreparedStatement classDataStmt    = null;
    ResultSet classDataRS              = null;

    // The name must contain ':'; a bare name has no row to look up.
    int sep = name.indexOf(":");
    if (sep < 0)
      throw new ClassNotFoundException(name);
    schema = name.substring(0, sep);
    className = name.substring(sep + 1, name.length());

    try {
        classDataStmt = mConnection.prepareStatement(classDataQuery);
        // class_name is bound to the part after the colon, and owner to the part before it.
        classDataStmt.setString(1, className);
        classDataStmt.setString(2, schema);
        classDataRS = classDataStmt.executeQuery();

        if (classDataRS.next())
        {
            Blob ctclass = ((OracleResultSet)classDataRS).getBlob(1);
            // The whole blob is read in one call, with its length cast to int.
            loadedBytes = ctclass.getBytes(1, (int)ctclass.length());
        }
    }
    catch (SQLException e)
    {
        throw new ClassNotFoundException(e.getMessage());
    }
    finally
    {
        try
        {
            if (classDataStmt != null)
                classDataStmt.close();

            if (classDataRS != null)
                classDataRS.close();
        }
        catch (SQLException sqle) { }
    }

    // Returns null when no row matches; findClass turns that into ClassNotFoundException.
    return loadedBytes;
  }

  /**
   * override the standard load class method to check the database
   * if it's not found in the usual place
   */
  protected Class loadClass(String name, boolean resolveIt)
    throws ClassNotFoundException
  {
    Class result = null;
    String classTmp;

    // Strips the schema prefix; "SCOTT:MyConstraint" becomes "MyConstraint". A name without a
    // colon is used whole.
    int sep = name.indexOf(":");
    classTmp = name.substring(sep + 1, name.length());

    // Already-loaded and system classes are looked up by bare name first; the database is
    // consulted only when both fail.
    result = findLoadedClass(classTmp);
    if (null == result)
    {
      try
      {
        // A failed system lookup is swallowed, so the search can fall through to the database.
        result = findSystemClass(classTmp);
      }
      catch (Exception e) {}
    }

    if (result == null)
        result = findClass(name);

    if (resolveIt)
        resolveClass(result);

    return result;
  }

  /**
   * override the normal class find class method to load from
   * the database if it wasn't found elsewhere
   */
  protected Class findClass(String name)
    throws ClassNotFoundException
  {
    byte[] b = null;
    String classTmp;
    Class result = null;

    int sep = name.indexOf(":");
    classTmp = name.substring(sep + 1, name.length());

    b = loadClassData(name);

    if (null == b)
      throw new ClassNotFoundException(classTmp);

    // The class is defined under its bare name; the schema prefix serves only to locate the row.
    result = defineClass(classTmp, b, 0, b.length);

    if (null == result)
      throw new ClassNotFoundException(classTmp +
               " error in defineClass()");

    return result;
  }
}
