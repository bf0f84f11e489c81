/*
 * Holds one typed value in public fields: each constructor stores its argument in one value field
 * and a type code from opConstants in mType, leaving the rest at their defaults. The no-argument
 * constructor sets mType to -1, which matches no type code.
 */
package j4d.open;

import java.util.GregorianCalendar;

public class opData implements opConstants
{
	public opData()
	{
		mType = -1;
	}
	
	// Alphanumeric
	public opData( int type, String str )
	{
		mType   = ( short ) type;
		mString = str;
	}
	
	// Integer - Long Integer - Real
	public opData( int type, short val )
	{
		mType   = ( short ) type;
		
		// Only REAL, INTEGER and LONGINTEGER store the value; any other code sets mType but leaves
		// every value field zero.
		switch( type )
		{
			case REAL:        mReal = val;
			                  break;
			                  
			case INTEGER:     mInteger = val;
			                  break;
			                  
			case LONGINTEGER: mLongInteger = val;
			                  break;
		}
		return;
	}
	
	public opData( int type, int val )
	{
		mType   = ( short ) type;
		
		switch( type )
		{
			case REAL:        mReal = val;
			                  break;
			                  
			// Narrowing keeps the low 16 bits, so 70000 becomes 4464.
			case INTEGER:     mInteger = ( short ) val;
			                  break;
			                  
			case LONGINTEGER: mLongInteger = val;
			                  break;
		}
		return;
	}
	
	// Date - Time
	public opData( int type, GregorianCalendar date )
	{
		mType = ( short ) type;
		switch( type )
		{
			case DATE:  mDate = date;
			            break;
			            
			case TIME:  mTime = date;
			            break;
		}
		return;
	}
	
	// Boolean
	public opData( int type, boolean val )
	{
		// The type argument is ignored here and in the double and byte[] constructors; mType
		// follows the value's Java type.
		mType    = BOOLEAN;
		mBoolean = val;
	}
	
	// Real 
	public opData( int type, double val )
	{
		mType  = REAL;
		mReal = val;
	}
	
	// Blob
	public opData( int type, byte[] data )
	{
		mType = BLOB;
		mBlob = data;
		mBlobSize = data.length;
	}
	
	public String          mString;
	public boolean         mBoolean;
	public short           mInteger;
	public int             mLongInteger;
	public GregorianCalendar mDate;
	public GregorianCalendar mTime;
	public double          mReal;
	public byte[]          mBlob;
	public int             mBlobSize;
	public short           mType;
}
