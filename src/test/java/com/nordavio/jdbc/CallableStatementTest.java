package com.nordavio.jdbc;

import static org.junit.Assert.*;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.sql.CallableStatement;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Job J14 of ../shared/jobs.md and faults M2, M3 of ../shared/gaps.md: the stand-in's JDBCTest
 * sets jdbc_Result = $1 + 1 and nSecondValue = 2 * $1.
 */
public class CallableStatementTest extends DriverCase
{
	@Test
	public void j14CallWithInAndOutValues() throws Exception
	{
		CallableStatement statement = prepareJDBCTest();
		statement.setInt(1, 123);
		assertFalse(statement.execute());
		assertEquals(124, statement.getInt(1));
		assertEquals(246, statement.getInt(2));
	}

	/** M3: a short parameter must reach the method with its value. */
	@Test
	public void m3ShortParameter() throws Exception
	{
		CallableStatement statement = prepareJDBCTest();
		statement.setShort(1, (short) -300);
		statement.execute();
		assertEquals(-299, statement.getInt(1));
		assertEquals(-600, statement.getInt(2));
	}

	/**
	 * M2: while the keeper holds the connection's data lock for its ping, the call waits for it
	 * instead of using the process at the same time.
	 */
	@Test
	public void m2CallWaitsWhileTheKeeperPings() throws Throwable
	{
		CallableStatement statement = prepareJDBCTest();
		statement.setInt(1, 20);
		ConnectionImpl conn = (ConnectionImpl) connection;
		Object lock = conn.getDataAccessLock();
		AtomicReference<Exception> failure = new AtomicReference<>();
		Thread caller = new Thread(() ->
		{
			try
			{
				statement.execute();
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		synchronized (lock)
		{
			caller.start();
			while (caller.isAlive() && !waitsFor(caller, lock))
				Thread.sleep(5);
			assertTrue("the call did not wait for the data lock", caller.isAlive());
			assertEquals(3, conn.getopProcess().CountTables());
		}
		caller.join();
		assertNull(failure.get());
		assertEquals(21, statement.getInt(1));
		assertEquals(40, statement.getInt(2));
	}

	private CallableStatement prepareJDBCTest() throws Exception
	{
		CallableStatement statement = connection.prepareCall("{ call JDBCTest ( ? ) }");
		statement.registerOutParameter(1, Types.INTEGER, "jdbc_Result");
		statement.registerOutParameter(2, Types.INTEGER, "nSecondValue");
		return statement;
	}

	private static boolean waitsFor(Thread thread, Object lock)
	{
		ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
		LockInfo waited = info == null ? null : info.getLockInfo();
		return waited != null && waited.getIdentityHashCode() == System.identityHashCode(lock);
	}
}
