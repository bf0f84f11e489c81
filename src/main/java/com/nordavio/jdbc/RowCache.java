package com.nordavio.jdbc;

import j4d.open.opDataArray;
import j4d.open.opFieldArray;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Holds a table row, does not hold rows of other tables.
 */
class RowCache
{
	private Hashtable		m_htCache = null;
	private SQLCommand		m_sqlCommand = null;
	private DatabaseMetaDataImpl  m_dbMD = null; // needed for resolving alias

	/**
	 * C'tor for RowCache.
	 */
	RowCache( SQLCommand sqlCommand, DatabaseMetaDataImpl dbMD )
		throws SQLException
	{
		m_htCache = new Hashtable();

		if ( sqlCommand == null )
			throw new SQLException( "com.nordavio.jdbc.RowCache::RowCache: SQLCommand can not be null" );
		m_sqlCommand = sqlCommand;

		if ( dbMD == null )
			throw new SQLException( "com.nordavio.jdbc.RowCache::RowCache: DatabaseMetaDataImpl can not be null" );
		m_dbMD = dbMD;
	}

	/**
	 * Add a column to the row cache.
	 * @param iColumnIndex - use SELECT column order, 1-based
	 */
	void put( int iColumnIndex, Object objData )
	{
		// note that iColumnIndex's are 1-based
		m_htCache.put( String.valueOf( iColumnIndex - 1 ), objData );
	}

	/**
	 * Get cache columns that belong to sTableName rows.
	 * @param sTableName - the name of the table whose rows are to be returned
	 */
	opFieldArray getopFields( String sTableName )
		throws SQLException
	{
		if ( sTableName == null )
			throw new SQLException( "com.nordavio.jdbc.RowCache::getopFields: Table name can not be null" );

		// Counting first sizes the array. The loop below uses the same cache test, so it fills
		// exactly that many slots and the index never runs past the end.
		int iCachedColumnCount = getCachedColumnCount( sTableName );
		opFieldArray opfieldArray = new opFieldArray( iCachedColumnCount );
		// With nothing cached for this table, the empty array is returned before the table is
		// looked up and before mTargetTable is set.
		if ( iCachedColumnCount == 0 )
			return opfieldArray;

		SQLTableMetaData sqlTableMetaData = m_dbMD.getTable( sTableName );

		// get table number
		opfieldArray.mTargetTable = sqlTableMetaData.getNumber();

		// loop through all the SELECT columns and fill opfieldArray with opFields if they exist in cache
		int[] aiSELECTColumnIndexes = m_sqlCommand.getSELECTColumnIndexes( sTableName );
		int iOpFieldArrayIndex = 0;
		// Slots follow the order of getSELECTColumnIndexes, which getopData also uses, so field i
		// and data i describe the same column.
		for ( int i=0; i<aiSELECTColumnIndexes.length; i++ )
		{
			// if there is data in the cache, then add  it to opfieldArray
			if ( m_htCache.get( String.valueOf( aiSELECTColumnIndexes[i] ) ) != null )
			{
				String sSELECTColumnDBName = m_sqlCommand.getSELECTColumn( aiSELECTColumnIndexes[i] ).getDBName();
				SQLColumnMetaData sqlColumnMetaData = sqlTableMetaData.getColumnMetaData( sSELECTColumnDBName );

				opfieldArray.mFieldArray[iOpFieldArrayIndex].mFieldNumber = sqlColumnMetaData.getNumber();
				opfieldArray.mFieldArray[iOpFieldArrayIndex].mFieldType = sqlColumnMetaData.getopType();
				iOpFieldArrayIndex++;
			}
		}

		return opfieldArray;
	}

	/**
	 * Get values of cache columns that belong to sTableName rows.
	 * @param sTableName - the name of the table whose rows are to be returned
	 */
	opDataArray getopData( String sTableName )
		throws SQLException
	{
		if ( sTableName == null )
			throw new SQLException( "com.nordavio.jdbc.RowCache::getopData: Table name can not be null" );

		int iCachedColumnCount = getCachedColumnCount( sTableName );
		opDataArray opdataArray = new opDataArray( iCachedColumnCount );
		if ( iCachedColumnCount == 0 )
			return opdataArray;

		SQLTableMetaData sqlTableMetaData = m_dbMD.getTable( sTableName );

		// loop through all the SELECT columns and fill opdataArray with opData if they exist in cache
		int[] aiSELECTColumnIndexes = m_sqlCommand.getSELECTColumnIndexes( sTableName );
		int iOpDataArrayIndex = 0;
		Object objColData = null;
		for ( int i=0; i<aiSELECTColumnIndexes.length; i++ )
		{
			// if there is data in the cache, then add  it to opdataArray
			if ( ( objColData = m_htCache.get( String.valueOf( aiSELECTColumnIndexes[i] ) ) ) != null )
			{
				String sSELECTColumnDBName = m_sqlCommand.getSELECTColumn( aiSELECTColumnIndexes[i] ).getDBName();

				// search the table for sSELECTColumnDBName
				SQLColumnMetaData sqlColumnMetaData = sqlTableMetaData.getColumnMetaData( sSELECTColumnDBName );

				// The value is converted to the column's type, the same type getopFields reports
				// for this slot.
				opdataArray.mDataArray[iOpDataArrayIndex] = SQLTools.createopData( objColData, sqlColumnMetaData.getopType() );
				iOpDataArrayIndex++;
			}
		}

		return opdataArray;
	}

	/**
	 * Return the number of cached columns that belong to the table sTableName.
	 * @param sTableName - the name of the table whose rows are to be returned
	 */
	private int getCachedColumnCount( String sTableName )
		throws SQLException
	{
		// loop through enabled SELECT columns, return the number of cached columns
		int[] aiSELECTColumnIndexes = m_sqlCommand.getSELECTColumnIndexes( sTableName );
		int iCachedColumnCount = 0;
		for ( int i=0; i<aiSELECTColumnIndexes.length; i++ )
		{
			if ( m_htCache.get( String.valueOf( aiSELECTColumnIndexes[i] ) ) != null )
				iCachedColumnCount++;
		}

		return iCachedColumnCount;
	}

	/**
	 * Return true iff column iColumnIndex is part of the cache, iColumnIndex is 0-based.
	 * @param iColumnIndex - use SELECT column order, 0-based, as put stores it
	 */
	boolean columnIsCached( int iColumnIndex )
	{
		return ( m_htCache.get( String.valueOf( iColumnIndex ) ) != null );
	}

	/**
	 * Get the cached object for column iColumnIndex , iColumnIndex is 0-based.
	 * @param iColumnIndex - use SELECT column order, 0-based, as put stores it
	 */
	Object get( int iColumnIndex )
	{
		// Looks up the string form of iColumnIndex as given; null means the column is not cached.
		return m_htCache.get( String.valueOf( iColumnIndex ) );
	}

	/**
	 * Return the number of entries in the cache.
	 */
	int size()
	{
		// Counts every entry, whichever table its column belongs to.
		return m_htCache.size();
	}
}
