/*
 * Buffers bytes in one growable array: writes append at mSize, and reads consume from a separate
 * cursor, mPos. Helpers encode shorts, ints and 10-byte extended reals. Byte order is fixed for
 * each direction at construction: a set swap flag puts the low-order byte first, and otherwise the
 * high-order byte comes first. The read, write, skip and reset methods are synchronized, so
 * another thread using the same stream cannot interleave with a multi-byte value built from
 * single-byte calls.
 */
package j4d.open;

public class opDataIOStream
{
	opDataIOStream( boolean swap_read, boolean swap_write, int s )
	{
		mBuf = new byte[s > 0 ? s : 1];
		mSize = 0;
		mSwapRead = swap_read;
		mSwapWrite = swap_write;
	}
	
	synchronized int read()
	{
		// No bound check: callers must keep mPos below mSize (see available), and reading past the
		// array's end throws ArrayIndexOutOfBoundsException.
		return( mBuf[ mPos++ ] & 0xFF );
	}
	
	synchronized public void write( int val )
	{
		if( mSize + 1 > mBuf.length )
		{
			// Capacity doubles, so a full 8-byte buffer grows to 16; the zero-length buffer left
			// by reset grows to 1 first.
			byte[] tmp = new byte[ Math.max( mBuf.length << 1, mSize + 1 ) ];
			System.arraycopy( mBuf, 0, tmp, 0, mSize );
			mBuf = tmp;
		}
		mBuf[ mSize++ ] = ( byte ) val;
	}
	
	synchronized void read( byte[] b, int off, int len )
	{
		// Reads are clamped to written data: with mPos 6, mSize 8 and len 4, only 2 bytes are
		// copied, and nothing tells the caller.
		if( mPos + len > mSize )
		{
			len = mSize - mPos;
		}
		System.arraycopy( mBuf, mPos, b, off, len );
		mPos += len;
	}
	
	synchronized void write( byte[] b, int off, int len )
	{
		int required = mSize + len;
		if( required > mBuf.length )
		{
			byte[] tmp = new byte[ Math.max( mBuf.length << 1, required ) ];
			System.arraycopy( mBuf, 0, tmp, 0, mSize );
			mBuf = tmp;
		}
		// A source shorter than len is copied whole and padded with zero bytes, so the stream
		// always grows by len: a 3-byte array at offset 0 with len 5 adds 3 bytes and 2 zeros.
		if( b.length < len )
		{
			System.arraycopy( b, off, mBuf, mSize, b.length );
			mSize += b.length;
			for( short i = 0;i < len - b.length; i++ )
				write( 0 );
		}
		else
			System.arraycopy( b, off, mBuf, mSize, len );
		mSize = required;
	}
	
	synchronized short readShort()
	{
		int ch1 = read();
		int ch2 = read();
		// Bytes 0x34 then 0x12 read as 0x1234 when swapped and 0x3412 otherwise.
		if( mSwapRead )
			return( ( ( short ) ( ( ch2 << 8 ) + ( ch1 << 0 ) ) ) );
		else
			 return( ( ( short ) ( ( ch1 << 8 ) + ( ch2 << 0 ) ) ) );
	}
	
	synchronized void writeShort( short val )
	{
		if( mSwapWrite )
		{
			write( ( val >>> 0 ) & 0xFF );
			write( ( val >>> 8 ) & 0xFF );
		}
		else
		{
			write( ( val >>> 8 ) & 0xFF );
			write( ( val >>> 0 ) & 0xFF );
		}
	}
	
	synchronized int readInt()
	{
		int ch1 = read();
		int ch2 = read();
		int ch3 = read();
		int ch4 = read();
		if( mSwapRead )
			return( ( ch4 << 24 ) + ( ch3 << 16 ) + ( ch2 << 8 ) + ( ch1 << 0 ) );
		else
			return( ( ch1 << 24 ) + ( ch2 << 16 ) + ( ch3 << 8 ) + ( ch4 << 0 ) );
	}
	
