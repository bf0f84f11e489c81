/*
 * Stand-in for the database server (the real one cannot be had here). This file is one client
 * process on a connection: it takes the process's command and payload frames, un-XORs them, logs
 * the process in, and answers each request of ../shared/protocol.md §5 from the data in Database.
 * It keeps what the server keeps per process: a selection and current record per table, named
 * selections, sets, a transaction that cancel undoes, and its process variables.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import standin.Database.Fault;
import standin.Database.Field;
import standin.Database.Table;

final class ClientProcess extends Database.Process
{
	/** An ordered list of record numbers of one table; numbers of deleted records stay, as holes. */
	static final class Sel
	{
		final Table table;
		List<Integer> recs = new ArrayList<>();
		int current = -1;
		boolean readOnly;

		Sel(Table table)
		{
			this.table = table;
		}
	}

	private static final Set<Integer> VALUE_TYPES = Set.of(0, 1, 2, 3, 4, 6, 8, 9, 11, 30);

	private final Database db;
	/** 0 before the first login, 1 between the two logins, 2 logged in. */
	private int stage;
	private int key;
	/** Set when the second login is refused: the session then forgets this process. */
	boolean refused;
	private int pendingCode = -1, pendingSize;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	private final Map<Integer, Sel> sels = new HashMap<>();
	private final Map<String, Sel> named = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Sel> sets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private boolean inTransaction;
	/** Undo log of the transaction: { table, record number, values before (null: record was created) }. */
	private final List<Object[]> undo = new ArrayList<>();

	ClientProcess(Database db, Object session)
	{
		this.db = db;
		this.session = session;
	}

	/** Takes one data frame; returns the answer payload once a whole request is in, else null. */
	byte[] onFrame(byte[] data)
	{
		if (pendingCode < 0)
		{
			Wire.In command = new Wire.In(data);
			pendingCode = command.i16();
			pendingSize = command.i32();
			pending.reset();
		}
		else
			pending.write(data, 0, data.length);
		if (pending.size() < pendingSize)
			return null;
		int code = pendingCode, answerKey = key;
		pendingCode = -1;
		byte[] payload = pending.toByteArray();
		Wire.xor(payload, key);
		Wire.Out body = new Wire.Out();
		int error = 0;
		try
		{
			if (stage < 2 && code != 44)
				throw new Fault(-9979);
			handle(code, new Wire.In(payload), body);
		}
		catch (Fault f)
		{
			error = f.code;
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			error = -9989;
		}
		if (error != 0)
		{
			refused = code == 44;
			return new Wire.Out().i16(error).i32(0).bytes();
		}
		byte[] b = body.bytes();
		Wire.xor(b, answerKey);
		return new Wire.Out().i16(0).i32(b.length).raw(b, 0, b.length).bytes();
	}

	/** Ends the process: cancels its transaction, releases its semaphores and server processes. */
	void release()
	{
		rollback();
		db.unregister(this);
	}

	private void handle(int code, Wire.In in, Wire.Out out)
	{
		switch (code)
		{
			case 44: login(in, out); break;
			case 9: { in.i32(); Sel s = sel(in.i16()); change(s, currentRecord(s), null); s.current = -1; break; }
			case 11: inTransaction = true; break;
			case 12: undo.clear(); inTransaction = false; break;
			case 13: rollback(); break;
			case 14: // 0: taken now (or already ours), 1: held by another process
			{
				Database.Process owner = db.semaphores.putIfAbsent(in.name(31), this);
				out.i16(owner == null || owner == this ? 0 : 1);
				break;
			}
			case 15: db.semaphores.remove(in.name(31), this); break;
			case 16: { Sel s = sel(in.i16()); for (int r : live(s)) change(s, r, null); select(s, List.of()); break; }
			case 17: { Sel s = sel(in.i16()); select(s, s.table.records.keySet()); out.i32(s.recs.size()); break; }
			case 18: out.i32(db.table(in.i16()).records.size()); break;
			case 22:
			{
				in.i32();
				Sel s = sel(in.i16());
				int r = in.i32();
				if (!exists(s, r))
					throw new Fault(-9963);
				s.current = r;
				break;
			}
			case 23: { Sel s = sel(in.i16()); out.i32(0).i32(live(s).size()).i32(s.recs.indexOf(s.current)).i32(s.current).i32(0); break; }
			case 35: case 97: search(in, code == 97, out); break;
			case 36: orderBy(in); break;
			case 38: break; // FlushBuffers: nothing is cached
			case 49:
			{
				int pos = in.i32();
				Sel s = sel(in.i16());
				if (pos < 0 || pos >= s.recs.size() || !exists(s, s.recs.get(pos)))
					throw new Fault(-9968);
				s.current = s.recs.get(pos);
				break;
			}
			case 50: tableProperties(db.table(in.i16()), out); break;
			case 51: out.i16(db.tables.size()); break;
			case 52: loadFields(in, out); break;
			case 53: sel(in.i16()).current = -1; break;
			case 54: case 55: createOrModify(code, in, out); break;
			case 65: fieldNumbers(in, out); break;
			case 69: processList(out); break;
			case 83: case 84: case 85: case 86: namedSelection(code, in, out); break;
			case 88: out.i32(++db.table(in.i16()).sequence); break;
			case 91: selectionToArray(in, out); break;
			case 92: arrayToSelection(in); break;
			case 93: relateMany(in); break;
			case 95: case 96: sel(in.i16()).readOnly = code == 95; break;
			case 99: for (Table t : db.tables) out.name(t.name, 31); break;
			case 101: out.i16(db.countUsers()); break;
			case 102: out.i16(db.countUserProcesses()); break;
			case 103: case 104: case 105: case 106: calculate(code, in, out); break;
			case 122: relateOne(in); break;
			case 123:
			{
				int n = in.i32();
				Sel s = sel(in.i16());
				List<Integer> l = live(s);
				select(s, l.subList(0, Math.max(0, Math.min(n, l.size()))));
				break;
			}
			case 126: { LocalDate d = LocalDate.now(); out.i16(d.getDayOfMonth()).i16(d.getMonthValue()).i16(d.getYear()); break; }
			case 127: out.i32(LocalTime.now().toSecondOfDay()); break;
			case 146: executeOnServer(in, out); break;
			case 147: out.i16(db.processNumber(in.pstr())); break;
			case 148: case 149: processVariables(code, in, out); break;
			case 152: // -1: the current record of the set's table
			{
				int r = in.i32();
				Sel set = set(in.name(81));
				out.i16(set.recs.contains(r == -1 ? sel(set.table.number).current : r) ? 1 : 0);
				break;
			}
			case 154: case 155: case 156: setRecords(code, in); break;
			case 159: sets.remove(in.name(81)); break;
			case 160:
			{
				Sel set = set(in.name(81)), s = sel(set.table.number);
				select(s, live(set));
				out.i16(set.table.number).i32(s.current);
				break;
			}
			case 161: logicalSet(in); break;
			case 162: { Sel src = set(in.pstr()); sets.put(in.pstr(), newSet(src.table, src.recs)); break; }
			case 166: distinctValues(in, out); break;
			default: throw new Fault(-9957);
		}
	}

	/** Request 44, twice per process: the first answers the XOR key, the second checks the user. */
	private void login(Wire.In in, Wire.Out out)
	{
		String station = in.name(31), user = in.name(31), password = in.name(31), processName = in.name(31);
		if (stage == 0)
		{
			stage = 1;
			key = ThreadLocalRandom.current().nextInt() | 0x01010101;
			out.i16(0).i32(0).i32(0).i32(key).u8(1).u8(0);
			return;
		}
		String expected = db.users.get(user);
		if (expected == null)
			throw new Fault(-9979);
		if (!expected.equals(password))
			throw new Fault(-9978);
		this.user = user;
		this.station = station;
		this.name = processName;
		stage = 2;
		db.register(this);
	}

	// ---- selections and records

	private Sel sel(int table)
	{
		Table t = db.table(table);
		return sels.computeIfAbsent(t.number, n -> new Sel(t));
	}

	private static boolean exists(Sel s, int record)
	{
		return s.table.records.containsKey(record);
	}

	private static List<Integer> live(Sel s)
	{
		return s.recs.stream().filter(r -> exists(s, r)).collect(Collectors.toList());
	}

	/** The selection becomes these records, the first live one current. */
	private static void select(Sel s, Collection<Integer> recs)
	{
		s.recs = new ArrayList<>(recs);
		s.current = s.recs.stream().filter(r -> exists(s, r)).findFirst().orElse(-1);
	}

	private static int currentRecord(Sel s)
	{
		if (s.current < 0 || !exists(s, s.current))
			throw new Fault(-9954);
		return s.current;
	}

	/** Saves (values) or deletes (null) a record, logged for CancelTransaction. */
	private void change(Sel s, int record, Object[] values)
	{
		if (s.readOnly)
			throw new Fault(-9991);
		Table t = s.table;
		if (inTransaction)
			undo.add(new Object[] { t, record, t.records.get(record) });
		if (values == null)
			t.records.remove(record);
		else
			t.records.put(record, values);
	}

	private void rollback()
	{
		for (int i = undo.size() - 1; i >= 0; i--)
		{
			Object[] u = undo.get(i);
			Table t = (Table) u[0];
			if (u[2] == null)
				t.records.remove((Integer) u[1]);
			else
				t.records.put((Integer) u[1], (Object[]) u[2]);
		}
		undo.clear();
		inTransaction = false;
	}

	/** A value converted to the field's type, alpha cut to its length. */
	private static Object store(Field f, Object value)
	{
		Object v = Database.convert(value, f.type);
		return f.type == 0 && f.alphaLen > 0 && ((String) v).length() > f.alphaLen ? ((String) v).substring(0, f.alphaLen) : v;
	}

	/** 55 CreateRecord (negative table: answer the new record number), 54 ModifyRecord. */
	private void createOrModify(int code, Wire.In in, Wire.Out out)
	{
		int table = in.i16();
		Sel s = sel(Math.abs(table));
		int record = code == 55 ? s.table.nextRecord : currentRecord(s);
		Object[] values = code == 55 ? s.table.defaults() : s.table.records.get(record).clone();
		while (in.remaining() > 0)
		{
			Field f = Database.field(s.table, in.i16());
			values[f.number - 1] = store(f, in.value(in.i16()));
		}
		change(s, record, values);
		if (code == 55)
		{
			s.table.nextRecord++;
			s.current = record;
			if (table < 0)
				out.i32(record);
		}
	}

	private void loadFields(Wire.In in, Wire.Out out)
	{
		int n = in.i16();
		Sel s = sel(in.i16());
		Object[] row = s.table.records.get(currentRecord(s));
		Field[] fields = new Field[n];
		for (int i = 0; i < n; i++)
		{
			fields[i] = Database.field(s.table, in.i16());
			out.i16(s.table.number).i16(fields[i].number);
		}
		for (Field f : fields)
			out.i16(f.type).value(f.type, row[f.number - 1]);
	}

	// ---- searching and sorting

	private void search(Wire.In in, boolean inSelection, Wire.Out out)
	{
		int n = in.i16();
		Sel s = sel(in.i16());
		Field[] fields = new Field[n];
		int[] ops = new int[n], lops = new int[n];
		Object[] values = new Object[n];
		for (int i = 0; i < n; i++)
		{
			int field = in.i16(), table = in.i16();
			ops[i] = in.u8();
			in.u8();
			int type = in.u8();
			in.u8();
			if (table != s.table.number)
				throw new Fault(-9965);
			fields[i] = Database.field(s.table, field);
			if (!Set.of(0, 1, 4, 6, 8, 9, 11).contains(type))
				throw new Fault(-9965); // the client sends no value for this type
			int area = in.pos + 82;
			Object v = type == 0 ? in.text(Math.min(in.u8(), 81)) : in.value(type);
			values[i] = ops[i] == 7 || ops[i] == 8 ? Database.convert(v, 0) : Database.convert(v, fields[i].type);
			in.pos = area + 2;
			lops[i] = in.u8();
			in.skip(3);
		}
		List<Integer> found = new ArrayList<>();
		for (int r : inSelection ? live(s) : s.table.records.keySet())
		{
			Object[] row = s.table.records.get(r);
			boolean match = true;
			for (int i = 0; i < n; i++)
			{
				boolean m = matches(row[fields[i].number - 1], ops[i], values[i]);
				match = i == 0 ? m : lops[i] == 2 ? match || m : lops[i] == 3 ? match && !m : match && m;
			}
			if (match)
				found.add(r);
		}
		select(s, found);
		out.i32(found.size());
	}

	private static boolean matches(Object value, int op, Object wanted)
	{
		if (op == 7 || op == 8)
			return ((String) Database.convert(value, 0)).toLowerCase().contains(((String) wanted).toLowerCase()) == (op == 7);
		int c = Database.compare(value, wanted);
		switch (op)
		{
			case 1: return c == 0;
			case 2: return c != 0;
			case 3: return c > 0;
			case 4: return c >= 0;
			case 5: return c < 0;
			case 6: return c <= 0;
			default: return true; // NONE
		}
	}

	private void orderBy(Wire.In in)
	{
		int n = in.i16();
		Sel s = sel(in.i16());
		Comparator<Integer> order = (a, b) -> 0;
		for (int i = 0; i < n; i++)
		{
			int field = in.i16(), table = in.i16(), ordering = in.u8();
			in.skip(91);
			if (table != s.table.number)
				throw new Fault(-9964);
			int f = Database.field(s.table, field).number - 1;
			Comparator<Integer> c = (a, b) -> Database.compare(s.table.records.get(a)[f], s.table.records.get(b)[f]);
			order = order.thenComparing(ordering == 5 ? c.reversed() : c);
		}
		List<Integer> l = live(s);
		l.sort(order);
		select(s, l);
	}

	// ---- structure

	private static void tableProperties(Table t, Wire.Out out)
	{
		out.i16(t.fields.size()).i16(0).i16(0).i16(t.number).i16(0).i32(0);
		out.i16(20).i16(20 * t.number).i16(320).i16(20 * t.number + 200).i16(0).i32(0).i16(0);
		for (Field f : t.fields)
			out.name(f.name, 31).u8(f.type).u8(0).i16(f.alphaLen).i32(0).i16(f.relTable).i16(f.relField)
				.i16(f.index).i16(0).i16(0).raw(new byte[16], 0, 16);
	}

	private void fieldNumbers(Wire.In in, Wire.Out out)
	{
		int n = in.i16();
		out.i32(n);
		for (int i = 0; i < n; i++)
		{
			Table t = db.table(in.name(31));
			String field = in.name(31);
			out.i16(t.number).i16(t.fields.stream().filter(f -> f.name.equalsIgnoreCase(field)).findFirst()
				.orElseThrow(() -> new Fault(-9981)).number);
		}
	}

	// ---- named selections and sets

	private void namedSelection(int code, Wire.In in, Wire.Out out)
	{
		int table = in.i16();
		String selName = in.pstr();
		if (code == 85)
			named.remove(selName);
		else if (code == 84)
		{
			Sel ns = named.get(selName);
			if (ns == null)
				throw new Fault(-9977);
			Sel s = sel(ns.table.number);
			select(s, ns.recs);
			out.i16(ns.table.number).i32(s.current);
		}
		else
		{
			Sel s = sel(table), copy = new Sel(s.table);
			copy.recs = new ArrayList<>(s.recs);
			named.put(selName, copy);
			if (code == 86)
				select(s, List.of());
		}
	}

	private static Sel newSet(Table t, Collection<Integer> recs)
	{
		Sel set = new Sel(t);
		set.recs = new ArrayList<>(new TreeSet<>(recs));
		return set;
	}

	private Sel set(String setName)
	{
		Sel set = sets.get(setName);
		if (set == null)
			throw new Fault(-9977);
		return set;
	}

	/** 154 CreateSet (from the selection), 155 CreateEmptySet, 156 AddToSet / RemoveFromSet. */
	private void setRecords(int code, Wire.In in)
	{
		String setName = in.name(81);
		Sel s = sel(in.i32());
		int record = in.i32(), add = in.i32();
		if (code != 156)
		{
			sets.put(setName, newSet(s.table, code == 154 ? live(s) : List.of()));
			return;
		}
		Sel set = sets.computeIfAbsent(setName, k -> newSet(s.table, List.of()));
		TreeSet<Integer> recs = new TreeSet<>(set.recs);
		if (add == 1 && !exists(s, record))
			throw new Fault(-9963);
		if (add == 1)
			recs.add(record);
		else
			recs.remove(record);
		set.recs = new ArrayList<>(recs);
	}

	/** 161: 1 intersection, 2 union, 3 difference, into a third set. */
	private void logicalSet(Wire.In in)
	{
		int op = in.i16();
		Sel a = set(in.pstr()), b = set(in.pstr());
		TreeSet<Integer> recs = new TreeSet<>(a.recs);
		if (op == 1)
			recs.retainAll(b.recs);
		else if (op == 2)
			recs.addAll(b.recs);
		else if (op == 3)
			recs.removeAll(b.recs);
		else
			throw new Fault(-9965);
		sets.put(in.pstr(), newSet(a.table, recs));
	}

	// ---- arrays

	/** The value of a field for a record of another table: through the relation from t to the field's table. */
	private Object related(Table t, Object[] row, Table other, Field f)
	{
		for (Field link : t.fields)
			if (link.relTable == other.number)
			{
				List<Integer> m = matching(other, Database.field(other, link.relField), row[link.number - 1]);
				if (!m.isEmpty())
					return other.records.get(m.get(0))[f.number - 1];
			}
		return Database.defaultValue(f.type);
	}

	private void selectionToArray(Wire.In in, Wire.Out out)
	{
		int n = in.i16(), target = in.i16();
		Sel s = sel(Math.abs(target));
		Table[] tables = new Table[n];
		Field[] fields = new Field[n];
		for (int i = 0; i < n; i++)
		{
			tables[i] = db.table(in.i16());
			fields[i] = Database.field(tables[i], in.i16());
		}
		List<Integer> recs = live(s);
		if (target < 0)
		{
			// positions first..last; holes left by deleted records are skipped and filled from behind
			int first = Math.max(0, in.i32()), count = in.i32() - first + 1;
			recs = s.recs.subList(Math.min(first, s.recs.size()), s.recs.size()).stream()
				.filter(r -> exists(s, r)).limit(Math.max(0, count)).collect(Collectors.toList());
		}
		out.i32(recs.size());
		for (int r : recs)
		{
			Object[] row = s.table.records.get(r);
			for (int i = 0; i < n; i++)
			{
				Object v = tables[i] == s.table ? row[fields[i].number - 1] : related(s.table, row, tables[i], fields[i]);
				out.value(fields[i].type == 2 ? 99 : fields[i].type, v);
			}
		}
	}

	private void arrayToSelection(Wire.In in)
	{
		int n = in.i16();
		Sel s = sel(in.i16());
		Field[] fields = new Field[n];
		int[] types = new int[n];
		for (int i = 0; i < n; i++)
		{
			if (in.i16() != s.table.number)
				throw new Fault(-9972);
			fields[i] = Database.field(s.table, in.i16());
			types[i] = in.i16();
		}
		int rows = in.i32();
		List<Integer> recs = live(s);
		for (int row = 0; row < rows; row++)
		{
			boolean old = row < recs.size();
			int record = old ? recs.get(row) : s.table.nextRecord;
			Object[] values = old ? s.table.records.get(record).clone() : s.table.defaults();
			for (int i = 0; i < n; i++)
				values[fields[i].number - 1] = store(fields[i], in.value(types[i] == 2 ? 99 : types[i]));
			change(s, record, values);
			if (!old)
			{
				s.table.nextRecord++;
				s.recs.add(record);
			}
		}
	}

	private void distinctValues(Wire.In in, Wire.Out out)
	{
		Table t = db.table(Math.abs(in.i16()));
		int index = in.i16();
		int fieldType = in.u8();
		int arrayType = in.remaining() > 2 ? in.u8() : fieldType == 2 ? 23 : -1;
		Field f = t.fields.stream().filter(g -> g.index != 0 && g.index == index).findFirst().orElseThrow(() -> new Fault(-9970));
		int valueType = Map.of(14, 1, 15, 8, 16, 9, 17, 4, 18, 99, 20, 11, 22, 6, 23, 2).getOrDefault(arrayType, -1);
		if (valueType < 0)
			throw new Fault(-9966);
		List<Object> values = new ArrayList<>();
		for (int r : live(sel(t.number)))
		{
			Object v = t.records.get(r)[f.number - 1];
			if (values.stream().noneMatch(w -> Database.compare(v, w) == 0))
				values.add(v);
		}
		values.sort(Database::compare);
		out.u8(arrayType).i32(values.size()).i32(0).value(valueType, Database.defaultValue(f.type));
		for (Object v : values)
			out.value(valueType, v);
	}

	// ---- relations and calculations

	/** Records of t whose field f equals the value, by record number. */
	private static List<Integer> matching(Table t, Field f, Object value)
	{
		Object v = Database.convert(value, f.type);
		return t.records.entrySet().stream().filter(e -> Database.compare(e.getValue()[f.number - 1], v) == 0)
			.map(Map.Entry::getKey).collect(Collectors.toList());
	}

	/** 122: the record of the related table that the current record of the link table points to. */
	private void relateOne(Wire.In in)
	{
		Sel link = sel(in.i16()), rel = sel(in.i16());
		Field f = link.table.fields.stream().filter(g -> g.relTable == rel.table.number).findFirst().orElseThrow(() -> new Fault(-9951));
		List<Integer> m = matching(rel.table, Database.field(rel.table, f.relField), link.table.records.get(currentRecord(link))[f.number - 1]);
		select(rel, m.isEmpty() ? List.of() : m.subList(0, 1));
	}

	/** 93: the records on the many side of the relation that involves this field. */
	private void relateMany(Wire.In in)
	{
		in.skip(2);
		int field = in.i16();
		Sel s = sel(in.i16());
		Field f = Database.field(s.table, field);
		if (f.relTable != 0)
		{
			Sel one = sel(f.relTable);
			select(s, matching(s.table, f, one.table.records.get(currentRecord(one))[f.relField - 1]));
			return;
		}
		for (Table t : db.tables)
			for (Field m : t.fields)
				if (m.relTable == s.table.number && m.relField == f.number)
				{
					select(sel(t.number), matching(t, m, s.table.records.get(currentRecord(s))[f.number - 1]));
					return;
				}
		throw new Fault(-9951);
	}

	/** 103 sum, 104 average, 105 min, 106 max of a numeric field over the selection. */
	private void calculate(int code, Wire.In in, Wire.Out out)
	{
		int field = in.i16();
		Sel s = sel(in.i16());
		Field f = Database.field(s.table, field);
		if (!Set.of(1, 8, 9, 11).contains(f.type))
			throw new Fault(-9969);
		double[] v = live(s).stream().mapToDouble(r -> ((Number) s.table.records.get(r)[f.number - 1]).doubleValue()).toArray();
		java.util.DoubleSummaryStatistics st = java.util.Arrays.stream(v).summaryStatistics();
		out.ext80(v.length == 0 ? 0 : code == 103 ? st.getSum() : code == 104 ? st.getAverage() : code == 105 ? st.getMin() : st.getMax());
	}

	// ---- processes

	private void processList(Wire.Out out)
	{
		out.i16(db.processes.size());
		for (Database.Process p : db.processes.values())
			out.name(p.user, 31).name(p.station, 31).name(p.name, 31)
				.i32((int) ((System.currentTimeMillis() - p.started) / 1000)).i16(0);
	}

	/** 146: starts a server process that runs a method of ServerMethods with the given parameters. */
	private void executeOnServer(Wire.In in, Wire.Out out)
	{
		String method = in.name(31), processName = in.name(31);
		in.skip(8);
		int n = in.i16(), unique = in.u8();
		in.u8();
		List<Object[]> params = new ArrayList<>();
		for (int i = 0; i < n; i++)
		{
			in.name(31);
			in.skip(10);
			int type = in.u8();
			if (type == 24)
				in.i16(); // alpha: a 2-byte length, then the usual 1-byte one
			params.add(new Object[] { type == 24 ? 0 : type, in.value(type == 24 ? 0 : type) });
		}
		int existing = db.processNumber(processName);
		if (unique == 1 && existing != 0)
		{
			out.i32(existing);
			return;
		}
		Database.Process p = new Database.Process();
		p.user = user;
		p.station = station;
		p.name = processName;
		p.owner = this;
		ServerMethods.run(method, p, params);
		db.register(p);
		out.i32(p.number);
	}

	/** 148 sets, 149 reads variables of a process; a read answers in the type asked for. */
	private void processVariables(int code, Wire.In in, Wire.Out out)
	{
		Database.Process p = db.process(in.i16());
		int n = in.i16();
		if (code == 149)
			out.i16(n);
		for (int i = 0; i < n; i++)
		{
			int start = in.pos;
			String var = in.name(31);
			in.skip(8);
			int varType = in.u8();
			in.u8();
			if (code == 148)
			{
				int type = in.u8();
				p.setVar(var, type, in.value(type));
				continue;
			}
			Object[] v = p.vars.get(var);
			int type = VALUE_TYPES.contains(varType) ? varType : v != null && VALUE_TYPES.contains((Integer) v[0]) ? (Integer) v[0] : 0;
			out.raw(in.b, start, 42).u8(type).value(type, v == null ? Database.defaultValue(type) : v[1]);
		}
	}
}
