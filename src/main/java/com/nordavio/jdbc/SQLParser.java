/*
 * Turns one SQL statement string into an SQLCommand by walking the tokens of an SQLTokenizer with
 * hand-written recursive descent. parse reads the first keyword to choose SELECT, DELETE, INSERT,
 * UPDATE or a '{' stored-procedure call, then calls the clause helpers in the order the grammar
 * requires. Each helper consumes its own tokens; when it has read one token too many, it calls
 * rollBack(1) so the caller sees the token that ended the clause. The WHERE, INSERT value and
 * UPDATE SET helpers share one counter in a one-element int array, so every '?' they meet gets the
 * next index from 0. Errors are raised as exceptions whose messages name the method that found
 * them.
 */
package com.nordavio.jdbc;

class SQLParser {
  /**
   * Only static methods are offered, so the private constructor keeps instances from being made.
   */
  private SQLParser() {
  }

  /**
   * Returns a filled SQLCommand or throws; null input gives IllegalArgumentException and every
   * grammar error a plain Exception. Keywords are compared after toUpperCase, so "select",
   * "Select" and "SELECT" behave the same. For SELECT the accepted order is column list, FROM
   * tables, optional LEFT JOIN chain, optional WHERE or WHERE4D, optional ORDER BY. A trailing GO,
   * or the end of the tokens, ends the statement at any of these points.
   */
  static SQLCommand parse(String sql) throws IllegalArgumentException, Exception {
    if (sql == null) {
      throw new IllegalArgumentException("com.nordavio.jdbc.SQLParser.SQLParser.parse: SQL string must not be null");
    }

    // The tokenizer gets its own StringBuffer built from the string, so the caller's String is
    // only read.
    SQLTokenizer tokenizer = new SQLTokenizer(new StringBuffer(sql));

    if (!tokenizer.hasMoreTokens()) {
      throw new Exception("com.nordavio.jdbc.SQLParser.parse: SQL query does not contain any commands");
    }

    SQLCommand command = null;
    // Held in an array so the helpers can raise the count in place; an int argument would be
    // copied and each helper would start again at 0.
    int[] parameterCount = { 0 };

    String token = tokenizer.getNextToken();
    if (token.toUpperCase().equals("SELECT")) {
      command = new SQLCommand(SQLCommand.CMD_TYPE_SELECT);

      if (!tokenizer.hasMoreTokens()) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: SELECT query is incomplete");
      }

      token = tokenizer.getNextToken();
      // DISTINCT is refused outright. ALL is read and dropped, since it changes nothing here. Any
      // other token is handed back with rollBack(1) so it becomes the first column.
      if (token.toUpperCase().equals("DISTINCT")) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: DISTINCT keyword is not supported");
      } else if (!token.toUpperCase().equals("ALL")) {
        tokenizer.rollBack(1);
      }

      parseSELECTColumnList(tokenizer, command);