	// Converts a 10-byte extended value (sign + 15-bit exponent, 64-bit mantissa) to a double
	synchronized double readDouble()
	{
		byte data[] = new byte[ 10 ]; // 2 + 8
		long mantissa = 0;
		read( data, 0, 10 );
		int ch = ( int ) ( data[ 0 ] & 0xff );
		ch = ( ch << 8 ) + ( data[ 1 ] & 0xff );
		if( ch != 0 )
		{
			// The top bit of byte 2 is dropped, and the next 52 bits, 7+8+8+8+8+8+5, become the
			// double's fraction; the lowest 11 mantissa bits are discarded, so extra precision is
			// truncated, not rounded.
			mantissa |= ( ( long ) ( data[ 2 ] & 0x7f ) << 45 ); // 7 bits
			mantissa |= ( ( long ) ( data[ 3 ] & 0xff ) << 37 ); // 8 bits
			mantissa |= ( ( long ) ( data[ 4 ] & 0xff ) << 29 ); // 8 bits
			mantissa |= ( ( long ) ( data[ 5 ] & 0xff ) << 21 ); // 8 bits
			mantissa |= ( ( long ) ( data[ 6 ] & 0xff ) << 13 ); // 8 bits
			mantissa |= ( ( long ) ( data[ 7 ] & 0xff ) << 5 ); //  8 bits
			mantissa |= ( ( long ) ( data[ 8 ] & 0xff ) >> 3 ); //  5 bits
			short exponent = ( short ) ( ch & 0x7FFF );
			exponent = ( short ) ( ( exponent - 15360 ) & 0x7FF );
			mantissa |= ( long ) exponent << 52;
			mantissa |= ( ( long ) ( data[ 0 ] & 0x80 ) << 56 );
			return( Double.longBitsToDouble( mantissa ) );
		}
		else
			return( ( double ) 0 );
	}
	
	// Writes a double as a 10-byte extended value
	synchronized void writeDouble( double val )
	{
		short v1 = 0;
		int v2 = 0;
		int v3 = 0;
		// 0.0 and -0.0 both compare equal to zero and are written as ten zero bytes.
		if( val != ( double ) 0 )
		{
			long l = Double.doubleToLongBits( val );
			v1 = ( ( l >>> 63 & 1 ) == 1 ) ? ( short ) 0x8000 : 0;
			v1 |= ( ( short ) ( ( short ) ( ( l >>> 52 ) & 0x7FF ) + 15360 ) );
			// Sets the leading mantissa bit that readDouble masks off, then fraction bits 51 to
			// 21; v3 takes bits 20 to 0 at its top, so any nonzero double written here reads back
			// with the same bits.
			v2 = ( int ) ( 0x80000000 | ( ( int ) ( ( l >>> 21 ) & 0x7FFFFFFF ) ) );
			v3 = ( ( ( int ) ( ( l << 11 ) & 0xFFFFF800 ) ) );
		}
		write( ( v1 >>> 8 ) & 0xFF ); //Sign + Exposant
		write( ( v1 >>> 0 ) & 0xFF );
		write( ( v2 >>> 24 ) & 0xFF ); //Mantisse forte
		write( ( v2 >>> 16 ) & 0xFF );
		write( ( v2 >>> 8 ) & 0xFF );
		write( ( v2 >>> 0 ) & 0xFF );
		write( ( v3 >>> 24 ) & 0xFF ); //Mantisse faible
		write( ( v3 >>> 16 ) & 0xFF );
		write( ( v3 >>> 8 ) & 0xFF );
		write( ( v3 >>> 0 ) & 0xFF );
	}
	
	private void ShowLong( long val )
	{
		System.out.println();
		for( int i = 0; i < 64; i++ )
			System.out.print( ( val >>> ( 63 - i ) & 1 ) );
	}
	private void ShowByte( byte val )
	{
		System.out.println();
		for( int i = 0; i < 8; i++ )
			System.out.print( ( ( int ) ( val >>> ( 7 - i ) ) & 1 ) );
	}
	private void ShowInt( int val )
	{
		System.out.println();
		for( int i = 0; i < 32; i++ )
			System.out.print( ( val >>> ( 31 - i ) & 1 ) );
	}
	private void ShowShort( short val )
	{
		System.out.println();
		for( int i = 0; i < 16; i++ )
			System.out.print( ( val >>> ( 15 - i ) & 1 ) );
	}
	
	
	synchronized void writeInt( int val )
	{
		if( mSwapWrite )
		{
			write( ( val >>> 0 ) & 0xFF );
			write( ( val >>> 8 ) & 0xFF );
			write( ( val >>> 16 ) & 0xFF );
			write( ( val >>> 24 ) & 0xFF );
		}
		else
		{
			write( ( val >>> 24 ) & 0xFF );
			write( ( val >>> 16 ) & 0xFF );
			write( ( val >>> 8 ) & 0xFF );
			write( ( val >>> 0 ) & 0xFF );
		}
	}
	
	synchronized void skip( int n )
	{
		if( mPos + n > mSize )
		{
			n = mSize - mPos;
		}
		mPos += n;
	}
	
	synchronized int available()
	{
		return mSize - mPos;
	}
	
	synchronized void reset()
	{
		mSize = 0;
		mPos = 0;
		mBuf = new byte[ 0 ];
	}
	
	int mPos = 0;
	int mSize;
	byte[] mBuf;
	boolean mSwapRead;
	boolean mSwapWrite;
}
