/*
 * Presents the rows of a server-side selection, or of an in-memory array, as a scrollable and
 * updatable JDBC result set. The cursor is a 1-based row number with two negative sentinels for
 * the positions before the first and after the last row. Values are read through RSDataCache,
 * while pending column updates collect in a RowCache until updateRow or insertRow writes them
 * through opProcess and copies them into the data cache. Rows 1 to m_nOriginalRowCount come from
 * the original selection, and deletions from them are logged so later row numbers can be mapped
 * back to selection positions. Inserted rows follow them and are found by their stored record
 * numbers. Each opProcess call is made under the shared data-access lock, between a registerTables
 * and an unregisterTables call on the connection that use the same owner object.
 */
package com.nordavio.jdbc;

import com.nordavio.jdbc.rs.RSNavigator;

import j4d.open.opData;
import j4d.open.opDataArray;
import j4d.open.opException;
import j4d.open.opFieldArray;
import j4d.open.opProcess;
import j4d.open.opSelection;
import j4d.open.opSet;
import j4d.open.opTable;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps cursor and edit state for one query result. Server work goes through opProcess, and row
 * values go through the shared RSDataCache built in the constructor.
 */
class ResultSetImpl extends RSNavigator{
	/**
	 * Connection used to register the query's tables, generate set names and check the
	 * optimization flag. It stays null in the in-memory constructor.
	 */
	private ConnectionImpl m_connectionImpl=null;
	/**
	 * Parsed query, used for column-name lookup, column counts and the FROM/JOIN table lists.
	 */
	private SQLCommand m_sqlCommand = null;
	/**
	 * Metadata of the table that deleteRow, insertRow and updateRow act on. Its number is written
	 * into every opTable and opSet built here.
	 */
	private SQLTableMetaData m_sqltDBMD = null;
	/**
	 * Number of rows the cursor can reach. It includes rows added by insertRow and drops on each
	 * deleteRow, so it is the upper bound used by every navigation method.
	 */
	private int m_nRowCount =0;
	/**
	 * Count of rows still present from the original selection. Rows numbered above it are inserted
	 * rows. It only drops when an original row is deleted.
	 */
	private int m_nOriginalRowCount =0;
	private StatementImpl m_statementImpl = null;
	
    /**
     * Selection on the server for this query. reselectTables can replace it with the one the
     * statement restores.
     */
    private opSelection m_opSelection=null;
    private opProcess m_opProcess = null;
    /**
     * Row value store. Reads fall back to it when no pending edit covers a column, and it receives
     * the written values after insertRow, updateRow and deleteRow.
     */
    private RSDataCache m_rsDataCache = null;
	
    /**
     * Lock object handed in by the creator and also passed to RSDataCache. Each opProcess call in
     * this class is made inside a synchronized block on it.
     */
    private Object m_objDataAccessLock = null;
    
    private DatabaseMetaDataImpl m_dbMD = null;
    /**
     * Created on the first getMetaData call, then reused.
     */
    private ResultSetMetaDataImpl m_RSMDImpl = null;
    
    /*******************************************************
     ** Specific for ResultSet and updateXXX methods
     *******************************************************/
    
    private static final int POSITION_BEFORE_FIRST = -1;
    /**
     * Both sentinels are negative, so they can never equal a real 1-based row number. They are
     * compared by value throughout navigation.
     */
    private static final int POSITION_AFTER_LAST = -2;
    
    
    /**
     * Set by deleteRow. The cursor then still holds the removed row's number, so the next move has
     * to account for the rows that shifted down.
     */
    private boolean m_bCursorOnDeletedRow = false;
    /**
     * True between moveToInsertRow and a cursor move. While it is set, reads come from the pending
     * RowCache and the positional queries report no current row.
     */
    private boolean m_bCursorOnInsertedRow = false;

    
    /**
     * 1-based position within m_nRowCount, or one of the two sentinels.
     */
    private int m_nCurrentRow = POSITION_BEFORE_FIRST;
    /**
     * Cursor positions of deleted original rows, stored as strings in deletion order.
     * mapRowToSelection replays them to find a row's position in the selection.
     */
    private Vector m_vctrDeletedRows = new Vector();
    /**
     * Server record numbers, as strings, of rows added by insertRow, in insertion order. Row
     * m_nOriginalRowCount + k + 1 uses element k.
     */
    private Vector m_vctrNewRows = new Vector();
    /**
     * Pending column values for the current row or the insert row. Null means nothing is pending,
     * and most moves reset it to null.
     */
    private RowCache m_rCache = null;
    /**
     * Once true, every public method except close throws, and close returns at once.
     */
    private boolean m_bClosed = false;
    
    /**
     * Scratch opTable reused by deleteRow, insertRow and updateRow to pass table and record
     * numbers to opProcess.
     */
    private opTable m_opTableHelper = new opTable();
    /**
     * Database names of all FROM tables followed by all JOIN tables, filled by prepareHelpers and
     * passed to the connection on each register and unregister.
     */
    private String[] m_szstrTableNames = null;
    
    /**
     * Fetch size used until setFetchSize changes it, and restored when setFetchSize is given 0.
     */
    private final static int DEFAULT_FETCH_SIZE=3000;
    private int m_nFetchSize=DEFAULT_FETCH_SIZE;
    
    /**
     * Set to CONCUR_READ_ONLY only by the in-memory constructor. validateEditable checks it before
     * every edit.
     */
    private int m_nConcurrency = ResultSet.CONCUR_UPDATABLE;
    
    /**
     * Gives insertRow a named semaphore to wait on and release around record creation when
     * optimization is off.
     */
    private FDExtensions m_fdExtensions = null;
    
    /**
     * Target classes for SQLTools.convert, shared by all instances. Each is resolved by
     * classForName on first use by its getter and then reused.
     */
    static Class booleanClass;
    static Class byteClass;
    static Class byteArrayClass;
    static Class sqlDateClass;
    static Class doubleClass;
    static Class floatClass;
    static Class integerClass;
    static Class longClass;
    static Class shortClass;
    static Class stringClass;
    static Class sqlTimeClass;
    
	/**
	 * Wraps a selection that already exists on the server. The row count is read from the
	 * selection once, here, and later kept up to date by insertRow and deleteRow.
	 */
	ResultSetImpl(SQLCommand sqlCommand,SQLTableMetaData sqltDBMD,opSelection opSelection,StatementImpl statementImpl,opProcess opProcess,ConnectionImpl connectionImpl,Object objDataAccessLock,DatabaseMetaDataImpl dbMD) throws SQLException{
		m_sqlCommand=sqlCommand;
		m_sqltDBMD=sqltDBMD;
		m_opSelection=opSelection;
		// Both counts start equal, because no rows have been inserted or deleted yet.
		m_nRowCount = m_opSelection.mRecordsInSelection;
		m_nOriginalRowCount = m_nRowCount;
		m_statementImpl = statementImpl;
		m_opProcess = opProcess;
		m_connectionImpl = connectionImpl;
		
		m_objDataAccessLock = objDataAccessLock;
		
		m_dbMD=dbMD;
		
	    // Builds the table name list before the data cache is created.
	    prepareHelpers();

		// The cache gets this result set, the process and the same lock, so its fetches use the
		// same server state as the edits made here.
		m_rsDataCache = new RSDataCache(m_sqlCommand,m_sqltDBMD,m_connectionImpl,m_statementImpl,ResultSetImpl.this,m_opProcess,m_objDataAccessLock,m_dbMD);
		m_fdExtensions = new FDExtensions(m_connectionImpl);
	}

