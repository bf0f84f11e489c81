/*
 * Stand-in for the database server (the real one cannot be had here). This file reads request
 * payloads and writes answer bodies in the layouts the client library uses (../shared/protocol.md
 * §4): big-endian integers, 10-byte extended reals, fixed-slot and length-prefixed names, field
 * values by type code, and the XOR scrambling of payloads and answers.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;

final class Wire
{
	/** The text encoding of the client's first process. */
	static final Charset TEXT = Charset.forName("x-MacRoman");

	/** XORs the whole 4-byte words of b with the key, high byte first; the last n % 4 bytes stay. */
	static void xor(byte[] b, int key)
	{
		for (int i = 0; i < b.length - b.length % 4; i++)
			b[i] ^= key >>> (24 - 8 * (i % 4));
	}

	static final class In
	{
		final byte[] b;
		int pos;

		In(byte[] b)
		{
			this.b = b;
		}

		int remaining()
		{
			return b.length - pos;
		}

		private int next()
		{
			if (pos >= b.length)
				throw new Database.Fault(-9989);
			return b[pos++] & 0xFF;
		}

		int u8()
		{
			return next();
		}

		int i16()
		{
			return (short) ((next() << 8) | next());
		}

		int i32()
		{
			return (next() << 24) | (next() << 16) | (next() << 8) | next();
		}

		void skip(int n)
		{
			pos += n;
		}

		String text(int len)
		{
			if (len < 0 || pos + len > b.length)
				throw new Database.Fault(-9989);
			pos += len;
			return new String(b, pos - len, len, TEXT);
		}

		/** A name in a fixed slot: length byte, then exactly slot bytes. */
		String name(int slot)
		{
			int len = Math.min(u8(), slot);
			String s = text(len);
			pos += slot - len;
			return s;
		}

		/** A name with its length byte and no padding. */
		String pstr()
		{
			return text(u8());
		}

		double ext80()
		{
			int se = (next() << 8) | next();
			long m = 0;
			for (int i = 0; i < 8; i++)
				m = (m << 8) | next();
			if (se == 0 && m == 0)
				return 0.0;
			double v = Math.scalb((double) (m >>> 11), (se & 0x7FFF) - 16383 - 52);
			return (se & 0x8000) != 0 ? -v : v;
		}

		/** A field value by its type code (protocol.md §4.1). */
		Object value(int type)
		{
			switch (type)
			{
				case 0: return text(u8());
				case 1: return ext80();
				case 2: return text(i32());
				case 99: return text(i16());
				case 3: case 30:
					int size = i32();
					if (size < 0 || pos + size > b.length)
						throw new Database.Fault(-9989);
					pos += size;
					return java.util.Arrays.copyOfRange(b, pos - size, pos);
				case 4:
					int day = i16(), month = i16(), year = i16();
					return day == 0 || month == 0 ? null : LocalDate.of(year, month, day);
				case 6: return i16() == 1;
				case 8: return i16();
				case 9: case 11: return i32();
				default: throw new Database.Fault(-9969);
			}
		}
	}

	static final class Out
	{
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] bytes()
		{
			return out.toByteArray();
		}

		Out u8(int v)
		{
			out.write(v);
			return this;
		}

		Out i16(int v)
		{
			return u8(v >> 8).u8(v);
		}

		Out i32(int v)
		{
			return i16(v >> 16).i16(v);
		}

		Out raw(byte[] b, int off, int len)
		{
			out.write(b, off, len);
			return this;
		}

		Out ext80(double v)
		{
			if (v == 0.0 || Double.isNaN(v) || Double.isInfinite(v))
				return raw(new byte[10], 0, 10);
			long bits = Double.doubleToLongBits(v);
			int se = (Math.getExponent(v) + 16383) | (v < 0 ? 0x8000 : 0);
			long m = (1L << 63) | ((bits & 0xFFFFFFFFFFFFFL) << 11);
			return i16(se).i32((int) (m >>> 32)).i32((int) m);
		}

		/** A name in a fixed slot: length byte (at most slot), then exactly slot bytes. */
		Out name(String s, int slot)
		{
			byte[] t = s.getBytes(TEXT);
			int len = Math.min(t.length, slot);
			return u8(len).raw(t, 0, len).raw(new byte[slot - len], 0, slot - len);
		}

		/** A value by type code (protocol.md §4.1), converted to that type first. */
		Out value(int type, Object v)
		{
			v = Database.convert(v, type);
			switch (type)
			{
				case 0: case 2: case 99:
					byte[] t = ((String) v).getBytes(TEXT);
					int len = Math.min(t.length, type == 0 ? 255 : Short.MAX_VALUE);
					return (type == 0 ? u8(len) : type == 99 ? i16(len) : i32(len)).raw(t, 0, len);
				case 1: return ext80((Double) v);
				case 3: case 30: return i32(((byte[]) v).length).raw((byte[]) v, 0, ((byte[]) v).length);
				case 4:
					LocalDate d = (LocalDate) v;
					return d == null ? i16(0).i16(0).i16(0) : i16(d.getDayOfMonth()).i16(d.getMonthValue()).i16(d.getYear());
				case 6: return i16((Boolean) v ? 1 : 0);
				case 8: return i16((Integer) v);
				default: return i32((Integer) v);
			}
		}
	}
}
