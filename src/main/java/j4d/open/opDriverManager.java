/*
 * Opens connections: each getConnection builds an opConnection bound to this manager, calls its
 * start and returns it. The host-only form uses port 19813; the Hashtable form passes the
 * properties on and can also throw the security and I/O exceptions it declares.
 */
package j4d.open;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class opDriverManager implements opConstants
{
	public opConnection getConnection( String host, int port ) throws opException
	{
		opConnection cnx = new opConnection( this, host, port );
		cnx.start();
		return( cnx );
	}
	
	public opConnection getConnection( String host, int port, Hashtable prop ) throws opException, NoSuchAlgorithmException, KeyManagementException, IOException
	{
		opConnection cnx = new opConnection( this, host, port, prop );
		cnx.start();
		return( cnx );
	}
	
	public opConnection getConnection( String host ) throws opException
	{
		opConnection cnx = new opConnection( this, host, 19813 );
		cnx.start();
		return( cnx );
	}
	
	public static String getVersion()
	{
		return JOpenVersion;
	}
	
	static String JOpenVersion = "4D Open for Java v6.8";
}
