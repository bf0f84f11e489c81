package com.nordavio.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/**
 * Job J13 of ../shared/jobs.md: transactions. With auto-commit off, creating a statement starts the
 * transaction that commit or rollback ends.
 */
public class TransactionTest extends DriverCase
{
	private String ids(String strWhere) throws Exception
	{
		return ResultSetTest.rows(connection.createStatement().executeQuery("select id from firsttesttable where " + strWhere + " order by id"));
	}

	@Test
	public void j13CommitAndRollback() throws Exception
	{
		connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, connection.getTransactionIsolation());
		assertRefused("Unsupported transaction isolation level", () -> connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE));
		connection.setAutoCommit(false);

		// Test.java's testTransaction: an insert, committed
		Statement statement = connection.createStatement();
		statement.executeUpdate("insert into firsttesttable ( id ) values ( 3444 )");
		connection.commit();

		// Test.java's testDirtyRead: a change seen inside the transaction, gone after rollback
		statement = connection.createStatement();
		assertEquals(2, statement.executeUpdate("delete from firsttesttable where id > 1000"));
		assertEquals("700", ids("id > 100"));
		connection.rollback();
		connection.setAutoCommit(true);

		assertEquals("700, 1600, 3444", ids("id > 100"));
	}
}
