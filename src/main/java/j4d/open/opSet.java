package j4d.open;

/** data structure of a set (as it is in a set array) */

public class opSet {

	/** name of the set (optional for the creation) */
	public String mSetName;

	/** table number (optional for the creation) */
	public short mTableNumber;

	/** record number (optional for the creation) */
	public int mRecordNumber = -1;

	/** records in set (optional for the creation) */
	public int mRecordsInSet = -1;

	public opSet () {}
	
	/**
	 * constructor: create a set with the given record number
	 * @param pTableNumber table number of the given record
	 * @param pRecordNumber record number of the set
	 * @param pSetName name of the set to be created
	 */
	public opSet ( int pTableNumber, int pRecordNumber, String pSetName) {
		// Only table, record number and name are set here. mRecordsInSet stays -1.
		mSetName = pSetName;
		// Values outside the short range wrap when cast.
		mTableNumber = (short) pTableNumber;
		mRecordNumber = pRecordNumber;
	}
	
	/**
	 * constructor: create an empty set with the give name
	 * @param pSetName name of the set to be created
	 */
	public opSet ( String pSetName) {
		// An empty set keeps table number 0 and both record counters at -1.
		mSetName = pSetName;
	}

}
