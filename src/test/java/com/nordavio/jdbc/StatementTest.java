/*
 * Drives the JDBC driver end to end through DriverManager and the java.sql interfaces, using the
 * connection, server and PASSWORD inherited from DriverCase. Plain statements go through the
 * helpers query and update, and rows flattens a result set into text so that a whole result
 * compares as one string. The tests cover URL handling and login, SELECT with WHERE, ORDER BY and
 * LEFT JOIN, column metadata, the counts from INSERT, UPDATE and DELETE, prepared statements,
 * result-set lifetimes, and table locks that must be released after a failure or while another
 * thread holds the table. Many tests change the same tables, so expected rows count on data that
 * DriverCase presumably resets for each test.
 */
package com.nordavio.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import org.junit.Test;

/**
 * The driver's statement jobs (J1, J3, J5-J11 of jobs.md) through DriverManager against the
 * stand-in, and the faults of gaps.md they do not catch by themselves.
 */
public class StatementTest extends DriverCase
{
	@Test
	public void connectsAndRefusesWrongPasswordOrPort() throws Exception
	{
		// A URL needs a host after jdbc:4d: and may add a port. URLs with other subprotocols are
		// rejected.
		Driver driver = DriverManager.getDriver("jdbc:4d:127.0.0.1");
		assertTrue(driver.acceptsURL("jdbc:4d:127.0.0.1:19813"));
		assertFalse(driver.acceptsURL("jdbc:4d:"));
		assertFalse(driver.acceptsURL("jdbc:odbc:127.0.0.1"));

		// A second connection gives the port as a property rather than in the URL; it must open,
		// and after close it must report closed.
		Properties props = new Properties();
		props.setProperty("user", "testuser");
		props.setProperty("password", PASSWORD);
		props.setProperty("port", String.valueOf(server.getPort()));
		Connection second = DriverManager.getConnection("jdbc:4d:127.0.0.1", props);
		assertFalse(second.isClosed());
		second.close();
		assertTrue(second.isClosed());

		// The number of live connection threads before the wrong-password attempt is the baseline.
		// The loop then polls for up to 5 seconds, every 50 ms, until the count of threads that
		// are still alive, closed or not, falls back to that baseline, so a refused login must not
		// leave its reader thread running.
		Properties wrong = new Properties();
		wrong.setProperty("password", "wrong");
		long readers = readerThreads(false);
		assertRefused("Unable to login", () -> connect(wrong));
		for (long end = System.currentTimeMillis() + 5000; readerThreads(true) > readers && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertTrue("a refused login leaves its connection open", readerThreads(true) <= readers);
		// Binding port 0 and then closing the socket gives a port that is most likely free, so
		// connecting to it must fail. A port that is not a number is refused with its own message.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		assertRefused("Unable to connect", () -> DriverManager.getConnection("jdbc:4d:127.0.0.1:" + closedPort, props));
		assertRefused("Invalid port", () -> DriverManager.getConnection("jdbc:4d:127.0.0.1:x", props));
	}

	/** Live reader threads of connections; those already closed end within their sleep unless counted. */
	static long readerThreads(boolean withClosed)
	{
		// Each opConnection is itself a Thread, so the JVM's live threads are filtered by type.
		// With withClosed true, the count includes connections whose IsClosed is already set but
		// whose thread has not ended yet.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof j4d.open.opConnection
			&& (withClosed || !((j4d.open.opConnection) t).IsClosed())).count();
	}

