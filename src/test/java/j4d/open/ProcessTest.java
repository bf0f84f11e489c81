/*
 * Exercises the low-level j4d.open client API through the connection and process inherited from
 * StandInCase, along with its helpers login, connect and assertRefused. Each test logs in extra
 * processes or connections as it needs, acts through opProcess calls, and checks either the
 * structures those calls fill in or the numeric code carried by a refused call. The tests cover
 * starting and stopping processes, a server that drops the socket partway through an answer, the
 * output of Connect when nothing listens, table and field structure, semaphores shared across
 * connections, the server's date, time and process list, and running a server method with process
 * variables.
 */
package j4d.open;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Assume;
import org.junit.Test;

/** Jobs K1, K2, K11, K12, K13 of ../shared/jobs.md: connection, structure, semaphores, server information and processes. */
public class ProcessTest extends StandInCase
{
	@Test
	public void k1ConnectStartStopAndRefusedLogin() throws Throwable
	{
		// A second login on the same connection makes two user processes until it is stopped. A
		// wrong password and an unknown user both give -8007 and add no process.
		assertTrue(opDriverManager.getVersion().length() > 0);
		opProcess second = login(connection, "second");
		assertEquals(2, process.CountUserProcesses());
		connection.stopProcess(second);
		assertEquals(1, process.CountUserProcesses());
		assertRefused(-8007, () -> connection.startProcess("station", "testuser", "wrong", "bad"));
		assertRefused(-8007, () -> connection.startProcess("station", "nobody", PASSWORD, "bad"));
		assertEquals(1, process.CountUserProcesses());
		// The array has room for two, and the second Add on the same connection returns a process
		// whose mProcessID is 1.
		opProcessArray reserved = new opProcessArray(2);
		reserved.Add(connection);
		assertEquals(1, reserved.Add(connection).mProcessID);
		connection.CloseConnection();
		assertTrue(connection.IsClosed());
	}

