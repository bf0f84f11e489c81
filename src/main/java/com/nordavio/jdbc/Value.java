package com.nordavio.jdbc;

import j4d.open.opData;

/////////////////////////////////////
//* Value Object
//* Stores either a value, a column name or a parameter.
class Value
{
	private String					m_strValue=null;	// Stores a value as a String
	private String					m_strColumn=null;	// Stores a column name
	private Parameter				m_param=null;
	/**
	 * A value held as opData, set separately from the string value.
	 */
	private opData					m_opdValue=null;

	String getValue()
	{
		return m_strValue;
	}

	void setValue( String strVal )
	{
		m_strValue = strVal;
	}

	String getColumnName()
	{
		return m_strColumn;
	}

	void setColumnName( String strColName )
	{
		m_strColumn = strColName;
	}

	void setParameter( Parameter param )
	{
		m_param = param;
	}

	Parameter getParameter()
	{
		return m_param;
	}

	/**
	 * Depends only on m_param being set. Nothing stops a string value or column name from being
	 * set as well.
	 */
	boolean isParameter()
	{
		return m_param != null;
	}

	opData getopValue()
	{
		return m_opdValue;
	}

	void setopValue( opData opdValue )
	{
		m_opdValue = opdValue;
	}
}
