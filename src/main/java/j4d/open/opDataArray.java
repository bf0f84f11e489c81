/*
 * Holds mSize slots, each filled with a fresh opData whose mType is -1.
 */
package j4d.open;

public class opDataArray
{
	public opDataArray( int size )
	{
		mSize = size;
		mDataArray = new opData[ mSize ];
		for( int i = 0; i < mSize; i++ )
			mDataArray[ i ] = new opData();
	}
	public opData[]  mDataArray;
	public short     mType;
	public int       mSize;
}
