/*
 * Names a table's selection; the three counters start at -1 rather than 0, so a counter nobody has
 * set differs from a real zero.
 */
package j4d.open;

public class opSelection
{
    public opSelection()
    {}
    public opSelection( int table )
    {
        mTableNumber = ( short ) table;
    }
    
    public opSelection( int table, String selection )
    {
        mTableNumber  = ( short ) table;
        mSelectionName = selection;
    }
    public short mTableNumber;
    public int   mRecordsInSelection = -1;
    public int   mRecordNumber       = -1;
    public int   mCurrentRecord      = -1;
    public String mSelectionName;
    
}
