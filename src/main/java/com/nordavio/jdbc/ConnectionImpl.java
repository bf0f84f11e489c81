/*
 * Implements a JDBC connection over an opConnection socket and an opProcess login session. The
 * constructor parses "host[:port]", connects, logs in, builds the metadata object and starts a
 * keeper that pings the session. Statements, metadata and the keeper share m_objDataAccessLock,
 * which commit, rollback and transaction start also hold while calling the process. In
 * manual-commit mode a server transaction starts only when a statement is created, and commit or
 * rollback ends it. A table-registration scheme on the connection's own monitor lets one
 * registrator hold a table while others wait.
 */
package com.nordavio.jdbc;

import j4d.open.opConnection;
import j4d.open.opDriverManager;
import j4d.open.opException;
import j4d.open.opProcess;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * DriverImpl.connect constructs this with the URL text after "jdbc:4d:". Because the class is
 * package-private, applications reach it only through java.sql.Connection.
 */
class	ConnectionImpl	implements java.sql.Connection
{
	//	Connect arguments
	private	String		m_strHost		=	null ;
	/**
	 * This is the caller's own Properties object, not a copy. The constructor may write a "port"
	 * entry into it, so that change is visible to the caller.
	 */
	private	Properties	m_propsInfo		=	null ;

	//	Connection
	private	opConnection	m_opConnection		=	null ;
	/**
	 * The logged-in server session. Every statement, the metadata object and the keeper's pinger
	 * receive this same reference.
	 */
	private	opProcess		m_opProcess			=	null ;
	
	/**
	 * Used only when neither the host string nor the "port" property supplies a port.
	 */
	private	final	static int		DEFAULT_PORT	=	19813 ;

	//	Database meta data
	private	DatabaseMetaDataImpl	m_dbMD			=	null ;
	
	//	Table registration
	private	Hashtable				m_htTablesRegister	=	new Hashtable() ;
	/**
	 * Keyed by upper-case table name, holding the last registrator of each table. Unlike
	 * m_htTablesRegister, this file never removes entries, so it remembers who used a table even
	 * after it is unregistered.
	 */
	private	Hashtable				m_htTableUsers			=	new Hashtable() ;

	/**
	 * Handed to statements, the metadata object and the keeper. Any code that calls m_opProcess
	 * while holding it cannot interleave with the others doing the same.
	 */
	private	Object					m_objDataAccessLock	=	new Object() ;

	//	Closed flag
	private	boolean			m_bClosed		=	false ;

	//	Connection keeper
	private	ConnectionKeeper	m_connectionKeeper		=	null ;
	
	//	Statements (created and prepared)
	private	Vector			m_vctrStatements	=	new Vector() ;

	//	Selection name and set name counters
	private	int				m_nSelectionID	=	0 ;
	/**
	 * Both counters are incremented before use, so the first generated names end in 1.
	 */
	private	int				m_nSetID		=	0 ;
	
	//	Commit mode
	private	boolean				m_bAutoCommit					=	true ;
	/**
	 * Set by ensureTransaction once the server has started a transaction, and cleared by commit
	 * and rollback. When it is false, commit and rollback return without contacting the server.
	 */
	private	boolean				m_bTransactionInProgress		=	false ;

	//	Transaction isolation level
	private	int				m_nTransactionIsolation		=	TRANSACTION_READ_UNCOMMITTED ;
	
	//	Optimization
	private	boolean			m_bUseOptimization	=	false ;
	