	/** A server that closes the stream partway through an answer ends the wait for it. */
	@Test(timeout = 20000)
	public void k1ServerClosesInsideAnAnswer() throws Throwable
	{
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// The accepting thread writes two ints and 64 zero bytes, reads 12 bytes, then writes
			// two shorts, the int 100, an int 0 and only 10 further bytes before the socket
			// closes. Any IOException ends the thread quietly.
			new Thread(() ->
			{
				try (Socket s = cut.accept())
				{
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeInt(72);
					out.writeInt(2);
					out.write(new byte[64]);
					new DataInputStream(s.getInputStream()).readFully(new byte[12]);
					out.writeShort(0);
					out.writeShort(0);
					out.writeInt(100);
					out.writeInt(0);
					out.write(new byte[10]);
				}
				catch (IOException e) {}
			}).start();
			// Login on this connection must fail with code 18 instead of waiting for the rest of
			// the answer, and the 20 s timeout catches a wait that never ends.
			opConnection c = new opDriverManager().getConnection("127.0.0.1", cut.getLocalPort());
			assertRefused(18, () -> login(c, "cut"));
		}
	}

	/** P1: Connect reports that no server answers on 127.0.0.1:19813. */
	@Test
	public void p1ConnectReportsAFailure() throws Throwable
	{
		// Binding and closing port 19813 first checks that the port is free. If the bind fails,
		// the test is skipped rather than failed.
		try
		{
			new ServerSocket(19813, 1, InetAddress.getLoopbackAddress()).close();
		}
		catch (IOException e)
		{
			Assume.assumeNoException("port 19813 is in use", e);
		}
		// System.out is replaced by a buffer so that what Connect.main prints can be checked, and
		// the finally block restores it even if main throws. The output must contain the message
		// that opException gives for -8000.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			Connect.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains(new opException(-8000L).GetErrorMsg()));
	}

	@Test
	public void k2Structure() throws Throwable
	{
		// CountTables sizes the array that GetTableNames fills. GetTableProperties then fills the
		// number and field list of a single table.
		opTableArray tables = new opTableArray(process.CountTables());
		process.GetTableNames(tables);
		assertEquals(3, tables.mSize);
		assertEquals("table 1", tables.mTableArray[0].mTableName);
		opTable second = tables.mTableArray[2];
		assertEquals("secondtesttable", second.mTableName);
		process.GetTableProperties(second);
		assertEquals(3, second.mTableNumber);
		assertEquals(8, second.mFieldList.mSize);
		opField id = second.mFieldList.mFieldArray[0], dt = second.mFieldList.mFieldArray[4];
		assertEquals("dt", dt.mFieldName);
		assertEquals(opConstants.DATE, dt.mFieldType);
		// The id field of table 3 is related to field 1 of table 2.
		assertEquals(2, id.mRelatedTable);
		assertEquals(1, id.mRelatedField);
		// GetFieldNumbers fills table and field numbers from names: FirstTestTable resolves to
		// table 2, field 3, and "table 1", whose name contains a space, resolves to table 1, field
		// 3.
		opFieldArray names = new opFieldArray(2);
		names.mFieldArray[0] = new opField("FirstTestTable", "lastname");
		names.mFieldArray[1] = new opField("table 1", "col3");
		process.GetFieldNumbers(names);
		assertEquals(2, names.mFieldArray[0].mTableNumber);
		assertEquals(3, names.mFieldArray[0].mFieldNumber);
		assertEquals(1, names.mFieldArray[1].mTableNumber);
		assertEquals(3, names.mFieldArray[1].mFieldNumber);
	}

	@Test
	public void k11SemaphoresAreServerWide() throws Throwable
	{
		// SetSemaphore returns false when the caller gets the semaphore and true when another
		// process holds it. The holder may set it again. ClearSemaphore by p2, which does not hold
		// it, leaves it taken, so p3 still gets true. Once the holder clears it, p3 gets it, and
		// stopping p3 frees it again.
		opConnection other = connect();
		opProcess p2 = login(other, "other"), p3 = login(connection, "third");
		assertFalse(process.SetSemaphore("lock"));
		assertFalse(process.SetSemaphore("lock"));
		assertTrue(p2.SetSemaphore("lock"));
		p2.ClearSemaphore("lock");
		assertTrue(p3.SetSemaphore("lock"));
		process.ClearSemaphore("lock");
		assertFalse(p3.SetSemaphore("lock"));
		connection.stopProcess(p3);
		assertFalse(process.SetSemaphore("lock"));
		other.CloseConnection();
	}

	@Test
	public void k12ServerInformation() throws Throwable
	{
		opConnection other = connect();
		login(other, "k12 other");
		// The second connection makes two users and two processes. The server date must be today.
		assertEquals(2, process.CountUsers());
		assertEquals(2, process.CountUserProcesses());
		GregorianCalendar date = process.GetDate();
		LocalDate today = LocalDate.now();
		assertEquals(today.getYear(), date.get(Calendar.YEAR));
		assertEquals(today.getDayOfYear(), date.get(Calendar.DAY_OF_YEAR));
		GregorianCalendar time = process.GetTime();
		// The server time must be within 5 seconds behind local time, and adding 86400 before the
		// modulo keeps the difference correct across midnight. For example, a server time of
		// 23:59:58 (86398) and a local time of 00:00:01 (1) give (1 − 86398 + 86400) % 86400 = 3.
		int seconds = time.get(Calendar.HOUR_OF_DAY) * 3600 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
		assertTrue((LocalTime.now().toSecondOfDay() - seconds + 86400) % 86400 < 5);
		// The list holds both processes, the later login at index 1. GetProcessNumber looks a
		// process up by name and fills in its id, 2.
		opServerProcessArray list = process.GetProcessList();
		assertEquals(2, list.mSize);
		assertEquals("k12 other", list.mServerProcessArray[1].mProcessName);
		assertEquals("testuser", list.mServerProcessArray[1].mUserName);
		opServerProcess sp = new opServerProcess();
		sp.mProcessName = "k12 other";
		process.GetProcessNumber(sp);
		assertEquals(2, sp.mProcessID);
		process.FlushBuffers();
		other.CloseConnection();
	}

	@Test
	public void k13ServerProcessAndVariables() throws Throwable
	{
		// ExecuteOnServer runs the method JDBCTest in a server process named k13, with one
		// long-integer input of 20. GetProcessVariable then reads three named variables, each
		// typed LONGINTEGER before the call, and they hold 21, 40 and 0.
		opServerProcess sp = new opServerProcess();
		sp.mMethodName = "JDBCTest";
		sp.mProcessName = "k13";
		opVariableArray in = new opVariableArray(1);
		in.mVariableArray[0].mData = new opData(opConstants.LONGINTEGER, 20);
		process.ExecuteOnServer(sp, in);
		opVariableArray out = new opVariableArray(3);
		String[] names = { "jdbc_Result", "nSecondValue", "spErrCode" };
		for (int i = 0; i < 3; i++)
		{
			out.mVariableArray[i].mVariableName = names[i];
			out.mVariableArray[i].mVarType = opConstants.LONGINTEGER;
		}
		process.GetProcessVariable(sp, out);
		assertEquals(21, out.mVariableArray[0].mData.mLongInteger);
		assertEquals(40, out.mVariableArray[1].mData.mLongInteger);
		assertEquals(0, out.mVariableArray[2].mData.mLongInteger);
		// The data is cleared after SetProcessVariable, so the "hello" read back must come from
		// the server.
		opVariableArray note = new opVariableArray(1);
		note.mVariableArray[0] = new opVariable(opConstants.ALPHANUMERIC, "note");
		note.mVariableArray[0].mData = new opData(opConstants.ALPHANUMERIC, "hello");
		process.SetProcessVariable(sp, note);
		note.mVariableArray[0].mData = null;
		process.GetProcessVariable(sp, note);
		assertEquals("hello", note.mVariableArray[0].mData.mString);
		// An unknown method name is refused with -9958.
		sp.mMethodName = "NoSuchMethod";
		assertRefused(-9958, () -> process.ExecuteOnServer(sp, in));
	}
}
