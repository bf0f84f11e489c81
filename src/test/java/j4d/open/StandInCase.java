package j4d.open;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Base of the client library's tests: each test gets a fresh stand-in for the database server
 * (stubs/) on a free loopback port with the shipped data file, a connection, and a process logged
 * in as testuser. Tables of stubs/data.txt: 1 "table 1", 2 firsttesttable, 3 secondtesttable.
 */
public abstract class StandInCase
{
	static final String PASSWORD = "<password>";
	StandInServer server;
	opConnection connection;
	opProcess process;

	@Before
	public void open() throws Throwable
	{
		server = StandInServer.start(new File("stubs/data.txt"), 0, false);
		connection = connect();
		process = login(connection, "test");
	}

	@After
	public void close() throws Throwable
	{
		connection.CloseConnection();
		server.close();
	}

	opConnection connect() throws opException
	{
		return new opDriverManager().getConnection("127.0.0.1", server.getPort());
	}

	static opProcess login(opConnection c, String processName) throws opException
	{
		return c.startProcess("station", "testuser", PASSWORD, processName);
	}

	static opFieldArray fields(int table, int... numbers)
	{
		opFieldArray fa = new opFieldArray(numbers.length);
		fa.mTargetTable = (short) table;
		for (int i = 0; i < numbers.length; i++)
			fa.mFieldArray[i] = new opField(table, numbers[i]);
		return fa;
	}

	static opDataArray data(opData... values)
	{
		opDataArray a = new opDataArray(values.length);
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				a.mDataArray[i] = values[i];
		return a;
	}

	static opSearchArray search(opSearch... criteria)
	{
		opSearchArray sa = new opSearchArray(criteria.length);
		sa.mSearchArray = criteria;
		return sa;
	}

	/** The table's selection as the server reports it: { records in selection, current record number }. */
	int[] selection(int table) throws opException
	{
		opSelection s = new opSelection(table);
		process.RecordsInSelection(s);
		return new int[] { s.mRecordsInSelection, s.mRecordNumber };
	}

	static void assertRefused(int code, ThrowingCall call) throws Throwable
	{
		try
		{
			call.run();
		}
		catch (opException e)
		{
			org.junit.Assert.assertEquals(code, e.mError);
			return;
		}
		org.junit.Assert.fail("not refused with " + code);
	}

	interface ThrowingCall
	{
		void run() throws Throwable;
	}
}
