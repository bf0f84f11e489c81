package com.nordavio.jdbc;

import j4d.open.opConstants;
import j4d.open.opData;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Static helpers shared by the parser and the JDBC classes: enclosers, name and alias rules,
 * conversion between Java values and opData, and the maps between 4D types, SQL types and Java
 * classes.
 */
final class SQLTools
{
	private static final String		SZ_ERROR_PREFIX = "com.nordavio.jdbc.SQLTools::";

	// Formats tried by parseDate, in this order
	private static final String		SZ_DATE_PATTERNS[] = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "d MMM yyyy", "MM/dd/yyyy", "HH:mm:ss" };

	// The same index in each array describes one 4D type, as getTypeInfo reports it
	private static final int		AN_4D_TYPES[] = { 0, 1, 2, 4, 6, 8, 9, 11, 30 };
	private static final int		AN_SQL_TYPES[] = { Types.VARCHAR, Types.DOUBLE, Types.LONGVARCHAR, Types.DATE, Types.BIT,
														Types.SMALLINT, Types.INTEGER, Types.TIME, Types.BLOB };
	private static final String		SZ_4D_TYPE_NAMES[] = { "ALPHANUMERIC", "REAL", "TEXT", "DATE", "BOOLEAN",
														"INTEGER", "LONGINTEGER", "TIME", "BLOB" };

	/**
	 * The class holds only static methods and is never instantiated.
	 */
	private SQLTools()
	{
	}

	/**
	 * Strips one leading open and one trailing close character when both are there; any other
	 * string, null included, is returned unchanged.
	 */
	static String removeEnclosers(String s, char open, char close)
	{
		if (isEnclosed(s, open, close))
		{
			return s.substring(1, s.length() - 1);
		}

		return s;
	}

	/**
	 * True for a single-quoted literal; numbers and double-quoted aliases are not strings.
	 */
	static boolean isString(String token)
	{
		return isEnclosed(token, '\'', '\'');
	}

	static boolean isValidColumnName(String name)
	{
		return SQLColumnMetaData.isValidColumnName(name);
	}

	/**
	 * Table names follow the column-name rules.
	 */
	static boolean isValidTableName(String name)
	{
		return SQLColumnMetaData.isValidColumnName(name);
	}

	/**
	 * A bare word or a non-empty "..." alias; SQL keywords are never aliases.
	 */
	static boolean isValidColumnAlias(String alias)
	{
		return isValidAlias(alias, '"', '"');
	}

	/**
	 * A bare word or a non-empty [...] alias; SQL keywords are never aliases.
	 */
	static boolean isValidTableAlias(String alias)
	{
		return isValidAlias(alias, '[', ']');
	}

	/**
	 * Tries each of SZ_DATE_PATTERNS (US month names, not lenient) against the whole string.
	 * Returns null when none matches.
	 */
	static java.util.Date parseDate(String s)
	{
		if (s == null)
		{
			return null;
		}

		for (int i = 0; i < SZ_DATE_PATTERNS.length; i++)
		{
			SimpleDateFormat format = new SimpleDateFormat(SZ_DATE_PATTERNS[i], Locale.US);
			format.setLenient(false);

			ParsePosition pos = new ParsePosition(0);
			java.util.Date date = format.parse(s, pos);

			if (date != null && pos.getIndex() == s.length())
			{
				return date;
			}
		}

		return null;
	}

	/**
	 * Converts a value to targetClass. Null gives false or 0 for the wrapper classes and null for
	 * the others. Numbers narrow without a range check; strings go through the target's parser.
	 */
	static Object convert(Object value, Class targetClass) throws SQLException
	{
		if (value == null)
		{
			if (targetClass == Boolean.class || Number.class.isAssignableFrom(targetClass))
			{
				return convert(new Integer(0), targetClass);
			}

			return null;
		}

		if (targetClass.isInstance(value))
		{
			return value;
		}

		if (targetClass == String.class && !(value instanceof byte[]))
		{
			return value.toString();
		}

		if (value instanceof String)
		{
			String s = (String) value;

			if (targetClass == Boolean.class)
			{
				if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE"))
				{
					return new Boolean(s.equalsIgnoreCase("TRUE"));
				}

				throw new SQLException(SZ_ERROR_PREFIX + "convert: Invalid boolean constant - " + s);
			}

			if (targetClass == Date.class || targetClass == Time.class)
			{
				java.util.Date date = parseDate(s);

				if (date == null)
				{
					throw new SQLException(SZ_ERROR_PREFIX + "convert: Invalid date - " + s);
				}

				return convert(date, targetClass);
			}

			Object number = parseNumber(s, targetClass);

			if (number != null)
			{
				return number;
			}
		}

		Class valueClass = value.getClass();

		if (value instanceof Boolean)
		{
			value = new Integer(((Boolean) value).booleanValue() ? 1 : 0);
		}

		if (value instanceof Number)
		{
			Number n = (Number) value;

			if (targetClass == Boolean.class)
			{
				return new Boolean(n.doubleValue() != 0);
			}

			if (targetClass == Byte.class)
			{
				return new Byte(n.byteValue());
			}

			if (targetClass == Short.class)
			{
				return new Short(n.shortValue());
			}

			if (targetClass == Integer.class)
			{
				return new Integer(n.intValue());
			}

			if (targetClass == Long.class)
			{
				return new Long(n.longValue());
			}

			if (targetClass == Float.class)
			{
				return new Float(n.floatValue());
			}

			if (targetClass == Double.class)
			{
				return new Double(n.doubleValue());
			}
		}

		if (value instanceof Calendar)
		{
			value = ((Calendar) value).getTime();
		}

		if (value instanceof java.util.Date)
		{
			if (targetClass == Date.class)
			{
				return new Date(((java.util.Date) value).getTime());
			}

			if (targetClass == Time.class)
			{
				return new Time(((java.util.Date) value).getTime());
			}
		}

		throw new SQLException(SZ_ERROR_PREFIX + "convert: Can not convert " + valueClass.getName() + " to " + targetClass.getName());
	}

	/**
	 * Converts the value to the Java class of the 4D type and wraps it in an opData of that type.
	 */
	static opData createopData(Object value, int type) throws SQLException
	{
		if (value == null)
		{
			throw new SQLException(SZ_ERROR_PREFIX + "createopData: Value can not be null");
		}

		switch (type)
		{
			case opConstants.ALPHANUMERIC:
			case opConstants.TEXT:
				return new opData(type, (String) convert(value, String.class));

			case opConstants.BOOLEAN:
				return new opData(type, ((Boolean) convert(value, Boolean.class)).booleanValue());

			case opConstants.INTEGER:
				return new opData(type, ((Short) convert(value, Short.class)).shortValue());

			case opConstants.LONGINTEGER:
				return new opData(type, ((Integer) convert(value, Integer.class)).intValue());

			case opConstants.REAL:
				return new opData(type, ((Double) convert(value, Double.class)).doubleValue());

			case opConstants.DATE:
			case opConstants.TIME:
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime((java.util.Date) convert(value, (type == opConstants.DATE) ? Date.class : Time.class));
				return new opData(type, gc);

			case opConstants.BLOB:
				return new opData(type, (byte[]) convert(value, byte[].class));
		}

		throw typeError("createopData", type);
	}

	static Object convertToJavaObject(opData dataFrom) throws SQLException
	{
		if (dataFrom == null)
		{
			return null;
		}

		if (dataFrom.mType == opConstants.ALPHANUMERIC)
		{
			return new String(dataFrom.mString);
		}
		
		if (dataFrom.mType == opConstants.BOOLEAN)
		{
			return new Boolean(dataFrom.mBoolean);
		}
		
		if (dataFrom.mType == opConstants.INTEGER)
		{
			return new Short(dataFrom.mInteger);
		}

		if (dataFrom.mType == opConstants.LONGINTEGER)
		{
			return new Integer(dataFrom.mLongInteger);
		}
		
		if (dataFrom.mType == opConstants.REAL)
		{
			return new Double(dataFrom.mReal);
		}
		
		if (dataFrom.mType == opConstants.TEXT)
		{
			return new String(dataFrom.mString);
		}
		
		if (dataFrom.mType == opConstants.TIME)
		{
			return new Time(dataFrom.mTime.getTime().getTime());
		}
		
		if (dataFrom.mType == opConstants.DATE)
		{
			// Only date values are checked for a missing payload.
			if (dataFrom.mDate == null)
			{
				return null;
			}
			
			return new Date(dataFrom.mDate.getTime().getTime());
		}
		
		if (dataFrom.mType == opConstants.BLOB)
		{
			// When the buffer is exactly mBlobSize long it is returned as is, so the caller gets
			// the same array held in the cache. A longer buffer is copied down to mBlobSize bytes.
			if (dataFrom.mBlob.length == dataFrom.mBlobSize)
			{
				return dataFrom.mBlob;
			}
			else
			{
				byte aTmp[] = new byte[dataFrom.mBlobSize];
				System.arraycopy(dataFrom.mBlob, 0, aTmp, 0, dataFrom.mBlobSize);
				return aTmp;
			}
		}
		
		throw typeError("convertToJavaObject", dataFrom.mType);
	}

	/**
	 * Inverse of the getTypeInfo map, plus CHAR and REAL, which getColumnType reports.
	 */
	static int mapSQLTypeTo4DType(int sqlType) throws SQLException
	{
		if (sqlType == Types.CHAR)
		{
			return 0;
		}

		if (sqlType == Types.REAL)
		{
			return 1;
		}

		int i = indexOf(AN_SQL_TYPES, sqlType);

		if (i < 0)
		{
			throw new SQLException(SZ_ERROR_PREFIX + "mapSQLTypeTo4DType: Unsupported SQL type - " + sqlType);
		}

		return AN_4D_TYPES[i];
	}

	/**
	 * The 4D type each typed setter of PreparedStatementImpl uses for the value's class.
	 */
	static int mapJavaClassTo4DType(Object value) throws SQLException
	{
		if (value == null)
		{
			throw new SQLException(SZ_ERROR_PREFIX + "mapJavaClassTo4DType: Value can not be null");
		}

		if (value instanceof String)			return 0;
		if (value instanceof Boolean)			return 6;
		if (value instanceof Short)				return 8;
		if (value instanceof Integer)			return 9;
		if (value instanceof Double)			return 1;
		if (value instanceof Float)				return 1;
		if (value instanceof Date)				return 4;
		if (value instanceof Time)				return 11;
		if (value instanceof byte[])			return 30;

		throw new SQLException(SZ_ERROR_PREFIX + "mapJavaClassTo4DType: Unsupported class - " + value.getClass().getName());
	}

	/**
	 * The java.sql.Types code getTypeInfo reports for the 4D type.
	 */
	static int map4DTypeToSQLType(int fourDType) throws SQLException
	{
		int i = indexOf(AN_4D_TYPES, fourDType);

		if (i < 0)
		{
			throw typeError("map4DTypeToSQLType", fourDType);
		}

		return AN_SQL_TYPES[i];
	}

	static String get4DTypeName(int fourDType) throws SQLException
	{
		int i = indexOf(AN_4D_TYPES, fourDType);

		if (i < 0)
		{
			throw typeError("get4DTypeName", fourDType);
		}

		return SZ_4D_TYPE_NAMES[i];
	}

	private static boolean isEnclosed(String s, char open, char close)
	{
		return s != null && s.length() >= 2 && s.charAt(0) == open && s.charAt(s.length() - 1) == close;
	}

	/**
	 * A keyword is never an alias. Otherwise the alias is non-empty text in the enclosers, or a
	 * word as the tokenizer reads it: a letter, then letters, digits or '_'.
	 */
	private static boolean isValidAlias(String alias, char open, char close)
	{
		if (alias == null || alias.length() == 0 || SQLCommand.isSQLKeyword(alias))
		{
			return false;
		}

		if (alias.length() > 2 && isEnclosed(alias, open, close))
		{
			return true;
		}

		if (!Character.isLetter(alias.charAt(0)))
		{
			return false;
		}

		for (int i = 1; i < alias.length(); i++)
		{
			if (!Character.isLetterOrDigit(alias.charAt(i)) && alias.charAt(i) != '_')
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Parses s with the parser of a numeric targetClass; returns null for any other class.
	 */
	private static Object parseNumber(String s, Class targetClass) throws SQLException
	{
		String sKind = "real";

		try
		{
			if (targetClass == Byte.class)
			{
				sKind = "byte";
				return new Byte(Byte.parseByte(s));
			}

			if (targetClass == Short.class)
			{
				sKind = "short";
				return new Short(Short.parseShort(s));
			}

			if (targetClass == Integer.class)
			{
				sKind = "integer";
				return new Integer(Integer.parseInt(s));
			}

			if (targetClass == Long.class)
			{
				sKind = "long";
				return new Long(Long.parseLong(s));
			}

			if (targetClass == Float.class)
			{
				return new Float(Float.parseFloat(s));
			}

			if (targetClass == Double.class)
			{
				return new Double(Double.parseDouble(s));
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new SQLException(SZ_ERROR_PREFIX + "convert: Invalid " + sKind + " value - " + s + "\n" + nfe.getMessage());
		}

		return null;
	}

	private static int indexOf(int an[], int n)
	{
		for (int i = 0; i < an.length; i++)
		{
			if (an[i] == n)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * The error for a 4D type that has no mapping: PICTURE, SUBTABLE and ALPHANUMERIC2 are
	 * unimplemented, any other code is unknown.
	 */
	private static SQLException typeError(String sMethod, int nType)
	{
		String sName = (nType == 3) ? "PICTURE" : (nType == 7) ? "SUBTABLE" : (nType == 24) ? "ALPHANUMERIC2" : null;

		if (sName != null)
		{
			return new SQLException(SZ_ERROR_PREFIX + sMethod + ": Unimplemented data type - " + sName);
		}

		return new SQLException(SZ_ERROR_PREFIX + sMethod + ": Unknown data type - " + nType);
	}
}
