package j4d.open;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

import com.nordavio.jdbc.FDExtensions;

import standin.StandInServer;

/** Job J2 of ../shared/jobs.md: the driver connects over TLS (ssl=true) to the stand-in server listening with TLS. */
public class SslConnectionTest
{
	@Test
	public void j2ConnectOverSsl() throws Throwable
	{
		System.setProperty("javax.net.ssl.trustStore", "stubs/standin.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		StandInServer server = StandInServer.start(new File("stubs/data.txt"), 0, true);
		try
		{
			Class.forName("com.nordavio.jdbc.DriverImpl");
			Properties props = new Properties();
			props.setProperty("user", "testuser");
			props.setProperty("password", StandInCase.PASSWORD);
			props.setProperty("ssl", "true");
			Connection c = DriverManager.getConnection("jdbc:4d:127.0.0.1:" + server.getPort(), props);
			assertEquals(1, new FDExtensions(c).getUserProcessCount());
			c.close();
			assertTrue(c.isClosed());
		}
		finally
		{
			server.close();
		}
	}
}
