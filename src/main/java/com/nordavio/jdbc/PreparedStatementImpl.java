/*
 * Implements a JDBC prepared statement on the 4D connection by parsing the SQL text once, in the
 * constructor, into an SQLCommand and then working only on that object. Setters turn each Java
 * value into 4D data with SQLTools.createopData and a 4D type code, and store it in the command
 * under the caller's index. The execute methods pass the same command to executors inherited from
 * StatementImpl, chosen by the command type. Many of the JDBC setters, as well as batch
 * operations, throw an SQLException instead of storing anything. Every public method starts with
 * validateOpened.
 */
package com.nordavio.jdbc;

import j4d.open.opConnection;
import j4d.open.opConstants;
import j4d.open.opProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class PreparedStatementImpl extends StatementImpl implements PreparedStatement {
	/**
	 * The SQL text exactly as given to the constructor.
	 */
	protected String								m_strSQL						= null;
	/**
	 * Parsed form of m_strSQL; setters write parameter values into it and the execute methods run
	 * it, so it carries the statement's state between calls.
	 */
	protected SQLCommand							m_sqlCommand					= null;

	/**
	 * The first five arguments go straight to StatementImpl; only the SQL string is handled here.
	 */
	PreparedStatementImpl(ConnectionImpl			in_connectionImpl,
						  opConnection			in_opConnection,
						  opProcess				in_opProcess,
						  DatabaseMetaDataImpl	in_dbMDRef,
						  Object				in_objDataAccessLock,
						  String				in_stSQL)
			throws SQLException {
		super(in_connectionImpl,
			  in_opConnection,
			  in_opProcess,
			  in_dbMDRef,
			  in_objDataAccessLock);
		
		// Store the statement
		m_strSQL = in_stSQL;
		// Parse the SQL
		try {
			// A parse failure of any exception type is printed and rethrown as an SQLException
			// carrying only its message, so the constructor never finishes with an unparsed
			// command.
			m_sqlCommand = SQLParser.parse(m_strSQL);
		}
		catch (Exception excep) {
			excep.printStackTrace();
			throw new SQLException(excep.getMessage());
		}
		
	}

	@Override
	public void addBatch() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("addBatch");
	}

	@Override
	public void clearParameters() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("clearParameters");
	}

	@Override
	public boolean execute() throws SQLException {
		validateOpened();
		
		// Results of the previous execution are released before the new one runs; the boolean
		// comes from executeCommand, which receives the whole parsed command.
		releaseResults();
		return executeCommand(m_sqlCommand);
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		validateOpened();

		// Check the command type
		if (m_sqlCommand.getType() != SQLCommand.CMD_TYPE_SELECT) {
			throw new SQLException("com.nordavio.jdbc.PreparedStatementImpl::executeQuery: Unsupported query");
		}
		else {
			releaseResults();
			// The new result set is kept in the inherited m_resultSetImpl field as well as
			// returned.
			m_resultSetImpl = executeSELECTCommand(m_sqlCommand);
			return m_resultSetImpl;
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		validateOpened();
		
		// Unlike in executeQuery, results are released before the type check, so even an
		// unsupported command releases them.
		releaseResults();

		// Check the command type
		if (m_sqlCommand.getType() == SQLCommand.CMD_TYPE_DELETE) {
			return executeDELETECommand(m_sqlCommand);
		}
		else if (m_sqlCommand.getType() == SQLCommand.CMD_TYPE_INSERT) {
			return executeINSERTCommand(m_sqlCommand);
		}
		else if (m_sqlCommand.getType() == SQLCommand.CMD_TYPE_UPDATE) {
			return executeUPDATECommand(m_sqlCommand);
		}
		else {
			throw new SQLException("com.nordavio.jdbc.PreparedStatementImpl::executeUpdate: Unsupported query");
		}
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		validateOpened();
		
		//TODO Finish this
		
		return null;
	}

	@Override
	public void setArray(int in_nParameterIndex, Array in_aRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setArray");
	}

	@Override
	public void setAsciiStream(int in_nParameterIndex, java.io.InputStream in_streamRef, int in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setAsciiStream");
	}

	@Override
	public void setBigDecimal(int in_nParameterIndex, BigDecimal in_decRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setBigDecimal");
	}

	@Override
	public void setBinaryStream(int in_nParameterIndex, java.io.InputStream in_streamRef, int in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setBinaryStream");
	}

	@Override
	public void setBlob(int in_nParameterIndex, Blob in_blobRef) throws SQLException {
		validateOpened();

		throwUnimplementedException("setBlob");
	}

	@Override
	public void setBoolean(int in_nParameterIndex, boolean in_bValue) throws SQLException {
		validateOpened();
		// The second argument of createopData is the 4D type code. These codes match the ones
		// decoded in ResultSetMetaDataImpl.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(new Boolean(in_bValue),
														opConstants.BOOLEAN));
	}

	@Override
	public void setByte(int in_nParameterIndex, byte in_nValue) throws SQLException {
		validateOpened();

		throwUnimplementedException("setByte");
	}

	@Override
	public void setBytes(int in_nParameterIndex, byte[] in_bytesRef) throws SQLException {
		validateOpened();
		// The array is passed to createopData as given.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_bytesRef,
														opConstants.BLOB));
	}

	@Override
	public void setCharacterStream(int in_nParameterIndex, java.io.Reader in_readerRef, int in_nLength) throws SQLException {
		validateOpened();
		
		// Get text
		char[]			pBuffer = new char[1];
		StringBuffer	strBufData = new StringBuffer("");
		// Reads at most in_nLength characters, one at a time, into a string. End of stream stops
		// the loop early: a length of 5 with a reader holding "abc" stores "abc", and a length of
		// 0 or less stores the empty string. An IOException aborts with an SQLException and stores
		// nothing.
		for (int i = 0; i < in_nLength; ) {
			try {
				if (in_readerRef.read(pBuffer) == -1) {
					break;
				}
				else {
					// i advances only after a character has been read, so the loop ends either at
					// in_nLength characters or at end of stream.
					i++;
					strBufData.append(pBuffer[0]);
				}
			}
			catch (IOException ioExept) {
				throw new SQLException("PreparedStatementImpl::setCharacterStream: "+ioExept.getMessage());
			}
		}
		// Sent as TEXT, while setString uses ALPHANUMERIC.
		m_sqlCommand.setParameter(in_nParameterIndex,
				  				  SQLTools.createopData(strBufData.toString(),
				  										opConstants.TEXT));
	}

	@Override
	public void setClob(int in_nParameterIndex, Clob in_clobRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setClob");
	}

	@Override
	public void setDate(int in_nParameterIndex, Date in_dateRef) throws SQLException {
		validateOpened();
		// The java.sql.Date goes to createopData with the DATE code; no calendar is involved,
		// unlike the three-argument form.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_dateRef,
														opConstants.DATE));
	}

	@Override
	public void setDate(int in_nParameterIndex, Date in_dateRef, Calendar calendar) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setDate");
	}

	@Override
	public void setDouble(int in_nParameterIndex, double in_nValue) throws SQLException {
		validateOpened();
		// Doubles go as 4D REAL, which ResultSetMetaDataImpl reports back as Types.REAL and
		// Double.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(new Double(in_nValue),
														opConstants.REAL));
	}

	@Override
	public void setFloat(int in_nParameterIndex, float in_nValue) throws SQLException {
		validateOpened();
		// A float is also sent as REAL, the same code setDouble uses.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(new Float(in_nValue),
														opConstants.REAL));
	}

	@Override
	public void setInt(int in_nParameterIndex, int in_nValue) throws SQLException {
		// An int goes as LONGINTEGER, which ResultSetMetaDataImpl reports back as Types.INTEGER
		// and Integer.
		validateOpened();
		// setShort uses the 4D INTEGER type, which ResultSetMetaDataImpl maps to Short.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(new Integer(in_nValue),
																			opConstants.LONGINTEGER));
	}

	@Override
	public void setLong(int in_nParameterIndex, long in_nValue) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setLong");
	}

	@Override
	public void setNull(int in_nParameterIndex, int in_nSQLType) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNull");
	}

	@Override
	public void setNull(int in_nParameterIndex, int in_nSQLType, String in_stTypeName) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNull");
	}

	@Override
	public void setObject(int in_nParameterIndex, Object in_objRef) throws SQLException {
		validateOpened();
		// The 4D type is chosen from the object's Java class by SQLTools.mapJavaClassTo4DType, so
		// the value sent depends on that mapping and not on any declared SQL type.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_objRef,
														SQLTools.mapJavaClassTo4DType(in_objRef)));
	}

	@Override
	public void setObject(int in_nParameterIndex, Object in_objRef, int in_nSQLType) throws SQLException {
		validateOpened();
		// Here the caller's java.sql.Types code picks the 4D type, through
		// SQLTools.mapSQLTypeTo4DType, whatever the object's class.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_objRef,
														SQLTools.mapSQLTypeTo4DType(in_nSQLType)));
	}

	@Override
	public void setObject(int in_nParameterIndex, Object in_objRef, int in_nSQLType, int in_nScaleOrLength) throws SQLException {
		validateOpened();
		// Works like the three-argument form; in_nScaleOrLength is not read, so a scale or length
		// has no effect on the value sent.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_objRef,
														SQLTools.mapSQLTypeTo4DType(in_nSQLType)));
	}

	@Override
	public void setRef(int in_nParameterIndex, Ref in_refRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setRef");
	}

	@Override
	public void setShort(int in_nParameterIndex, short in_nValue) throws SQLException {
		validateOpened();
		// A short goes as 4D INTEGER, which ResultSetMetaDataImpl reports back as Types.SMALLINT
		// and Short.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(new Short(in_nValue),
														opConstants.INTEGER));
	}

	@Override
	public void setString(int in_nParameterIndex, String in_stValue) throws SQLException {
		validateOpened();
		// ALPHANUMERIC is reported back by ResultSetMetaDataImpl as Types.CHAR with class String.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_stValue,
														opConstants.ALPHANUMERIC));
	}

	@Override
	public void setTime(int in_nParameterIndex, Time in_timeRef) throws SQLException {
		validateOpened();
		// Times use the TIME code; on the way back, ResultSetMetaDataImpl reports TIME columns as
		// Types.DATE and java.sql.Date.
		m_sqlCommand.setParameter(in_nParameterIndex,
								  SQLTools.createopData(in_timeRef,
														opConstants.TIME));
	}

	@Override
	public void setTime(int in_nParameterIndex, Time in_timeRef, Calendar calendar) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setTime");
	}

	@Override
	public void setTimestamp(int in_nParameterIndex, Timestamp in_timestampRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setTimestamp");
	}

	@Override
	public void setTimestamp(int in_nParameterIndex, Timestamp in_timestampRef, Calendar calendar) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setTimestamp");
	}

	@Override
	public void setUnicodeStream(int in_nParameterIndex, java.io.InputStream in_readerRef, int in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setUnicodeStream");
	}

	@Override
	public void setURL(int in_nParameterIndex, URL in_urlRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setURL");
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getParameterMetaData");
		// Never reached, since throwUnimplementedException always throws; the compiler still
		// requires a return.
		return null;
	}

	@Override
	public void setRowId(int in_nParameterIndex, RowId in_rowIdRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setRowId");
	}

	@Override
	public void setNString(int in_nParameterIndex, String in_stValue) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNString");
	}

	@Override
	public void setNCharacterStream(int in_nParameterIndex, Reader in_readerRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNCharacterStream");
	}

	@Override
	public void setNClob(int in_nParameterIndex, NClob in_nclobRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNClob");
	}

	@Override
	public void setClob(int in_nParameterIndex, Reader in_readerRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setClob");
	}

	@Override
	public void setBlob(int in_nParameterIndex, InputStream in_streamRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setBlob");
	}

	@Override
	public void setNClob(int in_nParameterIndex, Reader in_readerRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNClob");
	}

	@Override
	public void setSQLXML(int in_nParameterIndex, SQLXML in_xmlRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setSQLXML");
	}

	@Override
	public void setAsciiStream(int in_nParameterIndex, InputStream in_streamRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setAsciiStream");
	}

	@Override
	public void setBinaryStream(int in_nParameterIndex, InputStream in_streamRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setBinaryStream");
	}

	@Override
	public void setCharacterStream(int in_nParameterIndex, Reader in_readerRef, long in_nLength) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setCharacterStream");
	}

	@Override
	public void setAsciiStream(int in_nParameterIndex, InputStream in_streamRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setAsciiStream");
	}

	@Override
	public void setBinaryStream(int in_nParameterIndex, InputStream in_streamRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setBinaryStream");
	}

	@Override
	public void setCharacterStream(int in_nParameterIndex, Reader in_readerRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setCharacterStream");
	}

	@Override
	public void setNCharacterStream(int in_nParameterIndex, Reader in_readerRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNCharacterStream");
	}

	@Override
	public void setClob(int in_nParameterIndex, Reader in_readerRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setClob");
	}

	@Override
	public void setBlob(int in_nParameterIndex, InputStream in_streamRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setBlob");
	}

	@Override
	public void setNClob(int in_nParameterIndex, Reader in_readerRef) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setNClob");
	}
	
	private void separator() {}
	
	/**
	 * Always throws, naming the method in the message; callers run validateOpened before it, so
	 * that check comes before this error.
	 */
	private void throwUnimplementedException(String in_stMethodName) throws SQLException {
		throw new SQLException("com.nordavio.jdbc.PreparedStatementImpl: Method "+
							   in_stMethodName +
							   " is not implemented");
	}
}