      if (!tokenizer.hasMoreTokens()) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: FROM keyword is missing");
      }

      token = tokenizer.getNextToken();
      if (!token.toUpperCase().equals("FROM")) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token + ". FROM keyword was expected instead.");
      }

      // After this call the next unread token is whatever followed the last table, because the
      // helper rolls back any token it cannot use.
      parseFROMTableList(tokenizer, command);

      if (!tokenizer.hasMoreTokens()) {
        return command;
      } else {
        // This token decides the next clause; GO ends the query, and LEFT starts a join whose JOIN
        // keyword parseJOIN checks next.
        token = tokenizer.getNextToken();
        if (token.toUpperCase().equals("GO")) {
          return command;
        } else if (token.toUpperCase().equals("LEFT")) {
          // parseJOIN also handles LEFT JOINs that follow one another and rolls back the token
          // after the last ON condition. That token is read on the next lines and, if it is not
          // GO, goes on to the WHERE check below.
          parseJOIN(tokenizer, command);

          if (!tokenizer.hasMoreTokens()) {
            return command;
          } else {
            token = tokenizer.getNextToken();
            if (token.toUpperCase().equals("GO")) {
              return command;
            }
          }
        }
      }

      // The same token variable reaches this point from three paths: the token after the tables,
      // after the join, or after WHERE below. So one set of checks serves all three.
      if (token.toUpperCase().equals("WHERE") || token.toUpperCase().equals("WHERE4D")) {
        parseWHERE(tokenizer, command, parameterCount);
        // Recorded after the expressions are parsed and kept in upper case, so it always reads
        // WHERE or WHERE4D.
        command.setWHEREType(token.toUpperCase());

        if (!tokenizer.hasMoreTokens()) {
          return command;
        } else {
          token = tokenizer.getNextToken();
          if (token.toUpperCase().equals("GO")) {
            return command;
          }
        }
      }

      // Reaching here means the pending token was neither GO nor the end of a clause, so only
      // ORDER BY is still allowed.
      if (!token.toUpperCase().equals("ORDER")) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token + ". ORDER keyword was expected instead.");
      }

      if (!tokenizer.hasMoreTokens()) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected end of query - BY keyword was expected instead.");
      }

      token = tokenizer.getNextToken();
      if (!token.toUpperCase().equals("BY")) {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token + ". BY keyword was expected instead.");
      }

      parseORDERBYColumnList(tokenizer, command);

      // ORDER BY is the last SELECT clause, so anything after it except GO is an error.
      if (!tokenizer.hasMoreTokens()) {
        return command;
      } else {
        token = tokenizer.getNextToken();
        if (token.toUpperCase().equals("GO")) {
          return command;
        } else {
          throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token + ". Expected end of query.");
        }
      }
    } else if (token.toUpperCase().equals("DELETE")) {
      command = new SQLCommand(SQLCommand.CMD_TYPE_DELETE);

      parseDELETE(tokenizer, command);

      if (!tokenizer.hasMoreTokens()) {
        return command;
      }

      token = tokenizer.getNextToken();
      // parseDELETE returns just before a WHERE or WHERE4D without reading it, so the keyword is
      // read here.
      if (token.toUpperCase().equals("WHERE") || token.toUpperCase().equals("WHERE4D")) {
        parseWHERE(tokenizer, command, parameterCount);
        command.setWHEREType(token.toUpperCase());
      } else {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token);
      }

      if (!tokenizer.hasMoreTokens()) {
        return command;
      }

      // parseWHERE stops at the first token that is not part of an expression or AND/OR, and rolls
      // that token back. Reading it again here only serves to name it in the error.
      token = tokenizer.getNextToken();

      throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token);
    } else if (token.toUpperCase().equals("INSERT")) {
      command = new SQLCommand(SQLCommand.CMD_TYPE_INSERT);

      // parseINSERT consumes the whole statement up to the closing parenthesis of VALUES, so any
      // token left afterwards is refused.
      parseINSERT(tokenizer, command, parameterCount);

      if (!tokenizer.hasMoreTokens()) {
        return command;
      } else {
        token = tokenizer.getNextToken();
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token + ". Expected end of query instead.");
      }
    } else if (token.toUpperCase().equals("UPDATE")) {
      command = new SQLCommand(SQLCommand.CMD_TYPE_UPDATE);

      // UPDATE reads the table name first, then the SET list, which stops before the first token
      // that is not a comma.
      parseUPDATE(tokenizer, command);

      parseUPDATEList(tokenizer, command, parameterCount);

      if (!tokenizer.hasMoreTokens()) {

        return command;
      }

      token = tokenizer.getNextToken();
      if (token.toUpperCase().equals("WHERE") || token.toUpperCase().equals("WHERE4D")) {
        parseWHERE(tokenizer, command, parameterCount);
        command.setWHEREType(token.toUpperCase());
      } else {
        throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token);
      }

      if (!tokenizer.hasMoreTokens()) {
        return command;
      }

      token = tokenizer.getNextToken();

      throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unexpected token - " + token);
    } else if (token.toUpperCase().equals("{")) {
      command = new SQLCommand(SQLCommand.CMD_TYPE_STORED_PROCEDURE);

      parseCALL(tokenizer, command);
    } else {
      throw new Exception("com.nordavio.jdbc.SQLParser.parse: Unsupported SQL command - " + token);
    }

    return command;
  }

  /**
   * Adds SELECT columns to the command until the token that ends the list, which is rolled back
   * for parse to read as FROM. A "*" as the first token becomes the only column, and the method
   * returns at once. Each item is a column or table.column, optionally followed by AS alias or a
   * bare alias, and items are split by commas. For example "a AS x, t.b y FROM" adds column a
   * aliased x, then b with table alias t and alias y. FROM is then left unread. Square brackets
   * are removed from names and double quotes from aliases.
   */
  private static void parseSELECTColumnList(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    if (!tokenizer.hasMoreTokens()) {
      throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: " + "Query is incomplete, there are no columns to be selected");
    }

    String token1 = null;
    String alias = null;

    String token2 = tokenizer.getNextToken();
    if (token2.equals("*")) {
      command.addSELECTColumn(new SQLColumnMetaData(token2));
      return;
    }

    // The first token was only read to test for "*", so it is returned for the loop to read as
    // token1.
    tokenizer.rollBack(1);

    String dbTableName = null;
    String dbColumnName = null;
    SQLColumnMetaData column = null;

    while (true) {
      if (!tokenizer.hasMoreTokens()) {
        break;
      }

      token1 = tokenizer.getNextToken();
      if (token2.toUpperCase().equals("FROM")) {
        tokenizer.rollBack(1);
        break;
      }

      // Running out of tokens right after a name still records that name. parse then reports the
      // missing FROM.
      if (!tokenizer.hasMoreTokens()) {
        validateColumnName(token1);

        command.addSELECTColumn(new SQLColumnMetaData(SQLTools.removeEnclosers(token1, '[', ']')));

        break;
      }

      token2 = tokenizer.getNextToken();
      // FROM straight after a name closes the list; FROM is rolled back so parse can check it.
      if (token2.toUpperCase().equals("FROM")) {
        validateColumnName(token1);

        column = new SQLColumnMetaData();
        column.setDBName(SQLTools.removeEnclosers(token1, '[', ']'));
        command.addSELECTColumn(column);

        tokenizer.rollBack(1);

        break;
      }

      // A dot makes token1 a table qualifier, so the real column name is the token after the dot.
      if (token2.equals(".")) {
        dbTableName = token1;
        validateTableName(dbTableName);

        if (!tokenizer.hasMoreTokens()) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: Column name is missing");
        }

        dbColumnName = tokenizer.getNextToken();
        validateColumnName(dbColumnName);

        column = new SQLColumnMetaData();

        column.setDBName(SQLTools.removeEnclosers(dbColumnName, '[', ']'));
        column.setTableAlias(SQLTools.removeEnclosers(dbTableName, '[', ']'));

        if (!tokenizer.hasMoreTokens()) {
          command.addSELECTColumn(column);

          break;
        }

        token2 = tokenizer.getNextToken();

        // After a qualified column, a comma takes the loop on to the next item. A valid alias or
        // AS sets the alias. Any other token is rolled back and ends the list, with the column
        // still recorded.
        if (token2.equals(",")) {
          command.addSELECTColumn(column);

          continue;
        } else if (SQLTools.isValidColumnAlias(token2)) {
          column.setAlias(SQLTools.removeEnclosers(token2, '"', '"'));
          command.addSELECTColumn(column);

          if (!tokenizer.hasMoreTokens()) {
            break;
          }

          token2 = tokenizer.getNextToken();
          if (token2.equals(",")) {
            continue;
          } else {
            // The token after the alias was not a comma, so it is returned unread. It is normally
            // FROM.
            tokenizer.rollBack(1);

            break;
          }
        } else if (token2.toUpperCase().equals("AS")) {
          if (!tokenizer.hasMoreTokens()) {
            throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: Query is not complete -  column alias is missing");
          }

          alias = tokenizer.getNextToken();
          if (!SQLTools.isValidColumnAlias(alias)) {
            throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: Invalid column alias - " + alias);
          }

          column.setAlias(SQLTools.removeEnclosers(alias, '"', '"'));
          command.addSELECTColumn(column);

          if (!tokenizer.hasMoreTokens()) {
            break;
          }

          token2 = tokenizer.getNextToken();
          if (token2.equals(",")) {
            continue;
          } else {
            tokenizer.rollBack(1);

            break;
          }
        } else {
          command.addSELECTColumn(column);

          tokenizer.rollBack(1);

          break;
        }

      }

      // These branches handle an unqualified name. token2 decides whether the name stands alone
      // before a comma, takes an AS alias, or takes a bare alias; any other token is an error
      // here.
      if (token2.equals(",")) {
        validateColumnName(token1);

        column = new SQLColumnMetaData();

        column.setDBName(SQLTools.removeEnclosers(token1, '[', ']'));

        command.addSELECTColumn(column);
      } else if (token2.toUpperCase().equals("AS")) {
        validateColumnName(token1);

        if (!tokenizer.hasMoreTokens()) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: Query is not complete -  column alias is missing");
        }

        alias = tokenizer.getNextToken();
        if (!SQLTools.isValidColumnAlias(alias)) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: Invalid column alias - " + alias);
        }

        column = new SQLColumnMetaData();

        column.setDBName(SQLTools.removeEnclosers(token1, '[', ']'));
        column.setAlias(SQLTools.removeEnclosers(alias, '"', '"'));

        command.addSELECTColumn(column);

        if (!tokenizer.hasMoreTokens()) {
          break;
        }

        token2 = tokenizer.getNextToken();
        if (token2.equals(",")) {
          continue;
        } else {
          tokenizer.rollBack(1);

          break;
        }
      } else if (SQLTools.isValidColumnAlias(token2)) {
        validateColumnName(token1);

        column = new SQLColumnMetaData();

        column.setDBName(SQLTools.removeEnclosers(token1, '[', ']'));
        column.setAlias(SQLTools.removeEnclosers(token2, '"', '"'));

        command.addSELECTColumn(column);

        if (!tokenizer.hasMoreTokens()) {
          break;
        }

        token2 = tokenizer.getNextToken();
        if (token2.equals(",")) {
          continue;
        } else {
          tokenizer.rollBack(1);

          break;
        }
      }

      else {
        throw new Exception("com.nordavio.jdbc.SQLParser.parseSELECTColumnList: Unexpected token - " + token2);
      }
    }

    return;
  }

  /**
   * Adds FROM tables until a token that is neither a comma nor an alias. That token is rolled
   * back, so parse can read LEFT, WHERE, ORDER or GO. A table may take an alias with AS or
   * directly, as in "t1 AS x, t2 y". The alias text is stored as written; only the table name
   * loses its square brackets.
   */
  private static void parseFROMTableList(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    if (!tokenizer.hasMoreTokens()) {
      throw new Exception("com.nordavio.jdbc.SQLParser.parseFROMTableList: Query is incomplete, there are no tables to select from");
    }

    String token1 = null;
    String token2 = null;

    SQLTableMetaData table;

    while (true) {
      if (!tokenizer.hasMoreTokens()) {
        break;
      }

      token1 = tokenizer.getNextToken();

      // Every item must begin with a valid table name, so a comma followed directly by a keyword
      // fails here.
      validateTableName(token1);

      if (!tokenizer.hasMoreTokens()) {
        command.addFROMTable(new SQLTableMetaData(SQLTools.removeEnclosers(token1, '[', ']')));

        break;
      }

      token2 = tokenizer.getNextToken();

      if (token2.equals(",")) {
        command.addFROMTable(new SQLTableMetaData(SQLTools.removeEnclosers(token1, '[', ']')));

        continue;
      } else if (token2.toUpperCase().equals("AS")) {
        if (!tokenizer.hasMoreTokens()) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseFROMTableList: Query is incomplete - table alias is missing");
        }

        String tableAlias = tokenizer.getNextToken();
        if (!SQLTools.isValidTableAlias(tableAlias)) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseFROMTableList: Invalid table alias - " + tableAlias);
        }

        table = new SQLTableMetaData();

        table.setDBName(SQLTools.removeEnclosers(token1, '[', ']'));
        table.setAlias(tableAlias);

        command.addFROMTable(table);

        if (!tokenizer.hasMoreTokens()) {
          break;
        }

        token2 = tokenizer.getNextToken();
        if (token2.equals(",")) {
          continue;
        } else {
          tokenizer.rollBack(1);

          break;
        }
      } else if (SQLTools.isValidTableAlias(token2)) {
        table = new SQLTableMetaData();

        table.setDBName(SQLTools.removeEnclosers(token1, '[', ']'));
        table.setAlias(token2);

        command.addFROMTable(table);

        if (!tokenizer.hasMoreTokens()) {
          break;
        }

        token2 = tokenizer.getNextToken();
        if (token2.equals(",")) {
          continue;
        } else {
          tokenizer.rollBack(1);

          break;
        }
      } else {
        command.addFROMTable(new SQLTableMetaData(SQLTools.removeEnclosers(token1, '[', ']')));

        tokenizer.rollBack(1);

        break;
      }
    }

    return;
  }

  /**
   * Adds ORDER BY columns, each optionally qualified by a table and optionally followed by ASC or
   * DESC. Items are separated by commas, and a comma with nothing after it is an error. For
   * example "b DESC, t.c ASC" yields b descending, then c with table alias t ascending. An
   * unqualified column without a direction is stored as ascending. Whatever token ends the list is
   * rolled back for parse to check.
   */
  private static void parseORDERBYColumnList(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    if (!tokenizer.hasMoreTokens()) {
      throw new Exception("com.nordavio.jdbc.SQLParser.parseORDERBYColumnList: Query is incomplete, there are no columns to order by");
    }

    String token1 = null;
    String token2 = null;
    String token3 = null;

    while (tokenizer.hasMoreTokens()) {
      token1 = tokenizer.getNextToken();

      if (!tokenizer.hasMoreTokens()) {
        validateColumnName(token1);

        SQLColumnMetaData column = new SQLColumnMetaData(SQLTools.removeEnclosers(token1, '[', ']'));
        column.setOrderBy(SQLColumnMetaData.ORDER_BY_ASC);

        command.addORDERBYColumn(column);

        break;
      }

      // token2 keeps the first token of the item, and token3 holds the token after it. From here
      // token3 chooses among a qualified name, a direction, a comma, or the end.
      token2 = token1;
      token3 = tokenizer.getNextToken();

      // A dot means token2 was a table qualifier. The name after the dot is the column, and the
      // token after that is read into token1.
      if (token3.equals(".")) {
        String tableName = token2;
        validateTableName(tableName);

        if (!tokenizer.hasMoreTokens()) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseORDERBYColumnList: Query is incomplete, ORDER BY column name is missing");
        }

        String columnName = tokenizer.getNextToken();
        validateColumnName(columnName);

        SQLColumnMetaData column = new SQLColumnMetaData(SQLTools.removeEnclosers(columnName, '[', ']'));
        column.setTableAlias(SQLTools.removeEnclosers(tableName, '[', ']'));

        if (!tokenizer.hasMoreTokens()) {
          column.setOrderBy(SQLColumnMetaData.ORDER_BY_ASC);
          command.addORDERBYColumn(column);

          break;
        }

        token1 = tokenizer.getNextToken();

        if (token1.equals(",")) {
          if (!tokenizer.hasMoreTokens()) {
            throw new Exception("com.nordavio.jdbc.SQLParser.parseORDERBYColumnList: Query is incomplete, " + "ORDER BY column name is expected");
          }

          command.addORDERBYColumn(column);

          continue;
        } else if (token1.toUpperCase().equals("ASC") || token1.toUpperCase().equals("DESC")) {
          if (token1.toUpperCase().equals("ASC")) {
            column.setOrderBy(SQLColumnMetaData.ORDER_BY_ASC);
          } else {
            column.setOrderBy(SQLColumnMetaData.ORDER_BY_DESC);
          }

          if (!tokenizer.hasMoreTokens()) {
            command.addORDERBYColumn(column);

            break;
          }

          if (tokenizer.getNextToken().equals(",")) {
            if (!tokenizer.hasMoreTokens()) {
              throw new Exception("com.nordavio.jdbc.SQLParser.parseORDERBYColumnList: Query is incomplete, " + "ORDER BY column name is expected");
            }

            command.addORDERBYColumn(column);

            continue;
          } else {
            tokenizer.rollBack(1);

            command.addORDERBYColumn(column);

            break;
          }
        } else {
          tokenizer.rollBack(1);

          command.addORDERBYColumn(column);

          break;
        }

      }

      // Direction given on an unqualified column: store it, then allow a comma and another item,
      // or roll back any other token and stop.
      if (token3.toUpperCase().equals("ASC") || token3.toUpperCase().equals("DESC")) {
        validateColumnName(token2);

        SQLColumnMetaData column = new SQLColumnMetaData(SQLTools.removeEnclosers(token2, '[', ']'));

        if (token3.toUpperCase().equals("ASC")) {
          column.setOrderBy(SQLColumnMetaData.ORDER_BY_ASC);
        } else {
          column.setOrderBy(SQLColumnMetaData.ORDER_BY_DESC);
        }

        command.addORDERBYColumn(column);

        if (!tokenizer.hasMoreTokens()) {
          break;
        }

        if (tokenizer.getNextToken().equals(",")) {
          if (!tokenizer.hasMoreTokens()) {
            throw new Exception("com.nordavio.jdbc.SQLParser.parseORDERBYColumnList: Query is incomplete, " + "ORDER BY column name is expected");
          }

          continue;
        } else {
          tokenizer.rollBack(1);

          break;
        }
      } else if (token3.equals(",")) {
        validateColumnName(token2);

        SQLColumnMetaData column = new SQLColumnMetaData(SQLTools.removeEnclosers(token2, '[', ']'));
        column.setOrderBy(SQLColumnMetaData.ORDER_BY_ASC);

        command.addORDERBYColumn(column);

        if (!tokenizer.hasMoreTokens()) {
          throw new Exception("com.nordavio.jdbc.SQLParser.parseORDERBYColumnList: Query is incomplete, " + "ORDER BY column name is expected");
        }
      } else {

        // Any other token after the name ends the list. The column defaults to ascending and the
        // token is returned unread.
        validateColumnName(token2);

        SQLColumnMetaData column = new SQLColumnMetaData(SQLTools.removeEnclosers(token2, '[', ']'));
        column.setOrderBy(SQLColumnMetaData.ORDER_BY_ASC);

        command.addORDERBYColumn(column);

        tokenizer.rollBack(1);

        break;
      }
    }

    return;
  }

  /**
   * Adds a chain of comparisons of the form [table.]column operator value, linked by AND or OR.
   * The link word is stored on the expression to its left, so the last expression keeps none. A
   * '?' value adds an empty parameter slot and a Parameter that takes the next shared index.
   * Quoted strings lose their single quotes, TRUE and FALSE are upper-cased, and other tokens are
   * kept as written. For example "a = ? AND t.b = 'x'" gives two expressions, with the first
   * linked by AND and bound to parameter 0.
   */
  private static void parseWHERE(SQLTokenizer tokenizer, SQLCommand command, int[] parameterCount) throws Exception {
    if (!tokenizer.hasMoreTokens()) {
      throw new Exception("com.nordavio.jdbc.SQLParser::parseWHERE: " + "Query is incomplete, there are no boolean expressions");
    }

    String nextToken = null;
    String table = null;
    String operator = null;
    Object comparedValue = null;
    BooleanExpression expression = null;

    while (true) {
      if (!tokenizer.hasMoreTokens()) {
        break;
      }
      nextToken = tokenizer.getNextToken();
      table = null;

      tokenizer.validateNextToken();

      // Looking ahead for a dot without reading it tells a qualified column from a plain one. The
      // dot itself is then read and thrown away.
      if (tokenizer.peekAtNextToken().equals(".")) {
        validateTableName(nextToken);
        table = nextToken;

        tokenizer.getNextToken();
        tokenizer.validateNextToken();

        nextToken = tokenizer.getNextToken();

        validateColumnName(nextToken);
      } else {
        validateColumnName(nextToken);
      }

      SQLColumnMetaData fieldMetaData = new SQLColumnMetaData(SQLTools.removeEnclosers(nextToken, '[', ']'));

      if (table != null) {
        fieldMetaData.setTableAlias(SQLTools.removeEnclosers(table, '[', ']'));
      }

      tokenizer.validateNextToken();
      nextToken = tokenizer.getNextToken();

      BooleanExpression.validateComparisonOperator(nextToken);

      operator = nextToken;

      tokenizer.validateNextToken();

      nextToken = tokenizer.getNextToken();

      // The empty slot is added before the counter moves on. Slot n in the command therefore lines
      // up with Parameter n, which keeps the list in step with the indices across WHERE, INSERT
      // and UPDATE.
      if (nextToken.equals("?")) {
        command.addParameter(null);

        comparedValue = new Parameter(parameterCount[0]);
        parameterCount[0] += 1;
      } else if (SQLTools.isString(nextToken)) {
        comparedValue = SQLTools.removeEnclosers(nextToken, '\'', '\'');
      } else if (nextToken.toUpperCase().equals("TRUE") || nextToken.toUpperCase().equals("FALSE")) {
        comparedValue = nextToken.toUpperCase();
      } else {
        comparedValue = nextToken;
      }

      expression = new BooleanExpression(fieldMetaData, operator, comparedValue);

      if (!tokenizer.hasMoreTokens()) {
        command.addWHEREExpression(expression);

        break;
      }

      nextToken = tokenizer.getNextToken();

      // Any token other than AND or OR ends the WHERE clause and is rolled back. parse, not this
      // method, then decides whether it is ORDER, GO or an error.
      if ((nextToken.toUpperCase().equals("AND")) || (nextToken.toUpperCase().equals("OR"))) {
        expression.setLogicalOperator(nextToken.toUpperCase());

        command.addWHEREExpression(expression);
      } else {
        tokenizer.rollBack(1);

        command.addWHEREExpression(expression);

        break;
      }

      tokenizer.validateNextToken();
    }

    return;
  }

  /**
   * Parses one LEFT JOIN after parse has read LEFT. The shape is JOIN table, an optional alias
   * with or without AS, then ON and one or more equalities of the form [alias.]column =
   * [alias.]column joined by AND. Each equality becomes a JoinCondition on the joined table. The
   * table is added to the command when the chain ends or another LEFT follows; in that case this
   * method calls itself for the next join.
   */
  private static void parseJOIN(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    tokenizer.validateNextToken("JOIN");

    tokenizer.getNextToken();

    tokenizer.validateNextToken();

    String token = null;
    String tableName = null;
    String tableAlias = null;

    tableName = tokenizer.getNextToken();
    validateTableName(tableName);

    SQLTableMetaData table = new SQLTableMetaData(SQLTools.removeEnclosers(tableName, '[', ']'));

    tokenizer.validateNextToken();

    // A token that is neither AS nor ON is taken as a bare alias, so "JOIN t2 x ON" aliases t2 as
    // x.
    token = tokenizer.peekAtNextToken();

    if (token.toUpperCase().equals("AS")) {
      tokenizer.getNextToken();

      tokenizer.validateNextToken();

      tableAlias = tokenizer.getNextToken();
      validateTableAlias(tableAlias);
    } else if (!token.toUpperCase().equals("ON")) {
      tableAlias = tokenizer.getNextToken();
      validateTableAlias(tableAlias);
    }

    // Unlike FROM aliases, join aliases also lose their square brackets.
    if (tableAlias != null) {
      table.setAlias(SQLTools.removeEnclosers(tableAlias, '[', ']'));
    }

    tokenizer.validateNextToken("ON");
    tokenizer.getNextToken();

    String leftTableAlias = null;
    String rightTableAlias;
    String rightColumnName;
    String leftToken;
    String leftColumnName;
    String rightToken;
    SQLColumnMetaData leftColumn;
    SQLColumnMetaData rightColumn;
    leftTableAlias = rightTableAlias = rightColumnName = leftToken = leftColumnName = rightToken = null;
    JoinCondition joinCondition = null;

    while (true) {
      if (!tokenizer.hasMoreTokens()) {
        break;
      }
      tokenizer.validateNextToken();

      leftToken = tokenizer.getNextToken();
      leftTableAlias = rightTableAlias = null;

      tokenizer.validateNextToken();

      if (tokenizer.peekAtNextToken().equals(".")) {
        leftTableAlias = leftToken;
        validateTableAlias(leftTableAlias);

        tokenizer.getNextToken();
        tokenizer.validateNextToken();

        leftColumnName = tokenizer.getNextToken();

        validateColumnName(leftColumnName);
      } else {
        leftColumnName = leftToken;
      }

      leftColumn = new SQLColumnMetaData(SQLTools.removeEnclosers(leftColumnName, '[', ']'));

      if (leftTableAlias != null) {
        leftColumn.setTableAlias(SQLTools.removeEnclosers(leftTableAlias, '[', ']'));
      }

      tokenizer.validateNextToken("=");
      tokenizer.getNextToken();

      tokenizer.validateNextToken();

      rightToken = tokenizer.getNextToken();

      // The right side may be the last token of the query, so the lookahead for a dot is guarded
      // by hasMoreTokens.
      if (tokenizer.hasMoreTokens() && tokenizer.peekAtNextToken().equals(".")) {
        rightTableAlias = rightToken;
        validateTableAlias(rightTableAlias);

        tokenizer.getNextToken();
        tokenizer.validateNextToken();

        rightColumnName = tokenizer.getNextToken();

        validateColumnName(rightColumnName);
      } else {
        rightColumnName = rightToken;
      }

      rightColumn = new SQLColumnMetaData(SQLTools.removeEnclosers(rightColumnName, '[', ']'));

      if (rightTableAlias != null) {
        rightColumn.setTableAlias(SQLTools.removeEnclosers(rightTableAlias, '[', ']'));
      }

      joinCondition = new JoinCondition(leftColumn, rightColumn);

      table.addJOINCondition(joinCondition);

      if (!tokenizer.hasMoreTokens()) {
        command.addJOINTable(table);

        break;
      }

      token = tokenizer.getNextToken();

      // AND continues the condition loop. LEFT records this table and recurses for the next join.
      // Any other token is rolled back and returned to parse for the WHERE, ORDER or GO checks.
      if (token.toUpperCase().equals("AND")) {
        tokenizer.validateNextToken();
      } else {
        if (token.toUpperCase().equals("LEFT")) {
          command.addJOINTable(table);

          parseJOIN(tokenizer, command);
        } else {
          command.addJOINTable(table);

          tokenizer.rollBack(1);
        }

        return;
      }
    }

    return;
  }

  /**
   * Reads the part of a DELETE after the keyword: an optional '*', FROM and the table. When the
   * query neither ends nor goes on with WHERE or WHERE4D, the table must be followed by AS and an
   * alias. The WHERE keyword is left unread for parse.
   */
  private static void parseDELETE(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    tokenizer.validateNextToken();

    if (tokenizer.peekAtNextToken().equals("*")) {
      tokenizer.getNextToken();

      tokenizer.validateNextToken();
    }

    tokenizer.validateNextToken("FROM");
    tokenizer.getNextToken();

    tokenizer.validateNextToken();

    String token1 = tokenizer.getNextToken();

    validateColumnName(token1);

    SQLTableMetaData table = new SQLTableMetaData(SQLTools.removeEnclosers(token1, '[', ']'));

    if (!tokenizer.hasMoreTokens()) {
      command.addFROMTable(table);

      return;
    }

    if ((tokenizer.peekAtNextToken().toUpperCase().equals("WHERE")) || (tokenizer.peekAtNextToken().toUpperCase().equals("WHERE4D"))) {
      command.addFROMTable(table);

      return;
    }

    tokenizer.validateNextToken("AS");
    tokenizer.getNextToken();
    tokenizer.validateNextToken();

    token1 = tokenizer.getNextToken();

    validateTableAlias(token1);

    table.setAlias(token1);

    command.addFROMTable(table);
  }

  /**
   * Reads INTO, the table, an optional parenthesised column list and the VALUES list. Column names
   * create Value entries in order. The values are then stored by position, so the first value goes
   * with the first column. For example "INSERT INTO t (a, b) VALUES ('x', ?)" sets a to x and b to
   * parameter 0.
   */
  private static void parseINSERT(SQLTokenizer tokenizer, SQLCommand command, int[] parameterCount) throws Exception {
    tokenizer.validateNextToken("INTO");
    tokenizer.getNextToken();
    tokenizer.validateNextToken();

    String token = tokenizer.getNextToken();
    validateTableName(token);

    SQLTableMetaData table = new SQLTableMetaData(SQLTools.removeEnclosers(token, '[', ']'));
    command.addFROMTable(table);

    tokenizer.validateNextToken();
    // The column list is optional and is recognised only by a '(' straight after the table name.
    if (tokenizer.peekAtNextToken().equals("(")) {
      parseINSERTColumnList(tokenizer, command);
    }

    tokenizer.validateNextToken("VALUES");

    tokenizer.getNextToken();

    parseINSERTValueList(tokenizer, command, parameterCount);
  }

  /**
   * Adds one Value per listed column, in the order written, and consumes the closing ')'. The list
   * must hold at least one name.
   */
  private static void parseINSERTColumnList(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    tokenizer.validateNextToken("(");
    tokenizer.getNextToken();

    String token = null;

    while (true) {
      tokenizer.validateNextToken();
      token = tokenizer.getNextToken();

      validateColumnName(token);

      Value value = new Value();
      value.setColumnName(SQLTools.removeEnclosers(token, '[', ']'));

      command.addValue(value);

      tokenizer.validateNextToken();

      if (tokenizer.peekAtNextToken().equals(")")) {
        tokenizer.getNextToken();

        break;
      }

      tokenizer.validateNextToken(",");
      tokenizer.getNextToken();
    }

    return;
  }

  /**
   * Reads the parenthesised values, counting positions from 0 in valueIndex and passing each to
   * command.setValue at that position. Values follow the same rules as WHERE values: '?' becomes
   * the next Parameter, quoted strings lose their single quotes, TRUE and FALSE are upper-cased,
   * and other tokens are kept as written.
   */
  private static void parseINSERTValueList(SQLTokenizer tokenizer, SQLCommand command, int[] parameterCount) throws Exception {
    tokenizer.validateNextToken("(");
    tokenizer.getNextToken();

    String token = null;
    String stringValue = null;
    Parameter parameter = null;
    int valueIndex = 0;

    while (true) {
      tokenizer.validateNextToken();

      token = tokenizer.getNextToken();

      stringValue = null;
      parameter = null;

      if (token.equals("?")) {
        command.addParameter(null);

        parameter = new Parameter(parameterCount[0]);
        parameterCount[0] += 1;
      } else if (SQLTools.isString(token)) {
        stringValue = SQLTools.removeEnclosers(token, '\'', '\'');
      } else if (token.toUpperCase().equals("TRUE") || token.toUpperCase().equals("FALSE")) {
        stringValue = token.toUpperCase();
      } else {
        stringValue = token;
      }

      if (stringValue != null) {
        command.setValue(valueIndex, stringValue);
      } else if (parameter != null) {
        command.setValue(valueIndex, parameter);
      } else {
        throw new Exception("com.nordavio.jdbc.SQLParser::parseINSERTValueList: " + "Unexpected value - " + token);
      }

      tokenizer.validateNextToken();

      if (tokenizer.peekAtNextToken().equals(")")) {
        tokenizer.getNextToken();

        break;
      }

      tokenizer.validateNextToken(",");
      tokenizer.getNextToken();

      // The index moves on only after a comma, so it always equals the number of commas read so
      // far.
      valueIndex++;
    }

    return;
  }

  /**
   * Records the single table named after UPDATE as the command's FROM table; UPDATE takes no alias
   * here.
   */
  private static void parseUPDATE(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    tokenizer.validateNextToken();

    String token = tokenizer.getNextToken();
    validateTableName(token);

    SQLTableMetaData table = new SQLTableMetaData(SQLTools.removeEnclosers(token, '[', ']'));
    command.addFROMTable(table);
  }

  /**
   * Reads SET followed by comma-separated column = value pairs and adds one Value per pair. Each
   * value is a literal or a Parameter, decided by the same rules as WHERE values. It stops at the
   * end of the tokens or before the first token that is not a comma, leaving WHERE for parse. For
   * example "SET a = 1, b = ?" stores a as 1 and b as parameter 0.
   */
  private static void parseUPDATEList(SQLTokenizer tokenizer, SQLCommand command, int[] parameterCount) throws Exception {
    tokenizer.validateNextToken("SET");
    tokenizer.getNextToken();

    String token = null;
    String stringValue = null;
    Parameter parameter = null;

    Value value = null;

    while (true) {
      tokenizer.validateNextToken();

      token = tokenizer.getNextToken();
      validateColumnName(token);

      value = new Value();
      value.setColumnName(SQLTools.removeEnclosers(token, '[', ']'));

      tokenizer.validateNextToken("=");
      tokenizer.getNextToken();

      tokenizer.validateNextToken();

      token = tokenizer.getNextToken();

      stringValue = null;
      parameter = null;

      if (token.equals("?")) {
        command.addParameter(null);

        parameter = new Parameter(parameterCount[0]);
        parameterCount[0] += 1;
      } else if (SQLTools.isString(token)) {
        stringValue = SQLTools.removeEnclosers(token, '\'', '\'');
      } else if (token.toUpperCase().equals("TRUE") || token.toUpperCase().equals("FALSE")) {
        stringValue = token.toUpperCase();
      } else {
        stringValue = token;
      }

      if (stringValue != null) {
        value.setValue(stringValue);
      } else if (parameter != null) {
        value.setParameter(parameter);
      } else {
        throw new Exception("com.nordavio.jdbc.SQLParser::parseUPDATEList: Unexpected value - " + token);
      }

      command.addValue(value);

      if (!tokenizer.hasMoreTokens()) {
        break;
      }
      // The token is only peeked, so a following WHERE stays in the tokenizer for parse to read.
      if (!tokenizer.peekAtNextToken().equals(",")) {
        break;
      }
      tokenizer.getNextToken();
    }
  }

  /**
   * Reads the inside of a { CALL name(...) } escape. Only '?' is allowed as an argument, and each
   * one adds an empty parameter slot. Unlike the other helpers, it keeps no shared index. An empty
   * "()" adds no slots, and the closing '}' must follow the ')'.
   */
  private static void parseCALL(SQLTokenizer tokenizer, SQLCommand command) throws Exception {
    tokenizer.validateNextToken("CALL");

    tokenizer.getNextToken();

    tokenizer.validateNextToken();

    String spName = tokenizer.getNextToken();
    validateStoredProcedureName(spName);

    command.setStoredProcedureName(SQLTools.removeEnclosers(spName, '[', ']'));

    tokenizer.validateNextToken("(");
    tokenizer.getNextToken();

    tokenizer.validateNextToken();

    if (!tokenizer.peekAtNextToken().equals(")")) {
      while (true) {
        tokenizer.validateNextToken("?");
        tokenizer.getNextToken();

        command.addParameter(null);

        tokenizer.validateNextToken();

        if (!tokenizer.peekAtNextToken().equals(",")) {
          break;
        }
        tokenizer.getNextToken();
      }

      tokenizer.validateNextToken(")");
      tokenizer.getNextToken();
    } else {
      tokenizer.getNextToken();
    }

    tokenizer.validateNextToken("}");
    tokenizer.getNextToken();
  }

  /**
   * Keywords are checked first, so an unescaped keyword gets the message about square brackets
   * rather than the general invalid-name one.
   */
  private static void validateColumnName(String name) throws Exception {
    if (SQLCommand.isSQLKeyword(name)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateColumnName: Column name " + name + " is an SQL keyword. It should be escaped with [ and ]");
    }

    if (!SQLTools.isValidColumnName(name)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateColumnName: Invalid column name - " + name);
    }
  }

  private static void validateTableName(String name) throws Exception {
    if (SQLCommand.isSQLKeyword(name)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateTableName: Table name " + name + " is an SQL keyword. It should be escaped with [ and ]");
    }

    if (!SQLTools.isValidTableName(name)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateTableName: Invalid table name - " + name);
    }
  }

  /**
   * Procedure names are checked with the column-name rules, and a keyword is refused the same way
   * as for columns.
   */
  private static void validateStoredProcedureName(String name) throws Exception {
    if (SQLCommand.isSQLKeyword(name)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateStoredProcedureName: " + "Column name " + name + " is an SQL keyword. " + "It should be escaped with [ and ]");
    }

    if (!SQLTools.isValidColumnName(name)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateStoredProcedureName: " + "Invalid stored procedure name - " + name);
    }
  }

  /**
   * Unlike table and column names, aliases are not checked against the keyword list here; only
   * SQLTools.isValidTableAlias decides.
   */
  private static void validateTableAlias(String alias) throws Exception {
    if (!SQLTools.isValidTableAlias(alias)) {
      throw new Exception("com.nordavio.jdbc.SQLParser.validateTableAlias: Invalid table alias - " + alias);
    }
  }
}
