/*
 * Creates, modifies, deletes and counts records of table 2 through the process from StandInCase,
 * and checks that a cancelled transaction undoes its creates, changes and deletes. The server
 * keeps a current record and selection between calls, so each step acts on what the one before
 * left, and names reads the first and last names of the current record to show what was stored.
 */
package j4d.open;

import static j4d.open.opConstants.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs K5 and K10 of ../shared/jobs.md: records and transactions, on firsttesttable (table 2: id, firstname, lastname; records 0..9). */
public class RecordTest extends StandInCase
{
	String[] names() throws Throwable
	{
		// The first two entries of the result are the strings of fields 2 and 3, in that order.
		opDataArray d = process.LoadFields(fields(2, 2, 3));
		return new String[] { d.mDataArray[0].mString, d.mDataArray[1].mString };
	}

	@Test
	public void k5Records() throws Throwable
	{
		opTable t = new opTable(2);
		// A new record becomes the current record, so names reads it back right away.
		process.CreateRecord(t, data(new opData(INTEGER, (short) 40), new opData(ALPHANUMERIC, "Ida"), new opData(ALPHANUMERIC, "Jung")));
		assertArrayEquals(new String[] { "Ida", "Jung" }, names());
		opFieldArray idAndLast = fields(2, 1, 3);
		// CreateRecord2004 with only fields 1 and 3 returns 11 and leaves field 2 as an empty
		// string.
		assertEquals(11, process.CreateRecord2004(idAndLast, data(new opData(INTEGER, (short) 41), new opData(ALPHANUMERIC, "Kim"))));
		assertArrayEquals(new String[] { "", "Kim" }, names());
		// A LONGINTEGER value is stored in the id field and reads back as mInteger 42.
		// ModifyRecord with a field list changes only firstname, and with a table it leaves the
		// fields given null unchanged.
		process.CreateRecord(idAndLast, data(new opData(LONGINTEGER, 42), new opData(ALPHANUMERIC, "Lee")));
		process.ModifyRecord(fields(2, 2), data(new opData(ALPHANUMERIC, "Max")));
		process.ModifyRecord(t, data(null, null, new opData(ALPHANUMERIC, "Neu")));
		assertArrayEquals(new String[] { "Max", "Neu" }, names());
		assertEquals(42, process.LoadFields(fields(2, 1)).mDataArray[0].mInteger);
		// Ten records plus three created minus one deleted gives 12. Each SequenceNumber call
		// gives a value one higher than the call before.
		process.DeleteRecord(t);
		process.RecordsInTable(t);
		assertEquals(12, t.mRecordsInTable);
		process.SequenceNumber(t);
		int sequence = t.mSequenceNumber;
		process.SequenceNumber(t);
		assertEquals(sequence + 1, t.mSequenceNumber);
		// After UnloadRecord, LoadFields is refused with -9954. ReadOnly makes CreateRecord fail
		// with -9991 until ReadWrite, and the create that follows raises the count to 13.
		process.AllRecords(t);
		process.UnloadRecord(t);
		assertRefused(-9954, () -> process.LoadFields(fields(2, 1)));
		process.ReadOnly(t);
		assertRefused(-9991, () -> process.CreateRecord(t, data(new opData(INTEGER, (short) 43))));
		process.ReadWrite(t);
		process.CreateRecord(t, data(new opData(INTEGER, (short) 43)));
		process.RecordsInTable(t);
		assertEquals(13, t.mRecordsInTable);
	}

	@Test
	public void k10Transactions() throws Throwable
	{
		// The committed create gives 11 records. Inside the second transaction, creating 51,
		// deleting it and deleting record 1 leaves 10. CancelTransaction restores 11, record 1 can
		// be reached again, and record 0 is still Anna.
		opTable t = new opTable(2);
		process.StartTransaction();
		process.CreateRecord(t, data(new opData(INTEGER, (short) 50)));
		process.ValidateTransaction();
		process.StartTransaction();
		process.AllRecords(t);
		process.ModifyRecord(fields(2, 2), data(new opData(ALPHANUMERIC, "changed")));
		process.CreateRecord(t, data(new opData(INTEGER, (short) 51)));
		process.DeleteRecord(t);
		t.mRecordNumber = 1;
		process.GotoRecord(t);
		process.DeleteRecord(t);
		process.RecordsInTable(t);
		assertEquals(10, t.mRecordsInTable);
		process.CancelTransaction();
		process.RecordsInTable(t);
		assertEquals(11, t.mRecordsInTable);
		process.GotoRecord(t);
		t.mRecordNumber = 0;
		process.GotoRecord(t);
		assertEquals("Anna", names()[0]);
	}
}
