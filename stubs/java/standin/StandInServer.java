/*
 * Stand-in for the database server (the real one cannot be had here). It listens on a loopback
 * port (plain TCP, or TLS with the keystore stubs/standin.p12), greets each connection, reads the
 * client's frames, hands each process's requests to its ClientProcess and sends one answer frame
 * per request. It sends nothing unasked, so an idle client hits its 25 s read time-out unless it
 * pings, as the JDBC driver's ConnectionKeeper does. The wire protocol is the one of ../shared/protocol.md and src/main/java/j4d/open.
 *
 *   java -cp target/classes:target/test-classes standin.StandInServer [--ssl] stubs/data.txt [port]
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer
{
	/** Password of the keystore stubs/standin.p12 (and of its key). */
	static final String KEYSTORE_PASSWORD = "standin";
	static final int DEFAULT_PORT = 19813;

	private final Database db;
	private final ServerSocket listener;
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

	private StandInServer(Database db, ServerSocket listener)
	{
		this.db = db;
		this.listener = listener;
	}

	/**
	 * Loads the data file and listens on 127.0.0.1 (port 0: a free port); with ssl, over TLS with
	 * the keystore standin.p12 beside the data file. Returns once listening.
	 */
	public static StandInServer start(File dataFile, int port, boolean ssl) throws IOException
	{
		Database db = Database.load(dataFile);
		ServerSocket listener = ssl ? tlsSocket(new File(dataFile.getAbsoluteFile().getParentFile(), "standin.p12")) : new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		StandInServer server = new StandInServer(db, listener);
		new Thread(server::accept, "standin-accept").start();
		return server;
	}

	private static ServerSocket tlsSocket(File keystore) throws IOException
	{
		try (InputStream in = new FileInputStream(keystore))
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context.getServerSocketFactory().createServerSocket();
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("cannot use keystore " + keystore + ": " + e, e);
		}
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	/** Stops listening and drops every connection. */
	public void close()
	{
		try
		{
			listener.close();
		}
		catch (IOException e)
		{
		}
		sessions.forEach(Session::close);
	}

	private void accept()
	{
		while (!listener.isClosed())
		{
			try
			{
				Session s = new Session(listener.accept());
				sessions.add(s);
				Thread t = new Thread(s::run, "standin-session");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (!listener.isClosed())
					System.err.println("stand-in: accept failed: " + e);
			}
		}
	}

	/** One client connection: greeting, then frames routed to its processes by process id. */
	private final class Session
	{
		private final Socket socket;
		private final Map<Integer, ClientProcess> processes = new HashMap<>();
		private volatile OutputStream out;

		Session(Socket socket)
		{
			this.socket = socket;
		}

		void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				byte[] greeting = new byte[72];
				greeting[3] = 72;
				greeting[7] = 2;
				byte[] name = db.name.getBytes(Wire.TEXT);
				System.arraycopy(name, 0, greeting, 8, Math.min(name.length, 63));
				OutputStream o = new BufferedOutputStream(socket.getOutputStream());
				o.write(greeting); // all 72 bytes at once, before anything else
				o.flush();
				out = o;
				byte[] header = new byte[12];
				while (true)
				{
					in.readFully(header);
					int type = header[0], pid = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
					int size = ((header[4] & 0xFF) << 24) | ((header[5] & 0xFF) << 16) | ((header[6] & 0xFF) << 8) | (header[7] & 0xFF);
					if (size < 0 || size > (64 << 20))
						break;
					byte[] data = new byte[size];
					in.readFully(data);
					byte[] answer = null;
					synchronized (db)
					{
						if (type == 1)
						{
							drop(pid);
							processes.put(pid, new ClientProcess(db, this));
							answer = new byte[2]; // 00 00: big-endian byte order
						}
						else if (type == 2)
							drop(pid);
						else if (type == 3 && processes.containsKey(pid))
						{
							answer = processes.get(pid).onFrame(data);
							if (processes.get(pid).refused)
								drop(pid);
						}
					}
					if (answer != null)
						frame(pid, answer);
				}
			}
			catch (IOException e)
			{
				// end of the connection
			}
			finally
			{
				synchronized (db)
				{
					new ArrayList<>(processes.keySet()).forEach(this::drop);
				}
				sessions.remove(this);
				close();
			}
		}

		private void drop(int pid)
		{
			ClientProcess p = processes.remove(pid);
			if (p != null)
				p.release();
		}

		/** Sends one frame: selector 03 00, process id, size, 01 02 03 04, payload; in a single write. */
		synchronized void frame(int pid, byte[] payload) throws IOException
		{
			byte[] f = new byte[12 + payload.length];
			f[0] = 3;
			f[2] = (byte) (pid >> 8);
			f[3] = (byte) pid;
			for (int i = 0; i < 4; i++)
			{
				f[4 + i] = (byte) (payload.length >> (24 - 8 * i));
				f[8 + i] = (byte) (i + 1);
			}
			System.arraycopy(payload, 0, f, 12, payload.length);
			out.write(f);
			out.flush();
		}

		void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** Command line: [--ssl] data-file [port]; port 0 takes a free port. Runs until killed. */
	public static void main(String[] args) throws IOException
	{
		boolean ssl = args.length > 0 && args[0].equals("--ssl");
		int first = ssl ? 1 : 0;
		if (args.length <= first)
		{
			System.err.println("usage: java standin.StandInServer [--ssl] data-file [port]");
			System.exit(2);
		}
		int port = args.length > first + 1 ? Integer.parseInt(args[first + 1]) : DEFAULT_PORT;
		StandInServer server = start(new File(args[first]), port, ssl);
		System.out.println("Stand-in database server listening on 127.0.0.1:" + server.getPort() + (ssl ? " (TLS)" : ""));
	}
}
