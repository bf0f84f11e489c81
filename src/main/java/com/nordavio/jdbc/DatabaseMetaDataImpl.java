/*
 * Implements the JDBC DatabaseMetaData interface on top of an opProcess connection to the database
 * library. The constructor reads the table list once through CountTables and GetTableNames and
 * caches one SQLTableMetaData per table in m_szsqltMD. That cache backs getTables, getColumns,
 * tableExists, columnExists and getTable. Methods that return a ResultSet build in-memory opData
 * rows whose entries follow the order of a parsed SELECT list, and hand both to ResultSetImpl.
 * Column details can be loaded through the package-visible lazyLoadColumnsMetaData, which holds
 * the shared lock around the library call. Many capability queries return fixed answers, and many
 * others throw SQLException through two helper methods at the end.
 */
package com.nordavio.jdbc;

import j4d.open.opConstants;
import j4d.open.opData;
import j4d.open.opException;
import j4d.open.opField;
import j4d.open.opProcess;
import j4d.open.opTable;
import j4d.open.opTableArray;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Vector;

/**
 * <code>DatabaseMetaDataImpl</code> is responsible for returning information about the database as a whole.
 * Most methods about features that are not available throw an <code>SQLException</code>.
 */
class DatabaseMetaDataImpl implements DatabaseMetaData {
  /**
   * Returned unchanged by getDatabaseProductName; no query is made to the database to obtain it.
   */
  private static final String DATABASE_PRODUCT_NAME = "4D Database"; //TODO: obtain dynamically  
  /**
   * Supplies the host and user name returned by getURL and getUserName; it is only read here,
   * never changed.
   */
  private ConnectionImpl m_connectionImpl             = null;
  /**
   * Handle for every call into the op library: counting and naming tables in the constructor, and
   * fetching table properties when columns are loaded.
   */
  private opProcess      m_opProcess                  = null;
  /**
   * Holds one SQLTableMetaData per table, in the order GetTableNames left them. It is set in the
   * constructor and read by getTables, getColumns, tableExists and getTable. After a successful
   * construction it is never null, because the loader always returns an array, possibly an empty
   * one.
   */
  private SQLTableMetaData[] m_szsqltMD               = null;
  /**
   * Supplied by the creator, so any other code that synchronizes on the same object is kept out
   * while GetTableProperties runs. It is held only inside lazyLoadColumnsMetaData, and it must not
   * be null there.
   */
  private Object m_objDataAccessLock                  = null; //used to avoid to access to 4D library at the same time from different threads
  
  //--------------------------------------------------------------------------
  
  DatabaseMetaDataImpl(opProcess opProcess, Object objDataAccessLock, ConnectionImpl connectionImpl) throws SQLException {
    m_opProcess = opProcess;
    m_objDataAccessLock = objDataAccessLock;
    m_connectionImpl = connectionImpl;
    // Loads the table list immediately, so a failure of CountTables or GetTableNames reaches the
    // caller as an SQLException from the constructor and no half-built object is returned. The
    // three assignments above must come first, because the loader reads m_opProcess.
    lazyLoadMetaData();
  }  

  public boolean allProceduresAreCallable() throws SQLException {
    return false;
  }

  public boolean allTablesAreSelectable() throws SQLException {
    return false;
  }

  // TODO: Add support for extracting the catalog name from the host name
  public String getURL() throws SQLException {
    // Returns the connection's host string as it stands; no scheme, port or catalog is added here.
    return m_connectionImpl.getHost();
  }

  public String getUserName() throws SQLException {
    // Delegates to ConnectionImpl on each call; nothing is cached in this object.
    return m_connectionImpl.getUserName();
  }

  public boolean isReadOnly() throws SQLException {
    return false;
  }

  public boolean nullsAreSortedHigh() throws SQLException {
    // The helper always throws, so callers get an SQLException instead of false. The return below,
    // like the return in every method here that calls one of the two helpers, is present only
    // because Java cannot see that a void method always throws.
    throwUnsupportedException();

    return false;
  }

  public boolean nullsAreSortedLow() throws SQLException {
    throwUnsupportedException();

    return false;
  }

  public boolean nullsAreSortedAtStart() throws SQLException {
    throwUnsupportedException();

    return false;
  }

  public boolean nullsAreSortedAtEnd() throws SQLException {
    throwUnsupportedException();

    return false;
  }

  public String getDatabaseProductName() throws SQLException {
    return DATABASE_PRODUCT_NAME;
  }

  public String getDatabaseProductVersion() throws SQLException {
    //Not implemented. The version format is: major.minor.step
    //it doesn't make sense to return this as string
    throwUnimplementedException("getDatabaseProductVersion");

    return null;
  }

  public String getDriverName() throws SQLException {
    // This text and the versions from getDriverMajorVersion and getDriverMinorVersion follow the
    // constants in DriverImpl, as getDriverVersion does.
    return DriverImpl.DRIVER_NAME;
  }

  public String getDriverVersion() throws SQLException {
    return com.nordavio.jdbc.DriverImpl.VERSION;
  }

  public int getDriverMajorVersion() {
    return DriverImpl.MAJOR_VERSION;
  }

  public int getDriverMinorVersion() {
    return DriverImpl.MINOR_VERSION;
  }

  public boolean usesLocalFiles() throws SQLException {
    return false;
  }

  public boolean usesLocalFilePerTable() throws SQLException {
    return false;
  }

  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  public String getIdentifierQuoteString() throws SQLException {
    // By JDBC convention a single space means identifier quoting is not supported, so generic
    // tools will not wrap table or column names in quote characters.
    return " ";
  }

  public String getSQLKeywords() throws SQLException {
    throwUnimplementedException("getSQLKeywords");

    return null;
  }

  public String getNumericFunctions() throws SQLException {
    throwUnimplementedException("getNumericFunctions");
    return null;
  }

