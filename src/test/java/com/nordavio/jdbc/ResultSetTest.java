package com.nordavio.jdbc;

import static org.junit.Assert.*;

import j4d.open.opSelection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * Jobs J4, J12 and J18 of ../shared/jobs.md and the result set faults S1, S2, S3, S5, S6, S7 and
 * the insertRow half of S8 of ../shared/gaps.md. firsttesttable holds ids 1 Anna Berg, 2 Ben
 * Carter, 5 Clara Berg, 10 David Evans, 15 Eva Fischer, 20 Frank Green, 700 Grace Hall, 1600
 * Henry Ito, 30 Iris Jones, 40 Jack Klein; [table 1] the rows (first row, true, one), (second
 * row, false, two), (third row, true, three).
 */
public class ResultSetTest extends DriverCase
{
	/** The rows of rs from where its cursor is, columns joined by " ", rows by ", ". */
	static String rows(ResultSet rs) throws Exception
	{
		StringBuilder sbRows = new StringBuilder();
		int nColumnCount = rs.getMetaData().getColumnCount();
		while (rs.next())
			for (int i = 1; i <= nColumnCount; i++)
				sbRows.append(i == 1 ? (sbRows.length() == 0 ? "" : ", ") : " ").append(rs.getString(i));
		return sbRows.toString();
	}

	@Test
	public void j4ScrollsAndReads() throws Exception
	{
		ResultSet rs = connection.createStatement().executeQuery("select id, firstname, lastname from firsttesttable where id <= 10 order by id desc");
		// Blocks of two rows: 10 David Evans, 5 Clara Berg | 2 Ben Carter, 1 Anna Berg
		rs.setFetchSize(2);

		assertTrue(rs.next());
		assertEquals(10, rs.getInt(1));
		assertEquals("David", rs.getString("firstname"));
		assertEquals(3, rs.findColumn("lastname"));
		assertTrue(rs.last());
		assertEquals(4, rs.getRow());
		assertEquals("Anna", rs.getString(2));
		assertTrue(rs.previous());
		assertEquals(2, rs.getInt("id"));
		assertTrue(rs.absolute(-3));
		assertEquals(2, rs.getRow());
		assertEquals("Berg", rs.getString(3));
		assertTrue(rs.relative(-1));
		assertTrue(rs.isFirst());
		assertFalse(rs.relative(4));
		assertTrue(rs.isAfterLast());
		assertTrue(rs.previous());
		assertEquals("Anna", rs.getString("firstname"));
		rs.beforeFirst();
		assertEquals(0, rs.getRow());
		assertTrue(rs.next());
		assertEquals("David", rs.getString(2));
		rs.afterLast();
		assertFalse(rs.next());
		assertTrue(rs.first());
		assertTrue(rs.absolute(3));
		assertEquals("Carter", rs.getString("lastname"));
	}

	/** S2: next() after the last row and previous() before the first stay there; S3: a negative fetch size is refused. */
	@Test
	public void cursorStaysPastTheEndsAndRefusesANegativeFetchSize() throws Exception
	{
		ResultSet rs = connection.createStatement().executeQuery("select id from firsttesttable where id <= 2 order by id");

		while (rs.next());
		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
		rs.beforeFirst();
		assertFalse(rs.previous());
		assertTrue(rs.isBeforeFirst());

		assertRefused("fetch value should be greater than 0", () -> rs.setFetchSize(-1));
		rs.setFetchSize(1);
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
	}

	/** S5: pending edits hide no other column; S6: next, previous and relative drop them. */
	@Test
	public void pendingEditsStayOnTheirRowAndColumn() throws Exception
	{
		ResultSet rs = connection.createStatement().executeQuery("select id, firstname from firsttesttable where id <= 5 order by id");

		assertTrue(rs.next());
		rs.updateString(2, "Ann");
		assertEquals(1, rs.getInt(1));
		assertEquals(1, rs.getInt("id"));
		assertEquals("Ann", rs.getString("firstname"));
		assertTrue(rs.next());
		assertEquals("Ben", rs.getString(2));
		rs.updateString(2, "Benny");
		assertTrue(rs.previous());
		assertEquals("Anna", rs.getString(2));
		rs.updateString(2, "Ann");
		assertTrue(rs.relative(2));
		assertEquals("Clara", rs.getString(2));
	}

