package com.nordavio.jdbc;

import j4d.open.opData;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;

/**
 * Keeps the data from the SQL command
 * as a set of structs. The structs are accessed to:
 * 1) Perform validation. For example if valid tables are referenced,
 * 2) Expand all columns in SELECT clause if * is used
 */
class SQLCommand
{
    /**
     * SQL keywords as strings used in SQL command
     */
    static final String SQL_KEYWORD_SELECT = "SELECT";
    static final String SQL_KEYWORD_ALL = "ALL";
    static final String SQL_KEYWORD_DISTINCT = "DISTINCT";
    static final String SQL_KEYWORD_AS = "AS";
    static final String SQL_KEYWORD_FROM = "FROM";
    static final String SQL_KEYWORD_ORDER = "ORDER";
    static final String SQL_KEYWORD_BY = "BY";
    static final String SQL_KEYWORD_ASC = "ASC";
    static final String SQL_KEYWORD_DESC = "DESC";
    static final String SQL_KEYWORD_WHERE = "WHERE";
    static final String SQL_KEYWORD_WHERE4D = "WHERE4D";
    static final String SQL_KEYWORD_AND = "AND";
    static final String SQL_KEYWORD_OR = "OR";
    static final String SQL_KEYWORD_TRUE = "TRUE";
    static final String SQL_KEYWORD_FALSE = "FALSE";
    static final String SQL_KEYWORD_LEFT = "LEFT";
    static final String SQL_KEYWORD_JOIN = "JOIN";
    static final String SQL_KEYWORD_ON = "ON";
    static final String SQL_KEYWORD_DELETE = "DELETE";
    static final String SQL_KEYWORD_INSERT = "INSERT";
    static final String SQL_KEYWORD_INTO = "INTO";
    static final String SQL_KEYWORD_VALUES = "VALUES";
    static final String SQL_KEYWORD_UPDATE = "UPDATE";
    static final String SQL_KEYWORD_SET = "SET";
    static final String SQL_KEYWORD_CALL = "CALL";
    static final String SQL_KEYWORD_GO = "GO";

    // Keywords recognized by isSQLKeyword
    private static final String SZ_SQL_KEYWORDS[] =
    {
        SQL_KEYWORD_SELECT,
        SQL_KEYWORD_ALL,
        SQL_KEYWORD_DISTINCT,
        SQL_KEYWORD_AS,
        SQL_KEYWORD_FROM,
        SQL_KEYWORD_ORDER,
        SQL_KEYWORD_BY,
        SQL_KEYWORD_ASC,
        SQL_KEYWORD_DESC,
        SQL_KEYWORD_WHERE,
        SQL_KEYWORD_WHERE4D,
        SQL_KEYWORD_AND,
        SQL_KEYWORD_OR,
        SQL_KEYWORD_TRUE,
        SQL_KEYWORD_FALSE,
        SQL_KEYWORD_LEFT,
        SQL_KEYWORD_JOIN,
        SQL_KEYWORD_ON,
        SQL_KEYWORD_DELETE,
        SQL_KEYWORD_INSERT,
        SQL_KEYWORD_INTO,
        SQL_KEYWORD_VALUES,
        SQL_KEYWORD_UPDATE,
        SQL_KEYWORD_SET,
        SQL_KEYWORD_CALL,
        SQL_KEYWORD_GO
    };

    /**
     * Values to be set as an int for the SQL command type
     */
    final static int CMD_TYPE_SELECT = 0;
    final static int CMD_TYPE_DELETE = 1;
    final static int CMD_TYPE_INSERT = 2;
    final static int CMD_TYPE_UPDATE = 3;
    final static int CMD_TYPE_STORED_PROCEDURE = 4;

    // Type of comman (CMD_TYPE_SELECT, CMD_TYPE_DELETE, CMD_TYPE_INSERT, CMD_TYPE_UPDATE, CMD_TYPE_STORED_PROCEDURE)
    private int m_nCommandType;
    // WHERE type used. Can be "WHERE" or "WHERE4D" or null (not defined yet).
    private String m_strWHEREType;
    // This holds meta data for SELECT columns
    private Vector m_vctrSELECTColumns;
    // This holds meta data for tables used in FROM
    private Vector m_vctrFROMTables;
    // This holds meta data for columns used to sort
    private Vector m_vctrORDERBYColumns;
    // This holds meta data for WHERE columns
    private Vector m_vctrWHEREExpressions;
    // This holds meta data for tables used in JOIN clause
    private Vector m_vctrJOINTables;
    // This holds values used in INSERT and UPDATE commands
    private Vector m_vctrValues;
    // Name of stored procedure
    private String m_strStoredProcedureName;
    // This holds parameter values of stored procedure
    private Vector m_vctrParameters;

     /**
     * Constructor
     */
    SQLCommand(int cmdType) throws IllegalArgumentException
    {
        // Initialize members
        m_nCommandType = -1;
        m_strWHEREType = null;
        m_vctrSELECTColumns = new Vector();
        m_vctrFROMTables = new Vector();
        m_vctrORDERBYColumns = new Vector();
        m_vctrWHEREExpressions  = new Vector();
        m_vctrJOINTables = new Vector();
        m_vctrValues = new Vector();
        m_strStoredProcedureName = null;
        m_vctrParameters = new Vector();

        // Set command type
        if( cmdType != CMD_TYPE_SELECT && cmdType != CMD_TYPE_DELETE
            && cmdType != CMD_TYPE_INSERT && cmdType != CMD_TYPE_UPDATE
            && cmdType != CMD_TYPE_STORED_PROCEDURE ) {
            // Any other value is rejected, so every constructed command holds one of the five
            // CMD_TYPE constants.
            throw new IllegalArgumentException("com.nordavio.jdbc.SQLCommand.SQLCommand: Unknown command type - " + cmdType);
        }
        m_nCommandType = cmdType;
    }

    /**
     * Gets command type
     */
    int getType()
    {
        return m_nCommandType;
    }

    /**
     * Sets/gets WHERE type. Can be "WHERE" or "WHERE4D" or null (not defined yet).
     */
    String getWHEREType()
    {
        return m_strWHEREType;
    }
    void setWHEREType(String strType) throws SQLException
    {
        if( strType == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::setWHEREType: WHERE type can not be null");
        }
        // The match is exact and case-sensitive, so callers must pass "WHERE" or "WHERE4D" already
        // upper-cased.
        if( !strType.equals(SQL_KEYWORD_WHERE) && !strType.equals(SQL_KEYWORD_WHERE4D) ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::setWHEREType: Unknown WHERE type");
        }

        m_strWHEREType = strType;
    }

    /**
     * add new column to the meta data
     */
    void addSELECTColumn(SQLColumnMetaData column)
    {
        // A null column is silently ignored, while the WHERE, JOIN and value adders throw on null.
        // Duplicate columns are kept.
        if( column == null ) {
            return;
        }

        m_vctrSELECTColumns.addElement(column);
    }

    /**
     * Get column count in the SELECT clause
     */
    int getSELECTColumnCount()
    {
        return m_vctrSELECTColumns.size();
    }

