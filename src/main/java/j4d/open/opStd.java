package j4d.open;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class opStd implements opConstants {
	
	private boolean UseOwnTable = false;
	protected String CharSet_4D_Server;
	
	/* array with the names of the character sets which are supported by the Virtual Machine */
	protected static String[] VM_CharSetSupported = {
		"MacRoman"	,"SJIS"		,""				,""				,
		"MacArabic"	,"MacHebrew","MacGreek"	,"MacCyrillic"	,
		"MacSymbol"	,""			,""				,	""			,
		""			,""			,""				,	""			,
		""			,""			};

	/**
	* tab to convert extended characters
	**/
	public static char TabConv[] = new char[]
                     {(char) 196,(char) 197,(char) 199,(char) 201,(char) 209,(char) 214,(char) 220,(char) 225,(char) 224,
                      (char) 226,(char) 228,(char) 227,(char) 229,(char) 231,(char) 233,(char) 232,(char) 234,(char) 235,
                      (char) 237,(char) 236,(char) 238,(char) 239,(char) 241,(char) 243,(char) 242,(char) 244,(char) 246,
                      (char) 245,(char) 250,(char) 249,(char) 251,(char) 252,(char) 10013,(char) 176,(char) 162,(char) 8356,
                      (char) 167,(char) 8226,(char) 182,(char) 223,(char) 174,(char) 169,(char) 8482,(char) 180,(char) 168,
                      (char) 8800,(char) 198,(char) 216,(char) 8734,(char) 177,(char) 8804,(char) 8805,(char) 165,(char) 181,
                      (char) 8706,(char) 8721,(char) 8719,(char) 960,(char) 8747,(char) 170,(char) 8451,(char) 937,(char) 230,
                      (char) 8960,(char) 191,(char) 161,(char) 172,(char) 8730,(char) 8251,(char) 8776,(char) 8710,(char) 171,
                      (char) 187,(char) 8230,(char) 32,(char) 192,(char) 195,(char) 213,(char) 630,(char) 339,(char) 8211,
                      (char) 8212,(char) 8220,(char) 8221,(char) 8216,(char) 8217,(char) 247,(char) 9674,(char) 255,(char) 376,
                      (char) 47,(char) 164,(char) 8249,(char) 8250,(char) 8251,(char) 8251,(char) 8225,(char) 8231,(char) 8218,
                      (char) 8222,(char) 8240,(char) 194,(char) 202,(char) 193,(char) 203,(char) 200,(char) 205,(char) 206,(char) 207,
                      (char) 204,(char) 211,(char) 212,(char) 8251,(char) 210,(char) 218,(char) 219,(char) 217,(char) 185,(char) 94,
                      (char) 175,(char) 8251,(char) 729,(char) 730,(char) 184,(char) 732,(char) 731,(char) 727};

	/**
	* convert a byte-array with a "special" character set to a <b>UNICODE-16</b> string
	* @param b byte-array with a "special" character set to be converted
	* @return the converted string
	**/
	public static String AsciiToUnicode_Old (final byte[] b) {
		// The output has exactly one char per input byte.
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			// Bytes -128..-2 index TabConv[0..126]. For example, byte -128 maps to TabConv[0] and
			// -2 maps to TabConv[126]. Bytes -1..127 are cast to char directly.
			if (b[i] < -1)
				c[i] = TabConv[(int) b[i] + 128];
			else
				c[i] = (char)b[i];
		}
		return new String(c);
	}

	/**
	* convert a <b>UNICODE-16</b> string to a byte-array with a "special" character set
	* @param s <b>UNICODE-16</b> string to be converted
	* @return the converted byte-array
	**/
	public static byte[] UnicodeToAscii_Old(String s) {

            char[] c = s.toCharArray();
            int lchar = c.length;
            int lTabConv = TabConv.length;
            byte[] b = new byte[lchar];
            for ( int i = 0; i < lchar; i++) {
              // Chars below 0x80 are cast to a byte unchanged. Others are looked up in TabConv.
              if ( c[i] >= 0x80) {
                int j = 0;
                // Linear search where the first match wins, so a char listed more than once always
                // encodes to its first index.
                while ( j < lTabConv && c[i] != TabConv[j])
                  j++;

                // A match at index j gives byte j-128. A char that is not found leaves j at 127
                // and yields byte -1.
                b[i] = (byte)(j-128);
              }
              else
                b[i] = (byte) c[i];
            }
            return b;
	}
	
	/**
	 * set the character set for the 4D Server:
	 * @param pCharSet name of a supported character set
	 */
	public void setCharSet ( String pCharSet) {
		CharSet_4D_Server = pCharSet;
	}
	
	/**
	 * XORs the first lBuffer bytes of Buffer4 with hash in big-endian 4-byte words and writes the
	 * result into Buffer. For example, with lBuffer=10, 2 ints (8 bytes) are XORed and the last 2
	 * bytes are copied unchanged. Both arrays need at least lBuffer bytes.
	 */
	void XOr ( int hash, byte[] Buffer4, byte[] Buffer, int lBuffer) throws IOException {

		int i; 
		ByteArrayInputStream bis = new ByteArrayInputStream( Buffer4);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataInputStream dis = new DataInputStream( bis);
		DataOutputStream dos = new DataOutputStream( bos);

		for ( i = lBuffer/4; i > 0; i--)
			dos.writeInt(dis.readInt() ^ hash);

		int size = dos.size();
		for ( i = 1; i <= (lBuffer - size); i++)
			dos.write(dis.read());

		System.arraycopy ( bos.toByteArray(), 0, Buffer, 0, lBuffer);
	}

	/**
	 * convert the given byte-array (with a "special" character set)<br>
	 * to a <b>Unicode-16</b> string
	 * @param lAscii number of bytes of the byte-array to be converted
	 * @param b byte-array to be converted
	 * @return the converted string
	 */
	public String AsciiToUnicode ( short lAscii, byte[] b) throws opException {

		String s;
		// Only the first lAscii bytes are decoded. lAscii larger than b.length makes arraycopy
		// throw.
		if ( lAscii != b.length) {
			byte[] b2 = new byte[lAscii];
			System.arraycopy ( b, 0, b2, 0, lAscii);
			b = b2;
		}
		// Once set, UseOwnTable stays true for this instance, and later calls skip the JVM
		// charset.
		if (UseOwnTable)
			s = AsciiToUnicode_Old (b);
		else
	 		try {
	      // CharSet_4D_Server must be set through setCharSet before converting.
	      s = new String ( b, CharSet_4D_Server);
		}
	  catch ( UnsupportedEncodingException e) {
			// Only MacRoman falls back to the built-in table. Every other unsupported charset
			// raises opException.
			if (CharSet_4D_Server.compareTo( "MacRoman") == 0 ) {
				UseOwnTable = true;
				s = AsciiToUnicode_Old (b);
			}
			else
				throw new opException (CHARSET_PROBLEM);
		}
		return s;
	}

	/**
	 * convert the given <b>Unicode-16</b> string<br>
	 * to a byte-array (with a "special" character set)
	 * @param s <b>Unicode-16</b> string to be converted
	 * @return the converted byte-array
	 */
	public byte[] UnicodeToAscii ( String s) throws opException {

		// This initial value is always replaced before the return.
		byte b[] = {0};
		if (UseOwnTable)
			 b = UnicodeToAscii_Old (s);
		else 
			try {
		  b = s.getBytes( CharSet_4D_Server);
			}
		  catch (Exception e) {
				if (CharSet_4D_Server.compareTo( "MacRoman") == 0) {
					UseOwnTable = true;
					b = UnicodeToAscii_Old (s);
				}
				else
					throw new opException (CHARSET_PROBLEM);
			}
		return b;
	}

}
