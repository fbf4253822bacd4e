package oracle.spatial.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Class to hold the geometry metadata for spatial tables. This is used to hold the tablename, column name (of the geometry),
 * no of dimension and SRID referred to in the table. 
 */
public class GeometryMetadata implements Cloneable, Serializable
{
  /**
   * Names are upper-cased by the constructors but stored as given by the setters.
   */
  private String p_tableName;
  private String p_columnName;
  private int p_srid;
  private int p_noOfDims;

  /** constructor using just the tablename */
  public GeometryMetadata( String tablename )
  {
    // The column name stays null and SRID and dimensions stay 0.
    this( tablename, null, 0, 0);
  }

  /** Constructs a GeometryMetadata object
   * @param tablename fully qualified table name 
   * @param coln geometry column name 
   * @param srid SRID for the geometry found in this column
   * @param noOfDims Dimensionality of the geometry column
   */

  public GeometryMetadata( String tablename, String coln, int srid, int noOfDims)
  {
    // A null table or column name stays null instead of failing on toUpperCase.
    if( tablename != null )
      this.p_tableName = tablename.toUpperCase();
    if( coln != null )
      this.p_columnName = coln.toUpperCase();
    this.p_srid = srid;
    this.p_noOfDims = noOfDims;
  }

  /** Constructs a GeometryMetadata object from the Database using a
   * JDBC conection and populates it with appropriate fields for
   * the given table name and geometry column in it. 
   * @param conn Connection to DB where the query is to be performed
   * @param tablename fully qualified table name 
   * @param coln geometry column name
   * @throws SQLException if the metadata cannot be read
   */
  public GeometryMetadata( Connection conn, String tablename, String coln ) throws SQLException
  {

    PreparedStatement ps = null;
    ResultSet rs = null;

    String schemaName;

    try
    {
      p_tableName  = null;
      p_columnName = null;

      // The owner comes from the schema part of the table name, or from the connection's user when
      // there is none.
      schemaName = NetworkUtility.getSchemaName( tablename );
      if( schemaName == null )
        schemaName = NetworkUtility.getUser( conn );

      if( tablename != null )
        p_tableName  = tablename.toUpperCase();

      if( coln != null )
        p_columnName = coln.toUpperCase();

      // Without both names, no query runs: names may be null and SRID and dimensions keep their
      // default 0.
      if( p_tableName == null || p_columnName == null )
        return;

      // Obtain the SRID of the geometry column
      ps = conn.prepareStatement( "SELECT SRID "
                                  + "  FROM ALL_SDO_GEOM_METADATA "
                                  + "  WHERE TABLE_NAME = ? "
                                  + "AND COLUMN_NAME = ? "
                                  + "AND OWNER = ? ");

      // Bind table name, column name and owner
      ps.setString(1, NetworkUtility.getTableName(p_tableName).toUpperCase() );
      // Both names are compared upper-cased.
      ps.setString(2, p_columnName );
      ps.setString(3, schemaName.toUpperCase() ) ;
      rs = ps.executeQuery();

      // If no metadata row matches, the SRID stays 0.
      if (rs.next())
        this.p_srid = rs.getInt(1);

      // free previous statement and results
      ps.close();
      ps = null;
      rs.close();
      rs = null;
 
      // Get the number of dimensions of the geometry column
      ps = conn.prepareStatement("SELECT COUNT(*) "
                                 + "  FROM  TABLE (CAST ( "
                                 + "(SELECT a.diminfo "
                                 + "    FROM ALL_SDO_GEOM_METADATA a "
                                 + "    WHERE TABLE_NAME = ? "
                                 + "AND COLUMN_NAME = ? "
                                 + "AND OWNER = ?)  "
                                 + "AS MDSYS.SDO_DIM_ARRAY))" );

   
      // Bind table name, column name and owner
      ps.setString(1, NetworkUtility.getTableName(p_tableName).toUpperCase() );
      ps.setString(2, p_columnName );
      ps.setString(3, schemaName.toUpperCase() ) ;
      // COUNT(*) over the elements of the DIMINFO array gives the number of dimensions; X and Y
      // entries give 2.
      rs = ps.executeQuery();
        
      if (rs.next())
        this.p_noOfDims = rs.getInt(1);
        
    } 
    catch (Exception e)
    {
      // Failures reach the caller, after the statement and results are closed below.
      throw e;
    }
    finally
    {
      // Closing errors are ignored so they cannot replace an earlier outcome.
      try
      {
        if (rs != null)
          {
            rs.close();
            rs = null;
          }

        if (ps != null)
          {
            ps.close();
            ps = null;
          }
      }
      catch (SQLException sqle) { } //Never mind
    }

  }

  public String getTableName()
  {
    return p_tableName;
  }


  public void setTableName( String tablename)
  {
    this.p_tableName = tablename;
  }

  public String getColumnName()
  {
    return p_columnName;
  }


  public void setColumnName( String coln )
  {
    this.p_columnName = coln;
  }

  public int getSrid()
  {
    return p_srid;
  }

  public void setSrid( int srid )
  {
    this.p_srid = srid;
  }

  public int getNoOfDims()
  {
    return p_noOfDims;
  }

  public void setNoOfDims( int noOfDims )
  {
    this.p_noOfDims = noOfDims;
  }

  public String toString()
  {
    // Only when both names are null does this print the fixed placeholder.
    if( ( this.p_tableName == null ) && ( this.p_columnName == null ) )
      return "NULL GeometryMetadata";
    else 
      return p_tableName + "[" + p_columnName + " ]:(" 
             + "DIM:" + p_noOfDims + ","
             + "SRID:" + p_srid + ")";
  }

  /** function used to serialize GeometryMetadata objects **/
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The field order written here must match the order readObject reads.
    out.writeObject(p_tableName);
    out.writeObject(p_columnName);
    out.writeInt(p_srid);
    out.writeInt(p_noOfDims);
  }

  /** function used to deserialize GeometryMetadata objects */
  private void readObject(ObjectInputStream in)
    throws ClassNotFoundException, IOException
  {
    p_tableName = (String)in.readObject();
    p_columnName = (String)in.readObject();
    p_srid = in.readInt();
    p_noOfDims = in.readInt();
  }

}