    /**
     * Get column count in the SELECT clause for the specified table/table alias
     */
    int getSELECTColumnCount(String strTableName) throws SQLException
    {
        // Counts the SELECT columns that belong to the given table, found by name or alias through
        // getTable. getTable throws for a table not in the query. Matching ignores case.
        int nColumnCount = 0;

        if( strTableName == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnCount: Table alias can not be null");
        }

        String strRealTableName = getTable(strTableName).getDBName();
        String strAlias = getTable(strTableName).getAlias();

        // Check whether table name or alias only was passed
        // This is true for a table found among neither FROM names nor FROM aliases, that is, a
        // JOIN table. For such a table only columns qualified with its name or alias count.
        // Otherwise unqualified columns also count, as they are taken to belong to the FROM table.
        if( !(FROMTableNameExists(strRealTableName) || strAlias != null && FROMTableAliasExists(strAlias)) ) {
            // Now we know that table name or alias was passed
            for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
               SQLColumnMetaData scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

                // Here table name may be passed as an empty string
                if( scd != null && scd.getDBTableName() != null ) {
                    if( scd.getDBTableName().toUpperCase().equals(strRealTableName.toUpperCase())
                        || strAlias != null && scd.getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        nColumnCount++;
                    }
                }
            }
        }
        else {
            // Now we know that table alias was passed
            for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
                SQLColumnMetaData scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

                if( scd != null ) {
                    // Here table name may be passed. Column may not have table name specified
                    if( scd.getDBTableName() == null
                        || scd.getDBTableName().toUpperCase().equals(strRealTableName.toUpperCase())
                        || strAlias != null && scd.getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        nColumnCount++;
                    }
                }
            }
        }

        return nColumnCount;
    }

    /**
     * Get columns in SELECT clause
     */
    SQLColumnMetaData[] getSELECTColumns()
    {
        SQLColumnMetaData columns[] = new SQLColumnMetaData[m_vctrSELECTColumns.size()];
        columns = (SQLColumnMetaData[])m_vctrSELECTColumns.toArray(columns);
        return columns;
    }

    /**
     * Get columns in SELECT clause for the specified table/table alias
     */
    SQLColumnMetaData[] getSELECTColumns(String strTableName) throws SQLException
    {
        if( strTableName == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumns: Table alias can not be null");
        }

        String strRealTableName = getTable(strTableName).getDBName();
        String strAlias = getTable(strTableName).getAlias();

        // Traverse through m_vctrSELECTColumns and filter out all columns specific to strTableName
        Vector vctrSELECTColumns = new Vector();
        SQLColumnMetaData columns[] = null;

        // Check whether table name or alias only was passed
        // If the resolved name is neither a FROM name nor a FROM alias, only columns qualified
        // with the table's name or alias are returned. Otherwise unqualified columns are returned
        // as well.
        if( !(FROMTableNameExists(strRealTableName) || FROMTableAliasExists(strRealTableName)) ) {
            // Now we know that table name or alias was passed
            for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
                SQLColumnMetaData scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

                // Here table name may be passed as an empty string
                if( scd != null && scd.getDBTableName() != null ) {
                    if( scd.getDBTableName().toUpperCase().equals(strRealTableName.toUpperCase())
                        || strAlias != null && scd.getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        vctrSELECTColumns.addElement(scd);
                    }
                }
            }
        }
        else {
            // Now we know that table alias was passed
            for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
                SQLColumnMetaData scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

                if( scd != null ) {
                    // Here table name may not be passed. Column may not have table name specified
                    if( scd.getDBTableName() == null
                        || scd.getDBTableName().toUpperCase().equals(strRealTableName.toUpperCase())
                        || strAlias != null && scd.getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        vctrSELECTColumns.addElement(scd);
                    }
                }
            }
        }

        columns = new SQLColumnMetaData[vctrSELECTColumns.size()];
        columns = (SQLColumnMetaData[])vctrSELECTColumns.toArray(columns);

        return columns;
    }

    /**
     * Get indexes of columns in SELECT clause for the specified table
     */
    int[] getSELECTColumnIndexes(String strTableName) throws SQLException
    {
        if( strTableName == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnIndexes: Table alias can not be null");
        }

        String strRealTableName = getTable(strTableName).getDBName();
        String strAlias = getTable(strTableName).getAlias();
        // The array is sized by getSELECTColumnCount. The matching rules of the two loops below
        // must stay identical to that method's, or k runs past the end or leaves unfilled entries.
        int nIndexCount = getSELECTColumnCount(strRealTableName);
        int nIndexes[] = new int[nIndexCount];
        int k = 0;

        // Check whether table name or alias only was passed
        if( !(FROMTableNameExists(strRealTableName) || strAlias != null && FROMTableAliasExists(strAlias)) ) {
            // Now we know that table name or alias was passed
            for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
                SQLColumnMetaData scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

                // Here table name may be passed as an empty string
                if( scd != null && scd.getDBTableName() != null ) {
                    if( scd.getDBTableName().toUpperCase().equals(strRealTableName.toUpperCase())
                        || strAlias != null && scd.getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        // Indexes are 0-based positions in the SELECT list, in ascending order.
                        nIndexes[k++] = i;
                    }
                }
            }
        }
        else {
            // Now we know that table alias was passed
            for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
                SQLColumnMetaData scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

                if( scd != null ) {
                    // Here table name may be passed. Column may not have table name specified
                    if( scd.getDBTableName() == null
                        || scd.getDBTableName().toUpperCase().equals(strRealTableName.toUpperCase())
                        || strAlias != null && scd.getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        nIndexes[k++] = i;
                    }
                }
            }
        }

        return nIndexes;
    }

    /**
     * Get column from the SELECT clause at the specified index
     */
    SQLColumnMetaData getSELECTColumn(int nColumnIndex) throws SQLException
    {
        // The index is 0-based, in SELECT order.
        if( nColumnIndex < 0 || nColumnIndex >= m_vctrSELECTColumns.size() ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumn: Column index out of range");
        }

        return (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(nColumnIndex);
    }

    /**
     * Returns index of the column at SELECT
     * by the alias of the column
     */
    int getSELECTColumnIndex(String strColumnAlias) throws SQLException
    {
        SQLColumnMetaData scd = null;

        if( strColumnAlias == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnIndex: Column alias must not be null");
        }

        // Matching ignores case, and the first column with a matching alias wins. Every SELECT
        // column is expected to have an alias here.
        for( int i = 0; i < m_vctrSELECTColumns.size(); i++ ) {
            scd = (SQLColumnMetaData)m_vctrSELECTColumns.elementAt(i);

            if( scd.getAlias().toUpperCase().equals(strColumnAlias.toUpperCase()) ) {
                return i;
            }
        }

        throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnIndex: Unknown colunm alias " + strColumnAlias);
    }

    /**
     * Returns index of the column at SELECT clause
     * by using the table alias and column name
     * Index will be 0-based
     */
    int getSELECTColumnIndex(String strTableAlias, String strColumnName) throws SQLException
    {
        if( strTableAlias == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnIndex: Table name can not be null");
        }
        if( strColumnName == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnIndex: Column name must not be null");
        }

        // Get table meta data
        SQLColumnMetaData columns[] = getSELECTColumns();

        // Check whether table name or alias was passed
        SQLTableMetaData table = null;
        // When given a FROM table name, an unqualified column matches by its name alone. With
        // anything else, including a FROM alias, only columns qualified with exactly the given
        // text match. The first match wins.
        if( FROMTableNameExists(strTableAlias) ) {
            table = getFROMTable(strTableAlias);
            String strRealTableName = table.getDBName();
            String strAlias = table.getAlias();

            // Now traverse through all columns and check if there is
            // anyone with the same table alias and column name
            for( int i = 0; i < columns.length; i++ ) {
                if( columns[i].getDBTableName() == null ) {
                    // Here we know only about column name
                    if( columns[i].getDBName().toUpperCase().equals(strColumnName.toUpperCase()) ) {
                        return i;
                    }
                }
                else {
                    // Here table name may be passed
                    if( columns[i].getDBTableName().toUpperCase().equals(strTableAlias.toUpperCase())
                        || strAlias != null && columns[i].getDBTableName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                        // Here column name must be passed also
                        if( columns[i].getDBName().toUpperCase().equals(strColumnName.toUpperCase()) ) {
                            return i;
                        }
                    }
                }
            }
        }
        else {
            // Now traverse through all columns and check if there is
            // anyone with the same table alias and column name
            for( int i = 0; i < columns.length; i++ ) {
                if( columns[i].getDBTableName() != null ) {
                    if( columns[i].getDBTableName().toUpperCase().equals(strTableAlias.toUpperCase())
                        && columns[i].getDBName().toUpperCase().equals(strColumnName.toUpperCase()) ) {
                        return i;
                    }
                }
            }
        }

        // If we did not find the column return another exception
        throw new SQLException("com.nordavio.jdbc.SQLCommand::getSELECTColumnIndex: Column " + strTableAlias + "." + strColumnName + " is not used in the SELECT clause");
    }

    /**
     * Check whether specified column exists in the SELECT clause
     */
    boolean SELECTColumnExists(String strTableAlias, String strColumnName) throws SQLException
    {
        if( strTableAlias == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::SELECTColumnExists: Table name can not be null");
        }
        if( strColumnName == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::SELECTColumnExists: Column name must not be null");
        }

        // Get table meta data
        SQLColumnMetaData columns[] = getSELECTColumns(strTableAlias);

        // Now traverse through all columns and check if there is
        // anyone with the same table alias and column name
        for( int i = 0; i < columns.length; i++ ) {
            // The columns come from getSELECTColumns, so an unknown table raises SQLException
            // instead of returning false.
            if( strColumnName.toUpperCase().equals(columns[i].getDBName().toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Methods work with tables in the FROM part of the query
     */
    void addFROMTable(SQLTableMetaData table) throws Exception
    {
        if( table == null ) {
            return;
        }
        // In FROM, names and aliases share one namespace. A new table's name or alias may not
        // match any existing name or alias, ignoring case. A null alias passes every alias check,
        // and a null table is ignored.
        if( FROMTableNameExists(table.getDBName()) ) {
            throw new Exception("com.nordavio.jdbc.SQLCommand.addFROMTable: Duplicate table names in the FROM part - " + table.getDBName());
        }
        if( FROMTableNameExists(table.getAlias()) ) {
            throw new Exception("com.nordavio.jdbc.SQLCommand.addFROMTable: Alias of the table is the same as the table name in the FROM part - " + table.getAlias());
        }
        if( FROMTableAliasExists(table.getDBName()) ) {
            throw new Exception("com.nordavio.jdbc.SQLCommand.addFROMTable: Name of the table is the same as the table alias in the FROM part - " + table.getDBName());
        }
        if( FROMTableAliasExists(table.getAlias()) ) {
            throw new Exception("com.nordavio.jdbc.SQLCommand.addFROMTable: Duplicate table aliases in the FROM part - " + table.getAlias());
        }

        m_vctrFROMTables.addElement(table);
    }

    /**
     * Get count of tables in FROM clause
     */
    int getFROMTableCount()
    {
        return m_vctrFROMTables.size();
    }

    /**
     * Get tables used in FROM
     */
    SQLTableMetaData[] getFROMTables()
    {
        SQLTableMetaData tables[] = new SQLTableMetaData[m_vctrFROMTables.size()];
        tables = (SQLTableMetaData[])m_vctrFROMTables.toArray(tables);
        return tables;
    }

    // Returns table from FROM clause. Can search by DB name or alias
    SQLTableMetaData getFROMTable(String strAlias) throws SQLException
    {
        if( strAlias == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getFROMTable: Table alias can not be null");
        }

        // Returns null when nothing matches, unlike getTable, which throws. The first table whose
        // alias or name matches, ignoring case, wins.
        SQLTableMetaData tables[] = getFROMTables();
        for( int i = 0; i < tables.length; i++ ) {
            if( tables[i].getAlias() != null && tables[i].getAlias().toUpperCase().equals(strAlias.toUpperCase())
                || tables[i].getDBName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                return tables[i];
            }
        }
        return null;
    }

    /**
     * Check whether the name of a table exists in the FROM clause
     */
    private boolean FROMTableNameExists(String strTableName)
    {
        if( strTableName == null ) {
            return false;
        }

        SQLTableMetaData tableInfo = null;
        for( int i = 0; i < m_vctrFROMTables.size(); i++ ) {
            tableInfo = (SQLTableMetaData)m_vctrFROMTables.elementAt(i);

            if( tableInfo.getDBName().toUpperCase().equals(strTableName.toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether the alias of a table exists in the FROM clause
     */
    private boolean FROMTableAliasExists(String strAlias)
    {
        if( strAlias == null ) {
            return false;
        }

        SQLTableMetaData tableInfo = null;
        for( int i = 0; i < m_vctrFROMTables.size(); i++ ) {
            tableInfo = (SQLTableMetaData)m_vctrFROMTables.elementAt(i);

            if( tableInfo.getAlias() != null && tableInfo.getAlias().toUpperCase().equals(strAlias.toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Methods work with columns used to sort
     */
    void addORDERBYColumn(SQLColumnMetaData column) throws SQLException
    {
       if( column == null ) {
            return;
        }
        // Duplicates are found by column name only, ignoring case and table qualifier. For
        // example, T1.A and T2.A cannot both be sorted on.
        if( ORDERBYColumnExists(column.getDBName()) ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::addORDERBYColumn: Column " + column.getDBName() + " is being sorted twice");
        }

        m_vctrORDERBYColumns.addElement(column);
    }

    /**
     * Returns all columns used in ORDER BY
     */
    SQLColumnMetaData[] getORDERBYColumns()
    {
        SQLColumnMetaData columns[] = new SQLColumnMetaData[m_vctrORDERBYColumns.size()];
        columns = (SQLColumnMetaData[])m_vctrORDERBYColumns.toArray(columns);
        return columns;
    }

    /**
     * Check whether column already exists in ORDER BY columns
     */
    private boolean ORDERBYColumnExists(String strColumnName)
    {
        if( strColumnName == null ) {
            return false;
        }

        SQLColumnMetaData column = null;
        for( int i = 0; i < m_vctrORDERBYColumns.size(); i++ ) {
            column = (SQLColumnMetaData)m_vctrORDERBYColumns.elementAt(i);

            if( column.getDBName().toUpperCase().equals(strColumnName.toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Methods work with WHERE expressions
     */
    void addWHEREExpression(BooleanExpression expr) throws SQLException
    {
        if( expr == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::addWHEREExpression: Boolean expression can not be null");
        }

        m_vctrWHEREExpressions.addElement(expr);
    }
    BooleanExpression[] getWHEREExpressions()
    {
        BooleanExpression expressions[] = new BooleanExpression[m_vctrWHEREExpressions.size()];
        expressions = (BooleanExpression[])m_vctrWHEREExpressions.toArray(expressions);
        return expressions;
    }

    /**
     * Methods work with JOIN clause
     */
    void addJOINTable(SQLTableMetaData table) throws SQLException
    {
        if( table == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::addJOINTable: Table can not be null");
        }

        m_vctrJOINTables.addElement(table);
    }

    SQLTableMetaData[] getJOINTables()
    {
        SQLTableMetaData tables[] = new SQLTableMetaData[m_vctrJOINTables.size()];
        tables = (SQLTableMetaData[])m_vctrJOINTables.toArray(tables);
        return tables;
    }

    int getJOINTableCount()
    {
        return m_vctrJOINTables.size();
    }

    // Returns table with the specified alias from JOIN clause
    SQLTableMetaData getJOINTable(String strAlias) throws SQLException
    {
        if( strAlias == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getJOINTable: Table alias can not be null");
        }

        // Returns null when nothing matches. The first JOIN table whose alias or name matches,
        // ignoring case, wins.
        SQLTableMetaData tables[] = getJOINTables();
        for( int i = 0; i < tables.length; i++ ) {
            if( tables[i].getAlias() != null && tables[i].getAlias().toUpperCase().equals(strAlias.toUpperCase())
                || tables[i].getDBName().toUpperCase().equals(strAlias.toUpperCase()) ) {
                return tables[i];
            }
        }
        return null;
    }

    // Returns upper-cased names of the columns of the specified table used in join conditions
    String[] getColumnsJOINed(String strTableName, boolean bIncludeSELECT) throws SQLException
    {
        if( strTableName == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getColumnsJOINedOn: Table name can not be null");
        }

        SQLTableMetaData table = getTable(strTableName);
        String strTableAlias = table.getAlias();

        if( table == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::getColumnsJOINedOn: Table " + strTableName + " is not used in the query");
        }

        // Collects the upper-cased names of this table's columns from both sides of every join
        // condition. Each name appears once, in first-seen order. With bIncludeSELECT false,
        // columns already in the SELECT list for this table are left out.
        Vector vctrColumns = new Vector();
        SQLTableMetaData joinTables[] = getJOINTables(); 
        String strColumnName = null;
        String strJOINtableName = null;
        SQLColumnMetaData sqlColumn = null;
        JoinCondition joinConds[] = null;

        // (table name or alias) was passed?
        if( FROMTableNameExists(strTableName) ) {
            for( int i = 0; i < joinTables.length; i++ ) {
                joinConds = joinTables[i].getJOINConditions();

                for( int j = 0; j < joinConds.length; j++ ) {
                    sqlColumn = joinConds[j].getLeftColumn();
                    strJOINtableName = sqlColumn.getDBTableName();

                    if( bIncludeSELECT || !SELECTColumnExists(strTableName, sqlColumn.getDBName()) ) {
                        if( strJOINtableName == null ) {
                            if( !vctrColumns.contains(sqlColumn.getDBName().toUpperCase()) ) {
                                vctrColumns.addElement(sqlColumn.getDBName().toUpperCase());
                            }
                        }
                        else {
                            if( strTableName.toUpperCase().equals(strJOINtableName.toUpperCase())
                                || strTableAlias != null && strTableAlias.toUpperCase().equals(strJOINtableName.toUpperCase()) ) {
                                if( !vctrColumns.contains(sqlColumn.getDBName().toUpperCase()) ) {
                                    vctrColumns.addElement(sqlColumn.getDBName().toUpperCase());
                                }
                            }
                        }
                    }

                    // An unqualified right column belongs to the JOIN table, not to this one
                    sqlColumn = joinConds[j].getRightColumn();
                    strJOINtableName = sqlColumn.getDBTableName();

                    if( bIncludeSELECT || !SELECTColumnExists(strTableName, sqlColumn.getDBName()) ) {
                        if( strJOINtableName != null ) {
                            if( strTableName.toUpperCase().equals(strJOINtableName.toUpperCase())
                                || strTableAlias != null && strTableAlias.toUpperCase().equals(strJOINtableName.toUpperCase()) ) {
                                if( !vctrColumns.contains(sqlColumn.getDBName().toUpperCase()) ) {
                                    vctrColumns.addElement(sqlColumn.getDBName().toUpperCase());
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            // Now we know that table aias was passed
            for( int i = 0; i < joinTables.length; i++ ) {
                joinConds = joinTables[i].getJOINConditions();

                for( int j = 0; j < joinConds.length; j++ ) {
                    sqlColumn = joinConds[j].getLeftColumn();
                    strJOINtableName = sqlColumn.getDBTableName();

                    if( (bIncludeSELECT || !SELECTColumnExists(strTableName, sqlColumn.getDBName())) && strJOINtableName != null ) {
                        if( strTableName.toUpperCase().equals(strJOINtableName.toUpperCase())
                            || strTableAlias != null && strTableAlias.toUpperCase().equals(strJOINtableName.toUpperCase()) ) {
                            if( !vctrColumns.contains(sqlColumn.getDBName().toUpperCase()) ) {
                                vctrColumns.addElement(sqlColumn.getDBName().toUpperCase());
                            }
                        }
                    }
                    sqlColumn = joinConds[j].getRightColumn();
                    strJOINtableName = sqlColumn.getDBTableName();

                    if( bIncludeSELECT || !SELECTColumnExists(strTableName, sqlColumn.getDBName()) ) {
                        if( strJOINtableName == null ? joinTables[i] == table
                            : strTableName.toUpperCase().equals(strJOINtableName.toUpperCase())
                            || strTableAlias != null && strTableAlias.toUpperCase().equals(strJOINtableName.toUpperCase()) ) {
                            if( !vctrColumns.contains(sqlColumn.getDBName().toUpperCase()) ) {
                                vctrColumns.addElement(sqlColumn.getDBName().toUpperCase());
                            }
                        }
                    }
                }
            }
        }

        String retArray[] = new String[vctrColumns.size()];
        retArray = (String[])vctrColumns.toArray(retArray);
        return retArray;
    }

    /**
     * Methods work with values in INSERT and UPDATE queries
     */
    void addValue(Value value) throws SQLException
    {
        if( value == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::addValue: New value can not be null");
        }
        m_vctrValues.addElement(value);
    }
    void setValue(int nValueIndex, String strValue) throws SQLException
    {
        // An index equal to the current size appends a new Value, so values grow only at the end
        // without gaps. An index above the size is rejected. Example: with 2 values, index 2
        // appends and index 3 fails.
        if( nValueIndex < 0 || nValueIndex > m_vctrValues.size() ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::setValue: Invalid index " + nValueIndex);
        }

        if( nValueIndex < m_vctrValues.size() ) {
            Value value = (Value)m_vctrValues.elementAt(nValueIndex);
            value.setValue(strValue);
        }
        else {
            Value value = new Value();
            value.setValue(strValue);
            m_vctrValues.addElement(value);
        }
    }
    void setValue(int nValueIndex, Parameter param) throws SQLException
    {
        // Same rule as the string form: an index equal to the size appends.
        if( nValueIndex < 0 || nValueIndex > m_vctrValues.size() ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::setValue: Invalid index " + nValueIndex);
        }

        if( nValueIndex < m_vctrValues.size() ) {
            Value value = (Value)m_vctrValues.elementAt(nValueIndex);
            value.setParameter(param);
        }
        else {
            Value value = new Value();
            value.setParameter(param);
            m_vctrValues.addElement(value);
        }
    }
    Value[] getValues()
    {
        Value values[] = new Value[m_vctrValues.size()];
        values = (Value[])m_vctrValues.toArray(values);
        return values;
    }

    /**
     * Returns true or false depending on whether passed string is a
     * keyword or not
     */
    static boolean isSQLKeyword(String strKeyword)
    {
        if( strKeyword == null ) {
            return false;
        }

        // Only the input is upper-cased, so every entry in SZ_SQL_KEYWORDS must be upper case.
        // Only whole words match, and null is not a keyword.
        for( int i = 0; i < SZ_SQL_KEYWORDS.length; i++ ) {
            if( SZ_SQL_KEYWORDS[i].equals(strKeyword.toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Validate the query data
     */
    void validate(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        // The constructor accepts only the five known types, so the final branch is reached only
        // for an unexpected value.
        if( m_nCommandType == CMD_TYPE_SELECT ) {
            validateSELECT(dbInfo);
        }
        else if( m_nCommandType == CMD_TYPE_DELETE ) {
            validateDELETE(dbInfo);
        }
        else if( m_nCommandType == CMD_TYPE_INSERT ) {
            validateINSERT(dbInfo);
        }
        else if( m_nCommandType == CMD_TYPE_UPDATE ) {
            validateUPDATE(dbInfo);
        }
        else if( m_nCommandType == CMD_TYPE_STORED_PROCEDURE ) {
            validateStoredProcedure(dbInfo);
        }
        else {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validate: Unknown command type : " + m_nCommandType);
        }
    }

    /**
     * Validate the SELECT query data
     */
    private void validateSELECT(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        if( getFROMTableCount() <= 0 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateSELECT: There are no tables to select from");
        }

        SQLColumnMetaData columns[] = getSELECTColumns();
        String strTableName  = ((SQLTableMetaData)m_vctrFROMTables.elementAt(0)).getDBName();

        for( int i = 0; i < columns.length; i++ ) {
            // A column that is unqualified, or qualified with any FROM name or alias, is checked
            // against the first FROM table's columns. A column qualified with a JOIN name or alias
            // is checked against that JOIN table.
            if( columns[i].getDBTableName() == null || FROMTableNameExists(columns[i].getDBTableName())
                || FROMTableAliasExists(columns[i].getDBTableName()) ) {
                if( !dbInfo.columnExists(strTableName, columns[i].getDBName()) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateSELECT: Column " + columns[i].getDBName() + " does not exist in the table " + strTableName);
                }
            }
            else if( JOINTableNameExists(columns[i].getDBTableName())
                || JOINTableAliasExists(columns[i].getDBTableName()) ) {
                if( !dbInfo.columnExists(getJOINTable(columns[i].getDBTableName()).getDBName(), columns[i].getDBName()) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateSELECT: Column " + columns[i].getDBName() + " does not exist in the table " + columns[i].getDBTableName());
                }
            }
            else {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateSELECT: Table " + columns[i].getDBTableName() + " is not declared in the FROM or JOIN clause. Usage of column " + columns[i].getDBName() + " is not allowed.");
            }
        }

        // Validate WHERE clause
        validateWHERE(dbInfo);
        // validateWHERE runs first and may reorder the WHERE expressions. validateJOIN reads the
        // first FROM table, which the count check above guarantees.
        validateJOIN(dbInfo);
    }

    /**
     * Validate the DELETE query data
     */
    private void validateDELETE(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        // DELETE works on exactly one table, which must exist in the database.
        if( getFROMTableCount() != 1 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateSELECT: There should be exactly one table to delete from");
        }

        String strTableName = getFROMTables()[0].getDBName();
        if( dbInfo.tableExists(strTableName) == false ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateSELECT: Table " + strTableName + " does not exist in the database");
        }

        validateWHERE(dbInfo);
    }

    /**
     * Validate the INSERT query data
     */
    private void validateINSERT(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        if( getFROMTableCount() != 1 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: There should be exactly one table to insert to");
        }

        // validate table
        String strTableName = getFROMTables()[0].getDBName();
        if( dbInfo.tableExists(strTableName) == false ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: Table " + strTableName + " does not exist in the database");
        }

        // Validate values
        Value values[] = getValues();
        if( values.length == 0 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: No values to insert");
        }

        // The first value decides the mode. Without a column name, values are matched to the
        // table's columns by position. Every other value must follow the same mode, so mixing
        // named and unnamed values is rejected.
        boolean bUseDefaultColumn = values[0].getColumnName() == null;
        String strCurColumn = null;
        for( int i = 0; i < values.length; i++ ) {
            // A value slot with neither a literal nor a parameter counts as a missing value.
            if( values[i].getValue() == null && !values[i].isParameter() ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: Value count is less then column count");
            }

            strCurColumn = values[i].getColumnName();
            if( bUseDefaultColumn && strCurColumn != null || !bUseDefaultColumn && strCurColumn == null ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: Value count is different from column count");
            }
        }

        SQLTableMetaData tableInfo = dbInfo.getTable(strTableName);
        // This check must come before the positional fill below, which reads columns[i] for each
        // value. Example: a table with 3 columns and 4 values fails here.
        if( tableInfo.getColumnCount() < values.length ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: Attempt to insert more columns than there is in the table");
        }

        if( !bUseDefaultColumn ) {
            // Check whether the are duplicates in the VALUES column
            // Check whether each column exists in the table
            String strValueColumn;

            // Names are compared upper-cased, so "Name" and "NAME" count as duplicates.
            for( int i = 0; i < values.length - 1; i++ ) {
                strValueColumn = values[i].getColumnName().toUpperCase();

                for( int j = i + 1; j < values.length; j++ ) {
                    if( values[j].getColumnName().toUpperCase().equals(strValueColumn) ) {
                        throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: Duplicate insert column : " + strValueColumn);
                    }
                }
            }

            for( int i = 0; i < values.length; i++ ) {
                if( !tableInfo.columnExists(values[i].getColumnName()) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateINSERT: Column " + values[i].getColumnName() + " does not exist in the table " + strTableName);
                }
            }
        }
        else {
            // Fill values with names of columns
            // They will be used during INSERT
            SQLColumnMetaData columns[] = tableInfo.getColumns();
            // In positional mode, value i takes the name of the i-th table column in metadata
            // order, and extra table columns get no value. Example: columns A, B, C with VALUES
            // (1, 2) set the names A and B. The names are written into the stored Value objects,
            // so validation changes the command.
            for( int i = 0; i < values.length; i++ ) {
                ((Value)m_vctrValues.elementAt(i)).setColumnName(columns[i].getDBName());
            }
        }
    }

    /**
     * Validate the UPDATE query data
     */
    private void validateUPDATE(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        if( getFROMTableCount() != 1 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateUPDATE: There should be exactly one table to update");
        }

        // Check whether the list of column - value pairs is proper
        // 1) No duplicate columns
        // 2) Each column exists in the table

        // Validate table
        String strTableName = getFROMTables()[0].getDBName();
        if( dbInfo.tableExists(strTableName) == false ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateUPDATE: Table " + strTableName + " does not exist in the database");
        }

        SQLTableMetaData tableInfo = dbInfo.getTable(strTableName);

        // Validate values
        Value values[] = getValues();
        if( values.length == 0 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateUPDATE: No values to update");
        }

        // Check whether there are duplicates in the SET part
        String strSETColumn;
        // Every SET value must carry a column name. There is no positional mode as there is for
        // INSERT.
        for( int i = 0; i < values.length - 1; i++ ) {
            strSETColumn = values[i].getColumnName().toUpperCase();

            for( int j = i + 1; j < values.length; j++ ) {
                if( values[j].getColumnName().toUpperCase().equals(strSETColumn) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateUPDATE: Duplicate update column : " + strSETColumn);
                }
            }
        }

        // Check whether each column exists in the table
        for( int i = 0; i < values.length; i++ ) {
            if( !tableInfo.columnExists(values[i].getColumnName()) ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateUPDATE: Column " + values[i].getColumnName() + " does not exist in the table " + strTableName);
            }
        }

        // Validate WHERE clause
        validateWHERE(dbInfo);
    }

    /**
     * Validate the CALL query data
     */
    private void validateStoredProcedure(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        // check whether there are no null parameters
        for( int i = 0; i < m_vctrParameters.size(); i++ ) {
            // Every slot added through addParameter must have been set. The message numbers
            // parameters from 1 to match setParameter.
            if( m_vctrParameters.elementAt(i) == null ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateStoredProcedure: Parameter #" + (i + 1) + " is null");
            }
        }
    }

    /**
     * Expand * in SELECT
     */
    void expandAsteriskInSELECT(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        if( m_nCommandType != CMD_TYPE_SELECT ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::expandAsteriskInSELECT: Command type is not SELECT");
        }
        if( dbInfo == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::expandAsteriskInSELECT: SQLDataBaseMetaData must not be null");
        }

        // Validate whether the SELECT clause contains * and only one column
        if( m_vctrSELECTColumns.size() < 1 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::expandAsteriskInSELECT: There should be at least one column to SELECT");
        }
        // Return if the query does not use *
        if( !((SQLColumnMetaData)m_vctrSELECTColumns.elementAt(0)).getDBName().equals("*") ) {
            return;
        }
        // Now we know that the query uses *
        if( m_vctrSELECTColumns.size() != 1 ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::expandAsteriskInSELECT: Expected 1 but found " + m_vctrSELECTColumns.size() + " columns");
        }
        // Clear the columns
        m_vctrSELECTColumns.clear();

        SQLTableMetaData tableInfo = null;  // from database
        SQLTableMetaData table = null;      // from query
        SQLColumnMetaData dbColumns[] = null;
        SQLColumnMetaData newColumn = null;
        SQLColumnMetaData sqlColumn = null;
        // Columns from every FROM table are appended in FROM order, and within a table in metadata
        // order. JOIN tables are not expanded. Each new column is aliased to its own name and
        // tagged with the table's database name, not its alias. Example: FROM A, B with columns
        // A(x, y) and B(z) gives x, y, z.
        for( int i = 0; i < m_vctrFROMTables.size(); i++ ) {
            // add all columns from the given table to select
            table = (SQLTableMetaData)m_vctrFROMTables.elementAt(i);
            // get meta data for the table
            tableInfo = dbInfo.getTable(table.getDBName());
            // check whether table exists
            if( tableInfo == null ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::expandAsteriskInSELECT: Table " + table.getDBName() + " does not exist in the database");
            }
            dbColumns = tableInfo.getColumns();

            // Store all columns found in the database
            for( int j = 0; j < dbColumns.length; j++ ) {
                sqlColumn = dbColumns[j];
                newColumn = new SQLColumnMetaData(sqlColumn.getDBName());
                // Set names to the columns
                newColumn.setAlias(sqlColumn.getDBName());
                // Set table name of the column
                newColumn.setTableName(table.getDBName());
                // Add column to select
                addSELECTColumn(newColumn);
            }
        }
    }

    // Builds a pattern of alternating 'a' (AND) and 'o' (OR) from the WHERE operators
    private String getWHEREPattern()
    {
        // Each expression's operator links it to the next one, so the operator on the last
        // expression is never read. Runs of the same operator collapse into one letter. Example:
        // the operators AND, AND, OR, OR, null give "ao". A single expression gives "".
        BooleanExpression expressions[] = getWHEREExpressions();
        String strPattern = "";

        for( int i = 0; i < expressions.length - 1; i++ ) {
            if( strPattern.equals("") ) {
                if( expressions[i].getLogicalOperator().equals(SQL_KEYWORD_AND) ) {
                    strPattern = "a";
                }
                else {
                    strPattern = "o";
                }
            }
            else if( strPattern.charAt(strPattern.length() - 1) == 'a'
                && expressions[i].getLogicalOperator().equals(SQL_KEYWORD_OR) ) {
                strPattern += "o";
            }
            else if( strPattern.charAt(strPattern.length() - 1) == 'o'
                && expressions[i].getLogicalOperator().equals(SQL_KEYWORD_AND) ) {
                strPattern += "a";
            }
        }

        return strPattern;
    }

    /**
     * Validate the WHERE clause
     */
    private void validateWHERE(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        SQLColumnMetaData sqlColumn = null;
        BooleanExpression expressions[] = getWHEREExpressions();

        // With an empty WHERE list there is nothing to check, and the WHERE type is not read.
        if( expressions.length == 0 ) {
            return;
        }

        for( int i = 0; i < expressions.length; i++ ) {
            sqlColumn = expressions[i].getColumnMetaData();

            // An unqualified column passes without a database check. A qualified one must name a
            // FROM table or alias, and the column must exist in that table. Qualifiers that name
            // JOIN tables are rejected here.
            if( sqlColumn.getDBTableName() == null || FROMTableNameExists(sqlColumn.getDBTableName())
                || FROMTableAliasExists(sqlColumn.getDBTableName()) ) {
                // Table is not given or is declared in the FROM part
            }
            else {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateWHERE: Table " + sqlColumn.getDBTableName() + " is not declared in the FROM part. Usage of column " + sqlColumn.getDBName() + " is not allowed.");
            }

            if( sqlColumn.getDBTableName() != null
                && !dbInfo.columnExists(getFROMTable(sqlColumn.getDBTableName()).getDBName(), sqlColumn.getDBName()) ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateWHERE: Column " + sqlColumn.getDBName() + " does not exist in the table " + sqlColumn.getDBTableName());
            }
        }

        /**
         * If we are using standard mode, check whether there are too complicated
         * pattern os AND-s and OR-s is used
         */
        if( getWHEREType() == null || getWHEREType().equals(SQL_KEYWORD_WHERE4D) ) {
            return;
        }

        // get WHERE pattern for future use
        String strWHEREPattern = getWHEREPattern();

        // if pattern is OK return
        if( strWHEREPattern.equals("")
                || strWHEREPattern.equals("a")
                || strWHEREPattern.equals("o")
                || strWHEREPattern.equals("ao")
                || strWHEREPattern.equals("oa")
                || strWHEREPattern.equals("oao") ) {
            // if there are more than 1 expressions on each side add implicit () around them
            if( strWHEREPattern.equals("oa") || strWHEREPattern.equals("oao") ) {
                // Only "oa" and "oao" are rewritten here. The AND run is moved to the front, so
                // the list reads as one AND group followed by plain ORs. Example: e0 OR e1 OR e2
                // AND e3 AND e4 OR e5 becomes e2 AND e3 AND e4 OR e0 OR e1 OR e5, and e5 keeps the
                // null operator.
                Vector vctrAnd = new Vector();
                Vector vctrOr = new Vector();
                int i = 0;
                int nLastOrExpression = -1;

                // Check for OR-s at start
                while( expressions[i].getLogicalOperator().equals(SQL_KEYWORD_OR) ) {
                    vctrOr.addElement(expressions[i++]);
                }
                nLastOrExpression = i - 1;

                // at i is AND expression start, but after the loop,
                // i will point to the last AND expression
                while( expressions[i].getLogicalOperator() == null ? false : expressions[i].getLogicalOperator().equals(SQL_KEYWORD_AND) ) {
                    vctrAnd.addElement(expressions[i++]);
                }
                // add the last AND expression
                vctrAnd.addElement(expressions[i]);

                // if the last expression's boolean operator was AND, change it to OR
                expressions[i].setLogicalOperator(SQL_KEYWORD_OR);

                // if there are elements after the last AND, populate them
                if( i < expressions.length - 1 ) {
                    for( int j = i + 1; j < expressions.length; j++ ) {
                       vctrOr.addElement(expressions[j]);
                    }

                    // The last operator should be null
                    expressions[expressions.length - 1].setLogicalOperator(null);
                }
                else {
                    // we came to the end, so the last OR or the last AND should be null
                    expressions[nLastOrExpression].setLogicalOperator(null);
                }

                // Clear the expressions vector. Elements will be added to proper place later.
                m_vctrWHEREExpressions.clear();

                // put the expressions to the proper order
                for( int j = 0; j < vctrAnd.size(); j++ ) {
                    m_vctrWHEREExpressions.addElement(vctrAnd.elementAt(j));
                }
                for( int j = 0; j < vctrOr.size(); j++ ) {
                    m_vctrWHEREExpressions.addElement(vctrOr.elementAt(j));
                }
            }
        }
        else {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateWHERE: Unsupported WHERE configuration. Can not have OR-AND-OR pattern more than once, can not have AND-OR-AND pattern.");
        }
    }

    /**
     * Validate the JOIN clause
     */
    private void validateJOIN(DatabaseMetaDataImpl dbInfo) throws SQLException
    {
        // Only the first table from the FROM part is used
        String strTableName = getFROMTables()[0].getDBName();

        // Check whether table name, used in FROM part, can be
        // found in the JOIN part as a name.
        // This validation relates to the criteia which says
        // that each table can be joined only once
        if( JOINTableNameExists(strTableName) ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Table " + strTableName + " from FROM clause " + "can not be joined in JOIN clause.");
        }

        String strJOINTableName = null;
        JoinCondition joinConditions[] = null;
        SQLColumnMetaData sqlColumn = null;
        String strTableAlias = null;
        SQLTableMetaData table = null;
        SQLTableMetaData joinTables[] = getJOINTables();
        HashSet hsLeftTables = null;

        for( int i = 0; i < joinTables.length; i++ ) {
            strJOINTableName = joinTables[i].getDBName();

            // check whether we are not trying to use alias of a table from FROM or JOIN clause
            if( FROMTableAliasExists(strJOINTableName) ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: A table in FROM clause uses alias "
                    + strJOINTableName + " which is a name of a table from JOIN clause. Choose different alias.");
            }
            // The count includes the table itself, so unique means exactly one occurrence among
            // the JOIN tables.
            if( !JOINTableNameIsUnique(strJOINTableName) ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: A table can be joined only once, but " + strJOINTableName + " is being joined more than once.");
            }

            // Validate existance of JOIN table
            if( dbInfo.tableExists(strJOINTableName) == false ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Table " + strJOINTableName + " does not exist in the database");
            }
            joinConditions = joinTables[i].getJOINConditions();

            // Validate JOIN columns
            // The left columns of all conditions must come from one table
            hsLeftTables = new HashSet();
            // The set is new for each JOIN table. All left columns of that table's conditions must
            // resolve to one table, so the set may hold only one name. Example: ON A.x = B.x AND
            // C.y = B.y fails at the second condition.
            for( int j = 0; j < joinConditions.length; j++ ) {
                // Check whether the first table existes
                sqlColumn = joinConditions[j].getLeftColumn();
                // SQL data type of the left column, compared with the right one
                int nTypeLeft;
                if( sqlColumn.getTableAlias() == null ) {
                    // validate existance of column in the corresponding table
                    if( dbInfo.columnExists(strTableName, sqlColumn.getDBName()) == false ) {
                        throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Column " + sqlColumn.getDBName() + " does not exist in the table " + strTableName);
                    }

                    // An unqualified left column is resolved against the first FROM table. The
                    // type read here is compared with the right column's type below.
                    nTypeLeft = dbInfo.getTable(strTableName).getColumnMetaData(sqlColumn.getDBName()).getopType();
                    // The table for comparing the columns with the right part
                    hsLeftTables.add(strTableName);
                }
                else {
                    // Table name can be table alias too, so try to get meta data using alias
                    table = getFROMTable(sqlColumn.getTableAlias());
                    if( table == null ) {
                        table = getJOINTable(sqlColumn.getTableAlias());
                    }

                    if( table == null ) {
                        throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Table/alias " + sqlColumn.getTableAlias() + " does not exist in the database/query");
                    }

                    // validate existance of column in the corresponding table
                    if( dbInfo.columnExists(table.getDBName(), sqlColumn.getDBName()) == false ) {
                        throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Column " + sqlColumn.getDBName() + " does not exist in the table " + table.getDBName());
                    }

                    nTypeLeft = dbInfo.getTable(table.getDBName()).getColumnMetaData(sqlColumn.getDBName()).getopType();
                    // The table for comparing the columns with the right part
                    hsLeftTables.add(table.getDBName()); 
                }

                if( hsLeftTables.size() > 1 ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Left side of join conditions should contain columns from only one table");
                }

                // Check whether the right column is from the table to be joined
                sqlColumn = joinConditions[j].getRightColumn();
                // The right column always belongs to the table being joined. An unqualified one is
                // taken as that table's column. A qualified one must use that table's name or
                // alias, ignoring case.
                if( sqlColumn.getTableAlias() == null ) {
                    // validate existance of column in the corresponding join table
                    if( dbInfo.columnExists(joinTables[i].getDBName(), sqlColumn.getDBName()) == false ) {
                        throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Column " + sqlColumn.getDBName() + " does not exist in the table " + joinTables[i].getDBName());
                    }
                }
                else {
                    // Check whether right column is from the joint table
                    strTableAlias = sqlColumn.getTableAlias().toUpperCase();
                    if( joinTables[i].getDBName().toUpperCase().equals(strTableAlias)
                        || joinTables[i].getAlias() != null && joinTables[i].getAlias().toUpperCase().equals(strTableAlias) ) {
                        // validate existance of column in the corresponding join table
                        if( dbInfo.columnExists(joinTables[i].getDBName(), sqlColumn.getDBName()) == false ) {
                            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Column " + sqlColumn.getDBName() + " does not exist in the table " + joinTables[i].getDBName());
                        }
                    }
                    else {
                        throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Column " + sqlColumn.getDBName() + " on the right side" + " of join condition" + " is from table " + sqlColumn.getTableAlias() + " but should be from table " + joinTables[i].getDBName());
                    }
                }
                // Check whether SQL data type of columns are same
                int nTypeRight = (dbInfo.getTable(joinTables[i].getDBName()).getColumnMetaData(sqlColumn.getDBName())).getopType();
                // The getopType values must be equal. No conversion between types is allowed.
                if( nTypeLeft != nTypeRight ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Joined columns should be of the same type, but columns " + joinConditions[j].getLeftColumn().getDBName() + " and " + joinConditions[j].getRightColumn().getDBName() + " are of different types.");
                }
            }

            // Validate aliases of tables
            if( joinTables[i].getAlias() != null ) {
                // Check whether we are not trying to use alias of a table from FROM or JOIN clause
                if( FROMTableNameExists(joinTables[i].getAlias()) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: A table with name "
                        + joinTables[i].getDBName() + " in JOIN clause "
                        + "uses alias " + joinTables[i].getAlias() + " which is a name of the table from FROM clause. Choose different alias.");
                }
                if( JOINTableNameExists(joinTables[i].getAlias()) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: A table with name "
                        + joinTables[i].getDBName() + " in JOIN clause "
                        + "uses alias " + joinTables[i].getAlias() + " which is a name of the table from JOIN clause. Choose different alias.");
                }

                // check whether alias is unique (it should not be used for 2 different tables
                // in neither FROM nor JOIN clause
                if( !tableAliasIsUnique(joinTables[i].getAlias()) ) {
                    throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Table alias " + joinTables[i].getAlias() + " is used for two different tables or is declared twice for the same table.");
                }
            }
            // done with aliases
        }

        // Validate integrality of the JOIN tables set
        validateJOINTablesIntegrality();
    }

    /**
     * Validate whether all joined tables form one connected set
     */
    private void validateJOINTablesIntegrality() throws SQLException
    {
        // Algorithm is as follows:
        // remainingJoins - list of tables which are still not placed
        // joinedNames - names of tables which are already placed, starting
        // with the table from FROM.
        // A table from remainingJoins is placed when the table it is joined to
        // is already in joinedNames. If no table can be placed in a pass,
        // the tables are not properly joined.
        Vector remainingJoins = new Vector();
        remainingJoins.addAll(m_vctrJOINTables);
        Vector joinedNames = new Vector();
        String strTableName = ((SQLTableMetaData)m_vctrFROMTables.elementAt(0)).getDBName().toUpperCase();
        joinedNames.add(strTableName);

        SQLTableMetaData joinTable = null;

        boolean bJOINed = false;
        // Each pass places one table whose join target is already placed. Example: FROM A, JOIN C
        // joined to B, JOIN B joined to A. Pass one skips C and places B; pass two places C. Names
        // are compared upper-cased. A pass that places nothing throws, so the loop always ends.
        while( remainingJoins.size() > 0 ) {
            bJOINed = false;

            for( int i = 0; i < remainingJoins.size(); i++ ) {
                joinTable = (SQLTableMetaData)remainingJoins.elementAt(i);

                // If the table joined to the new one is already on the correct place,
                // this means integrality of joined tables is established
                if( joinedNames.contains(getTable(joinTable.getTableAliasJoinedTo(strTableName)).getDBName().toUpperCase()) ) {
                    bJOINed = true;
                    joinedNames.addElement(joinTable.getDBName().toUpperCase());
                    remainingJoins.removeElement(joinTable);
                    // Leaving the scan here is required. removeElement shifts the later elements
                    // down, so continuing with i would skip one.
                    break;
                }
            }
            if( bJOINed == false ) {
                throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOINTablesIntegrality: Tables are not properly joined.");
            }
        }
    }

    /**
     * Check whether the table used to be joined, exists in the
     * the JOIN part by its name
     */
    private boolean JOINTableNameExists(String strTableName)
    {
        if( strTableName == null ) {
            return false;
        }

        SQLTableMetaData tableInfo = null;
        for( int i = 0; i < m_vctrJOINTables.size(); i++ ) {
            tableInfo = (SQLTableMetaData)m_vctrJOINTables.elementAt(i);

            if( tableInfo.getDBName().toUpperCase().equals(strTableName.toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether the table used to be joined, exists in the
     * the JOIN part by its alias
     */
    private boolean JOINTableAliasExists(String strAlias)
    {
        if( strAlias == null ) {
            return false;
        }

        SQLTableMetaData tableInfo = null;
        for( int i = 0; i < m_vctrJOINTables.size(); i++ ) {
            tableInfo = (SQLTableMetaData)m_vctrJOINTables.elementAt(i);

            if( tableInfo.getAlias() != null && tableInfo.getAlias().toUpperCase().equals(strAlias.toUpperCase()) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether alias is unique
     */
    private boolean tableAliasIsUnique(String strAlias)
    {
        if( strAlias == null ) {
            return false;
        }

        // The alias is counted across FROM and JOIN together. The owning table is one of those
        // counted, so a count of one means unique. A null alias is reported as not unique.
        int nCount = 0;
        SQLTableMetaData tableInfos[] = getFROMTables();

        for( int i = 0; i < tableInfos.length; i++ ) {
            if( tableInfos[i].getAlias() != null && tableInfos[i].getAlias().toUpperCase().equals(strAlias.toUpperCase()) ) {
                nCount++;
            }
        }

        tableInfos = getJOINTables();
        for( int i = 0; i < tableInfos.length; i++ ) {
            if( tableInfos[i].getAlias() != null && tableInfos[i].getAlias().toUpperCase().equals(strAlias.toUpperCase()) ) {
                nCount++;
            }
        }

        return (nCount <= 1);
    }

    /**
     * Check, that a table used in JOIN is unique in the JOIN part
     */
    private boolean JOINTableNameIsUnique(String strTableName)
    {
        if( strTableName == null ) {
            return false;
        }

        int nCount = 0;
        SQLTableMetaData tableInfos[] = getJOINTables();

        for( int i = 0; i < tableInfos.length; i++ ) {
            if( tableInfos[i].getDBName().toUpperCase().equals(strTableName.toUpperCase()) ) {
                nCount++;
            }
        }

        return (nCount <= 1);
    }


    /**
     * Returns table from FROM or JOIN clause. Can search by alias or table name.
     */
    SQLTableMetaData getTable(String strAlias) throws SQLException
    {
        // FROM tables are searched before JOIN tables, so a FROM alias hides a JOIN table with the
        // same name.
        SQLTableMetaData retTable = getFROMTable(strAlias);

        if( retTable == null ) {
            retTable = getJOINTable(strAlias);
        }
        if( retTable == null ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::validateJOIN: Table/alias " + strAlias + " does not exist in the query");
        }

        return retTable;
    }

    /**
     * Set name of the called store procedure(s)
     */
    void setStoredProcedureName(String strStoredProcedureName)
    {
        m_strStoredProcedureName = strStoredProcedureName;
    }

    /**
     * Get name of the called store procedure(s)
     */
    String getStoredProcedureName()
    {
        return m_strStoredProcedureName;
    }

    /**
     * Add parameter to the vector of parameters
     */
    void addParameter(Object objParameter)
    {
        m_vctrParameters.addElement(objParameter);
    }

    /**
      * Set parameter at the specified index
     */
    void setParameter(int nParameterIndex, opData objParameter) throws SQLException
    {
        // Parameter indexes are 1-based and must refer to a slot already created by addParameter.
        // Example: index 1 fills slot 0. Parameter.getIndex is 0-based, hence the minus one in the
        // loop below.
        if( nParameterIndex < 1 || nParameterIndex > m_vctrParameters.size() ) {
            throw new SQLException("com.nordavio.jdbc.SQLCommand::setParameter: Invalid parameter index - " + nParameterIndex);
        }
        m_vctrParameters.setElementAt(objParameter, nParameterIndex - 1);

        // Loop through values to find the value
        // marked to be parameter at nParameterIndex
        Value values[] = getValues();
        // Only the first value marked with this parameter index receives the data.
        for( int i = 0; i < values.length; i++ ) {
            if( values[i].isParameter() && values[i].getParameter().getIndex() == (nParameterIndex - 1) ) {
                values[i].setopValue(objParameter);
                break;
            }
        }
    }

    /**
     * Get all parameters values
     */
    opData[] getParameters()
    {
        // Every element added through addParameter must be an opData or null. toArray into an
        // opData array throws ArrayStoreException otherwise.
        opData parameters[] = new opData[m_vctrParameters.size()];
        parameters = (opData[])m_vctrParameters.toArray(parameters);
        return parameters;
    }
}
