/*
 * Stand-in for the database server (the real one cannot be had here). This file holds the data
 * the stand-in serves, in memory and shared by all connections: the tables with their fields and
 * records, the users, the server-wide semaphores and the process list. It loads all of it from the
 * plain-text data file (format in the header of stubs/data.txt) and knows how values of each field
 * type are converted and compared.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Database
{
	/** A refusal: the request is answered with this (negative) error code. */
	static final class Fault extends RuntimeException
	{
		final int code;

		Fault(int code)
		{
			super("server error " + code, null, false, false);
			this.code = code;
		}
	}

	static final class Field
	{
		String name, relTableName, relFieldName;
		int number, type, alphaLen, index, relTable, relField;
	}

	static final class Table
	{
		String name;
		int number, nextRecord, sequence;
		final List<Field> fields = new ArrayList<>();
		/** Record number → values of fields 1..F. A value array is replaced, never changed in place. */
		final TreeMap<Integer, Object[]> records = new TreeMap<>();

		Object[] defaults()
		{
			Object[] values = new Object[fields.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = defaultValue(fields.get(i).type);
			return values;
		}
	}

	/** A process of the server: a client's process (session set) or one started by ExecuteOnServer. */
	static class Process
	{
		int number;
		String user = "", station = "", name = "";
		Object session;
		Process owner;
		final long started = System.currentTimeMillis();
		/** Process variables: name → { type code, value }. */
		final Map<String, Object[]> vars = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		void setVar(String var, int type, Object value)
		{
			vars.put(var, new Object[] { type, value });
		}
	}

	final String name;
	final List<Table> tables = new ArrayList<>();
	final Map<String, String> users = new HashMap<>();
	final Map<String, Process> semaphores = new HashMap<>();
	final TreeMap<Integer, Process> processes = new TreeMap<>();
	private int nextProcess = 1;

	private Database(String name)
	{
		this.name = name;
	}

	/** Reads a data file: see the header comment of stubs/data.txt. */
	static Database load(File file) throws IOException
	{
		Database db = new Database(file.getName());
		Table table = null;
		int lineNo = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			lineNo++;
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] p = line.split("\\|", -1);
			try
			{
				switch (p[0])
				{
					case "user":
						db.users.put(p[1], p[2]);
						break;
					case "table":
						table = new Table();
						table.name = p[1];
						table.number = db.tables.size() + 1;
						db.tables.add(table);
						break;
					case "field":
						Field f = new Field();
						f.name = p[1];
						f.type = Integer.parseInt(p[2]);
						f.alphaLen = Integer.parseInt(p[3]);
						f.index = p[4].equals("1") ? (int) table.fields.stream().filter(g -> g.index != 0).count() + 1 : 0;
						f.relTableName = p[5];
						f.relFieldName = p[6];
						f.number = table.fields.size() + 1;
						table.fields.add(f);
						break;
					case "record":
						Object[] values = table.defaults();
						for (int i = 1; i < p.length && i <= values.length; i++)
							values[i - 1] = parse(p[i], table.fields.get(i - 1).type);
						table.records.put(table.nextRecord++, values);
						break;
					default:
						throw new IOException("unknown line kind");
				}
			}
			catch (RuntimeException | IOException e)
			{
				throw new IOException(file + ":" + lineNo + ": cannot read \"" + line + "\": " + e, e);
			}
		}
		for (Table t : db.tables)
			for (Field f : t.fields)
				if (!f.relTableName.isEmpty())
				{
					Table r = db.table(f.relTableName);
					f.relTable = r.number;
					f.relField = r.fields.stream().filter(g -> g.name.equalsIgnoreCase(f.relFieldName))
						.findFirst().orElseThrow(() -> new IOException("unknown related field " + f.relFieldName)).number;
				}
		return db;
	}

	Table table(int number)
	{
		if (number < 1 || number > tables.size())
			throw new Fault(-9972);
		return tables.get(number - 1);
	}

	Table table(String tableName)
	{
		return tables.stream().filter(t -> t.name.equalsIgnoreCase(tableName)).findFirst().orElseThrow(() -> new Fault(-9981));
	}

	static Field field(Table t, int number)
	{
		if (number < 1 || number > t.fields.size())
			throw new Fault(-9971);
		return t.fields.get(number - 1);
	}

	void register(Process p)
	{
		p.number = nextProcess++;
		processes.put(p.number, p);
	}

	/** Removes a process and everything it owns: its semaphores and the server processes it started. */
	void unregister(Process p)
	{
		processes.values().removeIf(q -> q == p || q.owner == p);
		semaphores.values().removeIf(owner -> owner == p);
	}

	Process process(int number)
	{
		Process p = processes.get(number);
		if (p == null)
			throw new Fault(-9958);
		return p;
	}

	/** The number of the latest process with that name, or 0. */
	int processNumber(String processName)
	{
		return processes.descendingMap().values().stream().filter(p -> p.name.equals(processName))
			.mapToInt(p -> p.number).findFirst().orElse(0);
	}

	int countUserProcesses()
	{
		return (int) processes.values().stream().filter(p -> p.session != null).count();
	}

	int countUsers()
	{
		return (int) processes.values().stream().filter(p -> p.session != null).map(p -> p.session).distinct().count();
	}

	// ---- values: alpha/text String, real Double, date LocalDate (null = no date), boolean Boolean,
	// ---- integer/long integer Integer, time Integer seconds, picture/blob byte[]

	static Object defaultValue(int type)
	{
		switch (type)
		{
			case 0: case 2: case 99: return "";
			case 1: return 0.0;
			case 3: case 30: return new byte[0];
			case 4: return null;
			case 6: return false;
			default: return 0;
		}
	}

	/** A value from the data file. */
	static Object parse(String s, int type)
	{
		if (s.isEmpty())
			return defaultValue(type);
		switch (type)
		{
			case 3: case 30:
				byte[] b = new byte[s.length() / 2];
				for (int i = 0; i < b.length; i++)
					b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
				return b;
			case 4:
				return LocalDate.parse(s);
			case 11:
				return LocalTime.parse(s).toSecondOfDay();
			default:
				return convert(s, type);
		}
	}

	/** Converts a value to the given field type; an impossible conversion is refused with -9969. */
	static Object convert(Object v, int type)
	{
		switch (type)
		{
			case 0: case 2: case 99:
				if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15)
					return Long.toString(((Double) v).longValue());
				if (v instanceof byte[])
					throw new Fault(-9969);
				return v == null ? "" : v.toString();
			case 1: return number(v).doubleValue();
			case 8: return (int) (short) number(v).intValue();
			case 9: return number(v).intValue();
			case 11:
				if (v instanceof String && ((String) v).contains(":"))
					return parse(((String) v).trim(), 11);
				return number(v).intValue();
			case 4:
				if (v == null || v instanceof LocalDate)
					return v;
				if (v instanceof String)
					return ((String) v).isBlank() ? null : LocalDate.parse(((String) v).trim());
				throw new Fault(-9969);
			case 6:
				if (v instanceof Boolean)
					return v;
				if (v instanceof String)
					return ((String) v).trim().equalsIgnoreCase("true") || ((String) v).trim().equals("1");
				return number(v).doubleValue() != 0;
			case 3: case 30:
				if (v instanceof byte[])
					return v;
				throw new Fault(-9969);
			default:
				throw new Fault(-9969);
		}
	}

	private static Number number(Object v)
	{
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return (Boolean) v ? 1 : 0;
		if (v instanceof String)
		{
			try
			{
				return ((String) v).isBlank() ? 0 : Double.valueOf(((String) v).trim());
			}
			catch (NumberFormatException e)
			{
				throw new Fault(-9969);
			}
		}
		throw new Fault(-9969);
	}

	/** Orders two values of one field type; text ignores case, a missing date comes first. */
	static int compare(Object a, Object b)
	{
		if (a instanceof String && b instanceof String)
			return ((String) a).compareToIgnoreCase((String) b);
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Boolean)
			return Boolean.compare((Boolean) a, (Boolean) b);
		if (a instanceof LocalDate)
			return ((LocalDate) a).compareTo((LocalDate) b);
		return Arrays.compare((byte[]) a, (byte[]) b);
	}
}
