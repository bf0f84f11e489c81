/*
 * Redeclares the JDBC ResultSet methods as abstract members, with no fields and no bodies, so
 * every read, update and cursor move is left to a concrete subclass. Each column accessor comes in
 * two forms: one takes a column name and the other a column index counted from 1. findColumn links
 * the two by turning a name into its index. Callers move a cursor with next or the scrollable
 * moves and read values from the current row. They may stage changes with the update methods and
 * then send them with updateRow or insertRow.
 */
package com.nordavio.jdbc.rs;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Because it is abstract and implements ResultSet, code can hold this one type for any subclass,
 * and a concrete subclass must supply a body for every method declared here.
 */
public abstract class RSNavigator
       implements ResultSet
{

   /**
    * The Calendar forms let the caller give the time zone used to build the returned Timestamp,
    * Time or Date when the stored value carries none; the plain forms further down use the default
    * zone.
    */
   public abstract Timestamp getTimestamp(String columnName, Calendar calendar)
       throws SQLException;

   public abstract Timestamp getTimestamp(int columnIndex, Calendar calendar)
       throws SQLException;

   public abstract Time getTime(String columnName, Calendar calendar)
       throws SQLException;

   public abstract Time getTime(int columnIndex, Calendar calendar)
       throws SQLException;

   public abstract Date getDate(String columnName, Calendar calendar)
       throws SQLException;

   public abstract Date getDate(int columnIndex, Calendar calendar)
       throws SQLException;

   /**
    * Return the JDBC wrapper objects for SQL ARRAY, CLOB, BLOB and REF columns, addressed by name
    * here and by index below.
    */
   public abstract Array getArray(String columnName)
       throws SQLException;

   public abstract Clob getClob(String columnName)
       throws SQLException;

   public abstract Blob getBlob(String columnName)
       throws SQLException;

   public abstract Ref getRef(String columnName)
       throws SQLException;

   /**
    * The raw Map goes from SQL type names to Java classes and picks the class for user-defined
    * types; the one-argument getObject further down uses the connection's own type map instead.
    */
   public abstract Object getObject(String columnName, Map map)
       throws SQLException;

   public abstract Array getArray(int columnIndex)
       throws SQLException;

   public abstract Clob getClob(int columnIndex)
       throws SQLException;

   public abstract Blob getBlob(int columnIndex)
       throws SQLException;

   public abstract Ref getRef(int columnIndex)
       throws SQLException;

   public abstract Object getObject(int columnIndex, Map map)
       throws SQLException;

   public abstract Statement getStatement()
       throws SQLException;

   /**
    * moveToInsertRow parks the cursor on a staging row whose values are set by the update methods
    * and written by insertRow; moveToCurrentRow goes back to the row held before, and only has an
    * effect while on the insert row.
    */
   public abstract void moveToCurrentRow()
       throws SQLException;

   public abstract void moveToInsertRow()
       throws SQLException;

   public abstract void cancelRowUpdates()
       throws SQLException;

   public abstract void refreshRow()
       throws SQLException;

   /**
    * deleteRow, updateRow and insertRow are where changes reach the database: updateRow sends the
    * values staged on the current row, insertRow those staged on the insert row, and deleteRow
    * removes the current row.
    */
   public abstract void deleteRow()
       throws SQLException;

   public abstract void updateRow()
       throws SQLException;

   public abstract void insertRow()
       throws SQLException;

   /**
    * Each update method only stages a value for the named column on the current or insert row;
    * nothing is written until updateRow or insertRow. The scale argument sets the digits kept
    * after the decimal point for numeric values, and the stream forms read length units from the
    * reader or stream.
    */
   public abstract void updateObject(String columnName, Object obj)
       throws SQLException;

   public abstract void updateObject(String columnName, Object obj, int scale)
       throws SQLException;

   public abstract void updateCharacterStream(String columnName, Reader reader, int length)
       throws SQLException;

   public abstract void updateBinaryStream(String columnName, InputStream in, int length)
       throws SQLException;

   public abstract void updateAsciiStream(String columnName, InputStream in, int length)
       throws SQLException;

   public abstract void updateTimestamp(String columnName, Timestamp timestamp)
       throws SQLException;

   public abstract void updateTime(String columnName, Time time)
       throws SQLException;

   public abstract void updateDate(String columnName, Date date)
       throws SQLException;

   public abstract void updateBytes(String columnName, byte bytes[])
       throws SQLException;

   public abstract void updateString(String columnName, String value)
       throws SQLException;

   public abstract void updateBigDecimal(String columnName, BigDecimal bigdecimal)
       throws SQLException;

   public abstract void updateDouble(String columnName, double d)
       throws SQLException;

   public abstract void updateFloat(String columnName, float f)
       throws SQLException;

   public abstract void updateLong(String columnName, long l)
       throws SQLException;

   public abstract void updateInt(String columnName, int value)
       throws SQLException;

   public abstract void updateShort(String columnName, short value)
       throws SQLException;

   public abstract void updateByte(String columnName, byte value)
       throws SQLException;

   public abstract void updateBoolean(String columnName, boolean flag)
       throws SQLException;

   /**
    * Stages SQL NULL, which the primitive update forms cannot express.
    */
   public abstract void updateNull(String columnName)
       throws SQLException;

   /**
    * The index forms mirror the name forms above; column 1 is the first column, so an index of 0
    * is out of range.
    */
   public abstract void updateObject(int columnIndex, Object obj)
       throws SQLException;

   public abstract void updateObject(int columnIndex, Object obj, int scale)
       throws SQLException;

   public abstract void updateCharacterStream(int columnIndex, Reader reader, int length)
       throws SQLException;

   public abstract void updateBinaryStream(int columnIndex, InputStream in, int length)
       throws SQLException;

   public abstract void updateAsciiStream(int columnIndex, InputStream in, int length)
       throws SQLException;

   public abstract void updateTimestamp(int columnIndex, Timestamp timestamp)
       throws SQLException;

   public abstract void updateTime(int columnIndex, Time time)
       throws SQLException;

   public abstract void updateDate(int columnIndex, Date date)
       throws SQLException;

   public abstract void updateBytes(int columnIndex, byte bytes[])
       throws SQLException;

   public abstract void updateString(int columnIndex, String value)
       throws SQLException;

   public abstract void updateBigDecimal(int columnIndex, BigDecimal bigdecimal)
       throws SQLException;

   public abstract void updateDouble(int columnIndex, double d)
       throws SQLException;

   public abstract void updateFloat(int columnIndex, float f)
       throws SQLException;

   public abstract void updateLong(int columnIndex, long l)
       throws SQLException;

   public abstract void updateInt(int columnIndex, int value)
       throws SQLException;

   public abstract void updateShort(int columnIndex, short value)
       throws SQLException;

   public abstract void updateByte(int columnIndex, byte value)
       throws SQLException;

   public abstract void updateBoolean(int columnIndex, boolean flag)
       throws SQLException;

   public abstract void updateNull(int columnIndex)
       throws SQLException;

   public abstract boolean rowDeleted()
       throws SQLException;

   public abstract boolean rowInserted()
       throws SQLException;

   public abstract boolean rowUpdated()
       throws SQLException;

   /**
    * Both return ResultSet constants: a TYPE_FORWARD_ONLY result permits only next among the
    * moves, and a CONCUR_READ_ONLY result rejects the update methods.
    */
   public abstract int getConcurrency()
       throws SQLException;

   public abstract int getType()
       throws SQLException;

   /**
    * Fetch size and direction are hints about how many rows to pull at once and in which order
    * they will be read; a fetch size of 0 leaves the choice to the implementation.
    */
   public abstract int getFetchSize()
       throws SQLException;

   public abstract void setFetchSize(int rows)
       throws SQLException;

   public abstract int getFetchDirection()
       throws SQLException;

   public abstract void setFetchDirection(int direction)
       throws SQLException;

   /**
    * In the scrollable moves, absolute counts from the end when its argument is negative, so
    * absolute(-1) is the last row and absolute(0) is before the first. relative(n) moves n rows
    * from the current one, backward when n is negative. Each boolean result is true only when the
    * cursor ends on a row, so on an empty result first and last return false.
    */
   public abstract boolean previous()
       throws SQLException;

   public abstract boolean relative(int rows)
       throws SQLException;

   public abstract boolean absolute(int row)
       throws SQLException;

   /**
    * Returns the 1-based number of the current row, or 0 when there is no current row.
    */
   public abstract int getRow()
       throws SQLException;

   public abstract boolean last()
       throws SQLException;

   public abstract boolean first()
       throws SQLException;

   public abstract void afterLast()
       throws SQLException;

   public abstract void beforeFirst()
       throws SQLException;

   public abstract boolean isLast()
       throws SQLException;

   public abstract boolean isFirst()
       throws SQLException;

   /**
    * isBeforeFirst and isAfterLast both return false on a result with no rows.
    */
   public abstract boolean isAfterLast()
       throws SQLException;

   public abstract boolean isBeforeFirst()
       throws SQLException;

   public abstract BigDecimal getBigDecimal(String columnName)
       throws SQLException;

   public abstract BigDecimal getBigDecimal(int columnIndex)
       throws SQLException;

   public abstract Reader getCharacterStream(String columnName)
       throws SQLException;

   public abstract Reader getCharacterStream(int columnIndex)
       throws SQLException;

   /**
    * Maps a column label to its index; when several columns share a label, the first match is
    * returned.
    */
   public abstract int findColumn(String columnName)
       throws SQLException;

   public abstract Object getObject(String columnName)
       throws SQLException;

   public abstract Object getObject(int columnIndex)
       throws SQLException;

   public abstract ResultSetMetaData getMetaData()
       throws SQLException;

   public abstract String getCursorName()
       throws SQLException;

   public abstract void clearWarnings()
       throws SQLException;

   public abstract SQLWarning getWarnings()
       throws SQLException;

   public abstract InputStream getBinaryStream(String columnName)
       throws SQLException;

   public abstract InputStream getUnicodeStream(String columnName)
       throws SQLException;

   public abstract InputStream getAsciiStream(String columnName)
       throws SQLException;

   public abstract Timestamp getTimestamp(String columnName)
       throws SQLException;

   public abstract Time getTime(String columnName)
       throws SQLException;

   public abstract Date getDate(String columnName)
       throws SQLException;

   public abstract byte[] getBytes(String columnName)
       throws SQLException;

   public abstract BigDecimal getBigDecimal(String columnName, int scale)
       throws SQLException;

   public abstract double getDouble(String columnName)
       throws SQLException;

   public abstract float getFloat(String columnName)
       throws SQLException;

   public abstract long getLong(String columnName)
       throws SQLException;

   public abstract int getInt(String columnName)
       throws SQLException;

   public abstract short getShort(String columnName)
       throws SQLException;

   public abstract byte getByte(String columnName)
       throws SQLException;

   public abstract boolean getBoolean(String columnName)
       throws SQLException;

   public abstract String getString(String columnName)
       throws SQLException;

   public abstract InputStream getBinaryStream(int columnIndex)
       throws SQLException;

   public abstract InputStream getUnicodeStream(int columnIndex)
       throws SQLException;

   public abstract InputStream getAsciiStream(int columnIndex)
       throws SQLException;

   public abstract Timestamp getTimestamp(int columnIndex)
       throws SQLException;

   public abstract Time getTime(int columnIndex)
       throws SQLException;

   public abstract Date getDate(int columnIndex)
       throws SQLException;

   public abstract byte[] getBytes(int columnIndex)
       throws SQLException;

   public abstract BigDecimal getBigDecimal(int columnIndex, int scale)
       throws SQLException;

   /**
    * Primitive getters return 0 or false for SQL NULL, so only wasNull tells a stored zero from a
    * NULL.
    */
   public abstract double getDouble(int columnIndex)
       throws SQLException;

   public abstract float getFloat(int columnIndex)
       throws SQLException;

   public abstract long getLong(int columnIndex)
       throws SQLException;

   public abstract int getInt(int columnIndex)
       throws SQLException;

   public abstract short getShort(int columnIndex)
       throws SQLException;

   public abstract byte getByte(int columnIndex)
       throws SQLException;

   public abstract boolean getBoolean(int columnIndex)
       throws SQLException;

   public abstract String getString(int columnIndex)
       throws SQLException;

   /**
    * Refers to the last column read, so it must be called right after that getter and before the
    * next one.
    */
   public abstract boolean wasNull()
       throws SQLException;

   public abstract void close()
       throws SQLException;

   /**
    * The cursor starts before the first row, so next must be called before any column is read; it
    * returns false once the cursor moves past the last row.
    */
   public abstract boolean next()
       throws SQLException;
}
