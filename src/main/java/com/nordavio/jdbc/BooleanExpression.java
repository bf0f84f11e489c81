package com.nordavio.jdbc;

import j4d.open.opConstants;
import j4d.open.opData;

import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This represents a boolean expression
 */
class BooleanExpression
{

	//Instance variables

	/**
	 * The column's meta data
	 */
	private SQLColumnMetaData		m_sqlcMD				= null;

	//Static constants

	/**
	 * EQUAL operator
	 */
	static final String				EQUAL					= "=";

	/**
	 * NOT_EQUAL operator
	 */
	static final String				NOT_EQUAL				= "!=";

	/**
	 * LESS_THAN operator
	 */
	static final String				LESS_THAN				= "<";

	/**
	 * LESS_THAN_OR_EQUAL operator
	 */
	static final String				LESS_THAN_OR_EQUAL		= "<=";

	/**
	 * GREATER_THAN operator
	 */
	static final String				GREATER_THAN			= ">";

	/**
	 * GREATER_THAN_OR_EQUAL operator
	 */
	static final String				GREATER_THAN_OR_EQUAL	= ">=";

	/**
	 * One of the six operator symbols once the constructor has run. getopComparisonOperator
	 * compares it against the constants.
	 */
	private String					m_strComparisonOperator	= null;

	//m_objValue is either a java.lang.String constant or a Parameter standing for a ?.
	//For a Parameter, getopValue takes the value from the input array at the parameter's index.

	private Object					m_objValue				= null;

	/**
	 * Holds null, "AND" or "OR" in upper case. setLogicalOperator is the only place that assigns
	 * it.
	 */
	private String					m_strLogicalOperator	= null;

	/**
	 * Constructor
	 * 
	 * @param sqlcMD
	 *           the column meta data
	 * @param comparisonOperator
	 *           the comparison operator
	 * @param objValue
	 *           the value for comparision
	 * @exception Exception
	 *               if any of the arguments are invalid
	 */
	BooleanExpression(SQLColumnMetaData sqlcMD, String comparisonOperator, Object objValue) throws Exception
	{

		if (sqlcMD == null)
		{
			throw new Exception("com.nordavio.jdbc.BooleanExpression::BooleanExpression: Column meta data can not be " + "null");
		}

		if (comparisonOperator == null)
		{
			throw new Exception("com.nordavio.jdbc.BooleanExpression::BooleanExpression: Comparison operator can not be null");
		}
		else
		{
			// The match is exact, so only the six symbols declared above pass. "==" or "<>" is
			// rejected. validateComparisonOperator repeats this list, and the two must be kept in
			// sync.
			if (!(comparisonOperator.equals(EQUAL) || comparisonOperator.equals(NOT_EQUAL) || comparisonOperator.equals(LESS_THAN) || comparisonOperator.equals(LESS_THAN_OR_EQUAL) || comparisonOperator.equals(GREATER_THAN) || comparisonOperator.equals(GREATER_THAN_OR_EQUAL)))
			{
				throw new Exception("com.nordavio.jdbc.BooleanExpression::BooleanExpression: Unknown comparison operator" + " - " + comparisonOperator);
			}
		}

		if (objValue == null)
		{
			throw new Exception("com.nordavio.jdbc.BooleanExpression::BooleanExpression: Value can not be null");
		}

		m_sqlcMD = sqlcMD;
		// Upper-casing leaves the symbols unchanged, so the stored value still equals one of the
		// constants.
		m_strComparisonOperator = comparisonOperator.toUpperCase();
		m_objValue = objValue;

	}

	/**
	 * Returns the column's meta data
	 * 
	 * @return SQLColumnMetaData
	 */
	SQLColumnMetaData getColumnMetaData()
	{

		return m_sqlcMD;

	}

	/**
	 * Returns the logical operator
	 * 
	 * @return String
	 *         <p>
	 *         null if no logical operator was set
	 */
	String getLogicalOperator()
	{

		return m_strLogicalOperator;

	}

