package com.nordavio.jdbc;

import java.sql.SQLException;

/**
 * Holds a colum's meta data. Input (SQL query's columns)
 * and output ($fields->setData parameters) information.
 */
class SQLColumnMetaData
{
	private String m_strDBName = null;		// c++, column name used in DB struct information (AS clause column)
	private String m_strDBTableName = null;	// c++, table name used in DB struct information
	private String m_strTableAlias = null;	// input,  table alias (SQL)
	private String m_strAlias = null;		// input,  column alias (SQL)
	/**
	 * Stays -1 until setNumber is called; m_nType likewise stays -1 until setopType.
	 */
	private short m_nNumber = -1;			// c++, column number
	static final int ORDER_BY_ASC = 0;		// input,  order by asc
	static final int ORDER_BY_DESC = 1;		// input,  order by desc
	private int m_nOrderBy = ORDER_BY_ASC;	// input,
	private int m_nType = -1;				// c++, 4D column type

	SQLColumnMetaData()
	{
	}

	SQLColumnMetaData( String sDBName )
		throws IllegalArgumentException
	{
		setDBName( sDBName );
	}

	// prevent direct setting of column name
	void setDBName( String sDBName )
		throws IllegalArgumentException
	{
		if ( sDBName == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLColumnMetaData.setDBName: Column name can not be null" );

		m_strDBName = sDBName;
	}

	String getDBName()
	{
		return m_strDBName;
	}

	/**
	 * Rejects null and SQL keywords. A one-character name must also be a letter.
	 */
	static boolean isValidColumnName( String sColumn )
	{
		// throw out nulls
		if ( sColumn == null ) return false;

		// check words
		if ( SQLCommand.isSQLKeyword( sColumn ) )
			return false;

		// since sColumn is not an SQL keyword, an sColumn of length one is valid
		if ( sColumn.length() == 1 )
			return Character.isLetter( sColumn.charAt( 0 ) );

		// name has enclosers, just pass it in, it will get validated during query building
		// Any non-keyword name longer than one character is accepted here; names in [ ] pass
		// through unchecked.
		return true;
	}

	void setTableName( String sDBTableName )
		throws IllegalArgumentException
	{
		if ( sDBTableName == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLColumnMetaData.setTableName: Table name can not be null" );

		m_strDBTableName = sDBTableName;
	}

	String getDBTableName()
	{
		// function used when alias or table name is possible,
		// return table name,
		//   if no table name, return alias;
		//   the column is in only one table,
		//   definitely a possible case for column name commands
		if ( m_strDBTableName != null )
			return m_strDBTableName;
		else
			return getTableAlias();
	}

	void setTableAlias( String sTableAlias )
		throws IllegalArgumentException
	{
		if ( sTableAlias == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLColumnMetaData.setTableAlias: Table alias can not be null" );

		m_strTableAlias = sTableAlias;
	}

	String getTableAlias()
	{
		return m_strTableAlias;
	}

	void setAlias( String sAlias )
		throws IllegalArgumentException
	{
		if ( sAlias == null )
			throw new IllegalArgumentException( "com.nordavio.jdbc.SQLColumnMetaData.setAlias: Column alias can not be null" );

		m_strAlias = sAlias;
	}

	// prevent direct setting of column alias
	String getAlias()
	{
		// Without an explicit alias the DB name serves as the alias. Both can be null on an
		// instance built with the no-argument constructor.
		if ( m_strAlias == null )
			return m_strDBName;
		else
			return m_strAlias;
	}


	void setNumber( short nNumber )
	{
		m_nNumber = nNumber;
	}

	short getNumber()
	{
		return m_nNumber;
	}

	int getopType()
	{
		return m_nType;
	}

	void setopType( int nType )
	{
		m_nType = nType;
	}

	int getOrderBy()
	{
		return m_nOrderBy;
	}

	void setOrderBy( int nOrderBy )
		throws SQLException
	{
		// Only ORDER_BY_ASC and ORDER_BY_DESC are accepted; on any other value the current order
		// is kept.
		if ( nOrderBy != ORDER_BY_ASC && nOrderBy != ORDER_BY_DESC )
			throw new SQLException( "com.nordavio.jdbc.SQLColumnMetaData::setOrderBy: Unknown ORDER BY value" );

		m_nOrderBy = nOrderBy;
	}
}
