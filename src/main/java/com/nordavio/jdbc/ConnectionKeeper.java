/*
 * Pings each added process from its own thread. Every ten seconds the thread calls CountTables
 * while holding the shared data-access lock, so pings cannot overlap other work that holds that
 * lock. A ping failure or an interrupt ends that thread. stopAll sets each thread's stop flag and
 * interrupts it, so a sleeping thread exits at once.
 */
package com.nordavio.jdbc;

import j4d.open.opException;
import j4d.open.opProcess;

import java.util.Vector;

class ConnectionKeeper
	{
	private	Vector		m_vctrPingers		=		new Vector() ;
	private	Object		m_objDataAccessLock	=		null ;
	
	ConnectionKeeper(Object objDataAccessLock)	{m_objDataAccessLock	=	objDataAccessLock ;}
	
	synchronized	void		add(opProcess hProcess)
		{
		Pinger	pinger	=	new Pinger(hProcess) ;
		
		m_vctrPingers.addElement(pinger) ;
		
		// The pinger is a daemon thread, so one left running does not keep the JVM alive.
		pinger.setDaemon(true) ;
		pinger.start() ;
		}
	
	private	class	Pinger	extends	Thread
		{
		private	opProcess	m_opProcess ;
		private	volatile	boolean		m_bStop ;
		private long		m_nSleep ;
	
		Pinger(opProcess hProcess)
			{
			m_opProcess
			=	null ;
			
			m_bStop	=	false ;
			
			m_nSleep	=	10000 ;
			
			m_opProcess	=	hProcess ;
			}
			
		public	void	run()
			{
			//	Keep trying to ping
			while (!m_bStop)
				{
				synchronized(m_objDataAccessLock)
					{
					try	{m_opProcess.CountTables() ;}
					catch (opException exx)
						{return ;}
					}
				
				try	{sleep(m_nSleep) ;}
				catch	(InterruptedException exx)
					{return ;}
				}
			}
			
		void	stopPinger()
			{
			m_bStop	=	true ;
			}
		}
	
	synchronized	void	stopAll()
		{
		Pinger	pinger	=	null ;
	
		for (int i = 0; i < m_vctrPingers.size(); i++)
			{
			pinger	=	(Pinger)m_vctrPingers.elementAt(i) ;
			
			pinger.stopPinger() ;
			
			pinger.interrupt() ;
			}
		}
	}
