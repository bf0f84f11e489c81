package com.nordavio.jdbc;

import j4d.open.opTable;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds a table's meta data. Input (SQL query's columns)
 * and output ($fields->setData parameters) information.
 */
class SQLTableMetaData
{
	// input     = SQL query's columns
	// output    = $fields->setData parameters
	// c++       = keeps 4D database information in sync with these

	private String m_strDBName = null;		// input,  table name
	private String m_strAlias = null;		// input,  table alias
	private short m_nNumber = -1;			// c++, table number

	private Vector m_vctrColumns = null;	// input, columns need column meta data
	private Vector m_vctrJOINConditions = null; // c++, reverse lookup, can't put in SQLCommand; we have table(s), find join(s), passed on tokens
	private DatabaseMetaDataImpl m_dbMetaDataImpl = null;// instance that creates this class' instances; used for lazy loading of columns metadata
	private opTable m_opTable = null;	   // instance that has our field to create columnsMD
	private boolean m_bColumnsMDLoaded = false; // whether or not columns MD is loaded

	/**
	 * Every constructor runs this one, so both vectors are never null.
	 */
	SQLTableMetaData()
	{
		m_vctrColumns = new Vector();
		m_vctrJOINConditions = new Vector();
	}

	SQLTableMetaData( String sDBName )
		throws IllegalArgumentException
	{
		this();

		setDBName( sDBName );
	}