	@Test
	public void selectsWithWhereAndOrderBy() throws Exception
	{
		// AND binds before OR: ids in (2, 20] plus id 1600, sorted by id in descending order. The
		// alias and the bracketed column name leave the values unchanged.
		assertEquals("1600,Henry,Ito|20,Frank,Green|15,Eva,Fischer|10,David,Evans|5,Clara,Berg", query(
			"select id, firstname as \"First Name\", [lastname] from firsttesttable where id > 2 and id <= 20 or id = 1600 order by id desc"));
		// a TEXT column in WHERE (S14), a date and a time
		assertEquals("1,north,true,a first note,2003-09-28,14:23:09,1.5,100000|2,south,false,a second note,2004-02-29,08:00:00,2.25,200000", query(
			"select * from secondtesttable where dt >= '2004-02-29' and tm < '23:00:00' or szbt = 'a first note' order by [where] asc"));
		// The remaining queries filter on a boolean, on != against the bracketed keyword column,
		// and on the real and long-integer columns.
		assertEquals("1", query("select id from secondtesttable where bool = true and [where] != 'east'"));
		assertEquals("2|5", query("select id from secondtesttable where rate > 2 and total <= 300000 order by id"));
	}

	@Test
	public void leftJoins() throws Exception
	{
		// A column can be qualified by the alias, by the alias followed by a space, or by the full
		// table name. In the second query the rows of firsttesttable with no match get null from
		// the right-hand table.
		assertEquals("Anna,north,1|Ben,south,2|Clara,east,5", query(
			"select firstname, stt. [where], secondtesttable.id from firsttesttable as ftt left join secondtesttable as stt on ftt.id = stt.id where ftt.id < 10 order by id"));
		// an unqualified right-hand column at the end of the query (S16)
		assertEquals("Anna,north|Ben,south|Clara,east|David,null|Eva,west|Frank,null|Grace,null|Henry,null|Iris,null|Jack,null", query(
			"select firstname, stt.[where] from firsttesttable as ftt left join secondtesttable as stt on ftt.id = id"));
	}

	@Test
	public void describesResultColumns() throws Exception
	{
		// The label is the alias while the column name is the bare name. Both dt and tm report
		// DATE and java.sql.Date, the real column reports REAL but reads as Double, and total
		// reports INTEGER.
		ResultSetMetaData md = connection.createStatement().executeQuery(
			"select id as \"ID\", [where], bool, szbt, dt, tm, rate, total from secondtesttable").getMetaData();
		assertEquals(8, md.getColumnCount());
		assertEquals("where", md.getColumnName(2));
		assertEquals("ID", md.getColumnLabel(1));
		int[] types = { Types.SMALLINT, Types.CHAR, Types.BIT, Types.VARCHAR, Types.DATE, Types.DATE, Types.REAL, Types.INTEGER };
		String[] classes = { "java.lang.Short", "java.lang.String", "java.lang.Boolean", "java.lang.String", "java.sql.Date", "java.sql.Date",
			"java.lang.Double", "java.lang.Integer" };
		for (int i = 0; i < 8; i++)
		{
			assertEquals(types[i], md.getColumnType(i + 1));
			assertEquals(classes[i], md.getColumnClassName(i + 1));
		}
	}

	@Test
	public void insertsEveryFieldType() throws Exception
	{
		// The date text '28 SEP 2003' reads back as 2003-09-28, and the double-quoted string keeps
		// its quotes and its comma.
		assertEquals(1, update("insert into secondtesttable (bool, dt, id, [where], tm, szbt, rate, total) " +
			" values ( true, '28 SEP 2003', 21, '\"right here, yeah!!!\"', '14:23:09', 'a new note', 2.5, 70000 )"));
		assertEquals("21,\"right here, yeah!!!\",true,a new note,2003-09-28,14:23:09,2.5,70000",
			query("select * from secondtesttable where id = 21"));
	}

	@Test
	public void updatesWithAndWithoutWhere() throws Exception
	{
		// Without WHERE, all 4 rows change. An expression in SET is refused at the + token, and
		// the row listing that follows shows that the refused statement changed nothing.
		assertEquals(4, update("update secondtesttable set bool = false "));
		// a bare value (S10) and a bracketed column name (S11)
		assertEquals(1, update("update secondtesttable set id = 3, [where] = 'up' where id = 2"));
		assertRefused("Unexpected token - +", () -> update("update secondtesttable set total = total + 1"));
		assertEquals("1,north,false|3,up,false|5,east,false|15,west,false",
			query("select id, [where], bool from secondtesttable order by id"));
	}