	/**
	 * Steps run in order: parse host and port, check credentials, connect, start the server
	 * process, then start the keeper. An exception at any step leaves no keeper thread running,
	 * and a refused login closes the connection.
	 */
	ConnectionImpl(String strHostName, Properties propsInfo)	throws SQLException
		{
		// Only the first colon splits the string. "srv:19813" gives host "srv" and port property
		// "19813". "srv:" gives host "srv" and leaves any existing port property or the default in
		// place. "a:b:c" gives port "b:c", which fails parsing below.
		if (strHostName.indexOf(":") >= 0)
			{
			m_strHost	= strHostName.substring(0, strHostName.indexOf(":")) ;

			//	If host name is followed by ":port" pair look for port
			if ((strHostName.indexOf(":") + 1) < strHostName.length())
				{
				//	Add port at the end to the connection properties so it
				//	can be taken from there on the next step
				propsInfo.setProperty("port", strHostName.substring(strHostName.indexOf(":") + 1)) ;
				}
			}
		else
			{
			// Without a colon, the port can come only from a "port" property the caller already
			// set.
			m_strHost	=	strHostName ;
			}

		m_propsInfo		=	propsInfo ;
		
		String				strPort ;
		
		// Stays at the default unless a "port" property exists and parses as a positive integer.
		int					nPort	=	DEFAULT_PORT ;

		//	Verify port
		if ((strPort = propsInfo.getProperty("port")) != null)
			{
			try
				{
				nPort	=	Integer.parseInt(strPort) ;

				// Zero and negative values are rejected the same way as non-numeric text. For
				// example, "0", "-1" and "abc" each end in the "Invalid port" exception.
				if (nPort <=0)
					throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: Invalid port - " + strPort) ;
				}
			catch	(NumberFormatException e)
				{
				throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: Invalid port - " + strPort) ;
				}
			}

		//	The user name and password are required
		String	strUserName		=	propsInfo.getProperty("user") ;

		// Both credentials are checked before any network work, so a missing one fails without
		// opening a socket. An empty password passes this check; only a missing property is
		// rejected.
		if (strUserName == null)				
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: User name is missing") ;
		
		String	strUserPassword	=	propsInfo.getProperty("password") ;

		if (strUserPassword == null)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: User password is missing") ;

		//	Connect
		try
			{
			String	strSSL = propsInfo.getProperty("ssl") ;

			// The comparison is case-sensitive: only the exact value "true" selects the
			// three-argument overload, and "TRUE" connects through the two-argument one. The
			// optimization flag below, by contrast, is lower-cased first.
			if ((strSSL != null) && strSSL.equals("true"))
				m_opConnection	=	new opDriverManager().getConnection(m_strHost, nPort, null) ;
			else
				m_opConnection	=	new opDriverManager().getConnection(m_strHost, nPort) ;

			m_opConnection.setSleepValue(0.0) ;
			}
		catch	(j4d.open.opException	exx)
			{
			// Each failure becomes an SQLException whose text carries the host and port. Only the
			// message of the original exception is copied; the exception itself is not attached as
			// a cause.
			throw	new	SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: " + exx.GetErrorMsg() + "\n" +
									"Unable to connect to " + m_strHost + " on port " + nPort) ;
			}
		catch (NoSuchAlgorithmException e)
			{
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: " + e.getMessage() + 
								   "\nUnable to connect to " + m_strHost + " on port " + nPort) ;
			}
		catch (KeyManagementException e)
			{
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: " + e.getMessage() + 
								   "\nUnable to connect to " + m_strHost + " on port " + nPort) ;
			}
		catch (IOException e)
			{
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: " + e.getMessage() + 
								   "\nUnable to connect to " + m_strHost + " on port " + nPort) ;
			}

		// On success the address gets a leading space so it separates from "JDBC Connection" in
		// the process label. If the lookup fails, the label is just "JDBC Connection".
		String	strIPAddr	=	"" ;

		try
			{
			strIPAddr	=	InetAddress.getLocalHost().getHostAddress() ;
			strIPAddr	=	" " + strIPAddr ;
			}
		catch (UnknownHostException exx)
			{}
		catch (SecurityException exx)
			{}


		//	Start process
		try
			{
			m_opProcess =	m_opConnection.startProcess(			"4D_JDBC",
																strUserName,
																strUserPassword,
																"JDBC Connection" + strIPAddr) ;
			}
		catch	(j4d.open.opException	exx)
			{
			// The socket is closed when login fails so that no connection is left open. A failure
			// while closing is ignored, so the login error is the one reported.
			try
				{
				m_opConnection.CloseConnection() ;
				}
			catch (opException exxClose)
				{}

			throw	new	SQLException("com.nordavio.jdbc.ConnectionImpl::ConnectionImpl: " +
									exx.GetErrorMsg() +
									"\nUnable to login") ;
			}

		String	strUseOptimization	=	propsInfo.getProperty("com.4d.jdbc.useOptimization") ;

		// Unlike "ssl", this is case-insensitive: "True" and "TRUE" both enable optimization.
		if ((strUseOptimization != null) && (strUseOptimization.toLowerCase().equals("true")))
			m_bUseOptimization	=	true ;

		//	Create database meta data tool
		m_dbMD				=	new	DatabaseMetaDataImpl(m_opProcess, m_objDataAccessLock, this) ;
		
		//	Create a keeper and tell it to ping
		m_connectionKeeper	=	new ConnectionKeeper(m_objDataAccessLock) ;
		
		// The pinger takes the same data-access lock, so its pings cannot run in the middle of
		// work that holds that lock.
		m_connectionKeeper.add(m_opProcess) ;
		}

	/**
	 * No warnings are ever stored; getWarnings always returns null, so this only checks for a
	 * closed connection.
	 */
	public void clearWarnings()	throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;
		}

	/**
	 * A second call returns at once. The pingers are stopped first so none runs against a process
	 * that is being stopped. The closed flag is set before any collected statement error is
	 * thrown, so a failing statement still leaves the connection closed.
	 */
	public void close ()	throws SQLException
		{
		if (m_bClosed)	return ;

		//	Stop pingers
		m_connectionKeeper.stopAll() ;
		
		//	Close all statements
		StringBuffer	sbBuffer	=	new StringBuffer("") ;

		// Only statements made by createStatement are added to this vector in this file.
		for (int i = 0; i < m_vctrStatements.size(); i++)
			{
			try
				{
				((StatementImpl)m_vctrStatements.elementAt(i)).close() ;
				}
			catch	(SQLException e)
				{
				// Failures are collected rather than thrown at once, so the remaining statements,
				// the process and the socket are still closed. All messages are joined into one
				// exception at the end.
				sbBuffer.append("com.nordavio.jdbc.ConnectionImpl::close: " +
								"Failed to close statement # " +
								i + ". " +
								e.getMessage()) ;
				}
			}
			
		//	Stop process
		if (m_opProcess != null)
			{
			try
				{
				// Errors from stopping the process and closing the socket are ignored, so close
				// reports only statement failures.
				m_opConnection.stopProcess(m_opProcess) ;
				}
			catch (opException exx)
				{}
			}
		//	Close connection
		if (m_opConnection != null)
			{
			try
				{
				m_opConnection.CloseConnection() ;
				}
			catch (opException exx)
				{}
			}

		m_bClosed	=	true ;		

		if (sbBuffer.length() > 0)
			throw new SQLException(sbBuffer.toString()) ;
		}

	public void commit () throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// This returns without error in auto-commit mode, under TRANSACTION_NONE, or when no
		// statement has started a transaction.
		if ((m_nTransactionIsolation == TRANSACTION_NONE) || (!m_bTransactionInProgress))
			return ;

		//	Synchronize all read/write access
		synchronized (m_objDataAccessLock)
			{
			try
				{
				// The flag is cleared before the server call. If ValidateTransaction fails, the
				// connection still treats the transaction as ended, and the next statement
				// creation starts a new one.
				m_bTransactionInProgress	=	false ;
				m_opProcess.ValidateTransaction() ;
				}
			catch (opException e)
				{
				throw new SQLException("com.nordavio.jdbc.ConnectionImpl::commit: " +
									   "Failed to commit transaction.\n" +
									   e.getMessage()) ;
				}
			}
		}
		
	public java.sql.Statement createStatement () throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// In manual-commit mode, the first statement created after a commit, a rollback or
		// connecting starts the server transaction that the next commit or rollback ends.
		ensureTransaction() ;

		//	Create a statement and add it to the list
		StatementImpl	imp	=	new StatementImpl(this, m_opConnection, m_opProcess, m_dbMD, m_objDataAccessLock) ;

		// Recorded so that close() can close the statement.
		m_vctrStatements.addElement(imp) ;

		return	imp ;
		}

	public java.sql.Statement createStatement (int resultSetType, int resultSetConcurrency) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		//	We ignore these parameters, return a regular statement
		return createStatement() ;
		}

	public boolean getAutoCommit () throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		return (m_bAutoCommit) ;
		}
		
	/**
	 * This method and the others that call throwUnimplementedException check the closed flag
	 * first. A closed connection therefore reports "Connection is closed" instead of "not
	 * implemented". The return after the call is never reached.
	 */
	public String getCatalog ()	throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getCatalog") ;	

		return null ;
		}

	public java.sql.DatabaseMetaData getMetaData () throws SQLException
		{
		// Returns the single metadata object built in the constructor, the same instance on every
		// call.
		return	m_dbMD ;
		}

	public int getTransactionIsolation () throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		return m_nTransactionIsolation ;
		}

	public java.util.Map getTypeMap () throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getTypeMap") ;	

		return null ;
		}

	public SQLWarning getWarnings() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// Warnings are never collected, so an open connection always returns null here.
		return null ;
		}

	public boolean isClosed() throws SQLException
		{
		return m_bClosed ;
		}

	public boolean isReadOnly () throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("isReadOnly") ;	

		return true ;
		}

	public String nativeSQL(String sql) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// Returns the SQL text unchanged; no translation is done.
		return sql;
		}

	public CallableStatement prepareCall(String sql) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// The null check comes before ensureTransaction, so a null string does not start a server
		// transaction.
		if (sql == null)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::prepareCall: " + "SQL string can not be null") ;

		ensureTransaction() ;
		
		return	new CallableStatementImpl(this, m_opConnection, m_opProcess, m_dbMD, m_objDataAccessLock, sql) ;	
		}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// Unlike the two-argument-extra overloads of createStatement and prepareStatement, this
		// one does not fall back to the plain form.
		throwUnimplementedException("prepareCall") ;	

		return null ;	
		}

	public PreparedStatement prepareStatement(String sql) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		if (sql == null)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::prepareStatement: " + "SQL string can not be null") ;

		ensureTransaction() ;
		
		return	new PreparedStatementImpl(this, m_opConnection, m_opProcess, m_dbMD, m_objDataAccessLock, sql) ;
		}

	public PreparedStatement prepareStatement (String sql, int resultSetType, int resultSetConcurrency) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		//	We ignore these parameters
		return prepareStatement(sql) ;
		}

	public void rollback() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// This follows the same rules as commit: it does nothing without a started transaction.
		if ((m_nTransactionIsolation == TRANSACTION_NONE) || (!m_bTransactionInProgress))
			return ;
			
		//	Synchronize all read/write access
		synchronized (m_objDataAccessLock)
			{
			try
				{
				// As in commit, the flag is cleared before the server call, so a failed cancel
				// still counts as ending the transaction.
				m_bTransactionInProgress	=	false ;
				m_opProcess.CancelTransaction() ;
				}
			catch (opException e)
				{
				throw new SQLException("com.nordavio.jdbc.ConnectionImpl::rollback: " +
									   "Failed to rollback transaction.\n" +
									   e.getMessage()) ;
				}	
			}
		}

	public void	setAutoCommit(boolean autoCommit) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// Manual commit needs a transactional isolation level. This is rejected only while the
		// level is TRANSACTION_NONE.
		if ((m_nTransactionIsolation == TRANSACTION_NONE) && (autoCommit == false))
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::setAutoCommit: " +
									"Can't disable auto-commit because current transaction isolation level is TRANSACTION_NONE") ;

		// Disabling auto-commit does not start a transaction; the next createStatement,
		// prepareStatement or prepareCall does. For example, setAutoCommit(false), then
		// createStatement(), starts one, and setAutoCommit(true) then commits it.
		m_bAutoCommit	=	autoCommit ;

		if (m_bAutoCommit && m_bTransactionInProgress)
			commit() ;
		}


	public void setCatalog(String catalog) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setCatalog") ;	
		}

	public void setReadOnly(boolean readOnly)	throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setReadOnly") ;	
		}

	public void setTransactionIsolation(int level)	throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		// Switching to TRANSACTION_NONE first commits any open transaction. Levels other than NONE
		// and READ_UNCOMMITTED throw before the assignment, so the stored level is unchanged. For
		// example, READ_COMMITTED throws and the level stays READ_UNCOMMITTED.
		if (level == TRANSACTION_NONE)
			commit() ;
		else if (level != TRANSACTION_READ_UNCOMMITTED)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::setTransactionIsolation: Unsupported transaction isolation level - " + level) ;

		m_nTransactionIsolation	=	level ;
		}

	public void setTypeMap(java.util.Map arg1) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setTypeMap") ;	
		}

	public void setHoldability(int holdability) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setHoldability") ;
		}

	public int getHoldability() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getHoldability") ;

		return 0 ;
		}

	public Savepoint setSavepoint() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setSavepoint") ;

		return null ;
		}

	public Savepoint setSavepoint(String name) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setSavepoint") ;

		return null ;
		}

	public void rollback(Savepoint savepoint) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("rollback") ;
		}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("releaseSavepoint") ;
		}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createStatement") ;

		return null ;
		}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("prepareStatement") ;

		return null ;
		}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("prepareCall") ;

		return null ;
		}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("prepareStatement") ;

		return null ;
		}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("prepareStatement") ;

		return null ;
		}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("prepareStatement") ;

		return null ;
		}

	public Clob createClob() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createClob") ;

		return null ;
		}

	public Blob createBlob() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createBlob") ;

		return null ;
		}

	public NClob createNClob() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createNClob") ;

		return null ;
		}

	public SQLXML createSQLXML() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createSQLXML") ;

		return null ;
		}

	public boolean isValid(int timeout) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("isValid") ;

		return false ;
		}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
		{
		// Unlike the other methods, this throws without a closed check. It passes a null map of
		// failed properties.
		throw	new	SQLClientInfoException("com.nordavio.jdbc.ConnectionImpl::setClientInfo: Method is not implemented", null) ;
		}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
		{
		throw	new	SQLClientInfoException("com.nordavio.jdbc.ConnectionImpl::setClientInfo: Method is not implemented", null) ;
		}

	public String getClientInfo(String name) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getClientInfo") ;

		return null ;
		}

	public Properties getClientInfo() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getClientInfo") ;

		return null ;
		}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createArrayOf") ;

		return null ;
		}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("createStruct") ;

		return null ;
		}

	public void setSchema(String schema) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setSchema") ;
		}

	public String getSchema() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getSchema") ;

		return null ;
		}

	public void abort(Executor executor) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("abort") ;
		}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("setNetworkTimeout") ;
		}

	public int getNetworkTimeout() throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("getNetworkTimeout") ;

		return 0 ;
		}

	public <T> T unwrap(Class<T> iface) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("unwrap") ;

		return null ;
		}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
		{
		if (m_bClosed)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl:: " + "Connection is closed") ;

		throwUnimplementedException("isWrapperFor") ;

		return false ;
		}

	//	This method always throws 'not implemented' exception
	private	void	throwUnimplementedException(String strMethodName)	throws SQLException
		{
		// The message names the method, for example "com.nordavio.jdbc.ConnectionImpl::getCatalog:
		// Method is not implemented".
		throw	new	SQLException(	"com.nordavio.jdbc.ConnectionImpl::" + strMethodName +
									": Method is not implemented") ;
		}

	//////////////////////////////////////////////////////////////////////////////////////////
	//	Class-specific
	//////////////////////////////////////////////////////////////////////////////////////////

	private	void	s_e_p_a_r_a_t_o_r__________________________1(){}

	//	Returns an array of tables that were previously used by another registrator
	synchronized	String[]	registerTables(String[] strTablesArray, Object objRegistrator) throws SQLException
		{
		// The method synchronizes on the connection object. That is the monitor wait() releases
		// below and that unregisterTables signals.
		if (strTablesArray == null)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::registerTables: " + "Table names must not be null") ;

		String[]	strRegisteredTablesArray	=	extractRegisteredTables(strTablesArray, objRegistrator) ;
		
		// If the same registrator already holds any of these tables, the call throws instead of
		// blocking on itself. The name in the message comes from extractRegisteredTables, so it is
		// upper-case.
		if (strRegisteredTablesArray.length > 0)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::registerTables: " +
								   "Table " + strRegisteredTablesArray[0] +
								   " is already registered.") ;
		
		//	See if any tables are being registered with different object - wait until the tables are free
		long	lMillisWaiting	=	0 ;
		
		// At this point no name can be held by this registrator, so any count above zero means
		// another registrator holds it. Each wake-up recounts all the names, because notifyAll may
		// free only some of them. The wait has no overall limit.
		while (countRegisteredTables(strTablesArray) > 0)
			{
			// Counts milliseconds: after two waits it holds 20000 and the message
			// prints 20 seconds.
			// Waits on the connection's own monitor, which the wait releases for unregisterTables
			try {wait(10000) ; lMillisWaiting += 10000 ;}
			catch	(InterruptedException e)	{}

			// Rechecking here avoids printing a waiting message when the tables were freed during
			// the last wait.
			if (countRegisteredTables(strTablesArray) == 0)	break ;
			
			//	Display note to the console
			System.err.println("com.nordavio.jdbc.ConnectionImpl::registerTables: " +
							   "Waiting " + (lMillisWaiting / 1000) + " seconds to register tables.") ;
			}
		
		Vector			vctrOtherUsers	=	new Vector() ;
		Object			objPreviousUser ;

		for (int i = 0; i < strTablesArray.length; i++)
			{
			// Names are upper-cased, so "emp" and "EMP" are the same table in both maps.
			m_htTablesRegister.put(strTablesArray[i].toUpperCase(), objRegistrator) ;

			// This compares by object identity. Suppose A registers and then unregisters "Emp",
			// and B registers "emp": the previous user is A, not B, so "emp" is returned. The name
			// is returned as the caller spelled it, not upper-cased.
			if ((objPreviousUser = m_htTableUsers.put(strTablesArray[i].toUpperCase(), objRegistrator)) != null)
				if (objPreviousUser != objRegistrator)
					vctrOtherUsers.addElement(strTablesArray[i]) ;
			}

		return (String[])vctrOtherUsers.toArray(new String[vctrOtherUsers.size()]) ;
		}

	//	Asserts if any of the tables from the list are not registered or are being registered by someone else
	synchronized	void		unregisterTables(String[] strTablesArray, Object objRegistrator) throws SQLException
		{
		if (strTablesArray == null)
			throw new SQLException("com.nordavio.jdbc.ConnectionImpl::unregisterTables: " + "Table names must not be null") ;

		// Each name is checked and removed in turn. An exception on a later name leaves earlier
		// names already removed, and skips notifyAll. Any waiters then recount only when their
		// ten-second wait ends.
		for (int i = 0; i < strTablesArray.length; i++)
			{
			if (!m_htTablesRegister.containsKey(strTablesArray[i].toUpperCase()))
				throw new SQLException("com.nordavio.jdbc.ConnectionImpl::unregisterTables: " +
									   "Attempt to unregister a non-registered table - " + strTablesArray[i]) ;
			// Ownership is compared by identity: only the same object that registered the table
			// may release it.
			if (objRegistrator != m_htTablesRegister.get(strTablesArray[i].toUpperCase()))
				throw new SQLException("com.nordavio.jdbc.ConnectionImpl::unregisterTables: " +
									   "Table " + strTablesArray[i] + " is being unregistered not by the original registerer") ;
			m_htTablesRegister.remove(strTablesArray[i].toUpperCase()) ;
			}

		//	Some tables are free - notify anyone who is waiting to register them
		notifyAll() ;
		}

	/**
	 * Returns the upper-cased names whose current holder is the same object as objRegistrator.
	 * Unheld names look up null, which never equals a non-null registrator.
	 */
	private	String[]	extractRegisteredTables(String[] strTablesArray, Object objRegistrator)
		{
		Vector		vctrRegisteredList	=	new Vector() ;

		for (int i = 0; i < strTablesArray.length; i++)
			if (m_htTablesRegister.get(strTablesArray[i].toUpperCase()) == objRegistrator)
				vctrRegisteredList.addElement(strTablesArray[i].toUpperCase()) ;

		return (String[])vctrRegisteredList.toArray(new String[vctrRegisteredList.size()]) ;
		}

	/**
	 * Counts names held by any registrator. A name listed twice counts twice, which does not
	 * matter because callers only compare the result with zero.
	 */
	private	int			countRegisteredTables(String[] strTablesArray)
		{
		int	nCount	=	0 ;
		
		for (int i = 0; i < strTablesArray.length; i++)
			if (m_htTablesRegister.containsKey(strTablesArray[i].toUpperCase()))
				nCount++ ;

		return nCount ;
		}

	//	Generates new unique selection name
	synchronized	String	generateSelectionName()
		{
		// Synchronized, so two threads never receive the same number. The first call on a
		// connection returns "jdbcselname1". After Integer.MAX_VALUE calls the counter wraps to a
		// negative number.
		m_nSelectionID++ ;
		return "jdbcselname" + m_nSelectionID ;
		}

	//	Generates new unique set name
	synchronized	String	generateSetName()
		{
		m_nSetID++ ;
		return "jdbcsetname" + m_nSetID ;
		}

	private	void	ensureTransaction() throws SQLException
		{
		// A transaction starts only when the isolation level is not TRANSACTION_NONE, auto-commit
		// is off, and none is already open. In any other state the method does nothing.
		if ((m_nTransactionIsolation != TRANSACTION_NONE) && (!m_bAutoCommit) && (!m_bTransactionInProgress))
			{
			//	Synchronize all read/write access
			synchronized (m_objDataAccessLock)
				{
				try
					{
					m_opProcess.StartTransaction() ;
					}
				catch (opException e)
					{
					throw new SQLException(	"com.nordavio.jdbc.ConnectionImpl::ensureTransaction: " +
											"Failed to start transaction.\n" +
											e.getMessage()) ;
					}

				// The flag is set only after StartTransaction succeeds. After a failure, the next
				// statement creation tries again.
				m_bTransactionInProgress	=	true ;
				}
			}
		}
		
	//	For access from meta data tool
	String	getHost(){return m_strHost ;}

	/**
	 * Reads the current "user" property on each call rather than a value saved at connect time.
	 */
	String	getUserName(){return	m_propsInfo.getProperty("user") ;}

	opProcess		getopProcess()	{return m_opProcess ;}

	/**
	 * The same object that statements, the metadata object and the keeper received when they were
	 * constructed.
	 */
	Object			getDataAccessLock()	{return	m_objDataAccessLock ;}

	boolean	isUsingOptimization()	{	return	m_bUseOptimization ;}
	}
