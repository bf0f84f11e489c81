package j4d.open;

public class opProcessArray
{
	public opProcessArray( int size )
	{
		// size only reserves slots; mSize counts the processes added. One spare slot lets the
		// first Add store at index 0 without growing the array.
		mSize = 0;
		mProcessArray = new opProcess[ size + 1 ];
	}
	
	synchronized opProcess Add( opConnection master )
	{
		opProcess n = new opProcess( master );
		// Find the lowest process ID not yet in use
		short val = 0;
		short nval;
		// Rescans from the start each time val is taken. With IDs 0, 1 and 3 in use, the result is
		// 2.
		do
		{
			nval = val;
			for( short i = 0; i < mSize; i++ )
				if( mProcessArray[ i ].mProcessID == val )
				{
					val++;
					break;
				}
		}
		while( val != nval );
		n.mProcessID = nval;
		if( mSize == 0 )
			mProcessArray[ 0 ] = n;
		else
		{
			// After growing, the array is full, so every later Add reallocates.
			opProcess[] tmp = new opProcess[ mSize + 1 ];
			System.arraycopy( mProcessArray, 0, tmp, 0, mSize );
			mProcessArray = tmp;
			mProcessArray[ mSize ] = n;
		}
		mSize++;
		return( n );
	}
	
	synchronized void Remove( opProcess process )
	{
		for( short i = 0; i < mSize; i++ )
		{
			if( mProcessArray[ i ] == process )
			{
				// Shift the later entries down one place and clear the freed tail slot.
				System.arraycopy( mProcessArray, i + 1, mProcessArray, i, --mSize - i );
				mProcessArray[mSize] = null;
			}
		}
	}
	
	/**
	 * Delivers to every entry with a matching ID.
	 */
	synchronized void NotifyListen( short processID, short selector, byte[] data, int size )
	{
		for( short i = 0; i < mSize; i++ )
			if( mProcessArray[ i ].mProcessID == processID )
				mProcessArray[ i ].NotifyListen( selector, data, size );
	}
	
	public opProcess[] mProcessArray;
	public int mSize;
}
