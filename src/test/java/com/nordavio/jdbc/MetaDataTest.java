/*
 * Checks the driver's metadata against the server's shipped data file, then a ResultSetImpl built
 * in memory, then metadata from a second server that has no tables. The first test walks
 * getTables, getColumns, getTypeInfo and getCatalogs on the connection opened by DriverCase. The
 * in-memory test needs no server: SQLParser supplies the column names and opData arrays supply the
 * cells. The last test starts and closes its own server.
 */
package com.nordavio.jdbc;

import static org.junit.Assert.*;

import j4d.open.opData;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Jobs J15 and J17 of ../shared/jobs.md, and fault M1 of ../shared/gaps.md. */
public class MetaDataTest extends DriverCase
{
	/**
	 * Gives each test a fresh folder, removed afterwards; only m1MetaDataWithoutRows writes to it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void j15DatabaseMetaData() throws Exception
	{
		DatabaseMetaData dbmd = connection.getMetaData();
		ResultSet rs = dbmd.getTables(null, null, null, null);
		// The three table names must come back in this order, and no others, as the check after
		// the loop requires.
		for (String name : new String[] { "firsttesttable", "secondtesttable", "table 1" })
		{
			assertTrue(rs.next());
			assertEquals(name, rs.getString("TABLE_NAME"));
			assertEquals("TABLE", rs.getString(4));
		}
		assertFalse(rs.next());

		rs = dbmd.getColumns(null, null, "secondtesttable", null);
		rs.absolute(4);
		assertEquals("szbt", rs.getString("COLUMN_NAME"));
		// Follows SQLTools' arrays: 4D type 2 sits at index 2, which gives Types.LONGVARCHAR and
		// the name "TEXT".
		assertEquals(Types.LONGVARCHAR, rs.getInt("DATA_TYPE"));
		assertEquals("TEXT", rs.getString("TYPE_NAME"));
		assertEquals(4, rs.getInt("ORDINAL_POSITION"));
		rs.last();
		assertEquals(8, rs.getRow());
		assertEquals("total", rs.getString(4));

		rs = dbmd.getTypeInfo();
		assertTrue(rs.next());
		// The first row is BOOLEAN (Types.BIT), not ALPHANUMERIC, the first entry of SQLTools'
		// arrays.
		assertEquals("BOOLEAN", rs.getString("TYPE_NAME"));
		assertEquals(Types.BIT, rs.getInt("DATA_TYPE"));
		rs.last();
		// Nine rows, one for each 4D type in SQLTools' arrays.
		assertEquals(9, rs.getRow());

		rs = dbmd.getCatalogs();
		assertTrue(rs.next());
		assertEquals("", rs.getString("TABLE_CAT"));
		assertFalse(rs.next());

		// no primary key is reported
		assertFalse(dbmd.getPrimaryKeys(null, null, "firsttesttable").next());

		assertEquals("4D Database", dbmd.getDatabaseProductName());
		assertEquals("4D JDBC Driver v1.0", dbmd.getDriverName());
		assertEquals(1, dbmd.getDriverMajorVersion());
		assertEquals("testuser", dbmd.getUserName());
		assertEquals(" ", dbmd.getIdentifierQuoteString());
		assertTrue(dbmd.storesMixedCaseIdentifiers());
	}

	/** The in-memory result set of Test.testDisconnectedRS. */
	@Test
	public void j17InMemoryResultSet() throws Exception
	{
		SQLCommand cmd = SQLParser.parse("SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE FROM JDBC_META_DATA");
		int index = 0;
		// Type 0 is the 4D ALPHANUMERIC code, as in SQLTools; the null cells must read back as
		// null.
		opData[][] rows = new opData[][] { { null, null, new opData(index, "table1"), new opData(index, "TABLE") },
											{ null, null, new opData(index, "table2"), new opData(index, "TABLE") },
											{ null, null, new opData(index, "table3"), new opData(index, "TABLE") } };
		ResultSetImpl rs = new ResultSetImpl(cmd, rows);

		assertEquals(4, rs.getMetaData().getColumnCount());
		assertEquals("TABLE_NAME", rs.getMetaData().getColumnName(3));
		assertTrue(rs.first());
		assertEquals("table1", rs.getString(3));
		assertNull(rs.getObject(1));
		// A negative position counts from the end, so -1 is row 3.
		assertTrue(rs.absolute(-1));
		assertEquals("table3", rs.getString("TABLE_NAME"));
		assertTrue(rs.previous());
		assertEquals("table2", rs.getString(3));
		assertEquals(2, rs.getRow());
		assertTrue(rs.next());
		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
	}

	/** M1: a metadata result with no rows, here getTables on a database without tables. */
	@Test
	public void m1MetaDataWithoutRows() throws Exception
	{
		File data = folder.newFile("empty.txt");
		// A data file holding only the user line, so the server has no tables.
		Files.writeString(data.toPath(), "user|testuser|" + PASSWORD + "\n");
		StandInServer empty = StandInServer.start(data, 0, false);
		Properties props = new Properties();
		props.setProperty("user", "testuser");
		props.setProperty("password", PASSWORD);
		// Calls DriverManager directly because connect() always targets the per-test server.
		Connection conn = DriverManager.getConnection("jdbc:4d:127.0.0.1:" + empty.getPort(), props);
		try
		{
			ResultSet rs = conn.getMetaData().getTables(null, null, null, null);
			assertFalse(rs.next());
			assertFalse(rs.first());
		}
		finally
		{
			conn.close();
			empty.close();
		}
	}
}
