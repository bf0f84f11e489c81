package com.nordavio.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public	class	DriverImpl		implements Driver
	{
	//	Driver version
	static	final	int		MAJOR_VERSION	=	1 ;
	static	final	int		MINOR_VERSION	=	0 ;
	
	/**
	 * With the constants above this reads "4D JDBC Driver v1.0"; VERSION reads "1.0".
	 */
	static	final	String	DRIVER_NAME		=	"4D JDBC Driver v" + MAJOR_VERSION + "." + MINOR_VERSION ;
	static	final	String	VERSION			=	String.valueOf(MAJOR_VERSION) + "." + String.valueOf(MINOR_VERSION) ;

	/**
	 * Runs when the class is loaded, so loading it by name is enough to register with
	 * DriverManager.
	 */
	static
	{
		try
		{
			DriverManager.registerDriver(new DriverImpl()); 
		}
		catch(SQLException e)
		{
			System.err.println("Unable to register driver :");
			System.err.println("\t" + e.getMessage());
		}
	}

	/**
	 * The 8-character prefix "jdbc:4d:" must be followed by at least one character: "jdbc:4d:"
	 * alone is rejected.
	 */
	public	boolean	acceptsURL(String  url) {return url != null && url.startsWith("jdbc:4d:") && url.length() > 8;}

	//	URL format is	"jdbc:4d:host[:port]"
	public	Connection connect(String strURL, Properties  connectProperties) throws SQLException
		{
		// null for another driver's URL, as java.sql.Driver asks
		if (!acceptsURL(strURL))
			return null;

		if (connectProperties == null)
			throw new SQLException("com.nordavio.jdbc.DriverImpl::connect: Connection properties can not be null");

		//	Cut "jdbc:4d:"
		strURL	=	strURL.substring(8) ;
		
		Connection	newConnection	=	null ;

		// An SQLException passes as it is; any other failure is wrapped as its cause.
		// "jdbc:4d:srv:19813" reaches the constructor as "srv:19813".
		try	{newConnection	=	new ConnectionImpl(strURL, connectProperties) ;}
		catch	(SQLException e)	{throw e;}
		catch	(Exception e)	{throw new SQLException(e);}

		return	newConnection ;
		}

	//	Returns the driver's major version number.
	public	int		getMajorVersion() {return MAJOR_VERSION;}

	//	Gets the driver's minor version number.
	public	int		getMinorVersion() {return MINOR_VERSION;}

	//	Returns an array of DriverPropertyInfo objects describing possible properties.
	public	DriverPropertyInfo[] getPropertyInfo(String   url, Properties   connectProperties) throws SQLException
		{
		throwUnimplementedException();
		return	null ;
		}

	//	Does this version of the driver meet the JDBC Compliant(tm) standard?
	public	boolean	jdbcCompliant() {return false;}

	//	Returns the parent Logger of all the Loggers used by this driver.
	public	Logger	getParentLogger() throws SQLFeatureNotSupportedException
		{
		throw	new	SQLFeatureNotSupportedException("com.nordavio.jdbc.ConnectionImpl: Method is not implemented") ;
		}

	//	This method always throws 'not implemented' exception
	private	void	throwUnimplementedException()	throws SQLException
		{
		throw	new	SQLException(	"com.nordavio.jdbc.ConnectionImpl" +
									": Method is not implemented") ;
		}
	}
