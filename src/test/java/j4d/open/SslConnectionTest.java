package j4d.open;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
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
		// The shipped keystore also serves as the client's trust store, so the server's own
		// certificate is trusted.
		StandInServer server = start(new File("stubs/data.txt"), "stubs/standin.p12");
		try
		{
			Connection c = connect(server);
			assertEquals(1, new FDExtensions(c).getUserProcessCount());
			c.close();
			assertTrue(c.isClosed());
		}
		finally
		{
			server.close();
		}
	}

	/** A trusted certificate that names another host is refused. */
	@Test
	public void j2RefusesACertificateForAnotherHost() throws Throwable
	{
		File dir = Files.createTempDirectory("standin").toFile();
		File data = new File(dir, "data.txt"), keystore = new File(dir, "standin.p12");
		Files.copy(new File("stubs/data.txt").toPath(), data.toPath());
		// The keytool of the running JDK writes a fresh key pair for elsewhere.invalid, used as
		// both server keystore and trust store, so only the name differs from 127.0.0.1.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-keyalg", "RSA", "-dname", "CN=elsewhere.invalid", "-ext", "SAN=dns:elsewhere.invalid",
			"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "standin").inheritIO().start();
		// A zero exit status shows the keystore was written before the server tries to load it.
		assertEquals(0, keytool.waitFor());
		StandInServer server = start(data, keystore.getPath());
		try
		{
			connect(server).close();
			fail("connected to a server whose certificate names another host");
		}
		catch (SQLException e)
		{
			// The message is passed as the assertion text so that an unexpected failure shows its
			// cause.
			assertTrue(e.getMessage(), e.getMessage().contains("Unable to connect"));
		}
		finally
		{
			server.close();
		}
	}

	private static StandInServer start(File data, String trustStore) throws Exception
	{
		System.setProperty("javax.net.ssl.trustStore", trustStore);
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		// Port 0 takes a free port, which connect reads back through getPort.
		return StandInServer.start(data, 0, true);
	}

	private static Connection connect(StandInServer server) throws Exception
	{
		// Loading the driver class lets it register with DriverManager before the jdbc:4d: URL is
		// looked up.
		Class.forName("com.nordavio.jdbc.DriverImpl");
		Properties props = new Properties();
		props.setProperty("user", "testuser");
		props.setProperty("password", StandInCase.PASSWORD);
		props.setProperty("ssl", "true");
		return DriverManager.getConnection("jdbc:4d:127.0.0.1:" + server.getPort(), props);
	}
}
