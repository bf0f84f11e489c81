/*
 * Holds the position of a prepared-statement parameter; the constructor rejects negative indexes
 * but accepts 0, and the index never changes afterwards.
 */
package com.nordavio.jdbc;

import java.sql.SQLException;

/**
 * Data parameter representation (PreparedStatement)
 */
class Parameter {
	private int						m_nIndex						= 0;
	
	Parameter(int in_nIndex) throws SQLException {
		if (in_nIndex < 0) {
			throw new SQLException("com.nordavio.jdbc.Parameter::Parameter: Parameter index can not be less then 0");
		}
		m_nIndex = in_nIndex;
	}
	
	int getIndex() {
		return m_nIndex;
	}
}
