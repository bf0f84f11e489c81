/*
 * Checks searches, sorting, named selections, arrays, sets, relations and aggregates on the
 * current selection of the process from StandInCase. Most calls act on the selection left by the
 * call before, so the order inside each test matters: Search replaces the selection,
 * SearchInSelection narrows it, and OrderBy, ReduceSelection and DeleteSelection work on it. where
 * builds a criterion on table 2, and the inherited helpers search, fields, data and selection
 * assemble arguments and read back the selection's state.
 */
package j4d.open;

import static j4d.open.opConstants.*;
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

/**
 * Jobs K3, K4, K6, K7, K8, K9 of ../shared/jobs.md: selections, named selections, arrays, sets,
 * relations and calculations. firsttesttable (table 2) holds ids 1, 2, 5, 10, 15, 20, 700, 1600, 30, 40
 * as records 0..9; secondtesttable (table 3) ids 1, 2, 5, 15 as records 0..3, its id related to
 * firsttesttable's id.
 */
public class SelectionTest extends StandInCase
{
	/**
	 * Every criterion built here is on table 2. k8 builds one on table 3 directly.
	 */
	static opSearch where(byte lop, int field, byte op, opData value)
	{
		return new opSearch(lop, 2, field, op, value);
	}

	@Test
	public void k3Selections() throws Throwable
	{
		opTable first = new opTable(2);
		// A request refused before it reaches the server leaves the process free for the next one.
		assertRefused(1, () -> process.AllRecords(new opTable(0)));
		assertEquals(10, process.AllRecords(first).mRecordsInSelection);
		// BERG in upper case still matches, and the OR adds ids above 600. EXCEPT then drops the
		// names containing "ac", leaving the three listed in the comment.
		opSelection s = process.Search(search(where(NONE, 3, EQUAL, new opData(ALPHANUMERIC, "BERG")),
			where(OR, 1, GREATER_THAN, new opData(INTEGER, (short) 600)), where(EXCEPT, 2, CONTAIN, new opData(ALPHANUMERIC, "ac"))));
		assertEquals(3, s.mRecordsInSelection); // Anna, Clara, Henry
		// id <= 1600 keeps all three records, and "does not contain nn" removes one, leaving 2.
		assertEquals(2, process.SearchInSelection(search(where(NONE, 1, LESS_THAN_OR_EQUAL, new opData(LONGINTEGER, 1600)),
			where(AND, 2, DOES_NOT_CONTAIN, new opData(ALPHANUMERIC, "nn")))).mRecordsInSelection);
		// Sorting by firstname in descending order makes selected record 1 the second in that
		// order. The selection pair then reads {2, 2}: a size of 2 and record 2, which is id 5.
		opFieldArray order = fields(2, 2);
		order.mFieldArray[0].mOrdering = ORDER_BY_DESC;
		process.OrderBy(order);
		s = new opSelection(2);
		s.mCurrentRecord = 1;
		process.GotoSelectedRecord(s);
		assertArrayEquals(new int[] { 2, 2 }, selection(2));
		// Reducing to 1 keeps only the first in the sorted order, record 7 (id 1600).
		// DeleteSelection removes it, leaving 9 records, so going to record 7 is refused with
		// -9963 while record 3 still works.
		s.mRecordsInSelection = 1;
		process.ReduceSelection(s);
		assertArrayEquals(new int[] { 1, 7 }, selection(2));
		process.DeleteSelection(s);
		process.RecordsInTable(first);
		assertEquals(9, first.mRecordsInTable);
		first.mRecordNumber = 3;
		process.GotoRecord(first);
		assertEquals(3, selection(2)[1]);
		first.mRecordNumber = 7;
		assertRefused(-9963, () -> process.GotoRecord(first));
	}

	@Test
	public void k4NamedSelections() throws Throwable
	{
		// Using a named selection before any exists fails with -9977. Copy keeps the current
		// selection, while Cut moves it and leaves an empty current selection. Using a named
		// selection makes its first record current: record 0 for "all" and record 2 (id 5) for
		// "five".
		assertRefused(-9977, () -> process.UseNamedSelection(new opSelection(2)));
		process.AllRecords(new opTable(2));
		process.CopyNamedSelection(new opSelection(2, "all"));
		process.Search(search(where(NONE, 1, EQUAL, new opData(INTEGER, (short) 5))));
		process.CutNamedSelection(new opSelection(2, "five"));
		assertEquals(0, selection(2)[0]);
		opSelection use = new opSelection(2, "all");
		process.UseNamedSelection(use);
		assertEquals(0, use.mRecordNumber);
		assertEquals(10, selection(2)[0]);
		use = new opSelection(2, "five");
		process.UseNamedSelection(use);
		assertEquals(2, use.mRecordNumber);
		process.ClearNamedSelection(use);
		assertRefused(-9977, () -> process.UseNamedSelection(new opSelection(2, "five")));
	}