	@Test
	public void deletesWithAndWithoutWhere() throws Exception
	{
		// DELETE * with a table alias removes the 7 rows with id above 5, leaving 1, 2 and 5.
		// Without WHERE, all 4 rows of secondtesttable are deleted and the query returns the empty
		// string.
		assertEquals(7, update("delete * from firsttesttable as t1 where t1.id > 5"));
		assertEquals("1|2|5", query("select id from firsttesttable order by id"));
		assertEquals(4, update("delete from secondtesttable"));
		assertEquals("", query("select id from secondtesttable"));
	}

	@Test
	public void executesAndReportsResults() throws Exception
	{
		Statement statement = connection.createStatement();
		// execute returns true for a SELECT. After the rows are read, getUpdateCount reports -1
		// and getMoreResults reports no further results.
		assertTrue(statement.execute("select id from secondtesttable where id > 2 order by id"));
		assertEquals("5|15", rows(statement.getResultSet()));
		assertEquals(-1, statement.getUpdateCount());
		assertFalse(statement.getMoreResults());
		// the UPDATE drops the SELECT's results (S19)
		assertFalse(statement.execute("update secondtesttable set bool = true where id > 2"));
		assertNull(statement.getResultSet());
		assertEquals(2, statement.getUpdateCount());
		assertEquals(-1, statement.getUpdateCount());
	}

	/**
	 * ORDER BY names a table other than the FROM table, which has no alias, and the statement must
	 * be refused.
	 */
	@Test
	public void refusesOrderByOfAnotherTable() throws Exception
	{
		// S15: the FROM table has no alias
		assertRefused("is not specified in the FROM clause",
			() -> connection.createStatement().executeQuery("select id from firsttesttable order by secondtesttable.id"));
	}

	@Test
	public void preparesSelectInsertUpdateDelete() throws Exception
	{
		// Prepared statements are reused with new parameters, and unchanged parameters persist:
		// the second insert sets only id and keeps both names from the first.
		PreparedStatement select = connection.prepareStatement("select id, firstname from firsttesttable where id > ? order by id");
		select.setShort(1, (short) 20);
		assertEquals("30,Iris|40,Jack|700,Grace|1600,Henry", rows(select.executeQuery()));
		PreparedStatement text = connection.prepareStatement("SELECT id FROM secondtesttable WHERE szbt = ?");
		// The stream length of 12 matches the length of "a first note", the value being searched
		// for.
		text.setCharacterStream(1, new StringReader("a first note"), 12);
		assertEquals("1", rows(text.executeQuery()));

		PreparedStatement insert = connection.prepareStatement("insert into firsttesttable (id, firstname, lastname) " +
			" values ( ?, ?, ? )");
		insert.setShort(1, (short) 9191);
		insert.setString(2, "real prep");
		insert.setString(3, "ared insert");
		assertEquals(1, insert.executeUpdate());
		insert.setShort(1, (short) 9192);
		assertEquals(1, insert.executeUpdate());

		// setInt into an INTEGER column (S13)
		PreparedStatement update = connection.prepareStatement("update firsttesttable set id = ? where id = ?");
		// setInt runs twice on the same statement: id 2 becomes 3, then id 5 becomes 4.
		update.setInt(1, 3);
		update.setInt(2, 2);
		assertEquals(1, update.executeUpdate());
		update.setInt(1, 4);
		update.setInt(2, 5);
		assertEquals(1, update.executeUpdate());

		// A negative bound matches nothing. Then <= 3 deletes ids 1 and 3, where 3 is the former
		// 2.
		PreparedStatement delete = connection.prepareStatement("delete * from firsttesttable as t1 where t1.id <= ?");
		delete.setShort(1, (short) -19);
		assertEquals(0, delete.executeUpdate());
		delete.setShort(1, (short) 3);
		assertEquals(2, delete.executeUpdate());

		// With a bound of 0 the query returns every remaining row: 4 has replaced 5, and both
		// inserted rows carry "real prep".
		select.setShort(1, (short) 0);
		assertEquals("4,Clara|10,David|15,Eva|20,Frank|30,Iris|40,Jack|700,Grace|1600,Henry|9191,real prep|9192,real prep",
			rows(select.executeQuery()));
	}

