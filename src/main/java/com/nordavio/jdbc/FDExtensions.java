/*
 * Exposes 4D server operations on top of a driver connection: named semaphores, user and process
 * counts, buffer flushing, and the server date and time. The constructor takes the opProcess and
 * the data-access lock from a ConnectionImpl. Each later call runs one opProcess request while
 * holding that lock, and turns any opException into an SQLException whose message ends with the 4D
 * message. waitForSemaphore builds a retry loop on setSemaphore, taking and releasing the lock on
 * each attempt.
 */
package com.nordavio.jdbc;

import j4d.open.opException;
import j4d.open.opProcess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.GregorianCalendar;

public final class FDExtensions {
	// 4D instances
	private opProcess					m_opProcess					= null;
	// Lock for data access
	private Object						m_objDataAccessLock			= null;
	// Internal instances
	private ConnectionImpl				m_connectionImpl			= null;
	
	// Constructor
	public FDExtensions(Connection in_connRef) throws SQLException {
		// Only the driver's own ConnectionImpl carries the opProcess and lock this class needs, so
		// null and any other Connection class are refused before the cast below.
		if (in_connRef == null) {
			throw new SQLException("com.nordavio.jdbc.FDExtensions::FDExtensions: Connection can not be null");
		}
		if (in_connRef instanceof ConnectionImpl == false) {
			throw new SQLException("com.nordavio.jdbc.FDExtensions::FDExtensions: Incompatible connection class; 4D connection is required");
		}
		m_connectionImpl = (ConnectionImpl)in_connRef;
		m_opProcess = m_connectionImpl.getopProcess();
		// Sharing the connection's lock means these calls can't interleave with other requests
		// that synchronize on the same object.
		m_objDataAccessLock = m_connectionImpl.getDataAccessLock();  
	}
	
	/**
	 * Returns whatever opProcess.SetSemaphore reports for the name; waitForSemaphore treats a
	 * false result as success.
	 */
	public boolean setSemaphore(String in_stSemaphoreName) throws SQLException {
		if (in_stSemaphoreName == null) {
			throw new SQLException("com.nordavio.jdbc.FDExtensions::setSemaphore: Semaphore name can not be null");
		}
		synchronized (m_objDataAccessLock) {
			try {
				return m_opProcess.SetSemaphore(in_stSemaphoreName);
			}
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::setSemaphore: Failed to set semaphore.\n" + opExcept.getMessage());
			}
		}
	}
	
	public void clearSemaphore(String in_stSemaphoreName) throws SQLException {
		if (in_stSemaphoreName == null) {
			throw new SQLException("com.nordavio.jdbc.FDExtensions::clearSemaphore: Semaphore name can not be null");
		}
		synchronized (m_objDataAccessLock) {
			try {
				m_opProcess.ClearSemaphore(in_stSemaphoreName);
			}
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::clearSemaphore: Failed to clear semaphore.\n" + opExcept.getMessage());
			}
		}
	}
	
	/**
	 * Package-private. Calls setSemaphore until it returns false, then returns true, or returns
	 * false once the timeout has passed; a timeout of zero or less never expires. The check
	 * compares whole elapsed seconds: with a timeout of 2, an attempt still runs at 2999 ms (2 ≤
	 * 2) and the loop ends only at 3000 ms, so the wait lasts up to just under timeout + 1
	 * seconds. Attempts follow each other with no pause, and the lock is free between them.
	 */
	boolean waitForSemaphore(String in_stSemaphoreName, int in_nTimeoutSeconds) throws SQLException {
		if (in_stSemaphoreName == null) {
			throw new SQLException("com.nordavio.jdbc.FDExtensions::waitForSemaphore: Semaphore name can not be null");
		}
		long			nTimeBegin = System.currentTimeMillis();
		
		// Wait for the semaphore
		do {
			// Wait
			if (setSemaphore(in_stSemaphoreName) == false) {
				return true;
			}
		} while ((in_nTimeoutSeconds <= 0) || (in_nTimeoutSeconds >= (System.currentTimeMillis()-nTimeBegin)/1000));
		
		return false;
	}
	
	/**
	 * This and the following methods share one pattern: a single opProcess call under the shared
	 * lock, with its result returned as is.
	 */
	public short getUserProcessCount() throws SQLException {
		synchronized (m_objDataAccessLock) {
			try {
				return m_opProcess.CountUserProcesses();
			}
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::getUserProcessCount: Failed to count user processes.\n" + opExcept.getMessage());
			}
		}
	}
	
	public short getUserCount() throws SQLException {
		synchronized (m_objDataAccessLock) {
			try {
				return m_opProcess.CountUsers();
			}
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::getUserCount: Failed to count users.\n" + opExcept.getMessage());
			}
		}
	}
	
	public void flushBuffers() throws SQLException {
		synchronized (m_objDataAccessLock) {
			try {
				m_opProcess.FlushBuffers();
			}
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::flushBuffers: Failed to flush buffers.\n" + opExcept.getMessage());
			}
		}
	}
	
	/**
	 * Date and time come from separate opProcess requests, each returned as a GregorianCalendar,
	 * so calling both methods gives two separate readings.
	 */
	public GregorianCalendar getServerDate() throws SQLException {
		synchronized (m_objDataAccessLock) {
			try {
				return m_opProcess.GetDate();
			}
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::getServerDate: Failed to get date.\n" + opExcept.getMessage());
			}
		}
	}
	
	public GregorianCalendar getServerTime() throws SQLException {
		synchronized (m_objDataAccessLock) {
			try {
				return m_opProcess.GetTime();
			} 
			catch (opException opExcept) {
				throw new SQLException("com.nordavio.jdbc.FDExtensions::getServerTime: Failed to get time.\n" + opExcept.getMessage());
			}
		}
	}
}
