/*
 * Holds mSize pre-built empty opSearch criteria, so no slot is null after construction.
 */
package j4d.open;

public class opSearchArray
{
	public opSearchArray( int size )
	{
		mSize = size;
		mSearchArray = new opSearch[ mSize ];
		for( int i = 0; i < mSize; i++ )
			mSearchArray[ i ] = new opSearch();
	}
	
	public int mSize;
	public opSearch[] mSearchArray;
	
}
