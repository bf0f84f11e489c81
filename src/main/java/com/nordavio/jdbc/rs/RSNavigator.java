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

public abstract class RSNavigator
       implements ResultSet
{

   public abstract Timestamp getTimestamp(String s, Calendar calendar)
       throws SQLException;

   public abstract Timestamp getTimestamp(int i, Calendar calendar)
       throws SQLException;

   public abstract Time getTime(String s, Calendar calendar)
       throws SQLException;

   public abstract Time getTime(int i, Calendar calendar)
       throws SQLException;

   public abstract Date getDate(String s, Calendar calendar)
       throws SQLException;

   public abstract Date getDate(int i, Calendar calendar)
       throws SQLException;

   public abstract Array getArray(String s)
       throws SQLException;

   public abstract Clob getClob(String s)
       throws SQLException;

   public abstract Blob getBlob(String s)
       throws SQLException;

   public abstract Ref getRef(String s)
       throws SQLException;

   public abstract Object getObject(String s, Map map)
       throws SQLException;

   public abstract Array getArray(int i)
       throws SQLException;

   public abstract Clob getClob(int i)
       throws SQLException;

   public abstract Blob getBlob(int i)
       throws SQLException;

   public abstract Ref getRef(int i)
       throws SQLException;

   public abstract Object getObject(int i, Map map)
       throws SQLException;

   public abstract Statement getStatement()
       throws SQLException;

   public abstract void moveToCurrentRow()
       throws SQLException;

   public abstract void moveToInsertRow()
       throws SQLException;

   public abstract void cancelRowUpdates()
       throws SQLException;

   public abstract void refreshRow()
       throws SQLException;

   public abstract void deleteRow()
       throws SQLException;

   public abstract void updateRow()
       throws SQLException;

   public abstract void insertRow()
       throws SQLException;

   public abstract void updateObject(String s, Object obj)
       throws SQLException;

   public abstract void updateObject(String s, Object obj, int i)
       throws SQLException;

   public abstract void updateCharacterStream(String s, Reader reader, int i)
       throws SQLException;

   public abstract void updateBinaryStream(String s, InputStream in, int i)
       throws SQLException;

   public abstract void updateAsciiStream(String s, InputStream in, int i)
       throws SQLException;

   public abstract void updateTimestamp(String s, Timestamp timestamp)
       throws SQLException;

   public abstract void updateTime(String s, Time time)
       throws SQLException;

   public abstract void updateDate(String s, Date date)
       throws SQLException;

   public abstract void updateBytes(String s, byte bytes[])
       throws SQLException;

   public abstract void updateString(String s, String value)
       throws SQLException;

   public abstract void updateBigDecimal(String s, BigDecimal bigdecimal)
       throws SQLException;

   public abstract void updateDouble(String s, double d)
       throws SQLException;

   public abstract void updateFloat(String s, float f)
       throws SQLException;

   public abstract void updateLong(String s, long l)
       throws SQLException;

   public abstract void updateInt(String s, int i)
       throws SQLException;

   public abstract void updateShort(String s, short value)
       throws SQLException;

   public abstract void updateByte(String s, byte value)
       throws SQLException;

   public abstract void updateBoolean(String s, boolean flag)
       throws SQLException;

   public abstract void updateNull(String s)
       throws SQLException;

   public abstract void updateObject(int i, Object obj)
       throws SQLException;

   public abstract void updateObject(int i, Object obj, int j)
       throws SQLException;

   public abstract void updateCharacterStream(int i, Reader reader, int j)
       throws SQLException;

   public abstract void updateBinaryStream(int i, InputStream in, int j)
       throws SQLException;

   public abstract void updateAsciiStream(int i, InputStream in, int j)
       throws SQLException;

   public abstract void updateTimestamp(int i, Timestamp timestamp)
       throws SQLException;

   public abstract void updateTime(int i, Time time)
       throws SQLException;

   public abstract void updateDate(int i, Date date)
       throws SQLException;

   public abstract void updateBytes(int i, byte bytes[])
       throws SQLException;

   public abstract void updateString(int i, String s)
       throws SQLException;

   public abstract void updateBigDecimal(int i, BigDecimal bigdecimal)
       throws SQLException;

   public abstract void updateDouble(int i, double d)
       throws SQLException;

   public abstract void updateFloat(int i, float f)
       throws SQLException;

   public abstract void updateLong(int i, long l)
       throws SQLException;

   public abstract void updateInt(int i, int j)
       throws SQLException;

   public abstract void updateShort(int i, short value)
       throws SQLException;

   public abstract void updateByte(int i, byte value)
       throws SQLException;

   public abstract void updateBoolean(int i, boolean flag)
       throws SQLException;

   public abstract void updateNull(int i)
       throws SQLException;

   public abstract boolean rowDeleted()
       throws SQLException;

   public abstract boolean rowInserted()
       throws SQLException;

   public abstract boolean rowUpdated()
       throws SQLException;

   public abstract int getConcurrency()
       throws SQLException;

   public abstract int getType()
       throws SQLException;

   public abstract int getFetchSize()
       throws SQLException;

   public abstract void setFetchSize(int i)
       throws SQLException;

   public abstract int getFetchDirection()
       throws SQLException;

   public abstract void setFetchDirection(int i)
       throws SQLException;

   public abstract boolean previous()
       throws SQLException;

   public abstract boolean relative(int i)
       throws SQLException;

   public abstract boolean absolute(int i)
       throws SQLException;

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

   public abstract boolean isAfterLast()
       throws SQLException;

   public abstract boolean isBeforeFirst()
       throws SQLException;

   public abstract BigDecimal getBigDecimal(String s)
       throws SQLException;

   public abstract BigDecimal getBigDecimal(int i)
       throws SQLException;

   public abstract Reader getCharacterStream(String s)
       throws SQLException;

   public abstract Reader getCharacterStream(int i)
       throws SQLException;

   public abstract int findColumn(String s)
       throws SQLException;

   public abstract Object getObject(String s)
       throws SQLException;

   public abstract Object getObject(int i)
       throws SQLException;

   public abstract ResultSetMetaData getMetaData()
       throws SQLException;

   public abstract String getCursorName()
       throws SQLException;

   public abstract void clearWarnings()
       throws SQLException;

   public abstract SQLWarning getWarnings()
       throws SQLException;

   public abstract InputStream getBinaryStream(String s)
       throws SQLException;

   public abstract InputStream getUnicodeStream(String s)
       throws SQLException;

   public abstract InputStream getAsciiStream(String s)
       throws SQLException;

   public abstract Timestamp getTimestamp(String s)
       throws SQLException;

   public abstract Time getTime(String s)
       throws SQLException;

   public abstract Date getDate(String s)
       throws SQLException;

   public abstract byte[] getBytes(String s)
       throws SQLException;

   public abstract BigDecimal getBigDecimal(String s, int i)
       throws SQLException;

   public abstract double getDouble(String s)
       throws SQLException;

   public abstract float getFloat(String s)
       throws SQLException;

   public abstract long getLong(String s)
       throws SQLException;

   public abstract int getInt(String s)
       throws SQLException;

   public abstract short getShort(String s)
       throws SQLException;

   public abstract byte getByte(String s)
       throws SQLException;

   public abstract boolean getBoolean(String s)
       throws SQLException;

   public abstract String getString(String s)
       throws SQLException;

   public abstract InputStream getBinaryStream(int i)
       throws SQLException;

   public abstract InputStream getUnicodeStream(int i)
       throws SQLException;

   public abstract InputStream getAsciiStream(int i)
       throws SQLException;

   public abstract Timestamp getTimestamp(int i)
       throws SQLException;

   public abstract Time getTime(int i)
       throws SQLException;

   public abstract Date getDate(int i)
       throws SQLException;

   public abstract byte[] getBytes(int i)
       throws SQLException;

   public abstract BigDecimal getBigDecimal(int i, int j)
       throws SQLException;

   public abstract double getDouble(int i)
       throws SQLException;

   public abstract float getFloat(int i)
       throws SQLException;

   public abstract long getLong(int i)
       throws SQLException;

   public abstract int getInt(int i)
       throws SQLException;

   public abstract short getShort(int i)
       throws SQLException;

   public abstract byte getByte(int i)
       throws SQLException;

   public abstract boolean getBoolean(int i)
       throws SQLException;

   public abstract String getString(int i)
       throws SQLException;

   public abstract boolean wasNull()
       throws SQLException;

   public abstract void close()
       throws SQLException;

   public abstract boolean next()
       throws SQLException;
}
