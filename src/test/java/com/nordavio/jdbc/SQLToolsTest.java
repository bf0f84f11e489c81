/*
 * Checks the static conversion helpers of SQLTools and how SQLParser splits statements into
 * columns, tables, aliases and values, with no connection involved. Each test calls the helpers
 * directly and either checks the converted value or uses assertFails to check the text of the
 * SQLException. Conversions run both ways: from text or Java objects into an opData of a given
 * type code, and from stored values into a requested Java class. The mappings between type codes
 * and SQL types are also checked for round trips.
 */
package com.nordavio.jdbc;

import static org.junit.Assert.*;

import j4d.open.opData;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class SQLToolsTest
{
	/**
	 * The message must start with the SQLTools class prefix and contain the expected text
	 * somewhere after it, so a failure thrown from another class or for another reason fails the
	 * test. The actual message is passed as the assertion text so that a mismatch prints it.
	 */
	private static void assertFails(String sMessage, ThrowingRunnable call)
	{
		String sActual = assertThrows(SQLException.class, call).getMessage();
		assertTrue(sActual, sActual.startsWith("com.nordavio.jdbc.SQLTools::") && sActual.contains(sMessage));
	}

	@Test
	public void createopDataConvertsValuesToTheColumnType() throws Exception
	{
		// Code 4 stores the text "28 SEP 2003" as a Calendar in mDate, which is checked field by
		// field: year 2003, month SEPTEMBER (a zero-based Calendar constant) and day 28.
		opData d = SQLTools.createopData("28 SEP 2003", 4);
		assertEquals(4, d.mType);
		assertEquals(2003, d.mDate.get(Calendar.YEAR));
		assertEquals(Calendar.SEPTEMBER, d.mDate.get(Calendar.MONTH));
		assertEquals(28, d.mDate.get(Calendar.DAY_OF_MONTH));
		// Code 11 keeps a time, and convertToJavaObject turns it back into an object whose
		// toString gives the same text.
		opData t = SQLTools.createopData("14:23:09", 11);
		assertEquals(11, t.mType);
		assertEquals("14:23:09", SQLTools.convertToJavaObject(t).toString());
		assertTrue(SQLTools.createopData("TRUE", 6).mBoolean);
		// Code 0 stores a non-string input as its text, so Boolean.FALSE becomes "false" and
		// Integer 234 becomes "234".
		assertEquals("false", SQLTools.createopData(Boolean.FALSE, 0).mString);
		assertEquals("234", SQLTools.createopData(new Integer(234), 0).mString);
		// Code 8 holds a short, so the value comes back as Short 21, while 70000 is above
		// Short.MAX_VALUE (32767) and is refused below.
		opData s = SQLTools.createopData("21", 8);
		assertEquals(8, s.mType);
		assertEquals(new Short((short) 21), SQLTools.convertToJavaObject(s));

		// The failures cover a short out of range, a null value, a code whose Java form is a byte
		// array, a named but unimplemented type, and a code with no type at all.
		assertFails("Invalid short value - 70000", () -> SQLTools.createopData("70000", 8));
		assertFails("Value can not be null", () -> SQLTools.createopData(null, 0));
		assertFails("Can not convert java.lang.String to [B", () -> SQLTools.createopData("x", 30));
		assertFails("Unimplemented data type - PICTURE", () -> SQLTools.createopData("x", 3));
		assertFails("Unknown data type - 5", () -> SQLTools.createopData("x", 5));
	}

	@Test
	public void convertReadsStoredValuesAsTheRequestedClass() throws Exception
	{
		// A null stored value becomes a default for the numeric and boolean classes (0 and false)
		// but stays null for String.
		assertEquals(new Integer(0), SQLTools.convert(null, Integer.class));
		assertEquals(Boolean.FALSE, SQLTools.convert(null, Boolean.class));
		assertNull(SQLTools.convert(null, String.class));
		byte[] ab = { 1, 2 };
		// A byte array requested as byte[] comes back as the same instance.
		assertSame(ab, SQLTools.convert(ab, byte[].class));
		// Values convert across types: a Short widens to Integer, TRUE becomes Long 1, a zero
		// Double becomes FALSE, and the text "true" parses while "yes" is refused.
		assertEquals(new Integer(7), SQLTools.convert(new Short((short) 7), Integer.class));
		assertEquals(new Long(1), SQLTools.convert(Boolean.TRUE, Long.class));
		assertEquals(Boolean.FALSE, SQLTools.convert(new Double(0), Boolean.class));
		assertEquals(Boolean.TRUE, SQLTools.convert("true", Boolean.class));
		// "28 Sep 2003" parses to a java.sql.Date whose String form is 2003-09-28, so month text
		// in mixed case is accepted as well as the upper case used above.
		assertEquals("2003-09-28", SQLTools.convert(SQLTools.convert("28 Sep 2003", java.sql.Date.class), String.class));
		assertEquals("14:23:09", SQLTools.convert(SQLTools.createopData("14:23:09", 11).mTime, Time.class).toString());

		// 1.5 is refused as an integer instead of being truncated, and month 13 in an ISO date is
		// refused instead of rolling over.
		assertFails("Invalid integer value - 1.5", () -> SQLTools.convert("1.5", Integer.class));
		assertFails("Invalid boolean constant - yes", () -> SQLTools.convert("yes", Boolean.class));
		assertFails("Invalid date - 2003-13-01", () -> SQLTools.convert("2003-13-01", java.sql.Date.class));
		assertFails("Can not convert [B to java.lang.String", () -> SQLTools.convert(ab, String.class));
	}

	@Test
	public void typeMapsFollowGetTypeInfo() throws Exception
	{
		// Each listed code must come back unchanged after mapping to an SQL type and back. Codes
		// 3, 5 and 7 fail below and are not in the loop.
		int an4DTypes[] = { 0, 1, 2, 4, 6, 8, 9, 11, 30 };
		for (int i = 0; i < an4DTypes.length; i++)
		{
			assertEquals(an4DTypes[i], SQLTools.mapSQLTypeTo4DType(SQLTools.map4DTypeToSQLType(an4DTypes[i])));
		}
		// CHAR maps back to 0 just as VARCHAR does, so the reverse map takes several SQL types to
		// one code.
		assertEquals(Types.VARCHAR, SQLTools.map4DTypeToSQLType(0));
		assertEquals(0, SQLTools.mapSQLTypeTo4DType(Types.CHAR));
		assertEquals("LONGINTEGER", SQLTools.get4DTypeName(9));
		// The code is chosen by the object's class: Time gives 11 and Float gives 1, while
		// Timestamp is refused.
		assertEquals(11, SQLTools.mapJavaClassTo4DType(new Time(0)));
		assertEquals(1, SQLTools.mapJavaClassTo4DType(new Float(1)));

		assertFails("Unsupported SQL type - " + Types.TIMESTAMP, () -> SQLTools.mapSQLTypeTo4DType(Types.TIMESTAMP));
		assertFails("Unsupported class - java.sql.Timestamp", () -> SQLTools.mapJavaClassTo4DType(new Timestamp(0)));
		assertFails("Unimplemented data type - SUBTABLE", () -> SQLTools.get4DTypeName(7));
		assertFails("Unknown data type - 5", () -> SQLTools.map4DTypeToSQLType(5));
	}

	@Test
	public void parserStripsEnclosersAndNeverTakesKeywordsAsAliases() throws Exception
	{
		// One SELECT with a left join tests a space after the dot (stt. [where]), a bracketed
		// keyword as a column, quoted aliases containing spaces, and AS in mixed case. Each column
		// must keep its alias and its bare name, with brackets and quotes stripped.
		SQLCommand c = SQLParser.parse("select stt.id as \"SecondID\", stt. [where] as \"WHERE\", id as \"ID\", firstname aS \"First Name\", lastname AS \"Last Name\" from firsttesttable as ftt left join secondtesttable as stt on ftt.id = stt. id where ftt. id > ? order by ftt. firstname");
		String asAliases[] = { "SecondID", "WHERE", "ID", "First Name", "Last Name" };
		String asNames[] = { "id", "where", "id", "firstname", "lastname" };
		SQLColumnMetaData columns[] = c.getSELECTColumns();
		assertEquals(5, columns.length);
		for (int i = 0; i < columns.length; i++)
		{
			assertEquals(asAliases[i], columns[i].getAlias());
			assertEquals(asNames[i], columns[i].getDBName());
		}
		// Table aliases survive a space after the dot and are recorded for the FROM table, the
		// JOIN table and the ORDER BY column.
		assertEquals("stt", columns[1].getTableAlias());
		assertEquals("ftt", c.getFROMTables()[0].getAlias());
		assertEquals("stt", c.getJOINTables()[0].getAlias());
		assertEquals("ftt", c.getORDERBYColumns()[0].getTableAlias());

		// Without AS the FROM table has a null alias, so the following "order" is not taken as
		// one. DELETE *, UPDATE of a bracketed name containing a space, and the JDBC call escape,
		// which yields the procedure name, also parse.
		assertNull(SQLParser.parse("Select lastname, firstname from firstTesttable order by id asc").getFROMTables()[0].getAlias());
		assertEquals("t1", SQLParser.parse("delete * from firsttesttable as t1 where t1.id > 5").getFROMTables()[0].getAlias());
		assertEquals("table 1", SQLParser.parse("update [table 1] set col1 = ? ").getFROMTables()[0].getDBName());
		assertEquals("JDBCTest", SQLParser.parse("{ call JDBCTest ( ? ) }").getStoredProcedureName());

		// INSERT values lose their single quotes but keep inner double quotes and commas, and the
		// bare true comes back as TRUE. Each value also keeps its column name, with the brackets
		// stripped from [where].
		Value values[] = SQLParser.parse("insert into secondtesttable (bool, dt, id, [where], tm) "
			+ " values ( true, '28 SEP 2003', 21, '\"right here, yeah!!!\"', '14:23:09' )").getValues();
		String asValues[] = { "TRUE", "28 SEP 2003", "21", "\"right here, yeah!!!\"", "14:23:09" };
		assertEquals(5, values.length);
		for (int i = 0; i < values.length; i++)
		{
			assertEquals(asValues[i], values[i].getValue());
		}
		assertEquals("where", values[3].getColumnName());

		// A single-quoted alias must be refused. The catch checks only that the message contains
		// the text and does not require the SQLTools prefix that assertFails demands.
		try
		{
			SQLParser.parse("select id as 'x' from firsttesttable");
			fail("a single-quoted alias was accepted");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid column alias - 'x'"));
		}
	}
}