    /**
     * Creates a read-only result set over the given in-memory data.
     * @param sqlCommand
     * @param datas
     */
	ResultSetImpl(SQLCommand sqlCommand, opData[][] datas) {
		// No process, connection, table list or statement is set here. close and refreshRow
		// therefore stop early for such a set, and validateEditable rejects all edits because of
		// the read-only flag.
		m_sqlCommand=sqlCommand;
		m_nRowCount = datas.length;
		m_rsDataCache = new RSDataCache(datas);
		// This is the only place the concurrency becomes read-only.
		m_nConcurrency = ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Maps a JDBC absolute row to the internal position. Positive values count from the start and
	 * negative values from the end. Out-of-range values park the cursor on the matching sentinel
	 * and return false.
	 */
	public boolean absolute(int row) throws SQLException {
		if(m_bClosed){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
		}
		
		// Row 0 has no meaning here, so it throws instead of moving the cursor.
		if(row == 0){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::absolute: Row index can not be 0");
		}

		// Edits are dropped before the range check, so an out-of-range call still leaves the
		// insert row and discards pending values.
		resetAllEdits();
		
		if(row > 0){
			
			// With 5 rows, absolute(6) goes to after-last and absolute(5) goes to row 5.
			if(row > m_nRowCount){
				
				m_nCurrentRow = POSITION_AFTER_LAST;
				
				return false;
				
			}else{
				
				m_nCurrentRow = row;
			}
			
		}else{
			
			// Negative rows count back from the end. With 5 rows, absolute(-5) maps to 5 + (-5) +
			// 1 = 1, and absolute(-6) falls below -5 and goes to before-first.
			if(row < -1*m_nRowCount){
				
				m_nCurrentRow = POSITION_BEFORE_FIRST;
				
				return false;
				
			}else{
				
				m_nCurrentRow = m_nRowCount + row + 1; // -1 maps to the last row
			}
			
		}
		
		return true;
	}

	/**
	 * The position is set first and then the edit state is cleared. Unlike next, this move works
	 * from the insert row without throwing.
	 */
	public void afterLast() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		m_nCurrentRow = POSITION_AFTER_LAST;
		
		resetAllEdits();
	}

	public void beforeFirst() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		m_nCurrentRow = POSITION_BEFORE_FIRST;
		