	@Test
	public void reportsPreparedResults() throws Exception
	{
		// S17: a re-executed query closes and replaces the earlier result set
		PreparedStatement select = connection.prepareStatement("select id from secondtesttable where bool = ? order by id");
		// Executing again closes the first result set, and closing the statement closes the
		// current one, so both later calls fail with "ResultSet is closed".
		select.setBoolean(1, true);
		ResultSet first = select.executeQuery();
		select.setBoolean(1, false);
		ResultSet second = select.executeQuery();
		assertSame(second, select.getResultSet());
		assertRefused("ResultSet is closed", () -> first.next());
		assertEquals("2|15", rows(second));
		select.close();
		assertRefused("ResultSet is closed", () -> second.first());

		// S18: execute reports a query's result set and an update's count
		PreparedStatement query = connection.prepareStatement("select id from secondtesttable where id > ? order by id");
		// On a prepared SELECT, execute returns true and the rows come from getResultSet. On a
		// prepared UPDATE it returns false and getUpdateCount gives 3, the rows with id above 1.
		query.setShort(1, (short) 2);
		assertTrue(query.execute());
		assertEquals("5|15", rows(query.getResultSet()));
		PreparedStatement update = connection.prepareStatement("update secondtesttable set bool = ? where id > ?");
		update.setBoolean(1, true);
		update.setShort(2, (short) 1);
		assertFalse(update.execute());
		assertEquals(3, update.getUpdateCount());
		// S19 on executeUpdate: an earlier execute's count does not outlive it
		assertFalse(update.execute());
		update.setShort(2, (short) 100);
		assertEquals(0, update.executeUpdate());
		assertEquals(-1, update.getUpdateCount());
	}

	/**
	 * The timeout turns a table lock that is never released into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void releasesTablesForLaterStatements() throws Exception
	{
		Statement statement = connection.createStatement();
		// S8: an SQLException inside UPDATE
		assertRefused("Invalid short value", () -> statement.executeUpdate("update firsttesttable set id = 'abc' where id = 1"));
		assertEquals(1, statement.executeUpdate("update firsttesttable set firstname = 'Zed' where id = 1"));

		// S9: this thread waits for the table while another one holds it, on a connection of their
		// own that a deadlock would leave open
		Connection shared = connect(new Properties());
		Statement holding = shared.createStatement();
		Statement waiting = shared.createStatement();
		// A one-element array lets the lambda keep the holder's exception, which is checked after
		// join.
		Exception[] failure = new Exception[1];
		Thread holder = new Thread(() -> {
			try
			{
				holding.executeQuery("select id from firsttesttable where id > 5 order by id");
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
		});
		holder.start();
		Thread.sleep(400);
		assertEquals(2, waiting.executeUpdate("update firsttesttable set firstname = 'Zed' where id < 5"));
		holder.join();
		assertNull(failure[0]);
		shared.close();
	}

	/** The count of an INSERT, UPDATE or DELETE. */
	private int update(String sql) throws SQLException
	{
		return connection.createStatement().executeUpdate(sql);
	}

	/** The rows of a query; see rows. */
	private String query(String sql) throws SQLException
	{
		return rows(connection.createStatement().executeQuery(sql));
	}

	/** Each row's columns as strings joined by ",", rows joined by "|". */
	private static String rows(ResultSet rs) throws SQLException
	{
		// Each column is read with getString, so a null prints as the text "null", as the join
		// test expects. An empty result gives the empty string.
		StringBuilder sb = new StringBuilder();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next())
		{
			sb.append(sb.length() > 0 ? "|" : "");
			for (int i = 1; i <= n; i++)
				sb.append(i > 1 ? "," : "").append(rs.getString(i));
		}
		return sb.toString();
	}
}
