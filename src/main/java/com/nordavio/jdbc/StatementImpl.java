package com.nordavio.jdbc;

import j4d.open.opConnection;
import j4d.open.opConstants;
import j4d.open.opData;
import j4d.open.opDataArray;
import j4d.open.opException;
import j4d.open.opField;
import j4d.open.opFieldArray;
import j4d.open.opProcess;
import j4d.open.opSearch;
import j4d.open.opSearchArray;
import j4d.open.opSelection;
import j4d.open.opTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * A Statement that parses SQL itself and runs SELECT, DELETE, INSERT and UPDATE against a single
 * table through open.P4D calls.
 */
class StatementImpl implements Statement {
	/** Reference to the associated connection.*/
	private ConnectionImpl m_connectionImpl = null;

	/** Reference to the open.P4D connection.*/
	private opConnection m_opConnection = null;

	/** Used for all data access to database.*/
	protected opProcess m_opProcess = null;

	/** Reference to the ResultSet (if any)*/
	protected ResultSetImpl m_resultSetImpl=null;

	/** The selection that corresponds to the SFMW query.*/
	private opSelection m_opSELECTSelection = null;

	/** Used for retreiving DB meta data.*/
	protected DatabaseMetaDataImpl m_dbMD = null;

	/** Used to synchronize data access to the database.*/
	protected Object m_objDataAccessLock = null;

	/** Has this statement been closed by the user.*/
	protected boolean m_bClosed = false;

	/**
	 * Ordering of the last SELECT, kept for restoreSelectionOld.
	 */
	private opFieldArray m_opfaOrderBy = null;

	private opSearchArray m_opsaWhere = null;

	private int m_nSelectionID = 0;

	/**
	 * Results queued by execute: a ResultSetImpl for SELECT, an Integer count otherwise.
	 */
	protected Vector m_vctrResults = new Vector();

	/**
	 * Passed to each ResultSet created by executeSELECTCommand; it stays 1000 until setFetchSize
	 * changes it.
	 */
	private int  m_nFetchSize = 1000;
	
	////////////////////////
	// Constructors
	////////////////////////

	/**
	 * Empty constructor.
	 */
	StatementImpl() {
	}

	/**
	 * @param opConn
	 */
	StatementImpl(
		ConnectionImpl connectionImpl,
		opConnection opConn,
		opProcess opProc,
		DatabaseMetaDataImpl dbMD,
		Object objDataAccessLock) {
			
		// The lock object guards every opProcess call made here and is handed on to each
		// ResultSet.
		m_connectionImpl = connectionImpl;
		m_opConnection = opConn;
		m_opProcess = opProc;
		m_dbMD = dbMD;
		m_objDataAccessLock = objDataAccessLock;
	}

