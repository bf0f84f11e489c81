/*
 * Holds mSize pre-built empty opField entries and a target table number, all public for callers to
 * fill.
 */
package j4d.open;

public class opFieldArray
{
    public opFieldArray( int size )
    {
        mSize = size;
        mFieldArray = new opField[ mSize ];
        for( int i = 0; i < mSize; i++ )
            mFieldArray[ i ] = new opField();
    }
    public opField[] mFieldArray;
    public int       mSize;
    public short     mTargetTable;
}
