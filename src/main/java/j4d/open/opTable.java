package j4d.open;

/** data structure of a table (as it is in a table array) */

public class opTable
{
  public short mTableNumber;
  public String mTableName;
  public short mInvisible;
  public short mLeft;
  public short mTop;
  public short mRight;
  public short mBottom;
  /** id of the trigger, executed on saving new records */
  public int mTrigOnSavingNew; 
  /** id of the trigger, executed on saving existing records */
  public int mTrigOnSavingExisting; 
  /** id of the trigger, executed on deleting records */
  public int mTrigOnDeleting; 
  /** id of the trigger, executed on loading records */
  public int mTrigOnLoading; 
  /**
   * Stays null unless it is assigned after construction.
   */
  public opFieldArray mFieldList;
  /** record position ("current record number") */
  public int mRecordNumber = -1;
  public int mSequenceNumber;
  /** number of records (if available) */
  public int mRecordsInTable;

  public opTable () {}	
	/**
	 * constructor: create a dummy-table with the given table number
	 * @param pTableNumber table number of the table (to be created)
	 */
	public opTable ( int pTableNumber) {
		// Out-of-range table numbers wrap when cast to short.
		mTableNumber = (short) pTableNumber;
	}
	
	/**
	 * constructor: create a dummy-table with the given record number and table number
	 * @param pTableNumber table number of the table (to be created)
	 * @param pRecordNumber record number of the table (to be created)
	 */
	public opTable ( int pTableNumber, int pRecordNumber) {
		mTableNumber = (short) pTableNumber;
		mRecordNumber = pRecordNumber;
	}
}