		resetAllEdits();
	}

	/**
	 * Read-only sets throw here even when nothing is pending. On an updatable set it only drops
	 * the RowCache, and the server is not touched.
	 */
	public void cancelRowUpdates() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateEditable();
		
		// Discard pending column updates.
		deleteRowCache();
	}

	/**
	 * No warnings are ever recorded, so after the closed check there is nothing to clear.
	 */
	public void clearWarnings() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
	}

	/**
	 * Releases the server selection by shrinking it to zero records. Calling it again after
	 * success does nothing.
	 */
	public void close() throws SQLException {
		if(m_bClosed){
			return;
		}

		// The local cache is emptied first, even if the server release below fails.
		m_rsDataCache.clear();
		
		// In-memory sets have no selection on the server, so marking them closed is enough.
		if(m_opProcess == null){
			m_bClosed = true;
			return;
		}
		
		// Registers the tables with the statement as owner, which can restore m_opSelection before
		// it is reduced.
		registerTables();

		/*
		 * Reduce selection's size to 0 
		 */
		synchronized(m_objDataAccessLock){
			try {
				
				// A size of 0 makes ReduceSelection empty the selection and free it on the
				// server.
				m_opSelection.mRecordsInSelection = 0;
				
				// On failure the tables are unregistered and SQLException is thrown while
				// m_bClosed is still false, so close can be called again.
				m_opProcess.ReduceSelection(m_opSelection);
				
			} catch (opException e) {
				unregisterTables();
				throw new SQLException("com.nordavio.jdbc.ResultSetImpl::close: " +
						e.GetErrorMsg() +
			    "\nUnable to release selection.");
			}
		}
		
		unregisterTables();
		
		// The set is marked closed only after the server release and the unregister have both
		// finished.
		m_bClosed = true;
		
	}

	/**
	 * Removes the current row on the server and from the cache, and leaves the cursor on the
	 * removed row's slot. Original rows are found through the selection, and inserted rows through
	 * their stored record numbers.
	 */
	public void deleteRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateEditable();
		
		// The insert row has no record yet, so there is nothing to delete.
		if(m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::deleteRow: Cursor is on the insert row");
		}
		
		// Rejects empty sets and both sentinel positions. The insert-row case was already handled
		// above.
		validateCurrentRow();

		if(m_bCursorOnDeletedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::deleteRow: Row is already deleted");
		}
		
		// A fresh owner object, with selection mapping off, keeps this registration apart from the
		// statement's own registration.
		Object owner = new Object();
		registerTables(owner,false);
		
		synchronized(m_objDataAccessLock){
			try {
				
				// Original row: mapRowToSelection turns the visible row number into its position
				// in the selection, and the minus one gives the 0-based mCurrentRecord. For
				// example, after deleting row 2, visible row 2 maps to position 3, so
				// mCurrentRecord becomes 2.
				if(m_nCurrentRow <= m_nOriginalRowCount){
					// Deleting original row
					m_opSelection.mCurrentRecord = mapRowToSelection(m_nCurrentRow) -1;
					m_opProcess.GotoSelectedRecord(m_opSelection);
					// Call RecordsInSelection after GotoSelectedRecord() to get the record number
					m_opProcess.RecordsInSelection(m_opSelection);
					// The record number filled in by RecordsInSelection picks out the record
					// DeleteRecord removes.
					m_opTableHelper.mRecordNumber = m_opSelection.mRecordNumber;
					m_opTableHelper.mTableNumber = m_sqltDBMD.getNumber();
					m_opProcess.DeleteRecord(m_opTableHelper);
					// The count is reduced only after DeleteRecord succeeds. If opProcess throws,
					// the counts and the deletion log stay unchanged.
					m_nOriginalRowCount--;
					
					// Remember row index which was deleted
					storeDeletedRowIndex(m_nCurrentRow);
				}else{
					// Deleting new row
					m_opTableHelper.mTableNumber = m_sqltDBMD.getNumber();
					// Inserted rows are not in the query's selection. AllRecords selects the whole
					// table so GotoRecord can reach the stored record number.
					m_opProcess.AllRecords(m_opTableHelper);
					// Index into m_vctrNewRows. With 3 original rows, row 5 gives 5 - 3 - 1 = 1,
					// the second inserted row.
					int nNewRowIndexInSelection = m_nCurrentRow - m_nOriginalRowCount - 1;
					// Record numbers are stored as strings, so they are parsed back before
					// GotoRecord.
					m_opTableHelper.mRecordNumber = Integer.valueOf((String)m_vctrNewRows.elementAt(nNewRowIndexInSelection));
					m_opProcess.GotoRecord(m_opTableHelper);
					m_opProcess.DeleteRecord(m_opTableHelper);
					m_vctrNewRows.remove(nNewRowIndexInSelection);
				}
				
			} catch (opException e) {
				
				unregisterTables(owner);
				
				throw new SQLException("com.nordavio.jdbc.ResultSetImpl::deleteRow: " +
						e.GetErrorMsg() +
			    "\nUnable to delete current row.");
				
			}
		}
		
		unregisterTables(owner);
		
		// The cache is updated only after the server delete and the unregister both succeed.
		m_rsDataCache.deleteRow(m_nCurrentRow);
		
		// The cursor number is kept, so next, previous and relative read this flag to skip the
		// slot the following row has moved into.
		m_bCursorOnDeletedRow = true;

		// Both kinds of deletion reduce the reachable row count. Only original-row deletions also
		// reduce m_nOriginalRowCount.
		m_nRowCount--;
	}

	/**
	 * Converts the 0-based SELECT index into the 1-based JDBC column number.
	 */
	public int findColumn(String columnName) throws SQLException {
    	if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
    	// we must add 1 because java jdbc is mostly 1-based, but 4D is 0-based.
		return m_sqlCommand.getSELECTColumnIndex(columnName)+1;
	}
	
	/**
	 * Edit state is dropped even on an empty set, but the cursor only moves when there is at least
	 * one row.
	 */
	public boolean first() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		resetAllEdits();
		
		// On an empty set the cursor stays where it was and the call returns false.
		if(m_nRowCount == 0){
			return false;
		}
		
		m_nCurrentRow = 1;
		
		return true;
	}

	public Array getArray(int columnIndex) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getArray");
		return null;
	}

	public Array getArray(String colName) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getArray");
		return null;
	}
	
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getAsciiStream");
		return null;
	}
	
	public InputStream getAsciiStream(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getAsciiStream");
		return null;
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBigDecimal");
		return null;
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBigDecimal");
		return null;
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBigDecimal");
		return null;
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBigDecimal");
		return null;
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBinaryStream");
		return null;
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBinaryStream");
		return null;
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBlob");
		return null;
	}

	public Blob getBlob(String colName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getBlob");
		return null;
	}

	/**
	 * Reads the column through getObject, so pending edits win over cached values. The converted
	 * value is then unboxed, which assumes SQLTools.convert returns a Boolean.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// The ternary fills booleanClass on first use. The other typed getters use the same
		// pattern with their own static field.
		return ((java.lang.Boolean)SQLTools.convert(getObject(columnIndex),(booleanClass==null)? booleanClass = classForName("java.lang.Boolean"): booleanClass)).booleanValue();	
	}

	public boolean getBoolean(String columnName) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Boolean)SQLTools.convert(getObject(columnName),(booleanClass==null)? booleanClass = classForName("java.lang.Boolean"): booleanClass)).booleanValue();	
	}

	public byte getByte(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}


		return ((java.lang.Byte)SQLTools.convert(getObject(columnIndex),(byteClass==null)? byteClass = classForName("java.lang.Byte"): byteClass)).byteValue();	
	}

	public byte getByte(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}


		return ((java.lang.Byte)SQLTools.convert(getObject(columnName),(byteClass==null)? byteClass = classForName("java.lang.Byte"): byteClass)).byteValue();	
	}
	
	/**
	 * "[B" is the JVM binary name for byte[], so Class.forName resolves it to the byte array
	 * class.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return (byte[])SQLTools.convert(getObject(columnIndex),(byteArrayClass==null)? byteArrayClass = classForName("[B"): byteArrayClass);
	}
	
	public byte[] getBytes(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
		return (byte[])SQLTools.convert(getObject(columnName),(byteArrayClass==null)? byteArrayClass = classForName("[B"): byteArrayClass);
	}
	
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getCharacterStream");
		return null;
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getCharacterStream");
		return null;
	}

	public Clob getClob(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getClob");
		return null;
	}

	public Clob getClob(String colName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getClob");
		return null;
	}

	public int getConcurrency() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getConcurrency");
		return -1;
	}

	public String getCursorName() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getCursorName");
		return null;
	}

	/**
	 * Same path as the other typed getters: the current value from getObject, converted to
	 * java.sql.Date and cast.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
    	
    	return (Date) SQLTools.convert(getObject(columnIndex),(sqlDateClass==null)? sqlDateClass = classForName("java.sql.Date"): sqlDateClass);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getDate");
		return null;
	}

	public Date getDate(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
		
		return (Date) SQLTools.convert(getObject(columnName),(sqlDateClass==null)? sqlDateClass = classForName("java.sql.Date"): sqlDateClass);
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getDate");
		return null;
	}

	public double getDouble(int columnIndex) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Double)SQLTools.convert(getObject(columnIndex),(doubleClass==null)? doubleClass = classForName("java.lang.Double"): doubleClass)).doubleValue();	
	}

	public double getDouble(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Double)SQLTools.convert(getObject(columnName),(doubleClass==null)? doubleClass = classForName("java.lang.Double"): doubleClass)).doubleValue();	
	}

	public int getFetchDirection() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getFetchDirection");
		return -1;
	}

	/**
	 * Returns the stored value. After setFetchSize(0) this is the default of 3000, not 0.
	 */
	public int getFetchSize() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return m_nFetchSize;
	}

	public float getFloat(int columnIndex) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Float)SQLTools.convert(getObject(columnIndex),(floatClass==null)? floatClass = classForName("java.lang.Float"): floatClass)).floatValue();	
	}

	public float getFloat(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Float)SQLTools.convert(getObject(columnName),(floatClass==null)? floatClass = classForName("java.lang.Float"): floatClass)).floatValue();	
	}

	public int getInt(int columnIndex) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Integer)SQLTools.convert(getObject(columnIndex),(integerClass==null)? integerClass = classForName("java.lang.Integer"): integerClass)).intValue();	
	}

	public int getInt(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Integer)SQLTools.convert(getObject(columnName),(integerClass==null)? integerClass = classForName("java.lang.Integer"): integerClass)).intValue();	
	}

	public long getLong(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return	((java.lang.Long)SQLTools.convert(getObject(columnIndex),(longClass==null)? longClass = classForName("java.lang.Long"): longClass)).longValue();
	}

	public long getLong(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Long)SQLTools.convert(getObject(columnName),(longClass==null)? longClass = classForName("java.lang.Long"): longClass)).longValue();	
	}

	/**
	 * The metadata is built from the command and database metadata only, so one instance serves
	 * for the whole life of the set.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

    if(m_RSMDImpl == null){	
		m_RSMDImpl = new ResultSetMetaDataImpl(
			    m_sqlCommand,
			    m_dbMD);  
    }

		return m_RSMDImpl;
	}

	/**
	 * JDBC column numbers are 1-based. A pending value is returned when the cursor is on the
	 * insert row or that column was updated. Otherwise the data cache supplies the value for the
	 * current row.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// Throws for an empty set, the sentinels or a deleted row. On the insert row it returns at
		// once.
		validateCurrentRow();
		// We must subtract 1, because java jdbc is mostly 1-based, but 4D is 0-based.
		if(m_rCache != null && (m_bCursorOnInsertedRow || m_rCache.columnIsCached(columnIndex-1))){
			// On the insert row this branch is taken for every column while a RowCache exists, so
			// columns not yet set come from the RowCache too.
			return m_rCache.get(columnIndex-1);
		}else{
			return m_rsDataCache.getValue(m_nCurrentRow, columnIndex-1);
		}
	}

	/**
	 * This method should return all complex type objects in a structure defined in Map map
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getObject");
		return null;
	}

	/**
	 * Same lookup as the index form, except the name resolves straight to a 0-based index, so no
	 * subtraction is needed.
	 */
	public Object getObject(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateCurrentRow();
		
		// Resolved once and used both to check the RowCache and to read the data cache.
		int nSELECTColumnIndex = m_sqlCommand.getSELECTColumnIndex(columnName);
		if (m_rCache != null && (m_bCursorOnInsertedRow || m_rCache.columnIsCached(nSELECTColumnIndex))) {
			return m_rCache.get(nSELECTColumnIndex);
		} else {
			// The nSELECTColumnIndex is 0-based;
			return m_rsDataCache.getValue(
					m_nCurrentRow, 
					nSELECTColumnIndex);
		}
	}

	/**
	 * This method should return all complex type objects in a structure defined in Map map
	 */
	public Object getObject(String colName, Map map) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getObject");
		return null;
	}

	public Ref getRef(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getRef");
		return null;
	}

	public Ref getRef(String colName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getRef");
		return null;
	}

	/**
	 * Returns the 1-based row number, or 0 when there is no readable current row.
	 */
	public int getRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// A deleted slot and the insert row both report 0, even though m_nCurrentRow still holds a
		// number.
		if(m_nRowCount == 0 ||
				m_bCursorOnDeletedRow ||
				m_bCursorOnInsertedRow||
				m_nCurrentRow == POSITION_BEFORE_FIRST ||
				m_nCurrentRow == POSITION_AFTER_LAST){
			return 0;
		}

		return m_nCurrentRow;
	}

	public short getShort(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Short)SQLTools.convert(getObject(columnIndex),(shortClass==null)? shortClass = classForName("java.lang.Short"): shortClass)).shortValue();	
	}

	public short getShort(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.Short)SQLTools.convert(getObject(columnName),(shortClass==null)? shortClass = classForName("java.lang.Short"): shortClass)).shortValue();	
	}
	
	/**
	 * The in-memory constructor never sets the statement, so such a set returns null here.
	 */
	public Statement getStatement() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return m_statementImpl;
	}

	/**
	 * Conversion to String goes through the same shared converter as the numeric getters, with no
	 * unboxing.
	 */
	public String getString(int columnIndex) throws SQLException{
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.String)SQLTools.convert(getObject(columnIndex),(stringClass==null)? stringClass = classForName("java.lang.String"): stringClass));	
	}

	public String getString(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return ((java.lang.String)SQLTools.convert(getObject(columnName),(stringClass==null)? stringClass = classForName("java.lang.String"): stringClass));	
	}

	public Time getTime(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return (java.sql.Time)SQLTools.convert(getObject(columnIndex),(sqlTimeClass==null)? sqlTimeClass = classForName("java.sql.Time"): sqlTimeClass);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getTime");
		return null;
	}

	public Time getTime(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return (java.sql.Time)SQLTools.convert(getObject(columnName),(sqlTimeClass==null)? sqlTimeClass = classForName("java.sql.Time"): sqlTimeClass);
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getTime");
		return null;
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getTimestamp");
		return null;
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getTimestamp");
		return null;
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getTimestamp");
		return null;
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getTimestamp");
		return null;
	}

	public int getType() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getType");
		return -1;
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getUnicodeStream");
		return null;
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getUnicodeStream");
		return null;
	}

	/**
	 * Always null, which matches clearWarnings having nothing to clear.
	 */
	public SQLWarning getWarnings() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return null;
	}

	/**
	 * Writes the pending RowCache as a new server record, remembers its record number, appends it
	 * as the last row and clears the pending values. The insert-row flag stays set, so another row
	 * can be filled and inserted at once.
	 */
	public void insertRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateEditable();
		
		// The pending values only form a new row when moveToInsertRow has been called.
		if(!m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::insertRow Cursor is not on the insert row");
		}
		
		// Every SELECT column must have a pending value. With 4 selected columns and 3 updated,
		// the call throws before anything reaches the server.
		if( 
				m_rCache==null || 
				m_rCache.size() < m_sqlCommand.getSELECTColumnCount()){
			
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::insertRow " +
					"New values must be provided for each and every column in ResultSet");
			
		}
		
        // Field descriptors and data built for the table named by m_sqltDBMD, passed to
        // CreateRecord or CreateRecord2004.
        opFieldArray opFields = m_rCache.getopFields(m_sqltDBMD.getDBName());
        opDataArray opData = m_rCache.getopData(m_sqltDBMD.getDBName());

        /*
         * *****************************************************
         * Create record and get number.
         * ******************************************************* 
         */
        
        Object owner = new Object();
        
        // The third argument turns off reselectTables, so m_opSelection is left as it is.
        registerTables(owner,false,false); // No selection restoration
		
        synchronized(m_objDataAccessLock){

        	// Semaphore name is unique per table
    		String strSemaphoreName = "jdbc_rs_ins_smphr_" + m_sqltDBMD.getNumber();
    		
		    try {
		    	
		    	/*
		    	 * If connection has optimization turned on,
		    	 * use CreateRecord2004() method;
		    	 * else
		    	 * 1. Use a semaphore for locking;
		    	 * 2. For each insert:
		    	 * 3. Create record()
		    	 * 4. Get the number of the created record.
		    	 * 5. Release semaphore.
		    	 */
		    	
		    	boolean bCreateRecord2004 = m_connectionImpl!=null? m_connectionImpl.isUsingOptimization():false;
		    	
		    	// Without the optimized call, the new record's number is found by comparing the
		    	// table's record sets before and after creation. The semaphore keeps other inserts
		    	// from adding records to that difference.
		    	if(!bCreateRecord2004){
		
			    	m_opTableHelper.mTableNumber = m_sqltDBMD.getNumber();
			    	
			    	// If the semaphore is not obtained in time, SQLException is thrown. It is not
			    	// an opException, so only the finally block runs.
			    	if(!m_fdExtensions.waitForSemaphore(strSemaphoreName,30)){
			    		
			    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl::insertRow: " +
					    		"Insert semaphore timed out.\nUnable to insert new row.");
			    	}
			    	
			    	// Selects the whole table, so the next set records every existing record.
			    	m_opProcess.AllRecords(m_opTableHelper);
			    	
			    	// Create a set of current records in the table
					opSet opSet1 = new opSet();
					// All three sets target the main table. Each gets a name from generateSetName,
					// so sets made at the same time do not clash.
					opSet1.mTableNumber = m_sqltDBMD.getNumber();
					opSet1.mSetName = m_connectionImpl.generateSetName();
					opSet1.mRecordNumber = 9999;
					
					// The before snapshot is taken from the all-records selection made just above.
					m_opProcess.CreateSet(opSet1);
	
					// Create a record
					m_opProcess.CreateRecord(opFields,opData);
					
					// Create all records selection
					opSelection opSelection1 = m_opProcess.AllRecords(m_opTableHelper);
					
					// Create a set of all records
					opSet opSet2 = new opSet();
					// opSet2 is made after CreateRecord, so it holds the existing records plus the
					// new one.
					opSet2.mTableNumber = m_sqltDBMD.getNumber();
					opSet2.mSetName = m_connectionImpl.generateSetName();
					opSet2.mRecordNumber = 9999;
					
					m_opProcess.CreateSet(opSet2);
					
					// Difference of the two sets holds only the new record
					opSet opSet3 = new opSet();
					opSet3.mTableNumber = m_sqltDBMD.getNumber();
					opSet3.mSetName = m_connectionImpl.generateSetName();
					
					// opSet3 becomes opSet2 minus opSet1, which leaves only the record created
					// above while the semaphore is held.
					m_opProcess.DifferenceSet(opSet2,opSet1,opSet3);
	
					// Make diff set the current set
					m_opProcess.UseSet(opSet3);
					
					// Get record number returned
					opSelection1.mRecordNumber = -1;
					// Setting mRecordNumber to -1 first means a value read back can only come from
					// RecordsInSelection, which fills it from the one-record set now in use.
					m_opProcess.RecordsInSelection(opSelection1);
	
					// The semaphore is released as soon as the number is known. Clearing the sets
					// needs no exclusion.
					m_fdExtensions.clearSemaphore(strSemaphoreName);
					
					// Stored as a string, which deleteRow and updateRow parse back.
					m_vctrNewRows.addElement(String.valueOf(opSelection1.mRecordNumber));
					
					// Clear sets
					m_opProcess.ClearSet(opSet1);
					m_opProcess.ClearSet(opSet2);
					m_opProcess.ClearSet(opSet3);
					
					// Incremented only after a number has been stored, so row m_nRowCount always
					// has an entry in m_vctrNewRows.
					m_nRowCount++;
					
		    	}else{
		    		// The optimized path gets the record number back directly, with no sets and no
		    		// semaphore.
		    		int nRecordNumber = m_opProcess.CreateRecord2004(opFields,opData);
		    		
		    		m_vctrNewRows.addElement(String.valueOf(nRecordNumber));
		    		
		    		m_nRowCount++;
		    		
		    	}
		    	
			}catch(opException e){
				
				
				// The semaphore is released before the error is passed on, so a failure after the
				// wait cannot leave it held.
				m_fdExtensions.clearSemaphore(strSemaphoreName);
				
				throw new SQLException("com.nordavio.jdbc.ResultSetImpl::insertRow: " +
						e.GetErrorMsg() + "\n" +
			    "Unable to insert new row.");
				
			}finally{
				// The finally block unregisters in every case, including the semaphore timeout
				// that skips the catch.
				unregisterTables(owner);
			}
		}
		
		// Insert new row to cache.
		m_rsDataCache.insert(m_nRowCount,m_rCache);
		
		// Position m_nRowCount, already incremented, is the new last row. The pending values are
		// dropped only after the cache has them.
		deleteRowCache();
	}
	
	/**
	 * Plain sentinel test. It is true even for an empty set after a call to next.
	 */
	public boolean isAfterLast() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return m_nCurrentRow ==POSITION_AFTER_LAST;		
	}
	
	public boolean isBeforeFirst() throws SQLException {		
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return m_nCurrentRow ==POSITION_BEFORE_FIRST;
	}

	/**
	 * The insert row and a deleted slot are never first, even when m_nCurrentRow is 1.
	 */
	public boolean isFirst() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// The deleted-slot check matters because after deleting row 1 the cursor number is still
		// 1.
		if(m_bCursorOnDeletedRow ||
				m_bCursorOnInsertedRow){
			return false;
		}
		
		return m_nRowCount > 0 && m_nCurrentRow == 1;
	}

	/**
	 * Compares against the current m_nRowCount, so after an insertRow the appended row is the one
	 * reported as last.
	 */
	public boolean isLast() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
		
		if(m_bCursorOnDeletedRow ||
				m_bCursorOnInsertedRow){
			return false;
		}
		
		return m_nRowCount >0 && m_nCurrentRow ==  m_nRowCount;
	}

	/**
	 * Same order as first: edits are dropped, then the cursor moves only if rows exist.
	 */
	public boolean last() throws SQLException {
		
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
		
		resetAllEdits();
		
		if(m_nRowCount == 0){
			return false;
		}
		
		m_nCurrentRow = m_nRowCount;
		
		return true;
	}

	/**
	 * Leaves m_nCurrentRow untouched, so the cursor returns to the row it held before
	 * moveToInsertRow, and pending insert values are discarded.
	 */
	public void moveToCurrentRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// Only the insert flag is cleared. A deleted-row flag would already have been cleared by
		// moveToInsertRow.
		m_bCursorOnInsertedRow = false;
		
		deleteRowCache();
	}

	/**
	 * Entering the insert row needs an updatable set and an empty RowCache for the new values.
	 */
	public void moveToInsertRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}
		
		validateEditable();

		// Entering the insert row drops pending edits made on the current row. Its own cache starts
		// empty, so its columns read null until they are set.
		resetAllEdits();
		ensureRowCache();
		
		m_bCursorOnInsertedRow = true;
	}

	/**
	 * Moves one row forward. From before-first it goes to row 1, from the last row it goes to
	 * after-last and returns false, and it throws while on the insert row.
	 */
	public boolean next() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// Unlike absolute, first and last, which leave the insert row quietly, the relative moves
		// refuse to start from it.
		if(m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::next Cursor is on the insert row");
		}

		// Moving drops pending edits
		deleteRowCache();
		
		// After a delete the following row has moved into the current number, so the cursor stays
		// and returns true. For example, after deleting row 3 of 5, next stays on 3, which holds
		// the old row 4. If the deleted row was last, the number is now m_nRowCount + 1 and the
		// cursor goes to after-last.
		if(m_bCursorOnDeletedRow){
			m_bCursorOnDeletedRow = false;
			// Reached when the last row was deleted: with 5 rows, deleting row 5 leaves
			// m_nRowCount at 4 and the cursor at 5.
			if(m_nCurrentRow == m_nRowCount+1){
				m_nCurrentRow = POSITION_AFTER_LAST;
				return false;
			}
			return true;
		}
		
		// Reaching the last row, or an empty set, ends iteration with the cursor after the last
		// row, where it stays.
		if(m_nRowCount == 0 || m_nCurrentRow == m_nRowCount || m_nCurrentRow == POSITION_AFTER_LAST){
			
			m_nCurrentRow = POSITION_AFTER_LAST;
			
			return false;
		}
		
		// Before-first cannot be incremented, because its value is -1.
		if(m_nCurrentRow == POSITION_BEFORE_FIRST){
			m_nCurrentRow = 1;
		}else{
			m_nCurrentRow += 1;
		}
		
		return true;
	}

	/**
	 * Mirror of next. It moves one row back, goes from after-last to the last row, and from row 1
	 * to before-first.
	 */
	public boolean previous() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		if(m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::previous Cursor is on the insert row");
		}

		// Moving drops pending edits
		deleteRowCache();
		
    	// After a delete, the earlier rows did not shift, so the cursor simply steps back one.
    	// From row 1 it goes to before-first.
    	if(m_bCursorOnDeletedRow){
    		m_bCursorOnDeletedRow = false;
    		if(m_nCurrentRow == 1){
    			m_nCurrentRow = POSITION_BEFORE_FIRST;
    			return false;
    		}
    		m_nCurrentRow -= 1;
    		return true;
    	}
    	
		// Hitting the front, or an empty set, parks the cursor before the first row, as next parks
		// it after the last.
		if(m_nRowCount == 0 || m_nCurrentRow == 1 || m_nCurrentRow == POSITION_BEFORE_FIRST){
			
			m_nCurrentRow = POSITION_BEFORE_FIRST;
			
			return false;
		}
		
		// After-last is -2, so the last row is taken from the count instead of decrementing.
		if(m_nCurrentRow == POSITION_AFTER_LAST){
			m_nCurrentRow = m_nRowCount;
		}else{
			m_nCurrentRow -= 1;
		}
		
		return true;
	}

	/**
	 * Drops the current original row from the cache and reloads it straight away. In-memory sets
	 * return without doing anything.
	 */
	public void refreshRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		// The insert row has no stored data to reload.
		if(m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::refreshRow Cursor is on the insert row");
		}
		
		// Checked before validateCurrentRow, so an in-memory set returns even with no current row.
		if(m_opProcess == null){
			return;
		}

		validateCurrentRow();
		
		// Inserted rows have no position in the selection that the cache could reload from.
		if(m_nCurrentRow > m_nOriginalRowCount){
			// currentRow indexes new row!!!
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::refreshRow Refresh of new rows is not implemented");
			
		}else{
			// Drop the cached row
			m_rsDataCache.removeRow(m_nCurrentRow);
			// The old size is saved first and restored after the one-row reload.
			int nFetchSize = getFetchSize();
			// We must change fetch size to 1 row, because refresh must occur immediately
			setFetchSize(1);
			// This call to getValue will reload current row into cache
			m_rsDataCache.getValue(m_nCurrentRow, 0);
			// Restore previous fetch size
			setFetchSize(nFetchSize);
		}
	}
	
	/**
	 * Moves by an offset, counting the sentinels as the positions just outside 1 and m_nRowCount.
	 * Going past either end parks the cursor on that sentinel and returns false.
	 */
	public boolean relative(int rows) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		if(m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::relative Cursor is on the insert row");
		}

		// Moving drops pending edits
		deleteRowCache();
		
		// relative(0) does not move and reports whether the cursor is on a real, undeleted row.
		if(rows == 0){
			
			return !m_bCursorOnDeletedRow &&
			m_nCurrentRow!=POSITION_BEFORE_FIRST && 
			m_nCurrentRow!=POSITION_AFTER_LAST;
		}
		
    	// On a deleted slot the following row already holds this number, so forward moves count
    	// one less. With 5 rows, deleting row 2 and calling relative(1) stays at 2, which holds
    	// the old row 3. Backward moves are unaffected.
    	if(m_bCursorOnDeletedRow){
    		m_bCursorOnDeletedRow = false;
    		if(rows > 0){
    			// The deleted-slot forward target is m_nCurrentRow + rows - 1, checked against the
    			// reduced row count.
    			if(m_nCurrentRow + rows -1 > m_nRowCount){
        			m_nCurrentRow = POSITION_AFTER_LAST;
        			return false;
    			}
    			m_nCurrentRow += rows -1;
    		}else{
    			// Backward from a deleted slot: with the cursor at 2, relative(-2) gives 0, which
    			// is not a row, so the cursor goes to before-first.
    			if(m_nCurrentRow + rows <= 0){
        			m_nCurrentRow = POSITION_BEFORE_FIRST;
        			return false;
    			}
    			m_nCurrentRow += rows;
    		}
    		return true;
    	}
	
		if(rows > 0){
			// Forward overflow cases: no rows, already after-last, a jump from before-first past
			// the end, or a current row plus offset past the end. With 5 rows, relative(3) from
			// row 3 gives 6, so the cursor goes to after-last.
			if(	m_nRowCount == 0 ||
				m_nCurrentRow == POSITION_AFTER_LAST || 
				(m_nCurrentRow == POSITION_BEFORE_FIRST && rows > m_nRowCount) ||
				(m_nCurrentRow != POSITION_BEFORE_FIRST && m_nCurrentRow + rows > m_nRowCount)){
				m_nCurrentRow = POSITION_AFTER_LAST;
				return false;
			}
			if(m_nCurrentRow == POSITION_BEFORE_FIRST){
				m_nCurrentRow = rows;
			}else{
				m_nCurrentRow += rows;
			}
		} else {
			// Backward cases, with after-last treated as m_nRowCount + 1. With 5 rows,
			// relative(-6) from after-last is out of range, while relative(-5) lands on row 1.
			if(	m_nRowCount == 0 ||
				m_nCurrentRow == POSITION_BEFORE_FIRST || 
				(m_nCurrentRow == POSITION_AFTER_LAST && -rows > m_nRowCount) ||
				(m_nCurrentRow != POSITION_AFTER_LAST && m_nCurrentRow + rows <= 0)){
				m_nCurrentRow = POSITION_BEFORE_FIRST;
				return false;
			}
			if(m_nCurrentRow == POSITION_AFTER_LAST){
				// After-last counts as position m_nRowCount + 1. With 5 rows, relative(-2) gives 5
				// - 2 + 1 = 4.
				m_nCurrentRow = m_nRowCount + rows + 1;
			}else{
				m_nCurrentRow += rows;
			}
		}
		return true;
	}

	public boolean rowDeleted() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("rowDeleted");
		return false;
		
	}

	public boolean rowInserted() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("rowInserted");
		return false;
	}

	public boolean rowUpdated() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("rowUpdated");
		return false;
	}

	public void setFetchDirection(int direction) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("setFetchDirection");
		return;
	}

	/**
	 * Accepts any non-negative size. Zero restores the default, and refreshRow briefly sets 1 and
	 * then puts the old value back.
	 */
	public void setFetchSize(int nFetchSize) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		if (nFetchSize < 0) {
			throw new SQLException(
				"com.nordavio.jdbc.ResultSetImpl:setFetchSize: fetch value should be greater than 0");
		}

		if (nFetchSize == 0) {
			// Zero is considered special code 
			// that sets m_nFetchSize to default
			m_nFetchSize = DEFAULT_FETCH_SIZE;
			return;
		}

		m_nFetchSize = nFetchSize;

	}
	
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	/**
	 * Boxes the primitive and goes through updateObject, so the same editability, row, bounds and
	 * non-null checks apply.
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Boolean(x));
	}

	
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Boolean(x));
	}

	
	public void updateByte(int columnIndex, byte x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Byte(x));
	}

	
	public void updateByte(String columnName, byte x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Byte(x));
	}

	
	/**
	 * A null array is rejected by the non-null check in updateObject.
	 */
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex, x);
	}

	
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName, x);
	}

	
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	public void updateDate(int columnIndex, Date x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex, x);
	}

	
	public void updateDate(String columnName, Date x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName, x);
	}

	
	public void updateDouble(int columnIndex, double x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Double(x));
	}

	
	public void updateDouble(String columnName, double x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Double(x));
	}

	
	public void updateFloat(int columnIndex, float x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Float(x));
	}

	
	public void updateFloat(String columnName, float x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Float(x));
	}

	
	public void updateInt(int columnIndex, int x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Integer(x));
	}

	
	public void updateInt(String columnName, int x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Integer(x));
	}

	
	public void updateLong(int columnIndex, long x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Long(x));
	}

	
	public void updateLong(String columnName, long x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Long(x));
	}

	
	public void updateNull(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	public void updateNull(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	/**
	 * Stores a pending value for a 1-based column. Nothing reaches the server until updateRow or
	 * insertRow.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateEditable();
		// Checks the row, checks that the column is between 1 and the SELECT column count, rejects
		// null and creates the RowCache if needed, so m_rCache is set on the next line.
		prepareForColumnUpdate(columnIndex,x);
		// The 1-based index is passed to put. Reads look the value up with the 0-based index.
		m_rCache.put(columnIndex,x);
	}

	
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	/**
	 * The name resolves to a 0-based SELECT index, and one is added so the int overload's bounds
	 * check and put receive a JDBC column number.
	 */
	public void updateObject(String columnName, Object x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateEditable();
		
		// Add 1, because here we're mostly 1-based.
		int columnIndex = m_sqlCommand.getSELECTColumnIndex(columnName)+1;
		updateObject(columnIndex, x);
	}

	
	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	/**
	 * Writes the pending values of the current row. Values for the main table go to its record on
	 * the server, and all values are then copied into the row cache.
	 */
	public void updateRow() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		validateEditable();
		
		// This runs before the insert-row test, but it returns early on the insert row, so the
		// next test still catches that case.
		validateCurrentRow();
		
		if(m_bCursorOnInsertedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::updateRow: " +
					"updateRow can not be called while cursor is on the insert row.");
		}
		
		// A null RowCache means no update call was made since the last move.
		if(m_rCache == null){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl::updateRow: " +
					"No changes were made to the current row.");
		}
		
		// Collects the pending values that belong to the table named by m_sqltDBMD. Only those can
		// be written with ModifyRecord.
		opFieldArray opFields = m_rCache.getopFields(m_sqltDBMD.getDBName());
		
		// No main-table fields means no server write is made. The values only update the local
		// cache.
		if(opFields.mSize == 0){
			
            /*
             *******************************************************************************
             * Only data that can be found in any table except main is modified.
             *******************************************************************************
             */

			if(m_rsDataCache.rowIsCached(m_nCurrentRow)){
				// The row is already cached, so the pending values are applied to it in place.
				m_rsDataCache.update(m_nCurrentRow,m_rCache);
			}else{
				// An empty RowCache, reachable after moveToCurrentRow recreated it, is not treated
				// as a change.
				if(m_rCache.size() == 0){
					throw new SQLException("com.nordavio.jdbc.ResultSetImpl::updateRow: " +
							"No changes were made to the current row.");
				}else{
					// Reload the row before applying cached values
					refreshRow();
					m_rsDataCache.update(m_nCurrentRow,m_rCache);
				}
			}
			deleteRowCache();
			return;
		}
		
		// Built only on the path that writes, so it matches the non-empty field array.
		opDataArray opData = m_rCache.getopData(m_sqltDBMD.getDBName());

        /*
         *********************************************************
         * Update record 
         *********************************************************
         */
		
		// An inserted row is reached through AllRecords, which replaces the result set's selection:
		// a fresh owner, as in deleteRow, makes the next fetch reselect it.
		Object owner = m_nCurrentRow <= m_nOriginalRowCount ? m_statementImpl : new Object();
		// Original rows register under the statement with selection mapping on, so m_opSelection
		// is restored before GotoSelectedRecord. Inserted rows use a fresh owner with mapping off.
		registerTables(owner, owner == m_statementImpl);
		
		synchronized(m_objDataAccessLock){
			try {
				
				
				// Same split as deleteRow: original rows are reached through the mapped selection
				// position, inserted rows through their stored record number.
				if(m_nCurrentRow <= m_nOriginalRowCount){
					// Updating original row
					
					m_opSelection.mCurrentRecord = mapRowToSelection(m_nCurrentRow) -1;
					m_opProcess.GotoSelectedRecord(m_opSelection);
					
					m_opProcess.ModifyRecord(opFields,opData);
				}else{
					// Updating new row
					m_opTableHelper.mTableNumber = m_sqltDBMD.getNumber();
					m_opProcess.AllRecords(m_opTableHelper);
					// With 3 original rows, updating row 4 uses element 0 of m_vctrNewRows.
					int nNewRowIndexInSelection = m_nCurrentRow - m_nOriginalRowCount -1; 
					m_opTableHelper.mRecordNumber = Integer.valueOf((String)m_vctrNewRows.elementAt(nNewRowIndexInSelection));
					m_opProcess.GotoRecord(m_opTableHelper);
					m_opProcess.ModifyRecord(opFields,opData);
				}
				
			} catch (opException e) {
				unregisterTables(owner);

			    throw new SQLException("com.nordavio.jdbc.ResultSetImpl::updateRow: " +
						e.GetErrorMsg() + "\n" +
				    	"Unable to update current row.");
			}
		}
		
		unregisterTables(owner);
		
		// The cached row gets every pending value, including values for tables other than the main
		// one.
		if(m_rsDataCache.rowIsCached(m_nCurrentRow)){
			// Update already cached row with the new values
			m_rsDataCache.update(m_nCurrentRow,m_rCache);
		}else{
			// An uncached row is reloaded only if some pending values were not written to the
			// server. For example, with 3 pending values of which 2 went to the main table, 3 - 2
			// = 1, so the row is refreshed and the remaining value applied. With 0 left over, the
			// next read fetches the written row from the server.
			if(m_rCache.size() - opData.mSize > 0){
				// Reload the row before applying cached values
				refreshRow();
				m_rsDataCache.update(m_nCurrentRow,m_rCache);
			}
		}
			
		// Pending values are dropped only after a successful write. On failure they stay, so
		// updateRow can be retried.
		deleteRowCache();
	}
	
	public void updateShort(int columnIndex, short x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex,new Short(x));
	}

	
	public void updateShort(String columnName, short x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName,new Short(x));
	}

	
	public void updateString(int columnIndex, String x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex, x);
	}

	
	public void updateString(String columnName, String x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName, x);
	}

	
	public void updateTime(int columnIndex, Time x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnIndex, x);
	}

	
	public void updateTime(String columnName, Time x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		updateObject(columnName, x);
	}

	
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("");
	}

	
	public boolean wasNull() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		return false;
	}

	public URL getURL(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getURL");
		return null;
	}

	public URL getURL(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getURL");
		return null;
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateRef");
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateRef");
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBlob");
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBlob");
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateClob");
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateClob");
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateArray");
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateArray");
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getRowId");
		return null;
	}

	public RowId getRowId(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getRowId");
		return null;
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateRowId");
	}

	public void updateRowId(String columnName, RowId x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateRowId");
	}

	public int getHoldability() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getHoldability");
		return 0;
	}

	public boolean isClosed() throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("isClosed");
		return false;
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNString");
	}

	public void updateNString(String columnName, String x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNString");
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNClob");
	}

	public void updateNClob(String columnName, NClob x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNClob");
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getNClob");
		return null;
	}

	public NClob getNClob(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getNClob");
		return null;
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getSQLXML");
		return null;
	}

	public SQLXML getSQLXML(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getSQLXML");
		return null;
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateSQLXML");
	}

	public void updateSQLXML(String columnName, SQLXML x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateSQLXML");
	}

	public String getNString(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getNString");
		return null;
	}

	public String getNString(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getNString");
		return null;
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getNCharacterStream");
		return null;
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getNCharacterStream");
		return null;
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNCharacterStream");
	}

	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNCharacterStream");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateAsciiStream");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBinaryStream");
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateCharacterStream");
	}

	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateAsciiStream");
	}

	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBinaryStream");
	}

	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateCharacterStream");
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBlob");
	}

	public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBlob");
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateClob");
	}

	public void updateClob(String columnName, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateClob");
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNClob");
	}

	public void updateNClob(String columnName, Reader x, long length) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNClob");
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNCharacterStream");
	}

	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNCharacterStream");
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateAsciiStream");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBinaryStream");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateCharacterStream");
	}

	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateAsciiStream");
	}

	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBinaryStream");
	}

	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateCharacterStream");
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBlob");
	}

	public void updateBlob(String columnName, InputStream x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateBlob");
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateClob");
	}

	public void updateClob(String columnName, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateClob");
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNClob");
	}

	public void updateNClob(String columnName, Reader x) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("updateNClob");
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getObject");
		return null;
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("getObject");
		return null;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("unwrap");
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		if(m_bClosed){
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: ResultSet is closed");
    	}

		throwUnimplementedException("isWrapperFor");
		return false;
	}

    private void s_e_p_a_r_a_t_o_r__________________________1(){ }
	/*
      *****************************************************
	  *****************************************************
	  * Auxiliary methods
	  *****************************************************
	  *****************************************************
	  */
	
	
	void registerTables() throws SQLException{
		// Default owner is the statement, with selection mapping on and reselection on. This is
		// the form close uses.
		registerTables(m_statementImpl);
	}
	
	void registerTables(Object owner) throws SQLException{
		// Selection mapping on by default. deleteRow and updateRow pass false through the
		// two-argument form.
		registerTables(owner,true); // Always map selection after registering.
	}
	
	void registerTables(Object owner,boolean bMapSelection) throws SQLException{
		registerTables(owner,bMapSelection,true);
	}
	
	/**
	 * bResultSet false skips reselection entirely. insertRow uses this so m_opSelection is left as
	 * it is.
	 */
	void registerTables(Object owner,boolean bMapSelection,boolean bResultSet) throws SQLException{
		// The connection returns the table names from this registration, and reselectTables
		// receives them.
		String[] szstrRegisteredTables = m_connectionImpl.registerTables(m_szstrTableNames,owner);
		
		// Reselection only happens when the caller acts on the query's selection.
		if(bResultSet){
			reselectTables(szstrRegisteredTables,bMapSelection);
		}
	}
	
	
	void unregisterTables() throws SQLException {
		unregisterTables(m_statementImpl);
	}

	/**
	 * Has to receive the same owner object that was used to register, or the connection's
	 * bookkeeping for that owner is left untouched.
	 */
	void unregisterTables(Object owner) throws SQLException{
		
		m_sqltDBMD.getDBName();

		// Tables registered by an owner must be unregistered by the same owner.
		m_connectionImpl.unregisterTables(m_szstrTableNames,owner);
	}
	
	/**
	 * Replaces m_opSelection with the statement's restored selection for the current row. It does
	 * nothing when no table names came back from registration.
	 */
	private void reselectTables(String[] szstrRegisteredTables,boolean bMapSelection) throws SQLException{
		
		if(szstrRegisteredTables.length == 0){
			return;
		}
		
		// The sentinels may be passed here, since m_nCurrentRow is sent as it stands.
		m_opSelection = m_statementImpl.restoreSelection(m_sqlCommand,m_nCurrentRow,bMapSelection);
	}

	/**
	 * Always throws, so the return statements after it in callers are only there to satisfy the
	 * compiler.
	 */
	private void throwUnimplementedException(String methodName) throws SQLException{
		throw new SQLException("com.nordavio.jdbc.ResultSetImpl: Method " + methodName +  " is not implemented");
	}

	/**
	 * Guard for reads and edits. The insert row always passes, while an empty set, either sentinel
	 * and a deleted slot each throw their own message.
	 */
	private void validateCurrentRow() throws SQLException{
		
		if(m_bCursorOnInsertedRow){
			// We allow to call update methods on insertRow 
			// immediately after moveToInsert
			return; 
		}
		
		// Checked first, so an empty set reports no rows even when the cursor is also on a
		// sentinel.
		if(m_nRowCount == 0 ){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: There are no rows");
		}
		if(m_nCurrentRow == POSITION_BEFORE_FIRST){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: Cursor is before the first row");
		}
		if(m_nCurrentRow == POSITION_AFTER_LAST){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: Cursor is after the last row");
		}
		if(m_bCursorOnDeletedRow){
			throw new SQLException("com.nordavio.jdbc.ResultSetImpl:: Cursor is on deleted row");
		}
		
	}

	/**
	 * Current reachable row count, including inserted rows and excluding deleted ones.
	 */
	int getRowCount() {
		return m_nRowCount;
	}

	/**
	 * Fills m_szstrTableNames with the FROM tables first and then the JOIN tables. With 2 FROM
	 * tables and 1 JOIN table the array has 3 entries, and the JOIN name sits at index 2.
	 */
	private void prepareHelpers() {
		// Prepare table names string array.
		int nFROMTableCount = m_sqlCommand.getFROMTableCount();
		int nJOINTableCount = m_sqlCommand.getJOINTableCount();
		m_szstrTableNames = new String[nFROMTableCount+nJOINTableCount];
		SQLTableMetaData[] tmds = m_sqlCommand.getFROMTables();
		for(int i=0;i<nFROMTableCount;i++){
			m_szstrTableNames[i] = tmds[i].getDBName();
		}
		tmds = m_sqlCommand.getJOINTables();
		for(int i=0;i<nJOINTableCount;i++){
			// JOIN names are placed after the FROM names, offset by the FROM count.
			m_szstrTableNames[i + nFROMTableCount] = tmds[i].getDBName();
		}
	}

	/**
	 * Creates the RowCache only when none exists, so values already pending for this row are kept.
	 */
	private void ensureRowCache() throws SQLException {
		if(m_rCache==null){
			m_rCache = new RowCache(m_sqlCommand, m_dbMD);
		}
	}
	
	/**
	 * Dropping the reference discards every pending value at once.
	 */
	private void deleteRowCache() {
		m_rCache = null;
	}

	/**
	 * Maps a visible row number to its 1-based position in the original selection. Each logged
	 * deletion at or below the number pushes it one position further. For example, deleting row 3
	 * and then row 1 of 5 maps visible row 1 to position 2 and visible row 2 to position 4.
	 */
	int mapRowToSelection(int nRow) {
		// Shift the row index past previously deleted rows to get its position in the selection.
		int nMappedRow = nRow;
		int nDSize = m_vctrDeletedRows.size();
		int nDeletedRow = -1;
		// Replays deletions from newest to oldest, because each logged index was a visible number
		// at the time it was recorded. Deleting row 2 twice maps row 2 first to 3 and then to 4.
		for(int i=nDSize-1;i>=0;i--){
			nDeletedRow = Integer.parseInt((String)m_vctrDeletedRows.elementAt(i));
			// Equality counts too, because the row that took a deleted number sits one position
			// further in the selection.
			if(nMappedRow >= nDeletedRow){
				nMappedRow++;
			}
		}
		return nMappedRow;
	}

	/**
	 * Logs the visible number at the moment of deletion, which is the form mapRowToSelection
	 * expects.
	 */
	private void storeDeletedRowIndex(int nRow){
		m_vctrDeletedRows.addElement(String.valueOf(nRow));
	}

	/**
	 * Every update method that reaches updateObject goes through this check, so nulls are refused
	 * there.
	 */
	private void validateUpdateXXXInput(Object x) throws SQLException{
		// Null values are rejected by the updateXXX methods.
		if(x==null){
			throw new SQLException(
					"com.nordavio.jdbc.ResultSetImpl: Input value can not be null for updateXXX methods."
					);			
		}
	}	

	/**
	 * Runs the row check, the column bounds check and the null check in that order, and only
	 * creates the RowCache when all three pass.
	 */
	private void prepareForColumnUpdate(int nColumnIndex,Object x) throws SQLException{
		validateCurrentRow();
		// Accepts 1 to the SELECT column count. With 4 columns, both 0 and 5 throw.
		if(nColumnIndex > m_sqlCommand.getSELECTColumnCount() || nColumnIndex<1){
			throw new SQLException(
					"com.nordavio.jdbc.ResultSetImpl::prepareForColumnUpdate: Column index " + nColumnIndex + " is out of bounds"
					);
		}
		validateUpdateXXXInput(x);
		ensureRowCache();
	}

	/**
	 * Used by the absolute-position moves: it leaves both the insert row and a deleted slot and
	 * drops any pending values.
	 */
	private void resetAllEdits(){
		m_bCursorOnDeletedRow = false;
		m_bCursorOnInsertedRow = false;
		deleteRowCache();		
	}

	/**
	 * Number of original selection rows still present, the boundary between original and inserted
	 * rows.
	 */
	int getOriginalRowCount() {
		return m_nOriginalRowCount;
	}

	/**
	 * Only read-only concurrency is refused, and that is set only by the in-memory constructor.
	 */
	private void validateEditable() throws SQLException {
    		
		if ( m_nConcurrency == ResultSet.CONCUR_READ_ONLY ) {
    		throw new SQLException("com.nordavio.jdbc.ResultSetImpl::validateEditable: Result set is not editable");
    	}
		
	}
	
    /**
     * Loads a class by name for the typed getters' lazy static fields.
     */
    static Class classForName( String sclass ) {
		try {
			return Class.forName( sclass );
		}
		catch ( ClassNotFoundException e ) {
			// Turns the checked exception into an Error, so getters can call this inline without a
			// throws clause.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	
}