	@Test
	public void k6Arrays() throws Throwable
	{
		// Fields 0, 3 and 4 of table 3 fill three parallel arrays of 4 in selection order, and the
		// date of the last record reads back as null.
		opTable second = new opTable(3);
		process.GetTableProperties(second);
		process.AllRecords(second);
		opFieldArray fa = new opFieldArray(3);
		fa.mTargetTable = 3;
		for (int i = 0; i < 3; i++)
			fa.mFieldArray[i] = second.mFieldList.mFieldArray[new int[] { 0, 3, 4 }[i]];
		opDataArray[] a = { new opDataArray(4), new opDataArray(4), new opDataArray(4) };
		process.SelectionToArray(a, fa);
		assertEquals(15, a[0].mDataArray[3].mInteger);
		assertEquals("a second note", a[1].mDataArray[1].mString);
		assertEquals(2003, a[2].mDataArray[0].mDate.get(Calendar.YEAR));
		assertNull(a[2].mDataArray[3].mDate);
		// RangeSelectionToArray with 1 and 2 fills two entries per array, and the second id is 5.
		opDataArray[] range = { new opDataArray(2), new opDataArray(2), new opDataArray(2) };
		process.RangeSelectionToArray(range, fa, 1, 2);
		assertEquals(5, range[0].mDataArray[1].mInteger);
		// ArrayToSelection writes 5 values over a 4-record selection, and reading back gives w4 at
		// index 4. The same round trip with 40000 values keeps the last value, v39999.
		opFieldArray where = new opFieldArray(1);
		where.mTargetTable = 3;
		where.mFieldArray[0] = second.mFieldList.mFieldArray[1];
		opDataArray[] values = { data(new opData(ALPHANUMERIC, "w0"), new opData(ALPHANUMERIC, "w1"),
			new opData(ALPHANUMERIC, "w2"), new opData(ALPHANUMERIC, "w3"), new opData(ALPHANUMERIC, "w4")) };
		process.ArrayToSelection(values, where);
		values[0] = new opDataArray(5);
		process.SelectionToArray(values, where);
		assertEquals("w4", values[0].mDataArray[4].mString);
		opDataArray[] many = { new opDataArray(40000) };
		for (int i = 0; i < 40000; i++)
			many[0].mDataArray[i] = new opData(ALPHANUMERIC, "v" + i);
		process.ArrayToSelection(many, where);
		many[0] = new opDataArray(40000);
		process.SelectionToArray(many, where);
		assertEquals("v39999", many[0].mDataArray[39999].mString);
		opTable first = new opTable(2);
		process.GetTableProperties(first);
		process.AllRecords(first);
		// DistinctValues on field 2 of all 10 records gives 9 values, from Berg to Klein.
		opDataArray distinct = process.DistinctValues(first.mFieldList.mFieldArray[2]);
		assertEquals(9, distinct.mSize);
		assertEquals("Berg", distinct.mDataArray[0].mString);
		assertEquals("Klein", distinct.mDataArray[8].mString);
	}

	@Test
	public void k7Sets() throws Throwable
	{
		// Ids below 10 put records 0, 1 and 2 in "low". "mix" gets records 7, 1 and 3, then loses
		// 3. Union gives {0, 1, 2, 7} (4 records), intersection gives {1}, and difference gives
		// {0, 2}, whose copy has 2 records.
		process.Search(search(where(NONE, 1, LESS_THAN, new opData(INTEGER, (short) 10))));
		process.CreateSet(new opSet(2, 9999, "low"));
		opSet mix = new opSet(2, -1, "mix");
		process.CreateEmptySet(mix);
		for (int r : new int[] { 7, 1, 3 })
			process.AddToSet(mix, new opTable(2, r));
		process.RemoveFromSet(mix, new opTable(2, 3));
		process.UnionSet(new opSet("low"), mix, new opSet("union"));
		process.IntersectionSet(new opSet("low"), mix, new opSet("both"));
		process.DifferenceSet(new opSet("low"), mix, new opSet("diff"));
		process.CopySet(new opSet("diff"), new opSet("copy"));
		opSet use = new opSet("copy");
		process.UseSet(use);
		assertEquals(2, use.mTableNumber);
		assertEquals(0, use.mRecordNumber);
		assertEquals(2, selection(2)[0]);
		process.UseSet(new opSet("union"));
		assertEquals(4, selection(2)[0]);
		assertTrue(process.IsInSet(new opSet(2, 1, "both")));
		assertFalse(process.IsInSet(new opSet(2, 2, "both")));
		assertTrue(process.IsInSet(new opSet(2, 2, "diff")));
		assertTrue(process.IsInSet(new opSet(2, 0, "diff")));
		process.ClearSet(use);
		assertRefused(-9977, () -> process.UseSet(new opSet("copy")));
	}

	@Test
	public void k8Relations() throws Throwable
	{
		// RelateOne from the table 3 record with id 5 loads the related table 2 record, giving {1,
		// 2}. RelateMany from id 15 in table 2 and from id 2 in table 3 each select one
		// secondtesttable record, record 3 and record 1.
		process.Search(search(new opSearch(NONE, 3, 1, EQUAL, new opData(INTEGER, (short) 5))));
		process.RelateOne(new opTable(3), new opTable(2));
		assertArrayEquals(new int[] { 1, 2 }, selection(2));
		process.Search(search(where(NONE, 1, EQUAL, new opData(INTEGER, (short) 15))));
		process.RelateMany(new opField(2, 1));
		assertArrayEquals(new int[] { 1, 3 }, selection(3));
		process.Search(search(where(NONE, 1, EQUAL, new opData(INTEGER, (short) 2))));
		process.RelateMany(new opField(3, 1));
		assertArrayEquals(new int[] { 1, 1 }, selection(3));
	}

	@Test
	public void k9Calculations() throws Throwable
	{
		process.AllRecords(new opTable(2));
		opField id = new opField(2, 1);
		// The ids 1, 2, 5, 10, 15, 20, 700, 1600, 30 and 40 sum to 2423, average 242.3 over 10
		// records, with a minimum of 1 and a maximum of 1600.
		assertEquals(2423.0, process.SumField(id), 0);
		assertEquals(242.3, process.AverageField(id), 1e-9);
		assertEquals(1.0, process.MinField(id), 0);
		assertEquals(1600.0, process.MaxField(id), 0);
	}
}
