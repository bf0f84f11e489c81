package com.nordavio.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Base of the driver's tests: each test gets a fresh stand-in for the database server (stubs/) on
 * a free loopback port with the shipped data file, and a connection through DriverManager as
 * testuser.
 */
public abstract class DriverCase
{
	static final String PASSWORD = "<password>";
	StandInServer server;
	Connection connection;

	@Before
	public void open() throws Exception
	{
		server = StandInServer.start(new File("stubs/data.txt"), 0, false);
		connection = connect(new Properties());
	}

	@After
	public void close() throws Exception
	{
		connection.close();
		server.close();
	}

	/** A connection as testuser; props may add other properties or another password. */
	Connection connect(Properties props) throws Exception
	{
		Class.forName("com.nordavio.jdbc.DriverImpl");
		props.setProperty("user", "testuser");
		if (props.getProperty("password") == null)
			props.setProperty("password", PASSWORD);
		return DriverManager.getConnection("jdbc:4d:127.0.0.1:" + server.getPort(), props);
	}

	static void assertRefused(String messagePart, ThrowingCall call) throws Exception
	{
		try
		{
			call.run();
		}
		catch (SQLException e)
		{
			org.junit.Assert.assertTrue(e.getMessage(), e.getMessage().contains(messagePart));
			return;
		}
		org.junit.Assert.fail("no SQLException containing " + messagePart);
	}

	interface ThrowingCall
	{
		void run() throws Exception;
	}
}