	/**
	 * Sets the logical operator
	 * 
	 * @param logicalOperator
	 *           the logical operator. If set to null, then the logical operator will be disabled
	 * @exception SQLException
	 *               if logicalOperator is not one of AND or OR
	 */
	void setLogicalOperator(String logicalOperator) throws SQLException
	{

		if (logicalOperator == null)
			m_strLogicalOperator = null;
		else
		{
			// The match ignores case, so "or" is accepted and stored as "OR".
			if (logicalOperator.toUpperCase().equals("AND") || logicalOperator.toUpperCase().equals("OR"))
			{
				m_strLogicalOperator = logicalOperator.toUpperCase();
			}
			else
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::setLogicalOperator: Unknown logical " + "operator" + " - " + logicalOperator);
			}
		}

	}

	/**
	 * Returns the opLogicalOperator of this expression
	 * 
	 * @return byte
	 */
	byte getopLogicalOperator()
	{

		// The codes are 0 for none, 1 for AND and 2 for OR.
		byte bResult = 0;

		if (m_strLogicalOperator == null)
		{
			bResult = 0;
		}
		else if (m_strLogicalOperator.equals("AND"))
			bResult = opConstants.AND;
		else
		{

			// Assuming that setLogicalOperator has validated the value, the logical operator will be OR
			bResult = opConstants.OR;

		}

		return bResult;

	}

	/**
	 * Returns the opData representing this value
	 * <p>
	 * This must be called by the owner of this expression who knows what the actual SQL statement looks like
	 * 
	 * @param type
	 *           data type of this expression
	 * @param inputArray
	 *           used for data type PARAMETER
	 * @return opData of the value
	 * @exception SQLException
	 *               if type is unknown
	 */
	opData getopValue(int type, opData[] inputArray) throws SQLException
	{

		// A Parameter ignores type. The input array entry is returned as it stands, TEXT in the
		// alpha layout, with no conversion to the column's type.
		if (m_objValue instanceof Parameter)
		{

			Parameter param = (Parameter) m_objValue;
			opData data = null;

			// The parameter index must be below inputArray.length.
			if (param.getIndex() >= inputArray.length)
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Index out of bounds. " + "Parameter count - " + inputArray.length + ", index - " + param.getIndex());
			}

			data = inputArray[param.getIndex()];

			if (data == null)
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Parameter value is null");
			}

			// A search criterion carries TEXT values in the alpha layout
			if (data.mType == opConstants.TEXT)
				return new opData(opConstants.ALPHANUMERIC, data.mString);

			return data;

		}
		else if (m_objValue instanceof String)
		{

			String value = (String) m_objValue;

			// Type codes 0 and 2 pass the constant through unchanged as alpha text. Every other
			// code parses it first.
			if (type == opConstants.ALPHANUMERIC)
			{
				return new opData(type, value);
			}
			else if (type == opConstants.BOOLEAN)
			{
				// Matching is case-sensitive, so "true" or "True" is rejected as an invalid
				// boolean constant.
				if (value.equals("TRUE"))
				{
					return new opData(type, true);
				}
				else if (value.equals("FALSE"))
				{
					return new opData(type, false);
				}
				else
				{
					throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Invalid boolean constant" + " - " + value);
				}
			}
			else if (type == opConstants.INTEGER)
			{

				try
				{
					// This goes through Short parsing, so an out-of-range value such as "40000" or
					// a padded value such as " 5" throws NumberFormatException. That exception is
					// reported as an SQLException.
					return new opData(type, Short.parseShort(value));
				}
				catch (NumberFormatException nfe)
				{
					throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Invalid short value" + " - " + value + "\n" + nfe.getMessage());
				}

			}
			else if (type == opConstants.LONGINTEGER)
			{

				try
				{
					// Values outside the int range, such as "2147483648", fail here and are
					// reported as an invalid integer.
					return new opData(type, Integer.parseInt(value));
				}
				catch (NumberFormatException nfe)
				{
					throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Invalid integer value" + " - " + value + "\n" + nfe.getMessage());
				}

			}
			else if (type == opConstants.REAL)
			{

				try
				{
					// Double parsing also accepts exponent forms, so "1e3" yields 1000.0. It also
					// accepts "NaN" and "Infinity".
					return new opData(type, Double.parseDouble(value));
				}
				catch (NumberFormatException nfe)
				{
					throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Invalid real value" + " - " + value + "\n" + nfe.getMessage());
				}

			}
			else if (type == opConstants.TEXT)
			{

				// A search criterion carries TEXT values in the alpha layout
				return new opData(opConstants.ALPHANUMERIC, value);

			}
			else if (type == opConstants.DATE || type == opConstants.TIME)
			{

				// A null result is treated as unparseable text. Type codes 4 and 11 share this
				// path.
				Date date = SQLTools.parseDate(value);

				if (date == null)
					throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Invalid date - " + value);
				else
				{
					// The calendar uses the default time zone and locale and carries the parsed
					// instant.
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(date);
					return new opData(type, gc);
				}

			}
			else if (type == opConstants.BLOB)
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Use of BLOBs is not allowed" + " in boolean expressions");
			}
			else if (type == opConstants.PICTURE)
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Unimplemented data type" + " - PICTURE");
			}
			else if (type == opConstants.SUBTABLE)
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Unimplemented data type" + " - SUBTABLE");
			}
			else if (type == opConstants.ALPHANUMERIC2)
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Unimplemented data type" + " - ALPHANUMERIC2");
			}
			else
			{
				throw new SQLException("com.nordavio.jdbc.BooleanExpression::getopValue: Unknown data type" + " - " + type);
			}

		}
		else
		{
			// The constructor rejects null, so the value here is some class other than String or
			// Parameter.
			throw new SQLException("com.nordavio.jdbc.BooleanExpression::" + "Unexpected value class. Expected" + " " + "java.lang.String but found" + m_objValue.getClass().getName());
		}

	}

	/**
	 * Returns the comparison operator
	 * <p>
	 * Following is a list of the possible operators:
	 * <ul>
	 * <li>=</li>
	 * <li>!=</li>
	 * <li><</li>
	 * <li><=</li>
	 * <li>></li>
	 * <li>>=</li>
	 * </ul>
	 * 
	 * @return String
	 */
	String getComparisonOperator()
	{

		return m_strComparisonOperator;

	}

	/**
	 * Returns the op representation of the comparison operator
	 * 
	 * @return byte
	 *         <p>
	 *         0 if the comparison operator was not set yet
	 */
	byte getopComparisonOperator()
	{

		// The codes are = 1, != 2, > 3, >= 4, < 5, <= 6. They do not follow the order in which the
		// constants are declared.
		byte bResult = 0;

		if (m_strComparisonOperator == null)
		{
			bResult = opConstants.NONE;
		}
		else if (m_strComparisonOperator.equals(EQUAL))
		{
			bResult = opConstants.EQUAL;
		}
		else if (m_strComparisonOperator.equals(NOT_EQUAL))
		{
			bResult = opConstants.NOT_EQUAL;
		}
		else if (m_strComparisonOperator.equals(LESS_THAN))
		{
			bResult = opConstants.LESS_THAN;
		}
		else if (m_strComparisonOperator.equals(LESS_THAN_OR_EQUAL))
		{
			bResult = opConstants.LESS_THAN_OR_EQUAL;
		}
		else if (m_strComparisonOperator.equals(GREATER_THAN))
		{
			bResult = opConstants.GREATER_THAN;
		}
		else
		{
			// Because the constructor admits only six symbols, reaching this branch means ">=".
			bResult = opConstants.GREATER_THAN_OR_EQUAL;
		}

		return bResult;

	}

	/**
	 * Checks the SQL comparison operator to be valid This is a static method and must be called by the owner of this
	 * boolean expression
	 * 
	 * @param comparisonOperator
	 *           the SQL comparison operator symbol
	 */
	static void validateComparisonOperator(String comparisonOperator) throws Exception
	{

		// Lets a caller check an operator without building an expression. It accepts the same
		// symbols as the constructor.
		if (comparisonOperator == null)
		{
			throw new Exception("com.nordavio.jdbc.BooleanExpression::validateComparisonOperator: Comparison operator" + " is null");
		}
		else
		{
			if (!(comparisonOperator.equals(EQUAL) || comparisonOperator.equals(NOT_EQUAL) || comparisonOperator.equals(LESS_THAN) || comparisonOperator.equals(LESS_THAN_OR_EQUAL) || comparisonOperator.equals(GREATER_THAN) || comparisonOperator.equals(GREATER_THAN_OR_EQUAL)))
			{
				throw new Exception("com.nordavio.jdbc.BooleanExpression::validateComparisonOperator: Unknown comparison " + "operator - " + comparisonOperator);
			}
		}

	}

}
