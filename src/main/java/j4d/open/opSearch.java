/*
 * One search criterion; both operators start at -1, matching no opConstants code, until the full
 * constructor sets them and builds the opField.
 */
package j4d.open;

public class opSearch
{
	public opSearch()
	{}
	
	public opSearch( byte lop, int table, int field, byte sop, opData data )
	{
		mLogicalOperator = lop;
		mSearchOperator  = sop;
		mData            = data;
		mField           = new opField( table, field );
	}
	
	public byte      mSearchOperator  = -1;
	public opField   mField;
	public opData    mData;
	public byte      mLogicalOperator = -1;
	
}