	/**
	 * @see java.sql.Statement#addBatch( java.lang.String )
	 */
	public void addBatch(String arg1) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("addBatch");
	}

	/**
	 * @see java.sql.Statement#cancel()
	 */
	public void cancel() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("cancel");
	}

	/**
	 * @see java.sql.Statement#clearBatch()
	 */
	public void clearBatch() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("clearBatch");
	}

	/**
	 * @see java.sql.Statement#clearWarnings()
	 */
	public void clearWarnings() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("clearWarnings");
	}

	/**
	 * @see java.sql.Statement#close()
	 */
	public void close() throws SQLException {
		// Closing twice is a no-op.
		if( m_bClosed )
			return;

		// close the result set if it is open
		if( m_resultSetImpl!=null )
			m_resultSetImpl.close();
			
		// m_vctrResults is left as it is.
		m_bClosed = true;
	}

	/**
	 * @see java.sql.Statement#execute(java.lang.String)
	 */
	public boolean execute(String sSQL) throws SQLException {
		validateOpened();

		return executeCommand(prepareForExecute(sSQL));
	}

	/**
	 * Runs a parsed command and queues its result, for execute and PreparedStatementImpl.execute.
	 */
	protected boolean executeCommand(SQLCommand comm) throws SQLException {
		if (comm.getType() == SQLCommand.CMD_TYPE_SELECT) {
			m_resultSetImpl=executeSELECTCommand(comm);
			// The ResultSet is queued as well, so getUpdateCount sees results in execution order.
			m_vctrResults.addElement(m_resultSetImpl);
			return true;
		} else if (comm.getType() == SQLCommand.CMD_TYPE_DELETE) {
			m_vctrResults.addElement(new Integer(
				executeDELETECommand(comm)));
		} else if (comm.getType() == SQLCommand.CMD_TYPE_INSERT) {
			m_vctrResults.addElement(new Integer(
				executeINSERTCommand(comm)));
		} else if (comm.getType() == SQLCommand.CMD_TYPE_UPDATE) {
			m_vctrResults.addElement(new Integer(
				executeUPDATECommand(comm)));
		} else {
			throw new SQLException("com.nordavio.jdbc.StatementImpl::execute: Unsupported query");
		}

		// Update counts are reported only through getUpdateCount.
		return false;
	}

	/**
	 * @see java.sql.Statement#executeBatch()
	 */
	public int[] executeBatch() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("executeBatch");
		// The return never runs, since the call above always throws; it only satisfies the
		// compiler.
		return null;
	}

	/**
	 * @see java.sql.Statement#executeQuery(java.lang.String)
	 */
	public ResultSet executeQuery(String sSQL) throws SQLException {
		validateOpened();

		SQLCommand comm = prepareForExecute(sSQL);

		if (comm.getType()!=SQLCommand.CMD_TYPE_SELECT )
			throw new SQLException("com.nordavio.jdbc.StatementImpl::executeQuery: Unsupported query");

		// Unlike execute, this does not queue the result.
		m_resultSetImpl = executeSELECTCommand(comm);
			
		return m_resultSetImpl;
	}

	/**
	 * @see java.sql.Statement#executeUpdate(java.lang.String)
	 */
	public int executeUpdate(String sSQL) throws SQLException {
		validateOpened();

		SQLCommand comm = prepareForExecute(sSQL);

		if (comm.getType() == SQLCommand.CMD_TYPE_DELETE)
			return executeDELETECommand(comm);
		else if (comm.getType() == SQLCommand.CMD_TYPE_INSERT)
			return executeINSERTCommand(comm);
		else if (comm.getType() == SQLCommand.CMD_TYPE_UPDATE)
			return executeUPDATECommand(comm);

		throw new SQLException("com.nordavio.jdbc.StatementImpl::executeUpdate: Unsupported query");
	}

	/**
	 * @see java.sql.Statement#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		validateOpened();
		
		return m_connectionImpl;
	}

	/**
	 * @see java.sql.Statement#getFetchDirection()
	 */
	public int getFetchDirection() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getFetchDirection");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getFetchSize()
	 */
	public int getFetchSize() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getFetchSize");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getMaxFieldSize()
	 */
	public int getMaxFieldSize() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getMaxFieldSize");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getMaxRows()
	 */
	public int getMaxRows() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getMaxRows");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getMoreResults()
	 */
	public boolean getMoreResults() throws SQLException {
		validateOpened();
		
		// Always false; the result queue is not touched here.
		return false;
	}

	/**
	 * @see java.sql.Statement#getQueryTimeout()
	 */
	public int getQueryTimeout() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getQueryTimeout");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getResultSet()
	 */
	public ResultSet getResultSet() throws SQLException {
		validateOpened();
		
		return m_resultSetImpl;
	}

	/**
	 * @see java.sql.Statement#getResultSetConcurrency()
	 */
	public int getResultSetConcurrency() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getResultSetConcurrency");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getResultSetType()
	 */
	public int getResultSetType() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getResultSetType");
		return 0;
	}

	/**
	 * @see java.sql.Statement#getUpdateCount()
	 */
	public int getUpdateCount() throws SQLException {
		validateOpened();

		// Results are consumed in the order execute queued them, and each call removes the head.
		if( m_vctrResults.size()==0 )
			return -1;

		Object obj = m_vctrResults.elementAt(0);
		m_vctrResults.remove(0);

		// A queued ResultSet reports -1, as JDBC expects for a query result, but is still removed
		// from the queue.
		if( obj instanceof Integer )
			return ((Integer)obj).intValue();
		else if( obj instanceof ResultSetImpl )
			return -1;

		return -1;
	}

	/**
	 * @see java.sql.Statement#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException {
		validateOpened();
		
		return null;
	}

	/**
	 * @see java.sql.Statement#setCursorName(java.lang.String)
	 */
	public void setCursorName(String arg1) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setCursorName");
	}

	/**
	 * @see java.sql.Statement#setEscapeProcessing(boolean)
	 */
	public void setEscapeProcessing(boolean arg1) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setEscapeProcessing");
	}

	/**
	 * @see java.sql.Statement#setFetchDirection(int)
	 */
	public void setFetchDirection(int arg1) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setFetchDirection");
	}

	/**
	 * @see java.sql.Statement#setFetchSize(int)
	 */
	public void setFetchSize(int nSize) throws SQLException {
		validateOpened();
		// There is no range check, and the value affects only ResultSets created after this call.
		m_nFetchSize = nSize;
	}

	/**
	 * @see java.sql.Statement#setMaxFieldSize(int)
	 */
	public void setMaxFieldSize(int arg1) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setMaxFieldSize");
	}

	/**
	 * @see java.sql.Statement#setMaxRows(int)
	 */
	public void setMaxRows(int nRows) throws SQLException {
		validateOpened();
	}

	/**
	 * @see java.sql.Statement#setQueryTimeout(int)
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		validateOpened();
	}

	/**
	 * @see java.sql.Statement#getMoreResults(int)
	 */
	public boolean getMoreResults(int current) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getMoreResults");
		return false;
	}

	/**
	 * @see java.sql.Statement#getGeneratedKeys()
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getGeneratedKeys");
		return null;
	}

	/**
	 * @see java.sql.Statement#executeUpdate(java.lang.String,int)
	 */
	public int executeUpdate(String sSQL, int autoGeneratedKeys) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("executeUpdate");
		return 0;
	}

	/**
	 * @see java.sql.Statement#executeUpdate(java.lang.String,int[])
	 */
	public int executeUpdate(String sSQL, int[] columnIndexes) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("executeUpdate");
		return 0;
	}

	/**
	 * @see java.sql.Statement#executeUpdate(java.lang.String,java.lang.String[])
	 */
	public int executeUpdate(String sSQL, String[] columnNames) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("executeUpdate");
		return 0;
	}

	/**
	 * @see java.sql.Statement#execute(java.lang.String,int)
	 */
	public boolean execute(String sSQL, int autoGeneratedKeys) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("execute");
		return false;
	}

	/**
	 * @see java.sql.Statement#execute(java.lang.String,int[])
	 */
	public boolean execute(String sSQL, int[] columnIndexes) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("execute");
		return false;
	}

	/**
	 * @see java.sql.Statement#execute(java.lang.String,java.lang.String[])
	 */
	public boolean execute(String sSQL, String[] columnNames) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("execute");
		return false;
	}

	/**
	 * @see java.sql.Statement#getResultSetHoldability()
	 */
	public int getResultSetHoldability() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("getResultSetHoldability");
		return 0;
	}

	/**
	 * @see java.sql.Statement#isClosed()
	 */
	public boolean isClosed() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("isClosed");
		return false;
	}

	/**
	 * @see java.sql.Statement#setPoolable(boolean)
	 */
	public void setPoolable(boolean poolable) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("setPoolable");
	}

	/**
	 * @see java.sql.Statement#isPoolable()
	 */
	public boolean isPoolable() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("isPoolable");
		return false;
	}

	/**
	 * @see java.sql.Statement#closeOnCompletion()
	 */
	public void closeOnCompletion() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("closeOnCompletion");
	}

	/**
	 * @see java.sql.Statement#isCloseOnCompletion()
	 */
	public boolean isCloseOnCompletion() throws SQLException {
		validateOpened();
		
		throwUnimplementedException("isCloseOnCompletion");
		return false;
	}

	/**
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("unwrap");
		return null;
	}

	/**
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		validateOpened();
		
		throwUnimplementedException("isWrapperFor");
		return false;
	}

	private void separator1() {}
	///////////////////////////////////
	// Private and helper methods
	///////////////////////////////////
	/**
	 * @param method
	 * @throws SQLException
	 */
	private void throwUnimplementedException(String method)
		throws SQLException {

			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl: Method " + method + " is not implemented");
		}

	/**
	 * @param comm
	 */
	protected ResultSetImpl executeSELECTCommand(SQLCommand comm) throws SQLException {
		// make sure the statement is open
		validateOpened();
		
		// validate the command
		comm.validate(m_dbMD);

		// expand asterisk in the SELECT clause
		comm.expandAsteriskInSELECT(m_dbMD);

		// for now just support SELEC from one table
		if (comm.getFROMTableCount() > 1)
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::executeSELECTCommand: SELECT from more than one table is not supported");

		// get the table record that is related to the SELECT statment
		SQLTableMetaData table = comm.getFROMTables()[0];
		String sTargetTableDBName = table.getDBName();

		// does the table exist in the database
		// TODO do we use the actual case used in the SELECT stmt or the db case.
		if (!m_dbMD.tableExists(sTargetTableDBName)) {
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::executeSELECTCommand: Table "
					+ sTargetTableDBName
					+ " does not exist in the database");
		}

		// validate the columns in the ORDER BY clause
		SQLColumnMetaData cols[] = comm.getORDERBYColumns();
		for (int nIndex = 0; nIndex < cols.length; ++nIndex) {
			SQLColumnMetaData col = cols[nIndex];
			// An ORDER BY column passes when it has no table qualifier, or its qualifier matches
			// the target table's name or alias, compared case-insensitively; any other qualifier
			// is rejected.
			if( col.getDBTableName()==null || col.getDBTableName().toUpperCase().equals(sTargetTableDBName.toUpperCase()) ||
				table.getAlias() != null && col.getDBTableName().toUpperCase().equals(table.getAlias().toUpperCase())) {

				if( m_dbMD.columnExists(sTargetTableDBName, col.getDBName()) ) {
				} else {
					throw new SQLException(
						"com.nordavio.jdbc.StatementImpl::executeSELECTCommand: Column "
							+ col.getDBName()
							+ " does not exist in the table "
							+ sTargetTableDBName);
				}
			} else {
				throw new SQLException("com.nordavio.jdbc.StatementImpl::executeSELECTCommand: table " +
					col.getDBTableName() + " is not specified in the FROM clause");
			}
		}

		// get the meta data for the table
		table = m_dbMD.getTable(sTargetTableDBName);

		// get the number of the target table
		short nTableNumber = table.getNumber();

		try {
			// handle the ORDER BY clause information
			// first determine how many fields are specified in the clause
			cols = comm.getORDERBYColumns();
			// Cleared for every SELECT so an ordering from an earlier query is never reapplied.
			m_opfaOrderBy = null;
			if (cols.length > 0) {
				// there is at least one field specified in the ORDER BY part
				m_opfaOrderBy = new opFieldArray(cols.length);
				m_opfaOrderBy.mTargetTable = nTableNumber;

				for (int nIndex = 0; nIndex < cols.length; ++nIndex) {
					// create a new field to be used for the order by specification
					m_opfaOrderBy.mFieldArray[nIndex] =
						new opField(nTableNumber, table.getColumnNumber(cols[nIndex].getDBName()));
					// the 4D ordering codes differ from the SQLColumnMetaData ones
					if (cols[nIndex].getOrderBy() == SQLColumnMetaData.ORDER_BY_ASC)
						m_opfaOrderBy.mFieldArray[nIndex].mOrdering = opConstants.ORDER_BY_ASC;
					else
						m_opfaOrderBy.mFieldArray[nIndex].mOrdering = opConstants.ORDER_BY_DESC;
				}
			}

			// Builds m_opsaWhere before the table is registered and the lock is taken.
			prepareWHEREHelper(nTableNumber, comm, table);

			//	register the table with the Connection object so there 
			// is no other update and delete statements 
			m_connectionImpl.registerTables(new String[] { sTargetTableDBName }, this);

			// lock the data access for now only allow one thread at a time to access the db
			// is there is new access mode for statements then the multiple threads can access the db at once
			synchronized (m_objDataAccessLock) {
				// Start from all records of the table; Search then narrows that selection to the
				// WHERE matches.
				m_opProcess.AllRecords(new opTable(nTableNumber));

				// Without WHERE items the selection stays at all records.
				if (m_opsaWhere.mSize > 0) {
					m_opProcess.Search(m_opsaWhere);
				}

				if (m_opfaOrderBy != null) {
					m_opProcess.OrderBy(m_opfaOrderBy);
				}
				// save the selection information so that the ResultSet can reference it
				m_opSELECTSelection = new opSelection();
				m_opSELECTSelection.mTableNumber = nTableNumber;
				m_opSELECTSelection.mSelectionName = m_connectionImpl.generateSelectionName();

				m_opProcess.CopyNamedSelection(m_opSELECTSelection);
				m_opProcess.UseNamedSelection(m_opSELECTSelection);
				// Refreshes mRecordsInSelection for the saved selection.
				m_opProcess.RecordsInSelection(m_opSELECTSelection);
			}

			// unregister the table with the Connection object so there 
			// is other update and delete statements can now modify the table
			m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);

			// create a new result set based on the selection information
			ResultSetImpl rs =
				new ResultSetImpl(
					comm,
					table,
					m_opSELECTSelection,
					this,
					m_opProcess,
					m_connectionImpl,
					m_objDataAccessLock,
					m_dbMD);

			// set the fetch size
			rs.setFetchSize(m_nFetchSize);

			return rs;
		} catch (opException ex) {
			// The table is released on failure too, so a failed query does not leave it
			// registered.
			m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);

			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::executeSELECTCommand: Failed to execute SELECT command.\n" +
				ex.GetErrorMsg());
		}
	}

	opSelection restoreSelectionOld(SQLCommand comm, int nIndex) throws SQLException {
		// make sure the statement is open
		validateOpened();
		
		// make sure the command is an SQLCommand object
		if (comm == null)
			throw new SQLException("com.nordavio.jdbc.StatementImpl::restoreSelection: SQLCommand must not be null");
		// get the table record that is related to the SELECT statment
		SQLTableMetaData table = comm.getFROMTables()[0];
		String sTargetTableDBName = table.getDBName();

		// get the meta data for the table
		table = m_dbMD.getTable(sTargetTableDBName);
		// get the number of the table
		short nTableNumber = table.getNumber();

		try {
			// lock the data access for now only allow one thread at a time to access the db
			// is there is new access mode for statements then the multiple threads can access the db at once
			synchronized (m_objDataAccessLock) {
				// Rebuilds the selection by re-running the search and ordering kept from the last
				// SELECT, so m_opsaWhere must already have been set by an earlier
				// prepareWHEREHelper call.
				m_opSELECTSelection = m_opProcess.AllRecords(new opTable(nTableNumber));
				if (m_opsaWhere.mSearchArray.length > 0) {
					m_opSELECTSelection = m_opProcess.Search(m_opsaWhere);
				}

				if (m_opfaOrderBy != null) {
					m_opProcess.OrderBy(m_opfaOrderBy);
				}
			}
		} catch (opException ex) {
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::restoreSelection: Failed to restore selection.\n" +
				ex.GetErrorMsg());
		}

		return m_opSELECTSelection;
	}

	opSelection restoreSelection(SQLCommand comm, int nIndex, boolean bCountRecords) throws SQLException {
		// make sure the statement is open
		validateOpened();
		
		// make sure the command is an SQLCommand object
		if (comm == null)
			throw new SQLException("com.nordavio.jdbc.StatementImpl::restoreSelection: SQLCommand must not be null");

		try {
			synchronized (m_objDataAccessLock) {
				// Makes the saved SELECT selection current again; its record count is refreshed
				// only when bCountRecords is true.
				m_opProcess.UseNamedSelection(m_opSELECTSelection);
				if( bCountRecords )
					m_opProcess.RecordsInSelection(m_opSELECTSelection);
			}
		} catch (opException ex) {
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::restoreSelection: Failed to restore selection.\n" +
				ex.GetErrorMsg());
		}

		return m_opSELECTSelection;
	}

	/**
	 * @param comm
	 * @throws SQLException
	 */
	protected int executeDELETECommand(SQLCommand comm) throws SQLException {

		// validate the command
		comm.validate(m_dbMD);

		String sTargetTableDBName = comm.getFROMTables()[0].getDBName();

		// get the meta data for the table
		SQLTableMetaData table = m_dbMD.getTable(sTargetTableDBName);
		short nTableNumber = table.getNumber();

		prepareWHEREHelper(nTableNumber, comm, table);

		// register the table with the Connection object so there 
		// is no other update and delete statements 
		// The sole purpose of this is to make sure we emulate
		// the behavior of a real jdbc driver.  Other statements cannot get
		// references to the same table twice in the realm of jdbc.			
		m_connectionImpl.registerTables(new String[] { sTargetTableDBName }, this);

		opSelection opSel = null;
		int nCount=0;
		try {
			// lock the data access for now only allow one thread at a time to access the db
			// is there is new access mode for statements then the multiple threads can access the db at once
			synchronized (m_objDataAccessLock) {
				opSel = m_opProcess.AllRecords(new opTable(nTableNumber));
				
				if (m_opsaWhere.mSize > 0) 
					opSel=m_opProcess.Search(m_opsaWhere);

				//delete all the records in the selection
				m_opProcess.RecordsInSelection(opSel);
				// The count is taken before deletion, so the method returns the number of matched
				// records.
				nCount = opSel.mRecordsInSelection;
				// DeleteSelection is skipped for an empty selection.
				if( nCount>0 ) {
					m_opProcess.DeleteSelection(opSel);
				}
			}
		} catch (opException ex) {
			m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::executeDELETECommand: Failed to execute DELETE command.\n" +
				ex.GetErrorMsg());
		}

		// unregister the table with the Connection object so there 
		// is other update and delete statements can now modify the table
		// This is part of the emulation process for DELETE statements,
		// see comment above on the as to why this exist.
		m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);
		
		return nCount;
	}

	/**
	 * @param comm
	 * @throws SQLException
	 */
	protected int executeINSERTCommand(SQLCommand comm) throws SQLException {

		// validate the command
		comm.validate(m_dbMD);

		String sTargetTableDBName = comm.getFROMTables()[0].getDBName();

		// get the meta data for the table
		SQLTableMetaData table = m_dbMD.getTable(sTargetTableDBName);
		short nTableNumber = table.getNumber();

		Value[] vals = comm.getValues();

		opFieldArray opfaFields = new opFieldArray(vals.length);
		opfaFields.mTargetTable = nTableNumber;

		opDataArray opda = new opDataArray(vals.length);
		SQLColumnMetaData col;

		// Each value comes from a literal converted to the column's op type, else from a ready
		// opData. A placeholder with no bound value fails with its 1-based number, so getIndex() 0
		// is reported as #1.
		for (int nIndex = 0; nIndex < vals.length; ++nIndex) {
			col = table.getColumnMetaData(vals[nIndex].getColumnName());

			// set the field's number
			opfaFields.mFieldArray[nIndex].mFieldNumber = col.getNumber();

			// find out what type of field it is
			opfaFields.mFieldArray[nIndex].mFieldType = col.getopType();

			// get the data.
			if (vals[nIndex].getValue() != null)
				opda.mDataArray[nIndex] = SQLTools.createopData(vals[nIndex].getValue(), col.getopType());
			else if (vals[nIndex].getopValue() != null)
				opda.mDataArray[nIndex] = vals[nIndex].getopValue();
			else if (vals[nIndex].getParameter() != null)
				throw new SQLException(
					"com.nordavio.jdbc.StatementImpl::executeINSERTCommand: Missing value for parameter #"
						+ (vals[nIndex].getParameter().getIndex() + 1));
			else
				throw new SQLException("com.nordavio.jdbc.StatementImpl::executeINSERTCommand: Missing value");		}

		//	register the table with the Connection object so there 
		// is no other update and delete statements 
		m_connectionImpl.registerTables(new String[] { sTargetTableDBName }, this);

		try {
			// lock the data access for now only allow one thread at a time to access the db
			// is there is new access mode for statements then the multiple threads can access the db at once
			synchronized (m_objDataAccessLock) {
				m_opProcess.CreateRecord(opfaFields, opda);
			}
		} catch (opException ex) {
			m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::executeINSERTCommand: Failed to execute INSERT command.\n" +
				ex.GetErrorMsg());
		}

		// there should only be one row insert so return 1
		// although this maybe different with transactions?

		m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);

		// The count is fixed at 1 because one CreateRecord call writes one record.
		return 1;
	}

	/**
	 * @param comm
	 * @throws SQLException
	 */
	protected int executeUPDATECommand(SQLCommand comm) throws SQLException {

		// validate the command
		comm.validate(m_dbMD);

		String sTargetTableDBName = comm.getFROMTables()[0].getDBName();

		// get the meta data for the table
		SQLTableMetaData table = m_dbMD.getTable(sTargetTableDBName);
		short nTableNumber = table.getNumber();

		Value vals[] = comm.getValues();

		opFieldArray opfaFields = new opFieldArray(vals.length);
		opfaFields.mTargetTable = nTableNumber;

		SQLColumnMetaData col;

		for (int nIndex = 0; nIndex < vals.length; ++nIndex) {
			col = table.getColumnMetaData(vals[nIndex].getColumnName());

			// set the field's number
			opfaFields.mFieldArray[nIndex].mFieldNumber = col.getNumber();

			// find out what type of field it is
			opfaFields.mFieldArray[nIndex].mFieldType = col.getopType();

			opfaFields.mFieldArray[nIndex].mTableNumber = nTableNumber;
		}

		opDataArray[] opda = new opDataArray[vals.length];

		prepareWHEREHelper(nTableNumber, comm, table);

		opSelection opSel = null;

		int nCount=0; 
		//	register the table with the Connection object so there 
		// is no other update and delete statements 
		m_connectionImpl.registerTables(new String[] { sTargetTableDBName }, this);

		try {
			// lock the data access for now only allow one thread at a time to access the db
			// is there is new access mode for statements then the multiple threads can access the db at once
			synchronized (m_objDataAccessLock) {
				opSel = m_opProcess.AllRecords(new opTable(nTableNumber));
				if (m_opsaWhere.mSize > 0) {
					opSel = m_opProcess.Search(m_opsaWhere);
				}

				m_opProcess.RecordsInSelection(opSel);
				nCount = opSel.mRecordsInSelection;
				if( nCount>0 ) {
					for (int i = 0; i < vals.length; ++i) {
						col = table.getColumnMetaData(vals[i].getColumnName());
						// One array per SET column, each holding the same value once per matched
						// record, because ArrayToSelection writes column i of every selected
						// record from opda[i]. For SET a=1, b=2 matching 3 records this builds two
						// arrays of three entries.
						opda[i] = new opDataArray(nCount);
						for (int j = 0; j < nCount; ++j) {
							// get the data.
							if (vals[i].getValue() != null)
								opda[i].mDataArray[j] = SQLTools.createopData(vals[i].getValue(), col.getopType());
							else if (vals[i].getopValue() != null)
								opda[i].mDataArray[j] = SQLTools.createopData(SQLTools.convertToJavaObject(vals[i].getopValue()), col.getopType());
							else if (vals[i].getParameter() != null)
								throw new SQLException(
									"com.nordavio.jdbc.StatementImpl::executeUPDATECommand: Missing value for parameter #"
										+ (vals[i].getParameter().getIndex() + 1));
							else
								throw new SQLException("com.nordavio.jdbc.StatementImpl::executeUPDATECommand: Missing value");
						}
					}
		
					// Runs only when nCount is above zero, so an UPDATE that matches no records
					// writes nothing and returns 0.
					m_opProcess.ArrayToSelection(opda, opfaFields);
				}
			}
		} catch (opException ex) {
			throw new SQLException(
				"com.nordavio.jdbc.StatementImpl::executeUPDATECommand: Failed to execute UPDATE command.\n" +
				ex.GetErrorMsg());
		} finally {
			// unregister the table with the Connection object so there 
			// is other update and delete statements can now modify the table
			m_connectionImpl.unregisterTables(new String[] { sTargetTableDBName }, this);
		}
		
		return nCount;
	}

	private SQLCommand prepareForExecute(String sSQL) throws SQLException {
		// Any previous ResultSet is closed before parsing, even if the new SQL then fails to
		// parse.
		releaseResults();

		if (sSQL == null)
			throw new SQLException("com.nordavio.jdbc.StatementImpl::prepareForExecute: SQL string can not be null");

		// Parse the SQL statement
		SQLCommand comm = null;
		try {
			comm = SQLParser.parse(sSQL);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Every parser failure, checked or not, surfaces as an SQLException carrying only its
			// message.
			throw new SQLException(ex.getMessage());
		}

		return comm;
	}

	/**
	 * Closes the previous ResultSet and drops the results of the earlier statement.
	 */
	protected void releaseResults() throws SQLException {
		if( m_resultSetImpl!=null )
			m_resultSetImpl.close();

		m_resultSetImpl = null;
		m_vctrResults.removeAllElements();
	}

	private void prepareWHEREHelper(
		int nTableNumber,
		SQLCommand comm,
		SQLTableMetaData table)
		throws SQLException {
			
		// get the requested search expressions if there are any
		BooleanExpression[] whereExpressions = comm.getWHEREExpressions();

		// Replaced on every call; the SELECT, DELETE and UPDATE paths and restoreSelectionOld all
		// read this shared field.
		m_opsaWhere = new opSearchArray(whereExpressions.length);

		// each search item uses the logical operator of the preceding expression
		byte nLogicalOperator = 0;
		// Bound parameter values, passed on so an expression with a placeholder can produce an
		// opData of the column's type.
		opData[] indata = comm.getParameters();

		for (int nIndex = 0; nIndex < whereExpressions.length; ++nIndex) {
			m_opsaWhere.mSearchArray[nIndex] =
				new opSearch(
					nLogicalOperator,
					nTableNumber,
					table.getColumnNumber(
						whereExpressions[nIndex].getColumnMetaData().getDBName()),
					whereExpressions[nIndex].getopComparisonOperator(),
					whereExpressions[nIndex].getopValue(
						table.getColumnMetaData(
							whereExpressions[nIndex].getColumnMetaData().getDBName()).getopType(),
						indata));
			// For WHERE a=1 AND b=2, item 0 gets operator 0 and item 1 gets the operator returned
			// by expression 0.
			nLogicalOperator = whereExpressions[nIndex].getopLogicalOperator();

		}
	}

	/**
	 * Every public entry point except close calls this first.
	 */
	protected void validateOpened() throws SQLException {
		if( m_bClosed )
			throw new SQLException( "com.nordavio.jdbc.StatementImpl:: Statement is closed" );
	}
}