	/**
	 * @param dbMetaDataImpl used for lazy loading of columns metadata, null not allowed
	 * @param table used for lazy loading of columns metadata, null not allowed
	 */
	SQLTableMetaData( DatabaseMetaDataImpl dbMetaDataImpl, opTable table )
		throws IllegalArgumentException
	{
		this();

		// Both are required because loadColumnsMetaData passes m_opTable to m_dbMetaDataImpl.
		if ( dbMetaDataImpl == null || table == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLTableMetaData::SQLTableMetaData: Input parameters can not be null" );

		m_dbMetaDataImpl = dbMetaDataImpl;
		m_opTable = table;
	}

	// prevent direct setting of table name
	void setDBName( String sDBName )
		throws IllegalArgumentException
	{
		if ( sDBName == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLTableMetaData.setDBName: Table name can not be null" );

		m_strDBName = sDBName;
	}

	String getDBName()
	{
		return m_strDBName;
	}

	void setAlias( String sAlias )
		throws IllegalArgumentException
	{
		if ( sAlias == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLTableMetaData.setAlias: Table alias can not be null" );

		m_strAlias = sAlias;
	}

	String getAlias()
	{
		return m_strAlias;
	}

	short getNumber()
	{
		return m_nNumber;
	}

	void setNumber( short nNumber )
	{
		m_nNumber = nNumber;
	}

	void addColumn( SQLColumnMetaData sqlColumnMetaData )
		throws SQLException
	{
		if ( sqlColumnMetaData == null )
			throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::addColumn: Column must not be null" );

		m_vctrColumns.addElement( sqlColumnMetaData );
	}

	void addColumns( SQLColumnMetaData[] sqlColumnsMetaData )
		throws SQLException
	{
		if ( sqlColumnsMetaData == null )
			throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::addColumns: Columns must not be null" );

		for ( int i=0; i<sqlColumnsMetaData.length; i++ )
			addColumn( sqlColumnsMetaData[i] );
	}

	/**
	 * Returns the number of columns that this table meta data class has.
	 * Performs lazy loading of columns if they're not there.
	 */
	int getColumnCount()
		throws SQLException
	{
		// load columns if they are not already loaded
		loadColumnsMetaData();

		return m_vctrColumns.size();
	}

	SQLColumnMetaData getColumnMetaData( String sColumnName )
		throws SQLException
	{
		// load columns if they are not already loaded
		loadColumnsMetaData();

		// Loading runs before this check, so even a null name triggers the lazy load.
		if ( sColumnName == null )
			throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::getColumn: Column name must not be null" );

		SQLColumnMetaData sqlColumnMetaData = null;
		for ( int i=0; i<m_vctrColumns.size(); i++ )
		{
			sqlColumnMetaData = (SQLColumnMetaData)m_vctrColumns.elementAt( i );

			// Names match ignoring case, and the first match wins if two columns share a name.
			if ( sqlColumnMetaData.getDBName().toUpperCase().equals( sColumnName.toUpperCase() ) )
				return sqlColumnMetaData;
		}

		throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::getColumn: Unknown column name " + sColumnName );
	}

	SQLColumnMetaData[] getColumns()
		throws SQLException
	{
		// load columns if they are not already loaded
		loadColumnsMetaData();

		SQLColumnMetaData[] columnsMetaData = new SQLColumnMetaData[m_vctrColumns.size()];

		// The array is sized to the vector, so toArray fills it and returns it in column order.
		columnsMetaData = (SQLColumnMetaData[])m_vctrColumns.toArray( columnsMetaData );

		return columnsMetaData;
	}

	int getColumnNumber( String sColumnName )
		throws SQLException
	{
		// load columns if they are not already loaded
		loadColumnsMetaData();

		if ( sColumnName == null )
			throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::getColumnIndex: Column name must not be null" );

		SQLColumnMetaData sqlColumnMetaData = null;
		for ( int i=0; i<m_vctrColumns.size(); i++ )
		{
			sqlColumnMetaData = (SQLColumnMetaData)m_vctrColumns.elementAt( i );

			// Same case-insensitive, first-match rule as getColumnMetaData. The short column
			// number is widened to int.
			if ( sqlColumnMetaData.getDBName().toUpperCase().equals( sColumnName.toUpperCase() ) )
				return sqlColumnMetaData.getNumber();
		}

		throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::getColumnIndex: Unknown column name " + sColumnName );
	}

	/**
	 * After loading, "*" always counts as existing. Columns with a null DB name are skipped, and a
	 * null sColumnName throws NullPointerException.
	 */
	boolean columnExists( String sColumnName )
		throws SQLException
	{
		// load columns if they are not already loaded
		loadColumnsMetaData();

		// special case: wildcard column
		if ( sColumnName.equals( "*" ) )
			return true;

		SQLColumnMetaData sqlColumnMetaData = null;
		for ( int i=0; i<m_vctrColumns.size(); i++ )
		{
			sqlColumnMetaData = (SQLColumnMetaData)m_vctrColumns.elementAt( i );

			// this might break down for update queries where a column is named
			// the same as a table (since table meta data is not being loaded)
			if ( sqlColumnMetaData.getDBName() != null &&
				 sqlColumnMetaData.getDBName().toUpperCase().equals( sColumnName.toUpperCase() ) )
			{
				return true;
			}
		}

		return false;
	}

	void addJOINCondition( JoinCondition sqlJOINCondition )
		throws SQLException
	{
		if ( sqlJOINCondition == null )
			throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::addJOINCondition: JOIN condition can not be null" );

		m_vctrJOINConditions.addElement( sqlJOINCondition );
	}

	JoinCondition[] getJOINConditions()
	{
		JoinCondition[] sqlJOINConditions = new JoinCondition[m_vctrJOINConditions.size()];
		// Sized exactly, so toArray fills this array; it is empty when no JOIN condition was
		// added.
		sqlJOINConditions = (JoinCondition[])m_vctrJOINConditions.toArray( sqlJOINConditions );

		return sqlJOINConditions;
	}

	/**
	 * Returns the table alias of the left column of the first JOIN condition, or sOtherAlias when
	 * that column has none. Later JOIN conditions are ignored, and it throws when none was added.
	 */
	String getTableAliasJoinedTo( String sOtherAlias )
		throws SQLException
	{
		// get JOIN conditions
		JoinCondition[] arSqljoincond = getJOINConditions();
		if ( arSqljoincond.length == 0 )
			throw new SQLException( "com.nordavio.jdbc.SQLTableMetaData::getTableNameJoinedTo: Table " + getDBName() + " is not joined" );

		// get column meta data
		SQLColumnMetaData sqlColumnMetaData = arSqljoincond[0].getLeftColumn();

		// if there's no table alias on either side of the join,
		// then a valid simple query must have matching columns on both sides,
		// and it's both tables being joined,
		// therefore return sOtherAlias

		if ( sqlColumnMetaData.getTableAlias() == null )
			return sOtherAlias;
		else
			return sqlColumnMetaData.getTableAlias();
	}

	/**
	 * Performs lazy loading of columns.
	 */
	private void loadColumnsMetaData()
		throws SQLException
	{
		// Loads only for instances built with a DatabaseMetaDataImpl; the others keep just the
		// columns added by hand. The flag is set after addColumns, so if loading throws, the next
		// call tries again.
		if ( ! m_bColumnsMDLoaded && m_dbMetaDataImpl != null )
		{
			SQLColumnMetaData[] arSqlcolmd = m_dbMetaDataImpl.lazyLoadColumnsMetaData( m_opTable );
			addColumns( arSqlcolmd );

			m_bColumnsMDLoaded = true;
		}
	}
}
