/*
 * A manual test harness for the JDBC driver in this package. It connects to a local 4D server and
 * runs one exercise method against it. Each private static method takes the shared Connection,
 * runs queries, cursor moves, row updates or statements, and prints the results and the elapsed
 * milliseconds. displayResultSetData and displayResultSetRow do the printing. displayResultSetData
 * starts at the result set's current row, so callers position the cursor first. Which exercises
 * run is chosen by hand in the constructor; only testInsertRow is called now.
 */
package com.nordavio.jdbc;

import j4d.open.opConstants;
import j4d.open.opData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

public class Test
{
	/**
	 * Runs the whole session: open a connection, run the chosen test, wait for console input, then
	 * close. Any exception is printed and ends the JVM.
	 */
	public Test()
	{
		try
		{
			// Loading the driver class runs its static initializer. DriverManager.getDriver on the
			// next line can only find a driver that has already registered with it.
			Class.forName("com.nordavio.jdbc.DriverImpl");
			Driver driver = DriverManager.getDriver("jdbc:4d:127.0.0.1");
			Properties props = new Properties();
			props.setProperty("port", "19813");
			props.setProperty("user", "testuser");
			props.setProperty("password", "<password>");
			// The port, user and password travel as connection Properties rather than inside the
			// URL.
			Connection connection = driver.connect("jdbc:4d:127.0.0.1", props);
			System.out.println("Connected to DB");

			testInsertRow(connection);

			// Blocks until a byte arrives on standard input, so the connection stays open for
			// inspection before close.
			System.in.read();
			connection.close();
		}
		catch (Exception e)
		{
			System.out.println("There was an exception: " + e.getMessage());
			e.printStackTrace();
			// Exits with status 0 even on failure, so a caller cannot tell success from failure by
			// the exit code.
			System.exit(0);
		}
	}

	private static void testDeleteRow(Connection conn, int rowToDelete) throws SQLException
	{
		String 		strSQL = "Select * from firstTesttable as t1 order by id desc";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);

