/*
 * Describes a server process in public fields; a new one has ID 1 and empty method and process
 * names, while the user and station names stay null.
 */
package j4d.open;

public class opServerProcess
{
	public opServerProcess()
	{
		mProcessID = 1;
		mMethodName = "";
		mProcessName = "";
	}
	public short    mProcessID;
	public String   mMethodName;
	public String   mProcessName;
	public int      mStackSize;
	public byte     mUnique;
	public int      mTimeSpent;
	public int      mKey;
	public short    mState;
	public String   mUserName;
	public String   mStationName;
}
