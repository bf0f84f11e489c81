/*
 * Holds the left and right column metadata of a join, with no setters; the constructor refuses a
 * null on either side, so neither getter ever returns null.
 */
package com.nordavio.jdbc;

class JoinCondition {
	// Members
	private SQLColumnMetaData			m_sqlcMDLeft					= null;
	private SQLColumnMetaData			m_sqlcMDRight					= null;

	// Constructor
	JoinCondition(SQLColumnMetaData in_sqlcMDLeft, SQLColumnMetaData in_sqlcMDRight) throws Exception {
		if (in_sqlcMDLeft == null) {
			throw new Exception("com.nordavio.jdbc.JoinCondition::JoinCondition: Left column can not be null");
		}
		if (in_sqlcMDRight == null) {
			throw new Exception("com.nordavio.jdbc.JoinCondition::JoinCondition: Right column can not be null");
		}
		
		m_sqlcMDLeft = in_sqlcMDLeft;
		m_sqlcMDRight = in_sqlcMDRight;
	}
	
	SQLColumnMetaData getLeftColumn() {
		return m_sqlcMDLeft;
	}
	
	SQLColumnMetaData getRightColumn() {
		return m_sqlcMDRight;
	}
}
