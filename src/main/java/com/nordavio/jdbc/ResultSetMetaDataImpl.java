/*
 * Answers JDBC result-set metadata for a parsed SELECT from two sources. The SQLCommand gives the
 * select-list columns, their aliases and their tables, and DatabaseMetaDataImpl gives each
 * column's stored 4D type. Column indexes arrive 1-based from JDBC and become 0-based select-list
 * positions. The three type methods share one lookup path through getTableName and map the same 4D
 * type codes to a Java class name, a java.sql.Types code or a 4D type name. The other answers are
 * fixed values, and several methods always throw.
 */
package com.nordavio.jdbc;

import j4d.open.opConstants;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public final class ResultSetMetaDataImpl implements ResultSetMetaData {
	// Internal
	private SQLCommand				m_sqlCommand		= null;
	/**
	 * Source of each column's stored 4D type, looked up by table and column name; only the three
	 * type methods read it.
	 */
	private DatabaseMetaDataImpl	m_dbMD				= null;
	
	ResultSetMetaDataImpl(SQLCommand in_sqlCommandRef,
						  DatabaseMetaDataImpl in_dbMDRef)
			throws SQLException {
		// Only the command is required; the database metadata is stored without a check.
		if (in_sqlCommandRef == null) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::ResultSetMetaDataImpl: SQL command can not be null");
		}
		m_sqlCommand = in_sqlCommandRef;
		m_dbMD = in_dbMDRef;
	}

	@Override
	public String getCatalogName(int in_nColumnIndex) throws SQLException {
		// Catalog and schema are always the empty string, and no column is reported as
		// auto-increment, case-sensitive or currency.
		return "";
	}

	@Override
	public String getColumnClassName(int in_nColumnIndex) throws SQLException {
		// JDBC column 1 is select-list position 0; every per-column method does the same
		// subtraction before calling getSELECTColumn.
		SQLColumnMetaData	scmdColumn = m_sqlCommand.getSELECTColumn(in_nColumnIndex-1);
		// The type is looked up in the database metadata, as in getColumnType.
		int					n4DType = m_dbMD.getTable(getTableName(in_nColumnIndex)).getColumnMetaData(scmdColumn.getDBName()).getopType();
		
		// DATE and TIME both map to java.sql.Date, and ALPHANUMERIC and TEXT both map to String;
		// PICTURE, SUBTABLE, ALPHANUMERIC2 and unknown codes throw instead of returning a class
		// name.
		if (n4DType == opConstants.ALPHANUMERIC) {
			return String.class.getName();
		}
		else if (n4DType == opConstants.BOOLEAN) {
			return Boolean.class.getName();
		}
		else if (n4DType == opConstants.INTEGER) {
			return Short.class.getName();
		}
		else if (n4DType == opConstants.LONGINTEGER) {
			return Integer.class.getName();
		}
		else if (n4DType == opConstants.REAL) {
			return Double.class.getName();
		}
		else if (n4DType == opConstants.TEXT) {
			return String.class.getName();
		}
		else if ((n4DType == opConstants.DATE) ||
				 (n4DType == opConstants.TIME)) {
			return java.sql.Date.class.getName();
		}
		else if (n4DType == opConstants.BLOB) {
			return byte[].class.getName();
		}
		else if (n4DType == opConstants.PICTURE) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnClassName: Unimplemented data type - PICTURE");
		}
		else if (n4DType == opConstants.SUBTABLE) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnClassName: Unimplemented data type - SUBTABLE");
		}
		else if (n4DType == opConstants.ALPHANUMERIC2) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnClassName: Unimplemented data type - ALPHANUMERIC2");
		}
		else {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnClassName: Unknown data type - "+n4DType);
		}
	}

	@Override
	public int getColumnCount() throws SQLException {
		// Counts the select-list columns, so the value returned is also the highest index the
		// per-column methods accept as a position.
		return m_sqlCommand.getSELECTColumnCount();
	}

	@Override
	public int getColumnDisplaySize(int in_nColumnIndex) throws SQLException {
		// Fixed values, the same for every column: display size 100, precision 10 and scale 10.
		return 100;
	}

	@Override
	public String getColumnLabel(int in_nColumnIndex) throws SQLException {
		SQLColumnMetaData	scmdColumn = m_sqlCommand.getSELECTColumn(in_nColumnIndex-1);
		
		// The label is the alias recorded by the parser, while getColumnName returns the database
		// name.
		return scmdColumn.getAlias();
	}

	@Override
	public String getColumnName(int in_nColumnIndex) throws SQLException {
		SQLColumnMetaData	scmdColumn = m_sqlCommand.getSELECTColumn(in_nColumnIndex-1);
		String				stTableName = scmdColumn.getDBTableName();
		
		// A column with no table qualifier gives its bare database name, and a qualified one gives
		// TABLE.COLUMN built from database names: column NAME of table EMP gives "EMP.NAME".
		// Unlike getTableName, this method assumes no FROM table.
		if (stTableName == null) {
			return scmdColumn.getDBName();
		}
		else {
			SQLTableMetaData	stmdTable = m_sqlCommand.getTable(stTableName);
			
			return stmdTable.getDBName()+"."+scmdColumn.getDBName();
		}
	}

	@Override
	public int getColumnType(int in_nColumnIndex) throws SQLException {
		SQLColumnMetaData	scmdColumn = m_sqlCommand.getSELECTColumn(in_nColumnIndex-1);
		String				stTableName = getTableName(in_nColumnIndex);
		// The stored type is found through the table name from getTableName and the column's
		// database name, then read with getopType.
		int					n4DType = m_dbMD.getTable(stTableName).getColumnMetaData(scmdColumn.getDBName()).getopType();

		// Detect data type
		if (n4DType == opConstants.ALPHANUMERIC) {
			return Types.CHAR;
		}
		else if (n4DType == opConstants.BOOLEAN) {
			return Types.BIT;
		}
		else if (n4DType == opConstants.INTEGER) {
			return Types.SMALLINT;
		}
		else if (n4DType == opConstants.LONGINTEGER) {
			return Types.INTEGER;
		}
		else if (n4DType == opConstants.REAL) {
			return Types.REAL;
		}
		else if (n4DType == opConstants.TEXT) {
			return Types.VARCHAR;
		}
		else if (n4DType == opConstants.DATE) {
			// DATE and TIME both give Types.DATE; only getColumnTypeName tells them apart.
			return Types.DATE;
		}
		else if (n4DType == opConstants.TIME) {
			return Types.DATE;
		}
		else if (n4DType == opConstants.BLOB) {
			return Types.BLOB;
		}
		else if (n4DType == opConstants.PICTURE) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnType: Unimplemented data type - PICTURE");
		}
		else if (n4DType == opConstants.SUBTABLE) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnType: Unimplemented data type - SUBTABLE");
		}
		else if (n4DType == opConstants.ALPHANUMERIC2) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnType: Unimplemented data type - ALPHANUMERIC2");
		}
		else {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnType: Unknown data type - "+n4DType);
		}
	}

	@Override
	public String getColumnTypeName(int in_nColumnIndex) throws SQLException {
		SQLColumnMetaData	scmdColumn = m_sqlCommand.getSELECTColumn(in_nColumnIndex-1);
		String				stTableName = getTableName(in_nColumnIndex);
		int					n4DType = m_dbMD.getTable(stTableName).getColumnMetaData(scmdColumn.getDBName()).getopType();

		// Detect data type
		if (n4DType == opConstants.ALPHANUMERIC) {
			return "ALPHANUMERIC";
		}
		else if (n4DType == opConstants.BOOLEAN) {
			return "BOOLEAN";
		}
		else if (n4DType == opConstants.INTEGER) {
			return "INTEGER";
		}
		else if (n4DType == opConstants.LONGINTEGER) {
			return "LONGINTEGER";
		}
		else if (n4DType == opConstants.REAL) {
			return "REAL";
		}
		else if (n4DType == opConstants.TEXT) {
			return "TEXT";
		}
		else if (n4DType == opConstants.DATE) {
			return "DATE";
		}
		else if (n4DType == opConstants.TIME) {
			return "TIME";
		}
		else if (n4DType == opConstants.BLOB) {
			return "BLOB";
		}
		else if (n4DType == opConstants.PICTURE) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnTypeName: Unimplemented data type - PICTURE");
		}
		else if (n4DType == opConstants.SUBTABLE) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnTypeName: Unimplemented data type - SUBTABLE");
		}
		else if (n4DType == opConstants.ALPHANUMERIC2) {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnTypeName: Unimplemented data type - ALPHANUMERIC2");
		}
		else {
			throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl::getColumnTypeName: Unknown data type - "+n4DType);
		}
	}

	@Override
	public int getPrecision(int in_nColumnIndex) throws SQLException {
		return 10;
	}

	@Override
	public int getScale(int in_nColumnIndex) throws SQLException {
		return 10;
	}

	@Override
	public String getSchemaName(int in_nColumnIndex) throws SQLException {
		return "";
	}

	@Override
	public String getTableName(int in_nColumnIndex) throws SQLException {
		SQLColumnMetaData	scmdColumn = m_sqlCommand.getSELECTColumn(in_nColumnIndex-1);
		String				stTableName = scmdColumn.getDBTableName();
		SQLTableMetaData	stmdTable = null;

		// A qualified column resolves its table through the command; an unqualified one is taken
		// to come from the first FROM table, so in a join every unqualified column is looked up in
		// table 0.
		if (stTableName != null) {
			stmdTable = m_sqlCommand.getTable(stTableName);
		}
		else {
			stmdTable = m_sqlCommand.getFROMTables()[0];
		}
		
		// The table's database name is the key that the type methods pass to
		// DatabaseMetaDataImpl.getTable.
		return stmdTable.getDBName();
	}

	@Override
	public boolean isAutoIncrement(int in_nColumnIndex) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int in_nColumnIndex) throws SQLException {
		return false;
	}

	@Override
	public boolean isCurrency(int in_nColumnIndex) throws SQLException {
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int in_nColumnIndex) throws SQLException {
		// Always throws, so the return is never reached; isReadOnly, isSearchable, isSigned,
		// isWritable, unwrap and isWrapperFor work the same way.
		throwUnimplementedException("isDefinitelyWritable");
		
		return true;
	}

	@Override
	public int isNullable(int in_nColumnIndex) throws SQLException {
		// Every column is reported as columnNoNulls.
		return columnNoNulls;
	}

	@Override
	public boolean isReadOnly(int in_nColumnIndex) throws SQLException {
		throwUnimplementedException("isReadOnly");
		
		return false;
	}

	@Override
	public boolean isSearchable(int in_nColumnIndex) throws SQLException {
		throwUnimplementedException("isSearchable");

		return true;
	}

	@Override
	public boolean isSigned(int in_nColumnIndex) throws SQLException {
		throwUnimplementedException("isSigned");

		return false;
	}

	@Override
	public boolean isWritable(int in_nColumnIndex) throws SQLException {
		throwUnimplementedException("isWritable");

		return true;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throwUnimplementedException("unwrap");

		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throwUnimplementedException("isWrapperFor");

		return false;
	}
	
	/**
	 * Always throws an SQLException naming the method.
	 */
	private void throwUnimplementedException(String in_stMethodName) throws SQLException {
		throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl: Method "+
							   in_stMethodName +
							   " is not implemented");
	}
	
	private void throwUnsupportedException(String in_stMethodName) throws SQLException {
		throw new SQLException("com.nordavio.jdbc.ResultSetMetaDataImpl: Method "+
							   in_stMethodName +
							   " is not supported");
	}
}