	/** S1: closing a result set empties its selection on the server (asked on the connection's own process). */
	@Test
	public void closedResultSetEmptiesItsSelection() throws Throwable
	{
		ResultSet rs = connection.createStatement().executeQuery("select * from firsttesttable");
		assertTrue(rs.next());
		rs.close();

		ConnectionImpl 	connectionImpl = (ConnectionImpl) connection;
		opSelection 	selection = new opSelection(2);
		synchronized (connectionImpl.getDataAccessLock())
		{
			connectionImpl.getopProcess().RecordsInSelection(selection);
		}
		assertEquals(0, selection.mRecordsInSelection);
	}

	/**
	 * J12 (with S7): Test.java's testInsertRow, then the inserted row updated, an original row read,
	 * updated and deleted, and the table read back.
	 */
	private static void insertUpdateDelete(Connection conn) throws Exception
	{
		Statement 	statement = conn.createStatement();
		ResultSet 	rs = statement.executeQuery("select * from [table 1] order by col3");
		// One row per fetch, in col3 order: one, three, two
		rs.setFetchSize(1);

		rs.moveToInsertRow();
		rs.updateString(1, "fourth row");
		rs.updateBoolean(2, false);
		rs.updateString(3, "four");
		rs.insertRow();

		assertTrue(rs.last());
		assertEquals(4, rs.getRow());
		assertEquals("fourth row", rs.getString(1));
		rs.updateString(3, "zero");
		rs.updateRow();

		// After the inserted row's update, row 2 is still read from this result set's selection.
		assertTrue(rs.absolute(2));
		assertEquals("third row", rs.getString(1));
		rs.updateString(3, "drei");
		rs.updateRow();
		assertTrue(rs.first());
		rs.deleteRow();

		assertEquals("fourth row false zero, second row false two, third row true drei",
			rows(conn.createStatement().executeQuery("select * from [table 1] order by col1")));
	}

	@Test
	public void j12UpdatableResultSet() throws Exception
	{
		insertUpdateDelete(connection);
	}

	@Test
	public void j12UpdatableResultSetWithOptimization() throws Exception
	{
		Properties props = new Properties();
		props.setProperty("com.4d.jdbc.useOptimization", "true");
		Connection conn = connect(props);
		try
		{
			insertUpdateDelete(conn);
		}
		finally
		{
			conn.close();
		}
	}

	/**
	 * S8: an SQLException inside insertRow (here the semaphore call, once the server is gone)
	 * leaves the table free: the next statement on it fails at once instead of waiting for it.
	 */
	@Test
	public void failedInsertRowReleasesTheTable() throws Exception
	{
		// A prepared statement, which Connection.close does not close, so a table left registered
		// cannot block the test's end.
		ResultSet rs = connection.prepareStatement("select * from [table 1]").executeQuery();
		rs.moveToInsertRow();
		rs.updateString(1, "fourth row");
		rs.updateBoolean(2, false);
		rs.updateString(3, "four");
		server.close();
		assertRefused("Failed to set semaphore", () -> rs.insertRow());

		Thread thread = new Thread(() ->
		{
			try
			{
				connection.createStatement().executeQuery("select * from [table 1]");
			}
			catch (Exception e)
			{
			}
		});
		thread.setDaemon(true);
		thread.start();
		thread.join(5000);
		assertFalse("the next statement waits for [table 1]", thread.isAlive());
	}

	@Test
	public void j18TwoResultSetsMoveInTurn() throws Exception
	{
		// Test.java's testConcurrent: both result sets fetch one row at a time, interleaved.
		String 		strSQL = "Select firstname, lastname from firstTesttable where id = 1 or id = 5 or id = 15 or id = 20 order by id asc";
		Statement 	statement = connection.createStatement();
		ResultSet 	rs = statement.executeQuery(strSQL);
		rs.setFetchSize(1);
		Statement 	statement2 = connection.createStatement();
		ResultSet 	rs2 = statement2.executeQuery("Select * from firstTesttable where id > 10 order by id desc");
		rs2.setFetchSize(1);

		rs.absolute(2);
		assertEquals("Clara", rs.getString(1));
		rs2.first();
		assertEquals("Henry", rs2.getString(2));
		rs.next();
		assertEquals("Eva", rs.getString(1));
		rs2.next();
		assertEquals("Grace", rs2.getString(2));
		rs2.deleteRow();
		rs2.next();
		assertEquals("Jack", rs2.getString("firstname"));
		rs.next();
		assertEquals("Green", rs.getString("lastname"));
		rs.absolute(1);
		assertEquals("Anna", rs.getString(1));
	}
}
