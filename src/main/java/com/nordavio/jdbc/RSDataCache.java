/*
 * Caches the rows of a result set in memory, keyed by the row number as a string, and fills them
 * lazily: getValue on an uncached row fetches a block of consecutive selection rows of the FROM
 * table through the shared opProcess, then fills in every JOIN table by searching on join-key
 * values already cached and matching the found records back to each row. Per-table helpers built
 * once in the constructor (field arrays, SELECT-column indexes, joined-only column names) tell
 * each fetch which columns to read and where to store them. Columns needed only as join keys are
 * kept in separate per-table hashtables so later joins can read them. Every call on opProcess
 * holds the lock object passed in, and row edits made by the result set are mirrored through
 * deleteRow, removeRow, update and insert.
 */
package com.nordavio.jdbc;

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

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class RSDataCache
{
	private ConnectionImpl m_connectionImpl	= null;
	
	private StatementImpl m_statementImpl	= null;
	
	/**
	 * Supplies the fetch size, the row counts and the mapping from result set rows to selection
	 * positions, and registers tables around a fetch; it stays null when the cache is built from a
	 * ready array.
	 */
	private ResultSetImpl m_rsImpl			= null;
	
	//the row data cache, it's a hashtable, where the row numbers(String) are keys, 
	//and opData[] arrays are the data
	private Hashtable m_htData = new Hashtable();
	
	//this guy holds all the SQL information I need
	private SQLCommand m_sqlCommand			= null;
	
	//this guy holds all the meta data for the FROM table
	private SQLTableMetaData m_sqltDBMD		= null;
	
	/**
	 * Source of all record data; each call made on it in this class is made while holding
	 * m_objDataAccessLock.
	 */
	private opProcess m_opProcess			= null;
	
	/**
	 * Shared lock that serializes the calls on m_opProcess, so other holders of the same lock
	 * don't interleave with a fetch or search.
	 */
	private Object m_objDataAccessLock		= null;
	
	/**
	 * Database-wide metadata that turns table and column names into the table and column numbers
	 * opField and opSearch need, and gives each column's op type.
	 */
	private DatabaseMetaDataImpl m_dbMD		= null;
	
	/**
	 * Keyed by upper-cased table name: the opFieldArray fetched for that table, its SELECT columns
	 * first and its joined-only columns after them.
	 */
	private Hashtable m_htFieldArrayHelpers	= new Hashtable();
	/**
	 * Keyed by upper-cased table name: for each SELECT column of the table, its position in a row
	 * array of m_htData.
	 */
	private Hashtable m_htIndexArrayHelpers	= new Hashtable();
	/**
	 * Keyed by upper-cased table name: the columns the table needs for joining that are not in the
	 * SELECT list, whose values go to m_htJOINedValues instead of m_htData.
	 */
	private Hashtable m_htJOINedColumnNamesHelper = new Hashtable();
	
	//this caches the joined values, the key to the hashtable are table names, 
	//and for each table name, there's another hashtable, where the keys are
	//row numbers for that table, and the values are opData[] arrays holding
	//joined records
	private Hashtable m_htJOINedValues		= new Hashtable();
	
	/**
	 * Width of each row array in m_htData and the bound that getValue checks column indexes
	 * against.
	 */
	private int m_nSELECTColumnCount	= 0;
	
	/**
	 * prepareHelpers runs last because it reads m_sqlCommand and m_dbMD, so both must be set
	 * first.
	 */
	RSDataCache(SQLCommand sqlCommand, SQLTableMetaData sqltTableFrom, ConnectionImpl connectionImpl, StatementImpl statementImpl, ResultSetImpl rsImpl, opProcess opProcess, Object objDataAccessLock, DatabaseMetaDataImpl dbMD) throws SQLException
	{
		m_sqlCommand		= sqlCommand;
		m_sqltDBMD			= sqltTableFrom;
		m_connectionImpl	= connectionImpl;
		m_statementImpl		= statementImpl;
		m_rsImpl			= rsImpl;
		m_opProcess			= opProcess;
		m_objDataAccessLock = objDataAccessLock;
		m_dbMD				= dbMD;
		
		m_nSELECTColumnCount = m_sqlCommand.getSELECTColumnCount();

		prepareHelpers();
	}
	
	/**
	 * Rows are keyed 1 to aData.length, so aData[0] becomes row "1". The column count is taken
	 * from aData[0], and is 0 without rows. All other fields stay null.
	 */
	RSDataCache(opData[][] aData)
	{
		m_nSELECTColumnCount = aData.length > 0 ? aData[0].length : 0;
		int nFirst = 1;
		int nLast  = aData.length;
		
		for (int i = nFirst; i <= nLast; i++)
		{
			// The given arrays are stored as they are, not copied, so a later update call writes
			// into the caller's arrays.
			m_htData.put(String.valueOf(i), aData[i - 1]);
		}
	}
	
	/**
	 * Builds helpers for each FROM table, then each JOIN table; a table present in both lists gets
	 * its entries replaced by the second pass.
	 */
	private void prepareHelpers() throws SQLException
	{
		SQLTableMetaData aSqltData[] = m_sqlCommand.getFROMTables();
		for (int i = 0; i < aSqltData.length; i++)
		{
			prepareHelpers(aSqltData[i]);
		}

		aSqltData = m_sqlCommand.getJOINTables();
		for (int i = 0; i < aSqltData.length; i++)
		{
			prepareHelpers(aSqltData[i]);
		}
		
	}
	
	/**
	 * Builds the three helper entries and an empty joined-values table for one table, all keyed by
	 * the upper-cased name so later lookups ignore case.
	 */
	private void prepareHelpers(SQLTableMetaData sqlTable) throws SQLException
	{
		if (sqlTable == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::prepareHelpers: Table can not be null");
		}
		
		SQLTableMetaData sqltMD = m_dbMD.getTable(sqlTable.getDBName());
		
		// fetchJoinedValues and cacheRows look this table up by name, so it must exist before the
		// first fetch.
		m_htJOINedValues.put(sqlTable.getDBName().toUpperCase(), new Hashtable());
		
		SQLColumnMetaData aSqlColumns[] = m_sqlCommand.getSELECTColumns(sqlTable.getDBName());
		
		String aJOINedColumnNames[] = m_sqlCommand.getColumnsJOINed(sqlTable.getDBName(), false);
		m_htJOINedColumnNamesHelper.put(sqlTable.getDBName().toUpperCase(), aJOINedColumnNames);
		
		// The SELECT fields come first and the joined-only fields last; cacheJoinedValues depends
		// on that order. Example: 3 SELECT columns and 1 joined-only column give 4 fields, the
		// joined-only one at index 3.
		opFieldArray fieldArray = new opFieldArray(aSqlColumns.length + aJOINedColumnNames.length);
		fieldArray.mTargetTable = sqltMD.getNumber();

		for (int i = 0; i < aSqlColumns.length; i++)
		{
			// Each field is addressed by table and column number and carries the column's op type,
			// so fetched opData values get the right type.
			fieldArray.mFieldArray[i] = new opField(sqltMD.getNumber(), sqltMD.getColumnNumber(aSqlColumns[i].getDBName()));
			fieldArray.mFieldArray[i].mFieldType = sqltMD.getColumnMetaData(aSqlColumns[i].getDBName()).getopType();
		}

		//now create fields from JOIN to
		for (int i = 0; i < aJOINedColumnNames.length; i++)
		{
			fieldArray.mFieldArray[i + aSqlColumns.length] = new opField(sqltMD.getNumber(), sqltMD.getColumnNumber(aJOINedColumnNames[i]));
			fieldArray.mFieldArray[i + aSqlColumns.length].mFieldType = sqltMD.getColumnMetaData(aJOINedColumnNames[i]).getopType();
		}

		m_htFieldArrayHelpers.put(sqlTable.getDBName().toUpperCase(), fieldArray);
		m_htIndexArrayHelpers.put(sqlTable.getDBName().toUpperCase(), m_sqlCommand.getSELECTColumnIndexes(sqlTable.getDBName()));

	}


	/**
	 * Removes the row from the main cache and from every table's joined values, renumbering the
	 * rows after it in each so keys stay in step with the result set.
	 */
	void deleteRow(int nRow)
	{
		deleteRow(nRow, m_htData);

		Enumeration e = m_htJOINedValues.elements();
		while (e.hasMoreElements())
		{
			deleteRow(nRow, (Hashtable)e.nextElement());
		}

	}
	
	
	//removes the row and shifts all following rows back one slot
	private void deleteRow(int nRow, Hashtable htFrom)
	{
		//first, remove the row in question
		htFrom.remove(String.valueOf(nRow));
		
		Object oKey = null;
		// The upper bound is the result set's current row count; missing keys are skipped, so gaps
		// move down with the rows. Example: deleting row 2 with rows 1, 3 and 4 cached moves 3 to
		// "2" and 4 to "3".
		int nRowsInSelection = m_rsImpl.getRowCount();
		
		for (int i = nRow + 1; i <= nRowsInSelection; i++)
		{
			oKey = String.valueOf(i);
			if (htFrom.get(oKey) != null)
			{
				htFrom.put(String.valueOf(i - 1), htFrom.remove(oKey));	
			}
		}
	}
	
	/**
	 * Unlike deleteRow this leaves a gap, so the next getValue on that row number fetches it
	 * again.
	 */
	void removeRow(int nRow)
	{
		//only the row itself is dropped, following rows keep their numbers
		m_htData.remove(String.valueOf(nRow));

		Enumeration e = m_htJOINedValues.elements();
		while (e.hasMoreElements())
		{
			Hashtable ht = (Hashtable)e.nextElement();
			ht.remove(String.valueOf(nRow));
		}

	}
	
	/**
	 * Only the main-cache entry counts; the joined-values tables are not checked.
	 */
	boolean rowIsCached(int nRow)
	{
		return (m_htData.get(String.valueOf(nRow)) != null);
	}

	/**
	 * Returns how many rows from nRow one RangeSelectionToArray call can read: at most the fetch
	 * size, cut at the last original row, and cut again where selection positions stop being
	 * consecutive or a row is already cached. A fetch size of 0 or 1 still gives 1, since the loop
	 * is skipped.
	 */
	private int calculateFetchBlockSize(int nRow) throws SQLException
	{
		int nFetchBlockSize	= m_rsImpl.getFetchSize();
		int nAvailableRows	= m_rsImpl.getOriginalRowCount();
		if ((nRow + nFetchBlockSize) > (nAvailableRows + 1))
		{
			// Example: fetch size 10, 25 original rows and nRow 20 give 25 - 20 + 1 = 6; if rows
			// 20 to 22 map to selection 40 to 42 and row 23 maps to 50, the loop breaks at i = 2
			// and 3 is returned.
			nFetchBlockSize = nAvailableRows - nRow + 1;
		}
		
		int nSelectionPosPrev = -1;
		int nSelectionPos = m_rsImpl.mapRowToSelection(nRow);
		int i = 0;

		//the block ends at the first row that is not contiguous in the selection or is already cached
		for (; i < nFetchBlockSize - 1; i++)
		{
			nSelectionPosPrev = nSelectionPos;
			nSelectionPos = m_rsImpl.mapRowToSelection(nRow + 1);
			
			if ((nSelectionPosPrev + 1) != nSelectionPos || rowIsCached(nRow + 1))
			{
				break;
			}
			++nRow;
			++nSelectionPosPrev;
		}
		
		return i + 1;
	}
	
	/**
	 * nColumn is zero-based; an uncached row triggers a fetch of its whole block, then the value
	 * is read from the cache.
	 */
	Object getValue(int nRow, int nColumn) throws SQLException
	{
		if (nColumn < 0 || nColumn >= m_nSELECTColumnCount)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::getValue: Column index " + nColumn + " is out of range");
		}

		opData aCached[] = (opData[])m_htData.get(String.valueOf(nRow));
		
		if (aCached == null)
		{
			try
			{	
				// unregisterTables is called both after a successful fetch and in the catch, so a
				// fetch that throws SQLException doesn't leave the tables registered.
				m_rsImpl.registerTables();
				fetchValue(nRow, nColumn);
				m_rsImpl.unregisterTables();

				//the row is cached now, read it from the cache
				return getValue(nRow, nColumn);
			}
			catch (SQLException e)
			{
				m_rsImpl.unregisterTables();
				e.printStackTrace();
				throw new SQLException("com.nordavio.jdbc.RSDataCache::getValue: " + e.getMessage() + "\nFailed to fetch row data.");
			}
		}
		
		// The cache holds opData, so conversion to a Java object happens on each read.
		return SQLTools.convertToJavaObject(aCached[nColumn]);
	}
	
	/**
	 * Fetches a block of FROM-table rows into the cache, then fills in every JOIN table for the
	 * same rows, and returns the requested value of row nRow.
	 */
	private opData fetchValue(int nRow, int nColumn) throws SQLException
	{
		// nRowFirst is zero-based, so nRowLast - nRowFirst + 1 equals nRowCount. Example: nRow 5
		// with a block of 3 gives 4 to 6, three rows.
		int nRowFirst = nRow - 1;
		int nRowCount = calculateFetchBlockSize(nRow);
		int nRowLast = nRowFirst + nRowCount - 1;

		String sTable = m_sqltDBMD.getDBName();
		opFieldArray fieldArray = (opFieldArray)m_htFieldArrayHelpers.get(sTable.toUpperCase());
		
		// One opDataArray per field, each sized to the block and preset to the field's type.
		opDataArray aDataArray[] = new opDataArray[fieldArray.mFieldArray.length];

		//creating blank arrays
		for (int i = 0; i < fieldArray.mFieldArray.length; i++)
		{
			//one can presume that fieldArray.mFieldArray.lenght = number of columns selected
			aDataArray[i] = new opDataArray(nRowLast - nRowFirst + 1);
			
			for (int j = 0; j < aDataArray[i].mDataArray.length; j++)
			{
				aDataArray[i].mDataArray[j].mType = (short)fieldArray.mFieldArray[i].mFieldType;
			}
		}

		try
		{
			synchronized (m_objDataAccessLock)
			{
				// mapRowToSelection is treated as one-based, hence the minus 1; the range ends
				// nRowCount - 1 positions later, over positions calculateFetchBlockSize found
				// consecutive.
				int nSelectionFirst = m_rsImpl.mapRowToSelection(nRow) - 1;
				m_opProcess.RangeSelectionToArray(aDataArray, fieldArray, nSelectionFirst, nSelectionFirst + nRowCount - 1);
			}

			// The root table's join-key columns must be cached before fetchJoinedValues reads them
			// from the same rows.
			opData aData[] = cacheRows(nRow, 
					aDataArray, 
					(int[])m_htIndexArrayHelpers.get(sTable.toUpperCase()), 
					(String[])m_htJOINedColumnNamesHelper.get(sTable.toUpperCase()), 
					(Hashtable)m_htJOINedValues.get(sTable.toUpperCase()));

			fetchJoinedValues(nRow, nRowLast - nRowFirst + 1);			
			
			return aData[nColumn];
		}
		catch (opException e)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::getValue: " + e.GetErrorMsg() + "\nFailed to fetch row data.");
		}
	}
	
	/**
	 * Fetches each JOIN table only after the table it joins to, starting with the root FROM table
	 * as processed. Example: with B joined to the root and C joined to B, listed C then B, the
	 * first pass skips C and fetches B, and the next pass fetches C.
	 */
	private void fetchJoinedValues(int nRow, int nRowCount) throws SQLException
	{
		Vector vProcessed = new Vector();
		String sRootTable = m_sqltDBMD.getDBName();
		vProcessed.addElement(sRootTable.toUpperCase());

		Vector vLeftToProcess = new Vector();

		SQLTableMetaData[] aSqltJOINed = m_sqlCommand.getJOINTables();
		
		for (int i = 0; i < aSqltJOINed.length; i++)
		{
			vLeftToProcess.addElement(aSqltJOINed[i]);
		}

		SQLTableMetaData sqlJOINFrom = null;
		SQLTableMetaData sqlJOINTo = null;
		//a table is joined only after the table it is joined to has been processed
		while (vLeftToProcess.size() > 0)
		{
			for (int i = 0; i < vLeftToProcess.size(); i++)
			{
				sqlJOINFrom = (SQLTableMetaData)vLeftToProcess.elementAt(i);
				sqlJOINTo = m_sqlCommand.getTable(sqlJOINFrom.getTableAliasJoinedTo(sRootTable));
				if (vProcessed.contains(sqlJOINTo.getDBName().toUpperCase()))
				{
					fetchJoinedValues(sqlJOINFrom, sqlJOINTo, nRow, nRowCount);
					
					vProcessed.addElement(sqlJOINFrom.getDBName().toUpperCase());
					// The break restarts the scan from index 0, because removing an element shifts
					// the indexes of the ones after it.
					vLeftToProcess.removeElement(sqlJOINFrom);

					break;
				}	
			}
		}
	
	}
	
	/**
	 * Fetches one JOIN table for the block: the first join condition's values from the joined-to
	 * table become an OR-ed search, the found records are read, and each block row is matched
	 * against all join conditions.
	 */
	private void fetchJoinedValues(SQLTableMetaData sqlJOINFrom, SQLTableMetaData sqlJOINTo, int nRow, int nRowCount) throws SQLException
	{
		//we need data that we already have to join the needed table
		
		if (sqlJOINFrom == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::fetchJoinedValues: Table can not be null");
		}
		
		JoinCondition sqlJOINConditions[] = sqlJOINFrom.getJOINConditions();
		// A condition's left column belongs to the joined-to table and its right column to the
		// table being joined, as getopValues and getFetchIndex use them below.
		String sColumnNameJOINTo = (sqlJOINConditions[0].getLeftColumn()).getDBName();
		String sColumnNameJOINFrom = (sqlJOINConditions[0].getRightColumn()).getDBName();
		// One value per block row, read from the cache of the joined-to table, which must already
		// hold these rows.
		opData data[] = getopValues(sqlJOINTo.getDBName(), sColumnNameJOINTo, nRow, nRowCount);
		
		Vector vValues = new Vector();
		
		SQLTableMetaData sqltMDJOINFrom = m_dbMD.getTable(sqlJOINFrom.getDBName());

		//the first search line has no logical operator, the following ones are OR-ed
		byte nAndOr = 0;
		short nTableNumber		= sqltMDJOINFrom.getNumber();
		int nColumnNumber	= sqltMDJOINFrom.getColumnNumber(sColumnNameJOINFrom);
		byte nOperator		= opConstants.EQUAL;

	    for (int i = 0; i < data.length; i++)
	    {
	    	// Null key values add no search line, so a block whose key values are all null ends up
	    	// with null rows.
	    	if (data[i] != null)
	    	{
	    		vValues.addElement(new opSearch(nAndOr, nTableNumber, nColumnNumber, nOperator, data[i]));
	    		
	    		nAndOr = opConstants.OR;
	    	}
	    }

		opFieldArray fieldArray = (opFieldArray)m_htFieldArrayHelpers.get(sqlJOINFrom.getDBName().toUpperCase());
		int aCacheIndexes[] = (int[])m_htIndexArrayHelpers.get(sqlJOINFrom.getDBName().toUpperCase());
		String sAdditionalColumns[] = (String[])m_htJOINedColumnNamesHelper.get(sqlJOINFrom.getDBName().toUpperCase());
		Hashtable htForJOINedValues = (Hashtable)m_htJOINedValues.get(sqlJOINFrom.getDBName().toUpperCase());
		
		if (vValues.size() == 0)
		{
			//nothing to join on, cache empty rows
			cacheRows(nRow, createRowBlock(fieldArray.mFieldArray.length, nRowCount, true, fieldArray), 
					aCacheIndexes, sAdditionalColumns, htForJOINedValues);
			return;
		}

	    opSearchArray opSearchArray = new opSearchArray(vValues.size());
		for (int i = 0; i < vValues.size(); i++)
		{
			opSearchArray.mSearchArray[i] = (opSearch)vValues.elementAt(i);
		}

		opSelection selection = null;
		opDataArray aDataArray[] = null;
		
		synchronized (m_objDataAccessLock)
		{
			try
			{
				selection = m_opProcess.Search(opSearchArray);

				// With no records found, the whole block is cached as null rows, SELECT and
				// joined-only columns alike.
				if (selection.mRecordsInSelection == 0)
				{
					cacheRows(nRow, createRowBlock(fieldArray.mFieldArray.length, nRowCount, true, fieldArray), 
							aCacheIndexes, sAdditionalColumns, htForJOINedValues);
					return;
				}
			
				// The row block is sized to the records found, not to the block, since one record
				// can match several block rows or none.
				aDataArray= createRowBlock(fieldArray.mFieldArray.length, selection.mRecordsInSelection, false, fieldArray);
				m_opProcess.SelectionToArray(aDataArray, fieldArray);				
			}
			catch (opException e)
			{
				throw new SQLException("com.nordavio.jdbc.RSDataCache::fetchJoinedValues:Failed to select joined data.\n" + e.GetErrorMsg());
			}
		}		

		// The search used only the first condition, so matching checks all of them:
		// aDataOriginal[i] holds condition i's left values per block row, and aIndex[i] is where
		// its right column sits among the fetched arrays.
		opData aDataOriginal[][] = new opData[sqlJOINConditions.length][];
		int[] aIndex = new int[sqlJOINConditions.length];
		for (int i = 0; i < sqlJOINConditions.length; i++)
		{
			aDataOriginal[i] = getopValues(sqlJOINTo.getDBName(), sqlJOINConditions[i].getLeftColumn().getDBName(), nRow, nRowCount);
			aIndex[i] = getFetchIndex(sqlJOINFrom.getDBName(), sqlJOINConditions[i].getRightColumn().getDBName());
		}
		
		//now, match the retrieved data to the original rows and cache it
		joinValues(aDataOriginal, aDataArray, aIndex, nRow, sqlJOINFrom);
	
	}
	
	/**
	 * Matches each block row to a fetched record, transposes the results into column arrays and
	 * caches them for the joined table from nRowFirst on.
	 */
	private void joinValues(opData[][] aOriginalData, opDataArray[] aDataToJoin, int[] aOriginalIndex, int nRowFirst, SQLTableMetaData sqlJOINfrom) throws SQLException
	{
		int nConditionCount = aOriginalData.length; //number of join conditions
		// Each condition's array comes from getopValues for the same block, so all share this
		// length.
		int nRowCount = aOriginalData[0].length; //number of rows to join

		// aRow is reused for each block row; joinRow only reads it and builds a new result array
		// each call.
		opData[] aRow = new opData[nConditionCount]; //row being joined
		opDataArray[] aResultData = new opDataArray[aDataToJoin.length];
		for (int i = 0; i < aResultData.length; i++)
		{
			aResultData[i] = new opDataArray(nRowCount);
		}

		opData[] aResultRow = null;
		int nJOINedColumnCount = aDataToJoin.length;
		for (int i = 0; i < nRowCount; i++)
		{
			for (int j = 0; j < nConditionCount; j++)
			{
				aRow[j] = aOriginalData[j][i];
			}
			
			aResultRow = joinRow(aRow, aDataToJoin, aOriginalIndex);

			for (int j = 0; j < nJOINedColumnCount; j++)
			{
				aResultData[j].mDataArray[i] = aResultRow[j];
			}
		}
		
		String sTableName = sqlJOINfrom.getDBName().toUpperCase();
		cacheRows(nRowFirst, aResultData, (int[])m_htIndexArrayHelpers.get(sTableName), 
				(String[])m_htJOINedColumnNamesHelper.get(sTableName), 
				(Hashtable)m_htJOINedValues.get(sTableName));
	}

	/**
	 * Linear scan that returns the first fetched record whose join columns equal the left row's
	 * values, else a row of nulls; a null first key skips matching. A block of n rows against m
	 * records costs up to n times m comparisons.
	 */
	private opData[] joinRow(opData[] aLeftRow, opDataArray[] aDataToJoin, int[] aOriginalIndex) throws SQLException
	{
		int nColumnCount = aDataToJoin.length;

		opData[] aJOINedRow = new opData[nColumnCount];

		if (aLeftRow[0] == null)
		{
			for (int i = 0; i < nColumnCount; i++)
			{
				aJOINedRow[i] = null;
			}

			return aJOINedRow;
		}

		int nTotalRowCount = aDataToJoin[0].mDataArray.length;
		int nLeftRowColumnCount = aLeftRow.length;
		opData[] aCurrentRow = new opData[nLeftRowColumnCount];
		for (int j = 0; j < nTotalRowCount; j++)
		{
			for (int i = 0; i < nLeftRowColumnCount; i++)
			{			
				// aOriginalIndex maps condition i to the fetched array holding its right-side
				// column.
				aCurrentRow[i] = aDataToJoin[aOriginalIndex[i]].mDataArray[j];
			}

			if (rowsAreEqual(aLeftRow, aCurrentRow))
			{
				for (int k = 0; k < nColumnCount; k++)
				{
					aJOINedRow[k] = aDataToJoin[k].mDataArray[j];
				}
				
				return aJOINedRow;
			}
		}
		
		//no matching row found
		for (int i = 0; i < nColumnCount; i++)
		{
			aJOINedRow[i] = null;
		}
		
		return aJOINedRow;
		
	}
	
	/**
	 * Compares position by position over aData1's length, so aData2 must be at least as long; the
	 * first unequal pair ends the check.
	 */
	private boolean rowsAreEqual(opData[] aData1, opData[] aData2) throws SQLException
	{
		for (int i = 0; i < aData1.length; i++)
		{
			if (!opDataAreEqual(aData1[i], aData2[i]))
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Both values must be non-null and have the same type code, or this throws. ALPHANUMERIC and TEXT
	 * compare case-insensitively by upper-casing, reals compare with exact ==, and any code not
	 * listed here never matches.
	 */
	private boolean opDataAreEqual(opData data1, opData data2) throws SQLException
	{
		if (data1 == null || data2 == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::opDataAreEqual: Elements compared can not be null.");
		}
		
		if (data1.mType != data2.mType)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::opDataAreEqual: Elements compared can not be of different types. Left type is " + data1.mType + " right type is " + data2.mType);
		}
		
		if (data1.mType == opConstants.ALPHANUMERIC)
		{
			return (data1.mString.toUpperCase()).equals(data2.mString.toUpperCase());
		}
		
		if (data1.mType == opConstants.BOOLEAN)
		{
			return (data1.mBoolean == data2.mBoolean);
		}
		
		if (data1.mType == opConstants.INTEGER)
		{
			return (data1.mInteger == data2.mInteger);
		}

		if (data1.mType == opConstants.LONGINTEGER)
		{
			return (data1.mLongInteger == data2.mLongInteger);
		}
		
		if (data1.mType == opConstants.REAL)
		{
			return (data1.mReal == data2.mReal);
		}
		
		if (data1.mType == opConstants.TEXT)
		{
			return (data1.mString.toUpperCase()).equals(data2.mString.toUpperCase());
		}
		
		if (data1.mType == opConstants.TIME)
		{
			// Time and date values compare by the long returned from getTime().getTime(), so equal
			// instants match.
			return (data1.mTime.getTime().getTime() == data2.mTime.getTime().getTime());
		}
		
		if (data1.mType == opConstants.DATE)
		{
			return (data1.mDate.getTime().getTime() == data2.mDate.getTime().getTime());
		}

		return false;
	}
	
	/**
	 * Reads one column for nRowCount consecutive rows from nRowFirst: from the table's
	 * joined-values table if the column is joined-only there, else from m_htData at its SELECT
	 * index. Every row in the range must be cached in that table.
	 */
	private opData[] getopValues(String sTableInQuestion, String sColumnNameValuesRequested, int nRowFirst, int nRowCount) throws SQLException
	{
		//first, find the needed column
		opData aValues[] = new opData[nRowCount];
		
		int nColumnIndex = -1;
		Hashtable htQuestionable = null;
		if (columnIsJOINedOnly(sTableInQuestion, sColumnNameValuesRequested))
		{
			nColumnIndex = getJOINedOnlyColumnIndex(sTableInQuestion, sColumnNameValuesRequested);
			htQuestionable = (Hashtable)m_htJOINedValues.get(sTableInQuestion.toUpperCase());
		}
		else
		{
			nColumnIndex = m_sqlCommand.getSELECTColumnIndex(sTableInQuestion, sColumnNameValuesRequested);
			htQuestionable = m_htData;
		}
		
		opData[] aOriginal = null;
		for (int i = 0; i < nRowCount; i++)
		{
			aOriginal = (opData[])htQuestionable.get(String.valueOf(nRowFirst + i));
			aValues[i] = aOriginal[nColumnIndex];
		}
		
		return aValues; 
	}
	
	/**
	 * Case-insensitive match against the table's joined-only column names.
	 */
	private boolean columnIsJOINedOnly(String sTableInQuestion, String sColumnNameValuesRequested)
	{
		String[] aJOINedColumnNames = (String[])m_htJOINedColumnNamesHelper.get(sTableInQuestion.toUpperCase());
		for (int i = 0; i < aJOINedColumnNames.length; i++)
		{
			if (aJOINedColumnNames[i].toUpperCase().equals(sColumnNameValuesRequested.toUpperCase()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private int getJOINedOnlyColumnIndex(String sTableInQuestion, String sColumnNameValuesRequested) throws SQLException
	{
		String[] aJOINedColumnNames = (String[])m_htJOINedColumnNamesHelper.get(sTableInQuestion.toUpperCase());
		for (int i = 0; i < aJOINedColumnNames.length; i++)
		{
			if (aJOINedColumnNames[i].toUpperCase().equals(sColumnNameValuesRequested.toUpperCase()))
			{
				return i;
			}
		}
		
		throw new SQLException("com.nordavio.jdbc.RSDataCache::getJOINedOnlyColumnIndex: Column not found");
	}
	
	/**
	 * Finds a column's position in the table's fetch field array by column number, so the result
	 * indexes the opDataArray fetched with that field array; a column neither selected nor
	 * joined-only throws.
	 */
	private int getFetchIndex(String sTableName, String sColumnName) throws SQLException
	{
		if (sTableName == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::getFetchIndex: Table name can not be null");
		}
		
		if (sColumnName == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::getFetchIndex: Column name can not be null");
		}

		SQLTableMetaData sqltMD = m_dbMD.getTable(sTableName);
		int nColumnNumber = sqltMD.getColumnNumber(sColumnName);
		opFieldArray ofaMD = (opFieldArray)m_htFieldArrayHelpers.get(sTableName.toUpperCase());
		int nTotalColumns = ofaMD.mFieldArray.length;
		
		for (int i = 0; i < nTotalColumns; i++)
		{
			if (ofaMD.mFieldArray[i].mFieldNumber == nColumnNumber)
			{
				return i;
			}
		}
		
		throw new SQLException("com.nordavio.jdbc.RSDataCache::getFetchIndex: Column " + sTableName + "." + sColumnName + " was not found");
	
	}
	
	/**
	 * Empties the row caches but keeps the helpers and the per-table joined-values tables, so the
	 * next getValue fetches again.
	 */
	void clear()
	{
		m_htData.clear();
		Enumeration e = m_htJOINedValues.elements(); 
		while (e.hasMoreElements())
		{
			((Hashtable)e.nextElement()).clear();
		}
	}

	/**
	* Caches rows into m_htData for later use.
	*
	* @param nRowFirst First row in cache
	* @param aDataArray Two dimensional array of data
	* @return First row of cache
	*/
	private opData[] cacheRows(int nRowFirst, 
			opDataArray aDataArray[], 
			int[] anCacheIndexes, 
			String[] sAdditionalColumns, 
			Hashtable htForJOINedValues) throws SQLException
	{

		// Rows already cached are updated in place, so values from earlier fetches of other tables
		// are kept. New rows start with nTotalColumns nulls. aDataArray must hold at least one
		// column.
		int nRowCount = aDataArray[0].mDataArray.length; 
		// Only the first nColumnCount arrays go to m_htData, the rest are joined-only. Example:
		// indexes {0, 3} with 3 arrays put array 0 at position 0, array 1 at position 3, and leave
		// array 2 to cacheJoinedValues.
		int nColumnCount = anCacheIndexes.length;
			
		int nTotalColumns = m_sqlCommand.getSELECTColumnCount();
		opData[] aDataToReturn = null;
		opData[] data = null;

		boolean bCached = false;
		for (int i = 0; i < nRowCount; i++)
		{
			if ((data = (opData[])m_htData.get(String.valueOf(nRowFirst + i))) == null)
			{
				bCached = false;

				//some columns may never be fetched, so create opData[] with nulls
				data = new opData[nTotalColumns];
				for (int j = 0; j < nTotalColumns; j++)
				{
					data[j] = null;
				}
			}
			else
			{
				bCached = true;
			}
			
			for (int j = 0; j < nColumnCount; j++)
			{
				data[anCacheIndexes[j]] = aDataArray[j].mDataArray[i];
			}
			
			// The first row of the block, row nRowFirst, is what gets returned.
			if (aDataToReturn == null)
			{
				aDataToReturn = data;
			}
			
			// Existing arrays were changed in place, so only new rows need a put.
			if (!bCached)
			{
				m_htData.put(String.valueOf(nRowFirst + i), data);
			}
		}

		cacheJoinedValues(nRowFirst, aDataArray, sAdditionalColumns, htForJOINedValues);

		return aDataToReturn;
	}

	private void cacheJoinedValues(int nRowFirst, 
			opDataArray aDataArray[], 
			String []sAdditionalColumns, 
			Hashtable htForJOINedValues) throws SQLException
	{
		// A table without joined-only columns keeps its joined-values table empty.
		if (sAdditionalColumns.length == 0)
		{
			return;
		}

		//the joined-only columns are the last ones in the data array
		int nRowCount = aDataArray[0].mDataArray.length;
		// Example: 4 arrays and 1 additional column make nFirstOnly 3, so array 3 becomes the
		// single value of each stored row.
		int nFirstOnly = aDataArray.length - sAdditionalColumns.length;
		int nLastOnly = aDataArray.length;
		int nTotalColumnCount = sAdditionalColumns.length;

		opData[] aRow = null;
		for (int i = 0; i < nRowCount; i++)
		{
			aRow = new opData[nTotalColumnCount];

			for (int j = nFirstOnly; j < nLastOnly; j++)
			{
				aRow[j - nFirstOnly] = aDataArray[j].mDataArray[i];
			}

			// Unlike cacheRows, each row's joined values are replaced whole, not merged.
			htForJOINedValues.put(String.valueOf(nRowFirst + i), aRow);

		}

	}

	/**
	 * Creates two-dimensional array of opData objects
	 * 
	 * @param nColumnCount Number of columns in array
	 * @param nRowCount Number of rows in array
	 * @param bClearRows True if the rows should be left as nulls
	 * @param fieldArrayWithDataTypes Field array holding the data type of each column
	 * @return Two-dimensional array, sized [data array index][row in data array]
	 * @throws SQLException
	 */
	private opDataArray[] createRowBlock(int nColumnCount, int nRowCount, boolean bClearRows, opFieldArray fieldArrayWithDataTypes) throws SQLException
	{
		if (nColumnCount <= 0)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::createEmptyRowBlock:There should be at least one column");
		}

		if (nRowCount <= 0)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::createEmptyRowBlock:There should be at least one row");
		}
		
		// Callers pass the field array's own length as nColumnCount, so each column index has a
		// matching field type.
		opDataArray[] aReturn = new opDataArray[nColumnCount];

		for (int i = 0; i < nColumnCount; i++)
		{
			aReturn[i] = new opDataArray(nRowCount);
			for (int j = 0; j < nRowCount; j++)
			{
				aReturn[i].mDataArray[j].mType = (short)fieldArrayWithDataTypes.mFieldArray[i].mFieldType;
			
				if (bClearRows)
				{
					aReturn[i].mDataArray[j] = null;
				}
			}
		}
		
		return aReturn;
		
	}

	/**
	 * Writes each column the RowCache holds into the cached row array in place, converting the
	 * Java value with the op type of that column's table; other columns keep their values and
	 * joined-values entries are left as they are. The row must already be cached.
	 */
	void update(int nRow, RowCache rcFrom) throws SQLException
	{
		if (rcFrom == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::update: Row cache can not be null.");
		}
		
		opData data[] = (opData[])m_htData.get(String.valueOf(nRow));
		
		if (data == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::update: Can not update, row is not cached.");
		}
		
		int nTotalColumnCount = m_sqlCommand.getSELECTColumnCount();
		Object o = null;
		SQLColumnMetaData sqlColumn = null;
		String sTableName = null;
		SQLTableMetaData sqlTableFrom = null;
		SQLTableMetaData sqlTableMD = null;
		
		for (int i = 0; i < nTotalColumnCount; i++)
		{
			if (rcFrom.columnIsCached(i))
			{
				o = rcFrom.get(i);
				sqlColumn = m_sqlCommand.getSELECTColumn(i);
				sTableName = sqlColumn.getDBTableName();
				// A SELECT column without a table name belongs to the root FROM table.
				sTableName = (sTableName == null ? m_sqltDBMD.getDBName() : sTableName);
				sqlTableFrom = m_sqlCommand.getTable(sTableName);
				
				sqlTableMD = m_dbMD.getTable(sqlTableFrom.getDBName());
				
				data[i] = SQLTools.createopData(o, sqlTableMD.getColumnMetaData(sqlColumn.getDBName()).getopType());
			}
		}
		
	}
	
	/**
	 * Stores a new row under nRow built from the RowCache, with null for columns it doesn't hold;
	 * nothing is shifted, so an already cached row number throws.
	 */
	void insert(int nRow, RowCache rcFrom) throws SQLException
	{
		if (rcFrom == null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::insert: Row cache can not be null.");
		}
		
		opData data[] = (opData[])m_htData.get(String.valueOf(nRow));
		
		if (data != null)
		{
			throw new SQLException("com.nordavio.jdbc.RSDataCache::insert: Duplicate row number, can not insert row.");
		}
		
		int nTotalColumnCount = m_sqlCommand.getSELECTColumnCount();
		data = new opData[nTotalColumnCount];
		Object o = null;
		SQLColumnMetaData sqlColumn = null;
		String sTableName = null;
		SQLTableMetaData sqlTableFrom = null;
		SQLTableMetaData sqlTableMD = null;
		
		for (int i = 0; i < nTotalColumnCount; i++)
		{
			if (rcFrom.columnIsCached(i))
			{
				o = rcFrom.get(i);
				sqlColumn = m_sqlCommand.getSELECTColumn(i);
				sTableName = sqlColumn.getDBTableName();
				sTableName = (sTableName == null ? m_sqltDBMD.getDBName() : sTableName);
				sqlTableFrom = m_sqlCommand.getTable(sTableName);
				
				sqlTableMD = m_dbMD.getTable(sqlTableFrom.getDBName());
				
				data[i] = SQLTools.createopData(o, sqlTableMD.getColumnMetaData(sqlColumn.getDBName()).getopType());
			}
			else
			{
				data[i] = null;
			}
		}

		m_htData.put(String.valueOf(nRow), data);

	}
	
}
