/*
 * Describes a field by number or by name; each constructor fills one pair, leaving the other at 0
 * or null and the remaining attributes at their Java defaults.
 */
package j4d.open;

public class opField
{
	public opField()
	{}
	
	public opField( int table, int field )
	{
		mTableNumber = ( short ) table;
		mFieldNumber = ( short ) field;
	}
	public opField( String tab, String field )
	{
		mTableName = tab;
		mFieldName = field;
	}
	public short     mTableNumber;
	public short     mFieldNumber;
	public String    mTableName;
	public String    mFieldName;
	public int       mFieldType;
	public short     mAlphaLen;
	public short     mRelatedTable;
	public short     mRelatedField;
	public short     mIndexNumber;
	public short     mAttributes;
	public byte      mOrdering;
}
