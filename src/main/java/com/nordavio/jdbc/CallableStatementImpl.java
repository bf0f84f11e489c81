/*
 * Runs a stored procedure on the server through a j4d process and exposes the procedure's OUT
 * values through JDBC getters. The constructor parses the SQL into m_sqlCommand.
 * registerOutParameter(int, int, String) records, per index, the name and type of a server process
 * variable. execute sends the parsed call with its input values, polls spErrCode until it reads 0,
 * then fetches every registered variable into m_htResults. The index-based getters read from
 * m_htResults, so registration must come before execute and reads after it. Most other
 * CallableStatement methods check the statement is open and then throw through
 * throwUnimplementedException.
 */
package com.nordavio.jdbc;

import j4d.open.opConnection;
import j4d.open.opConstants;
import j4d.open.opData;
import j4d.open.opException;
import j4d.open.opProcess;
import j4d.open.opServerProcess;
import j4d.open.opVariable;
import j4d.open.opVariableArray;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement
{

	/**
	 * Maps an Integer parameter index to an opVariable holding only a variable name and a mapped
	 * type, never a value. Only registerOutParameter(int, int, String) adds entries and nothing in
	 * this class removes them, so every execute fetches the same set.
	 */
	private Hashtable m_htOutParameters = new Hashtable();
	/**
	 * Maps the same Integer keys to the opVariable slots filled by the latest execute.
	 * prepareForExecute empties it, so a getter called before any execute finds nothing and
	 * throws.
	 */
	private Hashtable m_htResults = new Hashtable();


	CallableStatementImpl(ConnectionImpl pClientConnection, opConnection pServerConnection, 
						  opProcess pServerProcess, DatabaseMetaDataImpl pDatabaseMetaData,
						  Object pDataAccessLock, String pSQL) throws SQLException
	{

		super(pClientConnection, pServerConnection, pServerProcess,
			  pDatabaseMetaData, pDataAccessLock, pSQL);
		
		// Keeps the SQL text on this instance and parses it into m_sqlCommand, which
		// prepareForExecute and execute work from.
		m_strSQL = pSQL;
		try
		{
			m_sqlCommand = SQLParser.parse(m_strSQL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Only the parser's message survives; its exception type is not kept in the
			// SQLException.
			throw new SQLException (e.getMessage());
		}

	}


	public Array getArray(int parameterIndex)
				   throws SQLException
	{

		validateOpened();

		// throwUnimplementedException always throws, so the return below is never reached and only
		// satisfies the compiler; the same holds for every method built this way.
		throwUnimplementedException();

		return null;

	}


	public BigDecimal getBigDecimal(int parameterIndex)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public BigDecimal getBigDecimal(int parameterIndex, int scale)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Blob getBlob(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public boolean getBoolean(int parameterIndex)
					throws SQLException
	{

		validateOpened();

		// Gets the OUT value as a Java object, converts it to Boolean with SQLTools.convert and
		// unboxes it. The target Class is looked up on first use and cached in the static field.
		// Two threads racing on that first use both store the same Class object.
		return ((Boolean)SQLTools.convert(getOUTParameter(parameterIndex),
										  booleanClass != null
										  ? booleanClass
										  : (booleanClass = 
								   classForName("java.lang.Boolean")))).booleanValue();

	}


	public byte getByte(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		// Same path as getBoolean, with Byte as the conversion target.
		return ((Byte)SQLTools.convert(getOUTParameter(parameterIndex),
									   byteClass != null
									   ? byteClass
									   : (byteClass = classForName("java.lang.Byte")))).byteValue();

	}


	public byte[] getBytes(int parameterIndex)
					throws SQLException
	{

		validateOpened();

		// "[B" is the JVM binary name of byte[], which Class.forName accepts; the converted value
		// is returned without unboxing.
		return (byte[])SQLTools.convert(getOUTParameter(parameterIndex),
									    byteArrayClass != null
									    ? byteArrayClass
									    : (byteArrayClass = 
							   classForName("[B")));

	}


	public Clob getClob(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Date getDate(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		// Converts to java.sql.Date. The Calendar overload below is not implemented, so no time
		// zone adjustment is offered.
		return (Date)SQLTools.convert(getOUTParameter(parameterIndex),
									  sqlDateClass != null
									  ? sqlDateClass
									  : (sqlDateClass =
								  classForName("java.sql.Date")));

	}


	public Date getDate(int parameterIndex, Calendar cal)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public double getDouble(int parameterIndex)
					 throws SQLException
	{

		validateOpened();

		// Same path as getBoolean, with Double as the target; the float, int, long and short
		// getters below follow the same pattern.
		return ((Double)SQLTools.convert(getOUTParameter(parameterIndex),
										 doubleClass != null
										 ? doubleClass
										 : (doubleClass =
								   classForName("java.lang.Double")))).doubleValue();

	}


	public float getFloat(int parameterIndex)
				   throws SQLException
	{

		validateOpened();

		return ((Float)SQLTools.convert(getOUTParameter(parameterIndex),
										floatClass != null
										? floatClass
										: (floatClass =
								  classForName("java.lang.Float")))).floatValue();

	}


	public int getInt(int parameterIndex)
			   throws SQLException
	{

		validateOpened();

		return ((Integer)SQLTools.convert(getOUTParameter(parameterIndex),
										  integerClass != null
										  ? integerClass
										  : (integerClass =
								   classForName("java.lang.Integer")))).intValue();

	}


	public long getLong(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		return ((Long)SQLTools.convert(getOUTParameter(parameterIndex),
									   longClass != null
									   ? longClass
									   : (longClass =
								   classForName("java.lang.Long")))).longValue();

	}


	public Object getObject(int parameterIndex)
					 throws SQLException
	{

		validateOpened();

		// Returns the object made by SQLTools.convertToJavaObject from the fetched data, with no
		// further conversion to a requested class.
		return getOUTParameter(parameterIndex);

	}


	public Object getObject(int i, Map map)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Ref getRef(int i)
			   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public short getShort(int parameterIndex)
				   throws SQLException
	{

		validateOpened();

		return ((Short)SQLTools.convert(getOUTParameter(parameterIndex),
										shortClass != null
										? shortClass
										: (shortClass =
								  classForName("java.lang.Short")))).shortValue();

	}


	public String getString(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		// Converts the OUT value to String through SQLTools.convert; a string from the server
		// passes through unchanged only if convert leaves it so.
		return (String)SQLTools.convert(getOUTParameter(parameterIndex),
										stringClass != null
										? stringClass
										: (stringClass =
								   classForName("java.lang.String")));

	}


	public Time getTime(int parameterIndex)
				 throws SQLException
	{

		validateOpened();

		return (Time)SQLTools.convert(getOUTParameter(parameterIndex),
									  sqlTimeClass != null
									  ? sqlTimeClass
									  : (sqlTimeClass = 
								 classForName("java.sql.Time")));

	}


	public Time getTime(int parameterIndex, Calendar cal)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Timestamp getTimestamp(int parameterIndex)
					throws SQLException
	{

		validateOpened();

		// Timestamps cannot be read from OUT parameters in any form, by index or by name.
		throwUnimplementedException();

		return null;

	}


	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
					throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public void registerOutParameter(int parameterIndex, int sqlType)
							  throws SQLException
	{

		validateOpened();

		// The standard two- and three-argument forms record nothing. Only the overload taking a
		// String variable name below registers an OUT parameter.
		throwUnimplementedException();

	}


	public void registerOutParameter(int parameterIndex, int sqlType,
									 int scale)
							  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	/**
	 * Registers an OUT parameter by the name of the 4D process variable that holds its value
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String parameterName)
							  throws SQLException
	{

		// This overload uses its String argument as the server variable to read after the call,
		// not as a SQL type name.
		validateOpened();

		opVariable var = null;

		// A null name is refused here. An empty name is not checked and is sent to the server as
		// it is.
		if (parameterName == null)
			throw new SQLException("com.nordavio.jdbc.CallableStatement::registerOutParameter:" + 
						" Parameter name can not be null");

		var = new opVariable();
		var.mVariableName = parameterName;
		// SQLTools maps the JDBC type to a server type code. execute asks for the variable with
		// this code, and getOUTParameter later stamps the same code on the returned data.
		var.mVarType = SQLTools.mapSQLTypeTo4DType(sqlType);

		// Registering an index that is already registered replaces the earlier name and type; the
		// old entry is dropped.
		m_htOutParameters.put(new Integer(parameterIndex), var);

	}


	public boolean wasNull()
					throws SQLException
	{

		validateOpened();

		// Because this throws, callers cannot tell a null OUT value apart from a real one.
		throwUnimplementedException();

		return false;

	}

	public void registerOutParameter(String parameterName, int sqlType)
							  throws SQLException
	{

		validateOpened();

		// Registration by parameter name is not supported; OUT parameters are keyed by integer
		// index only.
		throwUnimplementedException();

	}


	public void registerOutParameter(String parameterName, int sqlType, int scale)
							  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void registerOutParameter(String parameterName, int sqlType, String typeName)
							  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public URL getURL(int parameterIndex)
			   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public void setURL(String parameterName, URL x)
				throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNull(String parameterName, int sqlType)
				 throws SQLException
	{

		validateOpened();

		// Setting inputs by name is not supported. execute takes its input values from
		// m_sqlCommand.getParameters(), in their order there.
		throwUnimplementedException();

	}


	public void setBoolean(String parameterName, boolean x)
					throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setByte(String parameterName, byte x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setShort(String parameterName, short x)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setInt(String parameterName, int x)
				throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setLong(String parameterName, long x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setFloat(String parameterName, float x)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setDouble(String parameterName, double x)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBigDecimal(String parameterName, BigDecimal x)
					   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setString(String parameterName, String x)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBytes(String parameterName, byte[] x)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setDate(String parameterName, Date x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setTime(String parameterName, Time x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setTimestamp(String parameterName, Timestamp x)
					  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setAsciiStream(String parameterName, InputStream x, int length)
						throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBinaryStream(String parameterName, InputStream x, int length)
						 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setObject(String parameterName, Object x, int targetSqlType, int scale)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setObject(String parameterName, Object x, int targetSqlType)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setObject(String parameterName, Object x)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setCharacterStream(String parameterName, Reader x, int length)
							throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setDate(String parameterName, Date x, Calendar cal)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setTime(String parameterName, Time x, Calendar cal)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
					  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNull(String parameterName, int sqlType, String typeName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public String getString(String parameterName)
					 throws SQLException
	{

		validateOpened();

		// Named getters do not look at m_htResults at all; OUT values can be read only through the
		// index-based getters.
		throwUnimplementedException();

		return null;

	}


	public boolean getBoolean(String parameterName)
					   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return false;

	}


	public byte getByte(String parameterName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return 0;

	}


	public short getShort(String parameterName)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return 0;

	}


	public int getInt(String parameterName)
			   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return 0;

	}


	public long getLong(String parameterName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return 0;

	}


	public float getFloat(String parameterName)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return 0;

	}


	public double getDouble(String parameterName)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return 0;

	}


	public byte[] getBytes(String parameterName)
					throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Date getDate(String parameterName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Time getTime(String parameterName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Timestamp getTimestamp(String parameterName)
						   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Object getObject(String parameterName)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public BigDecimal getBigDecimal(String parameterName)
							 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Object getObject(String parameterName, Map<String, Class<?>> map)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Ref getRef(String parameterName)
			   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Blob getBlob(String parameterName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Clob getClob(String parameterName)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Array getArray(String parameterName)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Date getDate(String parameterName, Calendar cal)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Time getTime(String parameterName, Calendar cal)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Timestamp getTimestamp(String parameterName, Calendar cal)
						   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public URL getURL(String parameterName)
			   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public RowId getRowId(int parameterIndex)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public RowId getRowId(String parameterName)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public void setRowId(String parameterName, RowId x)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNString(String parameterName, String x)
					throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNCharacterStream(String parameterName, Reader x, long length)
							 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNClob(String parameterName, NClob x)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setClob(String parameterName, Reader x, long length)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBlob(String parameterName, InputStream x, long length)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNClob(String parameterName, Reader x, long length)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public NClob getNClob(int parameterIndex)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public NClob getNClob(String parameterName)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public void setSQLXML(String parameterName, SQLXML x)
				   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public SQLXML getSQLXML(int parameterIndex)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public SQLXML getSQLXML(String parameterName)
					 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public String getNString(int parameterIndex)
					  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public String getNString(String parameterName)
					  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Reader getNCharacterStream(int parameterIndex)
							   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Reader getNCharacterStream(String parameterName)
							   throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Reader getCharacterStream(int parameterIndex)
							  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public Reader getCharacterStream(String parameterName)
							  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}


	public void setBlob(String parameterName, Blob x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setClob(String parameterName, Clob x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setAsciiStream(String parameterName, InputStream x, long length)
						throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBinaryStream(String parameterName, InputStream x, long length)
						 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setCharacterStream(String parameterName, Reader x, long length)
							throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setAsciiStream(String parameterName, InputStream x)
						throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBinaryStream(String parameterName, InputStream x)
						 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setCharacterStream(String parameterName, Reader x)
							throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNCharacterStream(String parameterName, Reader x)
							 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setClob(String parameterName, Reader x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setBlob(String parameterName, InputStream x)
				 throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public void setNClob(String parameterName, Reader x)
				  throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

	}


	public <T> T getObject(int parameterIndex, Class<T> type)
					throws SQLException
	{

		validateOpened();

		// Typed retrieval through a Class argument is unsupported in both the index and the name
		// overloads.
		throwUnimplementedException();

		return null;

	}


	public <T> T getObject(String parameterName, Class<T> type)
					throws SQLException
	{

		validateOpened();

		throwUnimplementedException();

		return null;

	}

	// ========== JDBC implementation part End ==========



	// ========================================================
	private void separator1()
	{
	}

	private void throwUnimplementedException()
									   throws SQLException
	{

		// The message is the same for every caller and does not name the method that was called.
		throw new SQLException("com.nordavio.jdbc.CallableStatementImpl: Method is not implemented");

	}

	// ========================================================

	private void prepareForExecute() throws SQLException
	{
		// Validation against the database metadata runs first. If it throws, the clear below is
		// skipped and results from the previous execute stay readable.
		this.m_sqlCommand.validate(this.m_dbMD);
		this.m_htResults.clear();
	}


	// ========================================================
	private void separator2()
	{
	}

	// ========================================================
	public boolean execute()
					throws SQLException
	{

		// Validation and clearing happen before the type check, so a refused non-procedure
		// statement still leaves m_htResults empty.
		this.prepareForExecute();

		// Only a stored procedure call is accepted. Any other statement is refused.
		if (m_sqlCommand.getType() != SQLCommand.CMD_TYPE_STORED_PROCEDURE)
		{
			throw new SQLException("com.nordavio.jdbc.CallableStatementImpl::execute:" + 
						" Not a stored procedure call. Use java.sql.Statement instead");
		}

		// Describes the server call. The method name comes from the parsed command, and the
		// process name carries a label for the client host.
		opServerProcess sp = new opServerProcess();
		sp.mMethodName = m_sqlCommand.getStoredProcedureName();
		// Default label, kept whenever the local host address cannot be obtained.
		sp.mProcessName = "JDBC - Host Unknown";

		try
		{
			// InetAddress.getLocalHost can throw UnknownHostException or SecurityException. Both
			// are caught below and leave the default label.
			sp.mProcessName = "JDBC - " + InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException uhe)
		{
			// Nothing to do. Host name will be Host Unknown
		}
		catch (SecurityException e)
		{
			// Nothing to do. Host name will be Host Unknown
		}

		// Fixed stack size and unique flag, the same for every call.
		sp.mStackSize = 64000;
		sp.mUnique = 0;

		// Each parsed parameter becomes the mData of the slot with the same position. For two
		// parameters, params[0] goes to slot 0 and params[1] to slot 1.
		opData[] params = m_sqlCommand.getParameters();
		opVariableArray inParameters = null;

		// With no parameters, inParameters stays null and null is passed to ExecuteOnServer.
		if (params.length > 0)
		{
			inParameters = new opVariableArray(params.length);

			for (int i = 0; i <params.length; i++)
			{
				inParameters.mVariableArray[i].mData = params[i];
			}
		}

		// The connection's data lock keeps the keeper's ping off the process during the call.
		synchronized (m_objDataAccessLock)
		{
			try
			{
				// Starts the method on the server. The code after this learns that the procedure
				// has finished only through the spErrCode variable.
				m_opProcess.ExecuteOnServer(sp, inParameters);

				// A one-slot request for the LONGINTEGER variable spErrCode. It is reused for
				// polling and for the reset after the fetch.
				opVariableArray status = new opVariableArray(1);
				status.mVariableArray[0].mVariableName = "spErrCode";
				status.mVariableArray[0].mVarType = opConstants.LONGINTEGER;

				// Poll until the stored procedure has set its error code to 0
				do
				{
					// Each pass is one GetProcessVariable round trip with no pause between passes.
					// The data lock stays held for the whole wait.
					m_opProcess.GetProcessVariable(sp, status);
				}
				while (status.mVariableArray[0].mData.mLongInteger != 0);

				// One outParameters slot is made per registered index. Hashtable enumeration order
				// is unspecified, so the slot order is arbitrary. Each key is stored with its own
				// slot, so with indexes 3 and 1 registered, getInt(1) still finds the slot named
				// for index 1 wherever that slot landed.
				int size = m_htOutParameters.size();
				Object key = null;
				opVariable var = null;

				opVariableArray outParameters = new opVariableArray(size);
				Enumeration keys = m_htOutParameters.keys();

				int i = 0;
				while (keys.hasMoreElements())
				{
					key = keys.nextElement();
					var = (opVariable)m_htOutParameters.get(key);

					outParameters.mVariableArray[i].mVariableName = var.mVariableName;
					outParameters.mVariableArray[i].mVarType = var.mVarType;
					// The slot object is stored before it holds data. getOUTParameter later reads
					// mData from this same object, so it sees whatever GetProcessVariable leaves
					// in the slot.
					m_htResults.put(key, outParameters.mVariableArray[i]);

					i++;
				}

				// With nothing registered, no fetch is made and m_htResults stays empty.
				if (size > 0)
					m_opProcess.GetProcessVariable(sp, outParameters);

				// Writing 1 back means the poll loop in a later execute keeps reading until
				// spErrCode turns 0 again, instead of seeing this call's 0.
				status.mVariableArray[0].mData = new opData(opConstants.LONGINTEGER, 1); // Reset error code
				m_opProcess.SetProcessVariable(sp, status);
			}
			catch (opException e)
			{
				// The server's message is carried into the SQLException. Any slots already put
				// into m_htResults by this call stay there.
				throw new SQLException("com.nordavio.jdbc.CallableStatementImpl::execute: " + e.GetErrorMsg());
			}
		}

		// Always false, which in JDBC means no ResultSet was produced; OUT values are read through
		// the getters.
		return false;

	}

	// ========================================================
	private opVariable extractOUTParameter(int pIndex)
									throws SQLException
	{

		// Integer keys compare by value, so this new Integer matches the key stored at
		// registration. A miss covers both an index never registered and one not yet fetched since
		// the last clear, and the same message is used for both.
		opVariable var = (opVariable)m_htResults.get(new Integer(pIndex));

		if (var == null)
			throw new SQLException("com.nordavio.jdbc.CallableStatement::extractOUTParameter:" + 
					" OUT parameter with index " + pIndex + " was not registered.");

		return var;

	}


	private Object getOUTParameter(int pIndex)
					   throws SQLException
	{

		opVariable var = extractOUTParameter(pIndex);
		// Before conversion, the registered type code overwrites the type on the fetched data.
		// convertToJavaObject therefore decodes the value as the type asked for at registration,
		// narrowed to short.
		var.mData.mType = (short)var.mVarType;

		// The typed getters then run SQLTools.convert on this object to reach their own target
		// class.
		return SQLTools.convertToJavaObject(var.mData);

	}

	// ==================================
	// Cached class lookups
	// ==================================

	static Class booleanClass = null;

	/**
	 * Like booleanClass, each of these static fields starts null and is set by its getter on first
	 * use. They are shared by every instance.
	 */
	static Class byteClass = null;

	static Class byteArrayClass = null;

	static Class sqlDateClass = null;

	static Class doubleClass = null;

	static Class floatClass = null;

	static Class integerClass = null;

	static Class longClass = null;

	static Class shortClass = null;

	static Class stringClass = null;

	static Class sqlTimeClass = null;
	
    /**
     * Turns a missing class into NoClassDefFoundError. That is an Error, not an SQLException, so
     * it passes through the getters' throws clauses unchecked.
     */
    static Class classForName(String p){
    	try{
    		return Class.forName(p);
    	}catch(ClassNotFoundException cnfe){
    		// Only the message of the ClassNotFoundException is kept, not the exception as a
    		// cause.
    		throw new NoClassDefFoundError(cnfe.getMessage());
    	}
    }
}