  public String getStringFunctions() throws SQLException {
    // An empty string means no string functions are advertised; unlike the neighbouring
    // function-list getters, this one answers instead of throwing.
    return "";
  }

  public String getSystemFunctions() throws SQLException {
    throwUnimplementedException("getSystemFunctions");
    return null;
  }

  public String getTimeDateFunctions() throws SQLException {
    throwUnimplementedException("getTimeDateFunctions");
    return null;
  }

  public String getSearchStringEscape() throws SQLException {
    throwUnimplementedException("getSearchStringEscape");
    return null;
  }

  public String getExtraNameCharacters() throws SQLException {
    throwUnimplementedException("getExtraNameCharacters");
    return null;
  }

  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    throwUnimplementedException("supportsAlterTableWithAddColumn");
    return false;
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    throwUnimplementedException("supportsAlterTableWithDropColumn");
    return false;
  }

  public boolean supportsColumnAliasing() throws SQLException {
   throwUnimplementedException("supportsColumnAliasing");
   return false;
  }

  public boolean nullPlusNonNullIsNull() throws SQLException {
    throwUnimplementedException("nullPlusNonNullIsNull");
    return false;
  }

  public boolean supportsConvert() throws SQLException {
    throwUnimplementedException("supportsConvert");
    return false;
  }

  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    throwUnimplementedException("supportsConvert");
    return false;
  }

  public boolean supportsTableCorrelationNames() throws SQLException {
    throwUnimplementedException("supportsTableCorrelationNames");
    return false;
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    throwUnimplementedException("supportsDifferentTableCorrelationNames");
    return false;
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException {
   throwUnimplementedException("supportsExpressionsInOrderBy");
    return false;
  }

  public boolean supportsOrderByUnrelated() throws SQLException {
    throwUnimplementedException("supportsOrderByUnrelated");
    return false;
  }

  public boolean supportsGroupBy() throws SQLException {
	throwUnimplementedException("supportsGroupBy");
	return false;
  }

  public boolean supportsGroupByUnrelated() throws SQLException {
	throwUnimplementedException("supportsGroupByUnrelated");
	return false;
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException {
   throwUnimplementedException("supportsGroupByBeyondSelect");
   return false;
  }

  public boolean supportsLikeEscapeClause() throws SQLException {
    throwUnimplementedException("supportsLikeEscapeClause");
    return false;
  }

  public boolean supportsMultipleResultSets() throws SQLException {
    return false;
  }

  public boolean supportsMultipleTransactions() throws SQLException {
    throwUnimplementedException("supportsMultipleTransactions");
    return false;
  }

  public boolean supportsNonNullableColumns() throws SQLException {
    return false;
  }

  public boolean supportsMinimumSQLGrammar() throws SQLException {
	throwUnimplementedException("supportsMinimumSQLGrammar");
	return false;
  }

  public boolean supportsCoreSQLGrammar() throws SQLException {
	throwUnimplementedException("supportsCoreSQLGrammar");
	return false;
  }

  public boolean supportsExtendedSQLGrammar() throws SQLException {
   throwUnimplementedException("supportsExtendedSQLGrammar");
   return false;
  }

  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return true;
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return false;
  }

  public boolean supportsANSI92FullSQL() throws SQLException {
    return false;
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    throwUnimplementedException("supportsIntegrityEnhancementFacility");
    return false;
  }

  public boolean supportsOuterJoins() throws SQLException {
    throwUnimplementedException("supportsOuterJoins");
    return false;
  }

  public boolean supportsFullOuterJoins() throws SQLException {
   throwUnimplementedException("supportsFullOuterJoins");
   return false;
  }

  public boolean supportsLimitedOuterJoins() throws SQLException {
   throwUnimplementedException("supportsLimitedOuterJoins");
   return false;
  }

  public String getSchemaTerm() throws SQLException {
   throwUnimplementedException("getSchemaTerm");
   return null;
  }

  public String getProcedureTerm() throws SQLException {
    throwUnimplementedException("getProcedureTerm");
    return null;
  }

  public String getCatalogTerm() throws SQLException {
    throwUnimplementedException("getCatalogTerm");
    return null;
  }

  public boolean isCatalogAtStart() throws SQLException {
    throwUnimplementedException("isCatalogAtStart");
    return false;
  }

  public String getCatalogSeparator() throws SQLException {
   //TODO: Should we return the structure file? We will return the empty string for now.
	 return "";
  }

  public boolean supportsSchemasInDataManipulation() throws SQLException {
   throwUnimplementedException("supportsSchemasInDataManipulation");
	 return false;
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException {
   throwUnimplementedException("supportsSchemasInProcedureCalls");
	 return false;
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException {
   throwUnimplementedException("supportsSchemasInTableDefinitions");
	 return false;
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
   throwUnimplementedException("supportsSchemasInIndexDefinitions");
	 return false;
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
   throwUnimplementedException("supportsSchemasInPrivilegeDefinitions");
	 return false;
  }

  /**
   * The five supportsCatalogsIn methods answer false directly, whereas the supportsSchemasIn
   * methods above throw instead of answering.
   */
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return false;
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return false;
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsPositionedDelete() throws SQLException {
	throwUnimplementedException("supportsPositionedDelete");
	return false;
  }

  public boolean supportsPositionedUpdate() throws SQLException {
	throwUnimplementedException("supportsPositionedUpdate");
	return false;
  }

  public boolean supportsSelectForUpdate() throws SQLException {
  throwUnimplementedException("supportsSelectForUpdate");
  return false;
  }

  public boolean supportsStoredProcedures() throws SQLException {
	throwUnimplementedException("supportsStoredProcedures");
	return false;
  }

  public boolean supportsSubqueriesInComparisons() throws SQLException {
	throwUnimplementedException("supportsSubqueriesInComparisons");
	return false;
  }

  public boolean supportsSubqueriesInExists() throws SQLException {
	throwUnimplementedException("supportsSubqueriesInExists");
	return false;
  }

  public boolean supportsSubqueriesInIns() throws SQLException {
	throwUnimplementedException("supportsSubqueriesInIns");
	return false;
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
	throwUnimplementedException("supportsSubqueriesInQuantifieds");
	return false;
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException {
	throwUnimplementedException("supportsCorrelatedSubqueries");
	return false;
  }

  public boolean supportsUnion() throws SQLException {
	throwUnimplementedException("supportsUnion");
	return false;
  }

  public boolean supportsUnionAll() throws SQLException {
	throwUnimplementedException("supportsUnionAll");
	return false;
  }

  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
	throwUnimplementedException("supportsOpenCursorsAcrossCommit");
	return false;
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
	throwUnimplementedException("supportsOpenCursorsAcrossRollback");
	return false;
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
	throwUnimplementedException("supportsOpenStatementsAcrossCommit");
	return false;
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
	throwUnimplementedException("supportsOpenStatementsAcrossRollback");
	return false;
  }

  public int getMaxBinaryLiteralLength() throws SQLException {
    throwUnimplementedException("getMaxBinaryLiteralLength");
    return 0;
  }

  public int getMaxCharLiteralLength() throws SQLException {
    throwUnimplementedException("getMaxCharLiteralLength");
    return 0;
  }

  public int getMaxColumnNameLength() throws SQLException {
	throwUnimplementedException("getMaxColumnNameLength");
	return 0;
  }

  public int getMaxColumnsInGroupBy() throws SQLException {
    throwUnimplementedException("getMaxColumnsInGroupBy");
    return 0;
  }

  public int getMaxColumnsInIndex() throws SQLException {
    throwUnimplementedException("getMaxColumnsInIndex");
    return 0;
  }

  public int getMaxColumnsInOrderBy() throws SQLException {
    throwUnimplementedException("getMaxColumnsInOrderBy");
    return 0;
  }

  public int getMaxColumnsInSelect() throws SQLException {
    throwUnimplementedException("getMaxColumnsInSelect");
    return 0;
  }

  public int getMaxColumnsInTable() throws SQLException {
    throwUnimplementedException("getMaxColumnsInTable");
    return 0;
  }

  public int getMaxConnections() throws SQLException {
    throwUnimplementedException("getMaxConnections");
    return 0;
  }

  public int getMaxCursorNameLength() throws SQLException {
    throwUnimplementedException("getMaxCursorNameLength");
   return 0;
  }

  public int getMaxIndexLength() throws SQLException {
    throwUnimplementedException("getMaxIndexLength");
    return 0;
  }

  public int getMaxSchemaNameLength() throws SQLException {
	throwUnimplementedException("getMaxSchemaNameLength");
	return 0;
  }

  public int getMaxProcedureNameLength() throws SQLException {
    throwUnimplementedException("getMaxProcedureNameLength");
    return 0;
  }

  public int getMaxCatalogNameLength() throws SQLException {
	throwUnimplementedException("getMaxCatalogNameLength");
	return 0;
  }

  public int getMaxRowSize() throws SQLException {
	throwUnimplementedException("getMaxRowSize");
	return 0;
  }

  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    throwUnimplementedException("doesMaxRowSizeIncludeBlobs");
    return false;
  }

  public int getMaxStatementLength() throws SQLException {
    throwUnimplementedException("getMaxStatementLength");
    return 0;
  }

  public int getMaxStatements() throws SQLException {
    throwUnimplementedException("getMaxStatements");
    return 0;
  }

  public int getMaxTableNameLength() throws SQLException {
    throwUnimplementedException("getMaxTableNameLength");
    return 0;
  }

  public int getMaxTablesInSelect() throws SQLException {
    throwUnimplementedException("getMaxTablesInSelect");
    return 0;
  }

  public int getMaxUserNameLength() throws SQLException {
    throwUnimplementedException("getMaxUserNameLength");
    return 0;
  }

  public int getDefaultTransactionIsolation() throws SQLException {
    throwUnimplementedException("getDefaultTransactionIsolation");
    return 0;
  }

  public boolean supportsTransactions() throws SQLException {
    throwUnimplementedException("supportsTransactions");
    return false;
  }

  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    throwUnimplementedException("supportsTransactionIsolationLevel");
    return false;
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions()
      throws SQLException {
    throwUnimplementedException("supportsDataDefinitionAndDataManipulationTransactions");
    return false;
  }

  public boolean supportsDataManipulationTransactionsOnly()
      throws SQLException {
    throwUnimplementedException("supportsDataManipulationTransactionsOnly");
    return false;
  }

  public boolean dataDefinitionCausesTransactionCommit()
      throws SQLException {
    throwUnimplementedException("dataDefinitionCausesTransactionCommit");
    return false;
  }

  public boolean dataDefinitionIgnoredInTransactions()
      throws SQLException {
    throwUnimplementedException("dataDefinitionIgnoredInTransactions");
   return false;
  }

  // Procedures are not described yet: no result set is returned
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    // Returns null instead of an empty ResultSet, so callers must check for null before iterating;
    // the three arguments are never examined.
    return null;
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
      throws SQLException {
    throwUnimplementedException("getProcedureColumns");
    return null;
  }

  /*
    * Return a description of all the tables of the database, sorted by name.
    * The catalog, schema, table name and type criteria are ignored.
    *
    * <P>Each table description has the following columns:
    *  <OL>
    *  <LI><B>TABLE_CAT</B> String => table catalog (null)
    *  <LI><B>TABLE_SCHEM</B> String => table schema (null)
    *  <LI><B>TABLE_NAME</B> String => table name
    *  <LI><B>TABLE_TYPE</B> String => table type, always "TABLE"
    *  <LI><B>REMARKS</B> String => explanatory comment on the table (null)
    *  </OL>
    */
  public ResultSet getTables(String catalog,
                                    String schemaPattern,
                                    String tableNamePattern,
                                    String[] types)
      throws SQLException {
    // The query text is only parsed, never sent to the database. It names the five columns, and
    // each row built below must list its values in this same order.
    String szSQL = "SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS FROM JDBC_META_DATA";
    SQLCommand sqlc = null;
    //create a compiled statement
    try {
      // If parsing throws, the exception is dropped and sqlc stays null when it is passed to
      // ResultSetImpl.
      sqlc = SQLParser.parse(szSQL);
    } catch (Exception pe) {
      //Really dealing with this things? Very unlikely
    }

    //TODO: Instead of sorting here, save the table names sorted
    Vector vDBTableNames = new Vector();
    // Collects only the names; the SQLTableMetaData objects are not reordered, so m_szsqltMD keeps
    // its load order for the other lookups.
    for (int n = 0; n < m_szsqltMD.length; n++) {
      vDBTableNames.addElement(m_szsqltMD[n].getDBName());
    }
    // Uses natural String order, which is case-sensitive: uppercase letters sort before lowercase
    // ones, so "Zeta" is listed before "alpha".
    Collections.sort(vDBTableNames);

    int iStringType = opConstants.ALPHANUMERIC; //opData string type code
    //populate dataset
    opData[][] aodTables = new opData[m_szsqltMD.length][5];
    // Row n takes the nth sorted name, not the nth loaded table: with loaded tables [Orders,
    // Customers], row 0 holds Customers and row 1 holds Orders. Each row replaces the preallocated
    // inner array with a fresh five-entry literal. Its null entries leave catalog, schema and
    // remarks empty, and the type column is "TABLE" for every row.
    for (int n = 0; n < m_szsqltMD.length; n++) {
      aodTables[n] = new opData[] {
              null,
              null,
              new opData(iStringType, (String)vDBTableNames.elementAt(n)),
              new opData(iStringType, "TABLE"),
              null
      };
    }

    // The parsed command and the rows are handed over together; values line up with the column
    // names only by position.
    return new ResultSetImpl(sqlc, aodTables);
  }

   public ResultSet getSchemas()
       throws SQLException {
     throwUnimplementedException("getSchemas");
     return null;
   }

  // Returns a single catalog with an empty name
  public ResultSet getCatalogs() throws SQLException {
    // A one-column list; the single row built below supplies its only value.
    String szSQL = "SELECT TABLE_CAT FROM JDBC_META_DATA";
    SQLCommand oStatement = null;
    //create a compiled statement
    try {
      oStatement = SQLParser.parse(szSQL);
    } catch (Exception pe) {
      //Really dealing with this things? Very unlikely
    }

    int iStringType = opConstants.ALPHANUMERIC; //opData string type code
    //populate dataset
    opData[][] aodCatalogs = new opData[1][1];
    // Exactly one row, whose only value is an empty string; the row count does not depend on the
    // database.
    aodCatalogs[0] = new opData[] {
              new opData(iStringType, ""),
    };

    return new ResultSetImpl(oStatement, aodCatalogs);
  }

  public ResultSet getTableTypes() throws SQLException {
    throwUnimplementedException("getTableTypes");
    return null;
  }

  // TODO: The return Metadata could not return the same table name used in the filter pattern
  /*
    * Return a description of the columns of the table whose name matches
    * tableNamePattern exactly (case insensitive). The other criteria are ignored.
    * An SQLException is thrown when the table does not exist.
    *
    * <P>Each column description has the columns TABLE_CAT, TABLE_SCHEM, TABLE_NAME,
    * COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS,
    * NUM_PREC_RADIX, NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB,
    * CHAR_OCTET_LENGTH, ORDINAL_POSITION (starting at 1) and IS_NULLABLE.
    */
  public ResultSet getColumns(String catalog,
                                     String schemaPattern,
                                     String tableNamePattern,
                                     String columnNamePattern)
      throws SQLException {
    // As in getTables, this is only parsed. Its eighteen names fix the order in which each row
    // below must list its values.
    String szSQL = "SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, " +
        "DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX, " +
        "NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, " +
        "ORDINAL_POSITION, IS_NULLABLE FROM JDBC_META_DATA";
    SQLCommand oStatement = null;
    //create a compiled statement
    try {
      oStatement = SQLParser.parse(szSQL);
    } catch (Exception pe) {
      //Really dealing with this things? Very unlikely
    }

    // Matching is case-insensitive equality, not pattern matching: "orders" finds a table stored
    // as "Orders", but "ord%" finds nothing and leads to the exception below. A null name makes
    // getTable throw before this check is reached.
    SQLTableMetaData tMetaData = getTable(tableNamePattern);
    if (tMetaData == null) {
        throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::getColumns: Table " + tableNamePattern + " not found");
    }

    SQLColumnMetaData[] aoColumnsMetaData = tMetaData.getColumns();
    //opData type codes
    int iStringType = opConstants.ALPHANUMERIC;
    // Short-valued columns use the INTEGER type code and int-valued columns use LONGINTEGER, which
    // is why DATA_TYPE is cast to short before it is wrapped.
    int iShortType = opConstants.INTEGER;
    int iIntType = opConstants.LONGINTEGER;
    opData[][] aodColumns = new opData[aoColumnsMetaData.length][18];
    // Produces one row per column, in the order tMetaData.getColumns returns them.
    // ORDINAL_POSITION is n + 1, so a three-column table yields positions 1, 2 and 3. TABLE_NAME
    // echoes the caller's string, so asking for "orders" reports "orders" even when the stored
    // name is "Orders". COLUMN_SIZE, DECIMAL_DIGITS and CHAR_OCTET_LENGTH are -1, NUM_PREC_RADIX
    // is 10, and every column is reported as columnNoNulls with IS_NULLABLE "NO".
    for (int n = 0; n < aoColumnsMetaData.length; n++) {
      aodColumns[n] = new opData[] {
          null,
          null,
          new opData(iStringType, tableNamePattern),
          new opData(iStringType, aoColumnsMetaData[n].getDBName()),
          new opData(iShortType, (short)SQLTools.map4DTypeToSQLType(aoColumnsMetaData[n].getopType())),
          new opData(iStringType, SQLTools.get4DTypeName(aoColumnsMetaData[n].getopType())),
          new opData(iIntType, -1),
          null,
          new opData(iIntType, -1),
          new opData(iIntType, 10),
          new opData(iIntType, DatabaseMetaData.columnNoNulls),
          null,
          null,
          null,
          null,
          new opData(iIntType, -1),
          new opData(iIntType, n + 1),
          new opData(iStringType, "NO")
      };
    }

    return new ResultSetImpl(oStatement, aodColumns);
  }

  public ResultSet getColumnPrivileges(String catalog,
                                              String schema,
                                              String table,
                                              String columnNamePattern)
      throws SQLException {
    throwUnimplementedException("getColumnPrivileges");
    return null;
  }

  public ResultSet getTablePrivileges(String catalog,
                                             String schemaPattern,
                                             String tableNamePattern)
      throws SQLException {
    throwUnimplementedException("getTablePrivileges");
    return null;
  }

  public ResultSet getBestRowIdentifier(String catalog,
                                               String schema,
                                               String table,
                                               int scope,
                                               boolean nullable)
      throws SQLException {
    throwUnimplementedException("getBestRowIdentifier");
    return null;
  }

  public ResultSet getVersionColumns(String catalog,
                                            String schema,
                                            String table)
      throws SQLException {
    throwUnimplementedException("getVersionColumns");
    return null;
  }
  /*
    * Return a description of a table's primary key columns.
    * For now a single row with empty values is returned.
    *
    * <P>Each column description has the following columns:
    *  <OL>
    *  <LI><B>TABLE_CAT</B> String => table catalog (may be null)
    *  <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
    *  <LI><B>TABLE_NAME</B> String => table name
    *  <LI><B>COLUMN_NAME</B> String => column name
    *  <LI><B>KEY_SEQ</B> short => sequence number within primary key
    *  <LI><B>PK_NAME</B> String => primary key name (may be null)
    *  </OL>
    */
  public ResultSet getPrimaryKeys(String catalog,
                                         String schema,
                                         String table)
      throws SQLException {
   // The table argument is never looked up, so an unknown table name gets the same empty result as
   // a known one, with no exception. The six names here match the six-entry width allocated below.
   String szSQL =  "SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, " +
       "KEY_SEQ, PK_NAME FROM JDBC_META_DATA";
   SQLCommand oStatement = null;
   //create a compiled statement
   try {
     // As in the other metadata methods, a parse failure leaves oStatement null when it is passed
     // on.
     oStatement = SQLParser.parse(szSQL);
   } catch (Exception pe) {
     //Really dealing with this things? Very unlikely
   }

   //TODO: When primary key is not null, return table, column and seq #

   //populate dataset
   opData[][] aodPKs = new opData[0][6];

   // No rows: no primary key is reported.
   return new ResultSetImpl(oStatement, aodPKs);
  }

  public ResultSet getImportedKeys(String catalog,
                                          String schema,
                                          String table)
      throws SQLException {
    throwUnimplementedException("getImportedKeys");
    return null;
  }

  public ResultSet getExportedKeys(String catalog,
                                          String schema,
                                          String table)
      throws SQLException {
    throwUnimplementedException("getExportedKeys");
    return null;
  }

  public ResultSet getCrossReference(String primaryCatalog,
      String primarySchema,
      String primaryTable,
      String foreignCatalog,
      String foreignSchema,
      String foreignTable)
    throws SQLException {
      throwUnimplementedException("getCrossReference");
      return null;
  }

  /*
    * Get a description of the SQL types supported by this database.
    *
    * <P>Each type description has the columns TYPE_NAME, DATA_TYPE, PRECISION,
    * LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS, NULLABLE, CASE_SENSITIVE,
    * SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT,
    * LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE,
    * SQL_DATETIME_SUB and NUM_PREC_RADIX.
    */
  public ResultSet getTypeInfo() throws SQLException {
    // Only parsed. Every row in aodTypes lists its eighteen values in this order.
    String szSQL = "SELECT TYPE_NAME, DATA_TYPE, PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, " +
       "CREATE_PARAMS, NULLABLE, CASE_SENSITIVE, SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, " +
       "AUTO_INCREMENT, LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB, " +
       "NUM_PREC_RADIX FROM JDBC_META_DATA";
    SQLCommand oStatement = null;
    //create a compiled statement
    try {
      oStatement = SQLParser.parse(szSQL);
    } catch (Exception pe) {
      //Really dealing with this things? Very unlikely
    }

    //opData type codes
    int iStringType = opConstants.ALPHANUMERIC;
    // DATA_TYPE, SEARCHABLE, MINIMUM_SCALE and MAXIMUM_SCALE use the INTEGER type code. PRECISION,
    // NULLABLE and the last three columns use LONGINTEGER. CASE_SENSITIVE, UNSIGNED_ATTRIBUTE,
    // FIXED_PREC_SCALE and AUTO_INCREMENT use BOOLEAN.
    int iShortType  = opConstants.INTEGER;
    int iIntType    = opConstants.LONGINTEGER;
    int iBoolType   = opConstants.BOOLEAN;
    // Nine fixed rows, in the order BOOLEAN, TEXT, LONGINTEGER, INTEGER, REAL, ALPHANUMERIC, DATE,
    // TIME, BLOB. LONGINTEGER reports Types.INTEGER and INTEGER reports Types.SMALLINT. TEXT,
    // ALPHANUMERIC, DATE and TIME use a single quote as literal prefix and suffix. Every row has
    // precision 10, unknown nullability, basic searchability and case-insensitivity. The three
    // numeric rows have UNSIGNED_ATTRIBUTE false and AUTO_INCREMENT true; the other six rows have
    // the reverse.
    opData[][] aodTypes = new opData[9][18];
    //boolean
    aodTypes[0] = new opData[] {
      new opData(iStringType, "BOOLEAN"),
      new opData(iShortType, (short)Types.BIT),
      new opData(iIntType, 10),
      null,
      null,
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, true),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iStringType, "BOOLEAN"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //text
    aodTypes[1] = new opData[] {
      new opData(iStringType, "TEXT"),
      new opData(iShortType, (short)Types.LONGVARCHAR),
      new opData(iIntType, 10),
      new opData(iStringType, "'"),
      new opData(iStringType, "'"),
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, true),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iStringType, "TEXT"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //longint
    aodTypes[2] = new opData[] {
      new opData(iStringType, "LONGINTEGER"),
      new opData(iShortType, (short)Types.INTEGER),
      new opData(iIntType, 10),
      null,
      null,
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iBoolType, true),
      new opData(iStringType, "LONGINTEGER"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //int
    aodTypes[3] = new opData[] {
      new opData(iStringType, "INTEGER"),
      new opData(iShortType, (short)Types.SMALLINT),
      new opData(iIntType, 10),
      null,
      null,
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iBoolType, true),
      new opData(iStringType, "INTEGER"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //real
    aodTypes[4] = new opData[] {
      new opData(iStringType, "REAL"),
      new opData(iShortType, (short)Types.DOUBLE),
      new opData(iIntType, 10),
      null,
      null,
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iBoolType, true),
      new opData(iStringType, "REAL"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //alphanumeric
    aodTypes[5] = new opData[] {
      new opData(iStringType, "ALPHANUMERIC"),
      new opData(iShortType, (short)Types.VARCHAR),
      new opData(iIntType, 10),
      new opData(iStringType, "'"),
      new opData(iStringType, "'"),
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, true),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iStringType, "ALPHANUMERIC"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //date
    aodTypes[6] = new opData[] {
      new opData(iStringType, "DATE"),
      new opData(iShortType, (short)Types.DATE),
      new opData(iIntType, 10),
      new opData(iStringType, "'"),
      new opData(iStringType, "'"),
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, true),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iStringType, "DATE"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //time
    aodTypes[7] = new opData[] {
      new opData(iStringType, "TIME"),
      new opData(iShortType, (short)Types.TIME),
      new opData(iIntType, 10),
      new opData(iStringType, "'"),
      new opData(iStringType, "'"),
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, true),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iStringType, "TIME"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    //blob
    aodTypes[8] = new opData[] {
       new opData(iStringType, "BLOB"),
      new opData(iShortType, (short)Types.BLOB),
      new opData(iIntType, 10),
      null,
      null,
      null,
      new opData(iIntType, DatabaseMetaData.typeNullableUnknown),
      new opData(iBoolType, false),
      new opData(iShortType, DatabaseMetaData.typePredBasic),
      new opData(iBoolType, true),
      new opData(iBoolType, false),
      new opData(iBoolType, false),
      new opData(iStringType, "BLOB"),
      new opData(iShortType, (short)1),
      new opData(iShortType, (short)10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
      new opData(iIntType, 10),
    };
    // Returns the same nine rows on every call; nothing here reads m_szsqltMD or calls the
    // opProcess connection.
    return new ResultSetImpl(oStatement, aodTypes);
  }

  public ResultSet getIndexInfo(String catalog,
                                       String schema,
                                       String table,
                                       boolean unique,
                                       boolean approximate)
      throws SQLException {
    throwUnimplementedException("getIndexInfo");
    return null;
  }


  public boolean supportsResultSetType(int type) throws SQLException {
    throwUnimplementedException("supportsResultSetType");
    return false;
  }

  // Every concurrency / result set type combination is reported as supported
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
      return true;
  }

  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    throwUnimplementedException("ownUpdatesAreVisible");
    return false;
  }

  public boolean ownDeletesAreVisible(int type) throws SQLException {
    throwUnimplementedException("ownDeletesAreVisible");
    return false;
  }

  public boolean ownInsertsAreVisible(int type) throws SQLException {
    throwUnimplementedException("ownInsertsAreVisible");
    return false;
  }

  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    throwUnimplementedException("othersUpdatesAreVisible");
    return false;
  }

  public boolean othersDeletesAreVisible(int type) throws SQLException {
    throwUnimplementedException("othersDeletesAreVisible");
    return false;
  }

  public boolean othersInsertsAreVisible(int type) throws SQLException {
    throwUnimplementedException("othersInsertsAreVisible");
    return false;
  }

  public boolean updatesAreDetected(int type) throws SQLException {
    throwUnimplementedException("updatesAreDetected");
    return false;
  }

  public boolean deletesAreDetected(int type) throws SQLException {
    throwUnimplementedException("deletesAreDetected");

    return false;
  }

  public boolean insertsAreDetected(int type) throws SQLException {
    throwUnimplementedException("insertsAreDetected");
    return false;
  }

  public boolean supportsBatchUpdates() throws SQLException {
    throwUnimplementedException("supportsBatchUpdates");
    return false;
  }

  public ResultSet getUDTs(String catalog,
                                  String schemaPattern,
                                  String typeNamePattern,
                                  int[] types)
      throws SQLException {
    throwUnimplementedException("getUDTs");
    return null;
  }

    public Connection getConnection() throws SQLException {
        throwUnimplementedException("getConnection");
        return null;
    }

    public boolean supportsSavepoints() throws SQLException {
        throwUnimplementedException("supportsSavepoints");
        return false;
    }
    public boolean supportsNamedParameters() throws SQLException {
        throwUnimplementedException("supportsNamedParameters");
        return false;
    }
    public boolean supportsMultipleOpenResults() throws SQLException {
        throwUnimplementedException("supportsMultipleOpenResults");
        return false;
    }
    public boolean supportsGetGeneratedKeys() throws SQLException {
        throwUnimplementedException("supportsGetGeneratedKeys");
        return false;
    }
    public ResultSet getSuperTypes(String catalog,
                                   String schemaPattern,
                                   String typeNamePattern)
            throws SQLException {
        throwUnimplementedException("getSuperTypes");
        return null;
    }
    public ResultSet getSuperTables(String catalog,
                                    String schemaPattern,
                                    String tableNamePattern)
            throws SQLException {
        throwUnimplementedException("getSuperTables");
        return null;
    }
    public ResultSet getAttributes(String catalog,
                                   String schemaPattern,
                                   String typeNamePattern,
                                   String attributeNamePattern)
            throws SQLException {
        throwUnimplementedException("getAttributes");
        return null;
    }
    public boolean supportsResultSetHoldability(int holdability)
            throws SQLException {
        throwUnimplementedException("supportsResultSetHoldability");
        return false;
    }
    public int getResultSetHoldability() throws SQLException {
        throwUnimplementedException("getResultSetHoldability");
        return 0;
    }
    public int getDatabaseMajorVersion() throws SQLException {
        throwUnimplementedException("getDatabaseMajorVersion");
        return 0;
    }
    public int getDatabaseMinorVersion() throws SQLException {
        throwUnimplementedException("getDatabaseMinorVersion");
        return 0;
    }
    public int getJDBCMajorVersion() throws SQLException {
        throwUnimplementedException("getJDBCMajorVersion");
        return 0;
    }
    public int getJDBCMinorVersion() throws SQLException {
        throwUnimplementedException("getJDBCMinorVersion");
        return 0;
    }
    public int getSQLStateType() throws SQLException {
        throwUnimplementedException("getSQLStateType");
        return 0;
    }
    public boolean locatorsUpdateCopy() throws SQLException {
        throwUnimplementedException("locatorsUpdateCopy");
        return false;
    }
    public boolean supportsStatementPooling() throws SQLException {
        throwUnimplementedException("supportsStatementPooling");
        return false;
    }

  /**
   * Like most of the JDBC 4 additions that follow, this throws instead of returning a default
   * value.
   */
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    throwUnimplementedException("getRowIdLifetime");
    return null;
  }

  /**
   * Paired with the no-argument getSchemas above; the catalog and pattern are not examined before
   * the exception is thrown.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    throwUnimplementedException("getSchemas");
    return null;
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    throwUnimplementedException("supportsStoredFunctionsUsingCallSyntax");
    return false;
  }

  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    throwUnimplementedException("autoCommitFailureClosesAllResultSets");
    return false;
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    throwUnimplementedException("getClientInfoProperties");
    return null;
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    throwUnimplementedException("getFunctions");
    return null;
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    throwUnimplementedException("getFunctionColumns");
    return null;
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    throwUnimplementedException("getPseudoColumns");
    return null;
  }

  public boolean generatedKeyAlwaysReturned() throws SQLException {
    throwUnimplementedException("generatedKeyAlwaysReturned");
    return false;
  }

  /**
   * Throws for every interface, including DatabaseMetaData itself, and isWrapperFor below also
   * throws instead of answering false.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throwUnimplementedException("unwrap");
    return null;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throwUnimplementedException("isWrapperFor");
    return false;
  }

  private void s_e_p_a_r_a_t_o_r__________________________1() {

  }
  
  
  /**
   * The eager alternative to lazyLoadMetaData: it replaces the cache with tables whose columns are
   * read at once, costing one GetTableProperties call per table. None of these calls is wrapped in
   * m_objDataAccessLock.
   */
  private void loadMetaData() throws SQLException {
    //get structure
    //retrieve structure for all tables
    m_szsqltMD = loadTablesMetaData();
  }
  
  /**
   * Sizes an opTableArray from CountTables, passes it to GetTableNames, then builds one entry per
   * name. An opException from either call becomes an SQLException carrying the library's message,
   * and no partial array is returned in that case.
   */
  private SQLTableMetaData[] loadTablesMetaData() throws SQLException {
    SQLTableMetaData[] szsqltMD = null;
    opTableArray tableList      = null;    
    
    //get number of tables
    try {
      tableList = new opTableArray(m_opProcess.CountTables());
      m_opProcess.GetTableNames(tableList);
    } catch (opException e) {
      throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::loadTablesMetaData: " + 
          e.GetErrorMsg());      
    }
    
    //retrieve metadata from all tables
    szsqltMD = new SQLTableMetaData[tableList.mSize];
    // The result array is sized from tableList.mSize, and the loop reads that many entries of
    // mTableArray: with three tables it visits indexes 0, 1 and 2.
    for (int i = 0; i < szsqltMD.length; i++) {
      szsqltMD[i] = loadTableMetaData(tableList.mTableArray[i]);
    }    
    
    return szsqltMD;
  }
  
  private SQLTableMetaData loadTableMetaData(opTable table) throws SQLException {
    // Built with the no-argument constructor, unlike the lazy path, and given its columns
    // immediately below.
    SQLTableMetaData tableMD = new SQLTableMetaData();
    
    try {
      // The table's number and name are read only after this call returns. A failure here becomes
      // an SQLException, and the columns are built only after it succeeds.
      m_opProcess.GetTableProperties(table);
      tableMD.setNumber(table.mTableNumber);
      tableMD.setDBName(table.mTableName);      
    } catch (opException e) {
      throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::loadTableMetaData: " + 
          e.GetErrorMsg());      
    }
        
    //add each column metadata
    tableMD.addColumns(loadColumnsMetaData(table));
    
    return tableMD;
  }
  
  /**
   * Creates one SQLColumnMetaData per opField, in array order, carrying the field's name, number
   * and type code. Fields [ID, Name] give cols[0] for ID and cols[1] for Name, and an empty field
   * array gives an empty result. It makes no library call itself; its caller fetches the table
   * properties first.
   */
  private SQLColumnMetaData[] loadColumnsMetaData(opTable table) {
    SQLColumnMetaData[] cols = null;
    
    opField[] aoFields = table.mFieldList.mFieldArray;
    cols = new SQLColumnMetaData[aoFields.length];
    for (int i = 0; i < aoFields.length; i++) {
      cols[i] = new SQLColumnMetaData(aoFields[i].mFieldName);
      cols[i].setNumber(aoFields[i].mFieldNumber);
      cols[i].setopType(aoFields[i].mFieldType);      
    }
    
    return cols;
  }
  
  /**
   * Called from the constructor. It fills the cache with each table's number and name only,
   * without fetching column details.
   */
  private void lazyLoadMetaData() throws SQLException {
    //get structure
    //retrieve structure for all tables
    m_szsqltMD = lazyLoadTablesMetaData();
  }
  
  /**
   * Performs the same steps as loadTablesMetaData, but each entry comes from
   * lazyLoadTableMetaData. Its error text names loadTablesMetaData, so a failure reads the same
   * from either path.
   */
  private SQLTableMetaData[] lazyLoadTablesMetaData() throws SQLException {
    SQLTableMetaData[] szsqltMD = null;
    opTableArray tableList      = null;    
    
    //get number of tables
    try {
      tableList = new opTableArray(m_opProcess.CountTables());
      m_opProcess.GetTableNames(tableList);
    } catch (opException e) {
      throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::loadTablesMetaData: " + 
          e.GetErrorMsg());      
    }
    
    //retrieve metadata from all tables
    szsqltMD = new SQLTableMetaData[tableList.mSize];
    for (int i = 0; i < szsqltMD.length; i++) {
      szsqltMD[i] = lazyLoadTableMetaData(tableList.mTableArray[i]);
    }    
    
    return szsqltMD;
  }
  
  /**
   * Makes no library call. The SQLTableMetaData receives this object and the opTable, which is the
   * argument lazyLoadColumnsMetaData takes, along with the number and name the opTable holds at
   * this point.
   */
  private SQLTableMetaData lazyLoadTableMetaData(opTable table) {
    SQLTableMetaData tableMD = new SQLTableMetaData(this, table);
    tableMD.setNumber(table.mTableNumber);
    tableMD.setDBName(table.mTableName);
            
    return tableMD;
  }

  /**
   * Package-visible loader for one table's columns. It fetches the table's properties under the
   * shared lock, then maps each opField to an SQLColumnMetaData. Every call repeats the library
   * call, and an opException becomes an SQLException naming this method.
   */
  SQLColumnMetaData[] lazyLoadColumnsMetaData(opTable table)
      throws SQLException {
    SQLColumnMetaData[] cols = null;

    // Only GetTableProperties runs inside the lock; building the column objects afterwards runs
    // unlocked and touches only this opTable. Synchronizing on a null lock object would throw
    // NullPointerException.
    try {
      //since is possible that a table metadata is requested simultaneously (in multithreading situations),
      //the access to the 4D library is sync'ed. TODO: Check if this really needed
      synchronized(m_objDataAccessLock) {
        m_opProcess.GetTableProperties(table);
      }
    } catch (opException e) {
      throw new SQLException(
          "com.nordavio.jdbc.DatabaseMetaDataImpl::lazyLoadColumnsMetaData: " +
          e.GetErrorMsg());
    }

    // Uses the same mapping as loadColumnsMetaData: name, number and type code for each field, in
    // field order.
    opField[] aoFields = table.mFieldList.mFieldArray;
    cols = new SQLColumnMetaData[aoFields.length];
    for (int i = 0; i < aoFields.length; i++) {
      cols[i] = new SQLColumnMetaData(aoFields[i].mFieldName);
      cols[i].setNumber(aoFields[i].mFieldNumber);
      cols[i].setopType(aoFields[i].mFieldType);
    }

    return cols;
  }  
  
  /**
   * Compares by upper-casing both sides, so "orders" and "ORDERS" both match a table stored as
   * "Orders". A null name returns false here, whereas getTable and columnExists throw for it.
   */
  boolean tableExists(String tName) {
    if (tName == null)
      return false;
    
    for (int i = 0; i < m_szsqltMD.length; i++) {
      if (m_szsqltMD[i].getDBName().toUpperCase().equals(tName.toUpperCase())) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Reports two cases as exceptions instead of false: a null table name, and a table that getTable
   * cannot find. Only an existing table reaches the column check.
   */
  boolean columnExists(String tName, String cName) throws SQLException {
    if (tName == null)
      throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::columnExists: Table name should not be null");
    
    SQLTableMetaData sqltMD = getTable(tName);
    if (sqltMD == null) {
      throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::columnExists: Table " + tName + " does not exist");
    }
    
    return sqltMD.columnExists(cName);    
  }
  
  /**
   * Returns the first cached table whose name equals tName ignoring case, or null when none
   * matches. getColumns and columnExists turn that null into an SQLException.
   */
  SQLTableMetaData getTable(String tName) throws SQLException {
    if (tName == null)
      throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl::columnExists: Table name should not be null");
    
    for (int i = 0; i < m_szsqltMD.length; i++) {
      if (m_szsqltMD[i].getDBName().toUpperCase().equals(tName.toUpperCase())) {
        return m_szsqltMD[i];
      }
    }
    
    return null;
  }
  
  /**
   * Always throws, and the message carries the given name:
   * throwUnimplementedException("getSchemas") reports that method getSchemas is not implemented.
   */
  private void throwUnimplementedException(String methodName) throws SQLException {
    throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl: Method " + methodName + " is not implemented");
  }
  
  /**
   * Always throws with a generic message. Only the four nullsAreSorted methods call it; the other
   * methods that only throw use throwUnimplementedException.
   */
  private void throwUnsupportedException() throws SQLException {
    throw new SQLException("com.nordavio.jdbc.DatabaseMetaDataImpl: Method/Feature is not supported");    
  }
    
}
