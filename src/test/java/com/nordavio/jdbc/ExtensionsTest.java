package com.nordavio.jdbc;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.Test;

/** Jobs J16 and J19 of ../shared/jobs.md, and fault M4 of ../shared/gaps.md. */
public class ExtensionsTest extends DriverCase
{
	@Test
	public void j16ServerExtensions() throws Exception
	{
		Connection other = connect(new Properties());
		try
		{
			FDExtensions ext = new FDExtensions(connection), otherExt = new FDExtensions(other);
			// false: taken now; true: held by another process
			String strSemaphore = "jdbc_test_semaphore";
			assertFalse(ext.setSemaphore(strSemaphore));
			assertTrue(otherExt.setSemaphore(strSemaphore));
			ext.clearSemaphore(strSemaphore);
			assertFalse(otherExt.setSemaphore(strSemaphore));
			assertTrue(ext.setSemaphore(strSemaphore));

			assertEquals(2, ext.getUserCount());
			assertEquals(2, ext.getUserProcessCount());
			GregorianCalendar date = ext.getServerDate();
			assertEquals(LocalDate.now().getYear(), date.get(Calendar.YEAR));
			assertEquals(LocalDate.now().getDayOfYear(), date.get(Calendar.DAY_OF_YEAR));
			GregorianCalendar time = ext.getServerTime();
			int seconds = time.get(Calendar.HOUR_OF_DAY) * 3600 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
			assertTrue((LocalTime.now().toSecondOfDay() - seconds + 86400) % 86400 < 5);
			ext.flushBuffers();
		}
		finally
		{
			other.close();
		}
	}

	/** Idle for longer than the client's 25 s read time-out: only the keeper's pings keep it open. */
	@Test
	public void j19IdleConnectionStaysAlive() throws Exception
	{
		Thread.sleep(30000);
		ResultSet rs = connection.createStatement().executeQuery("SELECT firstname FROM firsttesttable WHERE id = 5");
		assertTrue(rs.next());
		assertEquals("Clara", rs.getString(1));
	}

	/**
	 * M4: the procedure call, commit, rollback, the transaction start and FDExtensions report the
	 * error's text.
	 */
	@Test
	public void m4ErrorsCarryTheirText() throws Exception
	{
		CallableStatement call = connection.prepareCall("{ call NoSuchMethod ( ? ) }");
		call.setInt(1, 1);
		assertRefused("CallableStatementImpl::execute: ProcessCouldNotBeStarted", call::execute);

		Connection other = connect(new Properties());
		try
		{
			connection.setAutoCommit(false);
			connection.createStatement();
			other.setAutoCommit(false);
			other.createStatement();
			server.close();
			assertRefused("Failed to commit transaction.\nNetwork problem - Server unreachable", connection::commit);
			assertRefused("Failed to rollback transaction.\nNetwork problem - Server unreachable", other::rollback);
			// A failed request leaves the process free for the next, which meets the same network.
			FDExtensions ext = new FDExtensions(connection);
			assertRefused("Failed to count users.\nNetwork problem - Server unreachable", ext::getUserCount);
			assertRefused("Failed to start transaction.\nNetwork problem - Server unreachable", connection::createStatement);
		}
		finally
		{
			other.close();
		}
	}
}