		// With descending id order, absolute(2) lands on the row with the second-highest id, and
		// that row is the one deleted.
		rs.absolute(2);
		long lStartTime = System.currentTimeMillis();
		rs.deleteRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to delete a row.");
		rs.previous();
		statement.close();
	}

	private static void testDeleteRow2(Connection conn) throws SQLException
	{
		String 		strSQL = "Select * from firstTesttable as t1 order by id asc";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);

		// Three deletes are driven by relative moves. Each next() counts from wherever the driver
		// leaves the cursor after deleteRow.
		rs.first();
		rs.deleteRow();
		rs.next();
		rs.next();
		rs.deleteRow();
		rs.next();
		rs.next();
		rs.next();
		rs.deleteRow();

		// Rewinds to the first row, because displayResultSetData prints from the current row to
		// the end.
		rs.first();
		displayResultSetData(rs, 4);
		statement.close();
	}

	private static void testUpdateAndDelete(Connection conn) throws SQLException
	{
		// Update column indexes follow this select list: 1 is lastname and 2 is firstname.
		String 		strSQL = "Select lastname, firstname from firstTesttable order by id asc";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);
		rs.setFetchSize(100);

		int				nColumnCount = 2;
		rs.first();
		rs.getObject(1);

		// Each timing bracket also includes the next() that follows the delete or update, so the
		// printed time covers the move as well.
		long lStartTime = System.currentTimeMillis();
		rs.deleteRow();
		rs.next();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to delete a row.");

		lStartTime = System.currentTimeMillis();
		rs.updateString(1, "new one");
		rs.updateString(2, "new one 2");
		rs.updateRow();
		rs.next();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update a row.");

		lStartTime = System.currentTimeMillis();
		rs.deleteRow();
		rs.next();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to delete a row.");

		lStartTime = System.currentTimeMillis();
		rs.updateString(1, "new two");
		rs.updateString(2, "new two 2");
		rs.updateRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update a row.");

		lStartTime = System.currentTimeMillis();
		// The cursor ends on the last row. The display below therefore prints only that one row.
		rs.last();
		rs.updateString(1, "the last");
		rs.updateString(2, "yeah, the last one");
		rs.updateRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update a row.");

	displayResultSetData(rs, nColumnCount);
		statement.close();
	}

	private static void testUpdateRow(Connection conn) throws SQLException
	{
		// findColumn below should report positions in select-list order: firstname 1, where 2,
		// lastname 3, id 4.
		String 		strSQL = "select firstname, stt. [where],lastname, secondtesttable.id from firsttesttable as ftt left join secondtesttable as stt on ftt.id = stt.id order by id";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);

		System.out.println("Column firstname is #" + rs.findColumn("firstname"));
		System.out.println("Column where is #" + rs.findColumn("where"));
		System.out.println("Column lastname is #" + rs.findColumn("lastname"));
		System.out.println("Column id is #" + rs.findColumn("id"));

		rs.first();
		long lStartTime = System.currentTimeMillis();
		// Only the absolute(2) move and the update fall inside the timing, because first() runs
		// before lStartTime is taken.
		rs.absolute(2);
		// Index 2 is the [where] column and index 1 is firstname, per the select list above.
		rs.updateInt(2, 234);
		rs.updateBoolean(1, false);
		rs.updateRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update a row.");
	// Starts at row 2, so the printout covers rows 2 to the end, not the whole result.
	displayResultSetData(rs, 4);
		statement.close();
	}

	/**
	 * Keeps two result sets open on one connection with fetch size 1 and interleaves their cursor
	 * moves. This checks that each result set keeps its own position while the other fetches,
	 * deletes and moves.
	 */
	private static void testConcurrent(Connection conn) throws SQLException
	{
		// At most four rows match, ids 1, 5, 15 and 20 in ascending order, so absolute(2) is the
		// id 5 row if all exist.
		String 		strSQL = "Select firstname, lastname from firstTesttable where id = 1 or id = 5 or id = 15 or id = 20 order by id asc";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);
		rs.setFetchSize(1);
		int			nColumnCount = 2;

		rs.absolute(2);
		displayResultSetRow(rs, nColumnCount, "ResultSet #1 Row #2");

		Statement statement2 = conn.createStatement();
		// Descending ids above 10. Column count 3 is assumed for this table's select *.
		ResultSet rs2 = statement2.executeQuery("Select * from firstTesttable where id > 10 order by id desc");
		rs2.setFetchSize(1);
		int		nColumnCount2 = 3;

		rs2.first();
		displayResultSetRow(rs2, nColumnCount2, "ResultSet #2 Row #1");

		rs.next();
		displayResultSetRow(rs, nColumnCount, "ResultSet #1 Row #3");
		rs2.next();
		// Deletes rs2's second row while rs is still open mid-scan. The next reads show how both
		// cursors continue after that.
		rs2.deleteRow();

		rs2.next();
		displayResultSetRow(rs2, nColumnCount2, "ResultSet #2 Row #2");
		rs.next();
		displayResultSetRow(rs, nColumnCount, "ResultSet #1 Row #4");

		rs2.next();
		displayResultSetRow(rs2, nColumnCount2, "ResultSet #2 Row #3");
		rs2.next();
		displayResultSetRow(rs2, nColumnCount2, "ResultSet #2 Row #4");
		rs2.next();
		displayResultSetRow(rs2, nColumnCount2, "ResultSet #2 Row #5");
		// Jumps rs back to its first row after reading forward, which exercises a backward
		// absolute move.
		rs.absolute(1);
		displayResultSetRow(rs, nColumnCount, "ResultSet #1 Row #1");

		rs.close();
		rs2.close();
		statement.close();
		statement2.close();
	}

	/**
	 * Each insert follows the JDBC order: moveToInsertRow, set each column on the insert buffer,
	 * then insertRow to send it. Skipping moveToInsertRow would make the update calls apply to the
	 * current row instead.
	 */
	private static void testInsertRow(Connection conn) throws SQLException
	{
		String 		strSQL = "select * from [table 1]";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);
		rs.setFetchSize(500);

		long lStartTime = System.currentTimeMillis();
        rs.moveToInsertRow();
		rs.updateString(1, "very fast row 1");
		rs.updateBoolean(2, true);
		rs.updateString(3, "very fast row 1");
		rs.insertRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to insert a row.");

		lStartTime = System.currentTimeMillis();
        rs.moveToInsertRow();
		rs.updateString(1, "very fast row 2");
		rs.updateBoolean(2, true);
		rs.updateString(3, "very fast row 1");
		rs.insertRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to insert a row.");

		lStartTime = System.currentTimeMillis();
        rs.moveToInsertRow();
		rs.updateString(1, "very fast row 3");
		rs.updateBoolean(2, true);
		rs.updateString(3, "very fast row 1");
		rs.insertRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to insert a row.");

		lStartTime = System.currentTimeMillis();
		// last() then previous() targets the second-to-last row of the result set for a positioned
		// update of column 1.
		rs.last();
		rs.previous();
		rs.updateString(1, "updated row 2");
		rs.updateRow();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update a row.");
	}

	/**
	 * getRow supplies the row number. getString(5) reads the dt column as text.
	 */
	private static void testGetXXX(Connection conn) throws SQLException
	{
		String 		strSQL = "select id, [where], bool, szbt, dt from secondtesttable";
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);
		rs.setFetchSize(1);
		rs.first();
		while (!rs.isAfterLast())
		{
			// The per-row try lets a failed conversion on one row print its message without
			// stopping the scan of later rows.
			try
			{
				System.out.println("Row #" + rs.getRow());
				System.out.println("\t" + rs.getString(5));
			} catch (SQLException e)
			{
				System.out.println(e.getMessage());
			}
			rs.next();
		}
	}

	private static void testDELETE(Connection conn) throws SQLException
	{
		String strSQL = "delete * from firsttesttable as t1 where t1.id > 5";
		Statement statement = conn.createStatement();
		int nUpdated = 0;
		long lStartTime = System.currentTimeMillis();
		// executeUpdate returns the number of affected rows, and the message prints that count.
		nUpdated = statement.executeUpdate(strSQL);
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to delete " + nUpdated + " row(s)");
		try
		{
			// The fixed pauses after each statement space out the test steps. An interrupt just
			// ends the pause early.
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testPreparedDELETE(Connection conn) throws SQLException
	{
		String strSQL = "delete * from firsttesttable as t1 where t1.id <= ?";
		int nUpdated = 0;
		// Timing starts before prepareStatement, so the printed time includes preparing as well as
		// executing.
		long lStartTime = System.currentTimeMillis();
		PreparedStatement statement = conn.prepareStatement(strSQL);
		// With -19 bound, only rows whose id is at most -19 are deleted.
		statement.setShort(1, (short) -19);
		nUpdated = statement.executeUpdate();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to delete " + nUpdated + " row(s)");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testINSERT(Connection conn) throws SQLException
	{
		// The [where] literal keeps its double quotes inside single quotes, so the stored text
		// includes them.
		String strSQL = "insert into secondtesttable (bool, dt, id, [where], tm) " +
			" values ( true, '28 SEP 2003', 21, '\"right here, yeah!!!\"', '14:23:09' )";
		Statement statement = conn.createStatement();
		int nUpdated = 0;
		long lStartTime = System.currentTimeMillis();
		nUpdated = statement.executeUpdate(strSQL);
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to insert " + nUpdated + " row(s)");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testPreparedINSERT(Connection conn) throws SQLException
	{
		String strSQL = "insert into firsttesttable (id, firstname, lastname) " +
			" values ( ?, ?, ? )";
		int nUpdated = 0;
		PreparedStatement statement = conn.prepareStatement(strSQL);
		// Unlike testPreparedDELETE, timing starts after prepareStatement, so only binding and
		// execution are measured.
		long lStartTime = System.currentTimeMillis();
		statement.setShort(1, (short) 9191);
		statement.setString(2, "real prep");
		statement.setString(3, "ared insert");
		nUpdated = statement.executeUpdate();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to insert " +
							nUpdated + " row(s)");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testUPDATE(Connection conn) throws SQLException
	{
		String strSQL = "update secondtesttable set bool = false ";
		Statement statement = conn.createStatement();
		int nUpdated = 0;
		long lStartTime = System.currentTimeMillis();
		nUpdated = statement.executeUpdate(strSQL);
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update " + nUpdated + " row(s)");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testPreparedUPDATE(Connection conn) throws SQLException
	{
		String strSQL = "update [table 1] set col1 = ? ";
		PreparedStatement statement = conn.prepareStatement(strSQL);
		int nUpdated = 0;
		long lStartTime = System.currentTimeMillis();

		// The target type VARCHAR asks the driver to convert the Boolean to character data before
		// sending it.
		statement.setObject(1, new Boolean(false), Types.VARCHAR);

		nUpdated = statement.executeUpdate();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update " +
							nUpdated + " row(s)");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testCallable(Connection conn) throws SQLException
	{
		String strSQL = "{ call JDBCTest ( ? ) }";
		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {}
		CallableStatement statement = conn.prepareCall(strSQL);
		long lStartTime = System.currentTimeMillis();

		// Parameter 1 is both set as input and registered as output, so it is used as an in/out
		// parameter. The call is read back with getInt after execute.
		statement.setInt(1, 123);
		statement.registerOutParameter(1, Types.INTEGER, "jdbc_Result");
		statement.registerOutParameter(2, Types.INTEGER, "nSecondValue");
		statement.execute();
		int retVal1 = statement.getInt(1);
		System.out.println("RetVal #1 == " + retVal1);
		int retVal2 = statement.getInt(2);
		System.out.println("RetVal #2 == " + retVal2);

		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to call a stored procedure ");
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testPrepared(Connection conn) throws SQLException
	{
		// SELECT with AS LEFT JOIN
		String strSQL = "select stt.id as \"SecondID\", stt. [where] as \"WHERE\", id as \"ID\", firstname aS \"First Name\", lastname AS \"Last Name\" from firsttesttable as ftt left join secondtesttable as stt on ftt.id = stt. id where ftt. id > ? order by ftt. firstname";
		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {}
		PreparedStatement statement = conn.prepareCall(strSQL);
		long lStartTime = System.currentTimeMillis();
		// Binds 0, 500, 1000, 1500 and 2000 in turn. Each execution returns rows with ftt.id above
		// that value.
		for (short i=0; i<5; i++)
		{
			statement.setShort(1, (short) (i*500));
			ResultSet rs = statement.executeQuery();
			// last() then getRow gives the row count, for example 12 if the cursor sits on row 12.
			// first() rewinds before the display.
			rs.last();
			System.out.println("Row count : " + rs.getRow());
			rs.first();
			displayResultSetData(rs, 5);
		}
		// Closing the statement closes the last result set; each executeQuery closed the one before.
		statement.close();
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to call prepared statement 10 times");
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e) {}
	}

	/**
	 * Runs with autoCommit off, so the update stays uncommitted. The first select, on the same
	 * connection, sees the changed bool values. After rollback, the second select shows the values
	 * as they were before the update.
	 */
	private static void testDirtyRead(Connection conn) throws SQLException
	{
		String strSQL = "update secondtesttable set bool = false ";
		conn.setAutoCommit(false);
		Statement statement = conn.createStatement();
		int nUpdated = 0;
		long lStartTime = System.currentTimeMillis();
		nUpdated = statement.executeUpdate(strSQL);
		System.out.println("It took " + (System.currentTimeMillis() - lStartTime) + " milliseconds to update " + nUpdated + " row(s)");

		ResultSet rs1 = conn.createStatement().executeQuery("select bool from secondtesttable");
		rs1.last();
		System.out.println("Row count : " + rs1.getRow());
		rs1.first();
		displayResultSetData(rs1, 1);

		conn.rollback();
		// Restores autoCommit so the read below and later work on the connection run outside the
		// rolled-back transaction.
		conn.setAutoCommit(true);

		ResultSet rs2 = conn.createStatement().executeQuery("select bool from secondtesttable");
		rs2.last();
		System.out.println("Row count : " + rs2.getRow());
		rs2.first();
		displayResultSetData(rs2, 1);

		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e) {}
	}

	private static void testTransaction(Connection conn) throws SQLException
	{
		// Both executions insert the same id. If either insert fails, the rollback undoes the
		// whole transaction, so either both rows are committed or none are. autoCommit is left
		// false after this method returns.
		String strSQL = "insert into firsttesttable ( id ) values ( 3444 )";
		try
		{
			conn.setAutoCommit(false);
			conn.createStatement().executeUpdate(strSQL);
			System.out.println("First row inserted");
			conn.createStatement().executeUpdate(strSQL);
			System.out.println("Second row inserted");
			System.out.println("Committing transaction.");
			conn.commit();
		}
		catch (SQLException E)
		{
			System.out.println("Rolling transaction back.");
			conn.rollback();
		}
	}

	private static void testDisconnectedRS(Connection conn) throws SQLException
	{
		String strSQL = "SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE FROM JDBC_META_DATA";

		// If parsing fails the error is printed, cmd stays null, and it is still passed to
		// ResultSetImpl.
		SQLCommand cmd = null;
		try
		{
			cmd = SQLParser.parse(strSQL);
		}
		catch (Exception e)
		{
			System.out.println("There was an error while parsing SQL : " + e.getMessage());
		}

		// create result set and display its data for testing purposes
		int				nStringType=opConstants.ALPHANUMERIC;
		// Four in-memory rows of four columns each. The first two columns are null, then the table
		// name and the type, matching the four names in the select list.
		opData[][] 		opdAdditionalData = null;
		opdAdditionalData =
			new opData[][] { { null, null, new opData(nStringType, "table1"), new opData(nStringType, "TABLE") },
								{ null, null, new opData(nStringType, "table2"),  new opData(nStringType, "TABLE") },
								{ null, null, new opData(nStringType, "table3"),  new opData(nStringType, "TABLE") },
								{ null, null, new opData(nStringType, "table4"),  new opData(nStringType, "TABLE") } };

		// Builds a result set directly from a parsed command and local data, with no round trip
		// through the connection.
		ResultSetImpl	rs = new ResultSetImpl(cmd, opdAdditionalData);

		// Column count comes from the result set's own metadata rather than a hard-coded number.
		int nColumnCount = rs.getMetaData().getColumnCount();
		rs.first();
		displayResultSetData(rs, nColumnCount);

		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e) {}
	}

	private static void testDBMetaData(Connection conn) throws SQLException
	{
		DatabaseMetaData dbmd = conn.getMetaData();
		ResultSet columnsRS = dbmd.getColumns(null, null, "secondtesttable", null);

		// Null arguments to getTables leave catalog, schema, name pattern and types unrestricted,
		// so every table the driver reports is listed.
		ResultSet rs = dbmd.getTables(null, null, null, null);
		ResultSetMetaData md = rs.getMetaData();

		rs.first();
		displayResultSetData(rs, md.getColumnCount());
	}

	private static void testDBMetaDataColumns(Connection conn) throws SQLException
	{
		DatabaseMetaData dbmd = conn.getMetaData();
		// The null column pattern requests every column of secondtesttable.
		ResultSet rs = dbmd.getColumns(null, null, "secondtesttable", null);
		ResultSetMetaData md = rs.getMetaData();

		rs.first();
		displayResultSetData(rs, md.getColumnCount());
	}

	private static void testFDExtensions(Connection conn) throws SQLException
	{
		FDExtensions ext = new FDExtensions(conn);

		String	strSemaphore = "jdbc_test_semaphore";
		// Each setSemaphore result is printed. The sequence covers a free semaphore and repeated
		// sets while it is already held: set, clear, set three times, clear, set, clear.
		boolean bAlreadySet = ext.setSemaphore(strSemaphore);
		System.out.println("Setting semaphore \""+strSemaphore+"\" returned " + bAlreadySet);
		ext.clearSemaphore(strSemaphore);
		System.out.println("Clearing semaphore \""+strSemaphore+"\"");

		bAlreadySet = ext.setSemaphore(strSemaphore);
		System.out.println("Setting semaphore \""+strSemaphore+"\" returned " + bAlreadySet);

		bAlreadySet = ext.setSemaphore(strSemaphore);
		System.out.println("Setting semaphore \""+strSemaphore+"\" returned " + bAlreadySet);

		bAlreadySet = ext.setSemaphore(strSemaphore);
		System.out.println("Setting semaphore \""+strSemaphore+"\" returned " + bAlreadySet);

		ext.clearSemaphore(strSemaphore);
		System.out.println("Clearing semaphore \""+strSemaphore+"\"");

		bAlreadySet = ext.setSemaphore(strSemaphore);
		System.out.println("Setting semaphore \""+strSemaphore+"\" returned " + bAlreadySet);

		ext.clearSemaphore(strSemaphore);
		System.out.println("Clearing semaphore \""+strSemaphore+"\"");


		// User counts and the server date and time come from the server through the extension
		// object on this connection.
		System.out.println("There is(are) "+ext.getUserProcessCount()+" user process(es) and "+ext.getUserCount()+" user(s) on the 4D server at the moment.");

		System.out.println("The date on the 4D server is "+ext.getServerDate().getTime().toString()+" and the time is "+ext.getServerTime().getTime().toString());

		(new Throwable()).printStackTrace();
	}

	public static void main(String[] args)
	{
		// Constructing Test runs the whole session, so main only needs the constructor.
		new Test();
	}

	private int getColumnCount(ResultSet rs) throws SQLException
	{
		ResultSetMetaData	rsMetaData = rs.getMetaData();
		return rsMetaData.getColumnCount();
	}

	/**
	 * Prints from the current row onward until after the last row, numbering rows from 1 whatever
	 * their real position. For example, starting on row 2 of 5 prints four rows labelled 1 to 4. A
	 * SQLException silently ends the output.
	 */
	private static void displayResultSetData(ResultSet rs, int nColumnCount)
	{
		try
		{
			int nRowNo = 1;
			while( !rs.isAfterLast() )
			{
				System.out.println("Row #" + nRowNo);
				for( int i=0; i<nColumnCount; i++ )
					System.out.println("\t" + rs.getObject(i+1));

				rs.next();
				nRowNo++;
			}
		}
		catch( SQLException E )
		{
		}
	}

	/**
	 * Prints only the current row's first nColumnCount columns under the title. Read errors
	 * propagate to the caller.
	 */
	private static void displayResultSetRow(ResultSet rs, int nColumnCount, String strTitle) throws SQLException
	{
		System.out.println(strTitle);
		for(int i=0; i<nColumnCount; i++)
			System.out.println("\t" + rs.getObject(i+1));
	}
}
