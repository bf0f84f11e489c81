/*
 * Runs database operations for one client process as request/reply exchanges over a connection.
 * Each public method checks the busy flag, then a PrepareX method writes the arguments into a new
 * opDataIOStream. mConn.Do sends that stream under one of the req_ codes and returns the reply,
 * which a RetrieveX method decodes into the caller's objects or a return value. mState is shared
 * by every public operation: it must be in_sleep on entry, is set to in_work for the exchange, and
 * is reset in a finally block. TypeDispatcher and TypeRetriever encode and decode single field
 * values for the record, array and variable formats.
 */
package j4d.open;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class opProcess extends opStd
{
    /**
     * The two values of mState. in_sleep means no operation is running, and in_work marks an
     * exchange in progress.
     */
    static  final  short in_sleep                    =  0 ;
    static  final  short in_work                     =  1 ;
    /**
     * Request codes handed to mConn.Do to name the server operation. Some codes are shared:
     * req_addrmvset serves both adding to and removing from a set, and req_logset serves
     * difference, union and intersection. In those cases a value in the request body tells the
     * operations apart.
     */
    static  final  short req_deleterecord            =  9 ;
    static  final  short req_starttransaction        = 11 ;
    static  final  short req_validatetransaction     = 12 ;
    static  final  short req_canceltransaction       = 13 ;
    static  final  short req_setsemaphore            = 14 ;
    static  final  short req_clearsemaphore          = 15 ;
    static  final  short req_deleteselection         = 16 ;
    static  final  short req_allrecords              = 17 ;
    static  final  short req_recordsintable          = 18 ;
    static  final  short req_gotorecord              = 22 ;
    static  final  short req_recordsinselection      = 23 ;
    static  final  short req_search                  = 35 ;
    static  final  short req_orderby                 = 36 ;
    static  final  short req_flushbuffers            = 38 ;
    static  final  short req_gotoselectedrecord      = 49 ;
    static  final  short req_gettableproperties      = 50 ;
    static  final  short req_counttables             = 51 ;
    static  final  short req_loadfields              = 52 ;
    static  final  short req_unloadrecord            = 53 ;
    static  final  short req_modifyrecord            = 54 ;
    static  final  short req_createrecord            = 55 ;
    static  final  short req_readfieldwithrelations  = 64 ;
    static  final  short req_getfieldnumbers         = 65 ;
    static  final  short req_getprocesslist          = 69 ;
    static  final  short req_getusersandgroupslist   = 74 ;
    static  final  short req_copyselection           = 83 ;
    static  final  short req_useselection            = 84 ;
    static  final  short req_clearselection          = 85 ;
    static  final  short req_cutselection            = 86 ;
    static  final  short req_sequencenumber          = 88 ;
    static  final  short req_selectiontoarray        = 91 ;
    static  final  short req_arraytoselection        = 92 ;
    static  final  short req_relatemany              = 93 ;
    static  final  short req_readonly                = 95 ;
    static  final  short req_readwrite               = 96 ;
    static  final  short req_searchinsubselection    = 97 ;
    static  final  short req_gettablenames           = 99 ;
    static  final  short req_countusers              = 101;
    static  final  short req_countuserprocesses      = 102;
    static  final  short req_sum                     = 103;
    static  final  short req_average                 = 104;
    static  final  short req_min                     = 105;
    static  final  short req_max                     = 106;
    static  final  short req_relateone               = 122;
    static  final  short req_reduceselection         = 123;
    static  final  short req_scanindex               = 124;
    static  final  short req_date                    = 126;
    static  final  short req_time                    = 127;
    static  final  short req_executeonserver         = 146;
    static  final  short req_getprocessnumber        = 147;
    static  final  short req_setprocessvariable      = 148;
    static  final  short req_getprocessvariable      = 149;
    static  final  short req_isinset                 = 152;
    static  final  short req_createset               = 154;
    static  final  short req_createemptyset          = 155;
    static  final  short req_addrmvset               = 156;
    static  final  short req_clearset                = 159;
    static  final  short req_useset                  = 160;
    static  final  short req_logset                  = 161;
    static  final  short req_copyset                 = 162;
    static  final  short req_distinctvalues          = 166;


    /**
     * Connection that carries every exchange of this process. Each Do call passes this object
     * along with the request code and body.
     */
    opConnection   mConn       ;
    /**
     * Stream that NotifyListen appends to. Its mSwapRead flag is copied into the request streams
     * built below.
     */
    opDataIOStream mIO         ;
    short          mProcessID  ;
    int            mKey        ;
    /**
     * Busy flag, either in_sleep or in_work. Public methods test it before doing anything and
     * restore it when they finish.
     */
    short          mState      ;
    public String     mUserName   ;
    public String     mStationName;
    public String     mMethodName ;
    public String     mProcessName;
    public int        mTimeSpent  ;
    public int        mStackSize  ;
    public byte       mUnique     ;

    /**
     * Leaves mConn and mIO null. The request methods read mIO.mSwapRead and call mConn.Do, so they
     * need an instance built with the connection constructor.
     */
    public opProcess ()
    {}

    /**
     * Creates the listen stream and picks CharSet_4D_Server from VM_CharSetSupported, indexed by
     * the connection's character set id. An id outside that array's bounds throws here, before the
     * process can be used.
     */
    opProcess(opConnection conn)
    {
        mIO = new opDataIOStream(false, false, 0);
        mConn = conn;
        CharSet_4D_Server = VM_CharSetSupported[conn.getCharSetId()];
    }

    /**
     * Appends the first DataLength bytes of buffer to mIO. The method is synchronized on this
     * process, so two notifying threads cannot interleave their bytes in the stream.
     */
    synchronized void NotifyListen(short code, byte[] buffer, int DataLength)
    {
        mIO.write(buffer, 0, DataLength);
    }

    /**
     * Sends only the table number. Returns a new selection with its table number copied from
     * otTable and its record count read from the reply. otTable itself is not modified.
     */
    public opSelection AllRecords(opTable otTable) throws opException
    {
        // A second call that arrives while another operation of this process is still between its
        // in_work switch and its finally block is rejected here. The same guard opens every public
        // operation below.
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareAllRecords(mIO.mSwapRead, otTable);
            opDataIOStream ioOut = mConn.Do(this, req_allrecords, ioIn);

            opSelection osSelection = new opSelection();
            osSelection.mTableNumber = otTable.mTableNumber;
            RetrieveAllRecords(ioOut, osSelection);

            return osSelection;
        }
        finally
        {
            // Reset in finally so that an exception from Prepare, Do or Retrieve cannot leave the
            // process in in_work. Otherwise every later call would fail with SLEEPING_PROCESS_ERR.
            mState = in_sleep;
        }
    }

    /**
     * Sends the selection's table number and ignores the reply. osSelection keeps whatever counts
     * it already had.
     */
    public void DeleteSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);
        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareDeleteSelection(mIO.mSwapRead, osSelection);
            mConn.Do(this, req_deleteselection, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Updates osSelection in place. RetrieveRecordsInSelection stores the record count and the
     * current record number taken from the reply.
     */
    public void RecordsInSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareRecordsInSelection(mIO.mSwapRead, osSelection);
            opDataIOStream ioOut = mConn.Do(this, req_recordsinselection, ioIn);
            RetrieveRecordsInSelection(ioOut, osSelection);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * osSelection.mCurrentRecord must be set. PrepareGotoSelectedRecord throws on the -1 sentinel
     * before anything is sent.
     */
    public void GotoSelectedRecord(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareGotoSelectedRecord(mIO.mSwapRead, osSelection);
            mConn.Do(this, req_gotoselectedrecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends osSelection.mRecordsInSelection as the value to reduce to, so it must not be the -1
     * sentinel. The reply is not read.
     */
    public void ReduceSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareReduceSelection(mIO.mSwapRead, osSelection);
            mConn.Do(this, req_reduceselection, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * The null-name check runs before the state switch. Callers therefore get
     * SELECTION_DOES_NOT_EXIST rather than the UNSPECIFIED_SELECTION_NAME that
     * PrepareCopySelection would raise.
     */
    public void CopyNamedSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);
        if (osSelection.mSelectionName == null)
            throw new opException(SELECTION_DOES_NOT_EXIST);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareCopySelection(mIO.mSwapRead, osSelection);
            mConn.Do(this, req_copyselection, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Same flow and body layout as CopyNamedSelection. Only the request code differs.
     */
    public void CutNamedSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);
        if (osSelection.mSelectionName == null)
            throw new opException(SELECTION_DOES_NOT_EXIST);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareCutSelection(mIO.mSwapRead, osSelection);
            mConn.Do(this, req_cutselection, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Unlike the other named-selection calls, the null-name check sits inside try after mState
     * changes, and finally still restores in_sleep when it throws. The reply's table number and
     * record number are copied into osSelection.
     */
    public void UseNamedSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);
        mState = in_work;
        try
        {
            if (osSelection.mSelectionName == null)
                throw new opException(SELECTION_DOES_NOT_EXIST);
            opDataIOStream ioIn = PrepareUseSelection(mIO.mSwapRead, osSelection);
            opDataIOStream ioOut = mConn.Do(this, req_useselection, ioIn);
            RetrieveUseSelection(ioOut, osSelection);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Same checks and body as CopyNamedSelection, sent under req_clearselection. The reply is
     * ignored.
     */
    public void ClearNamedSelection(opSelection osSelection) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);
        if (osSelection.mSelectionName == null)
            throw new opException(SELECTION_DOES_NOT_EXIST);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareClearSelection(mIO.mSwapRead, osSelection);
            mConn.Do(this, req_clearselection, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends the table number alone and ignores the reply. ReadWrite below is identical apart from
     * its request code.
     */
    public void ReadOnly(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareReadOnly(mIO.mSwapRead, otTable);
            mConn.Do(this, req_readonly, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void ReadWrite(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareReadWrite(mIO.mSwapRead, otTable);
            mConn.Do(this, req_readwrite, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends the table number alone. The reply is not read.
     */
    public void UnloadRecord(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareUnloadRecord(mIO.mSwapRead, otTable);
            mConn.Do(this, req_unloadrecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * The body is the single short written by PrepareStartTransaction. ValidateTransaction and
     * CancelTransaction send empty bodies.
     */
    public void StartTransaction() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareStartTransaction(mIO.mSwapRead);

            mConn.Do(this, req_starttransaction, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void ValidateTransaction() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            // Empty request body, so the request code alone selects the operation. FlushBuffers,
            // the count methods, GetTime, GetDate, GetProcessList and GetTableNames build their
            // bodies the same way.
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);

            mConn.Do(this, req_validatetransaction, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void CancelTransaction() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);

            mConn.Do(this, req_canceltransaction, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Body is an int 0 followed by the table number, as built by PrepareDeleteRecord. The reply is
     * ignored.
     */
    public void DeleteRecord(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareDeleteRecord(mIO.mSwapRead, otTable);
            mConn.Do(this, req_deleterecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Both tables need a non-zero table number. The link table is written first, then the related
     * table.
     */
    public void RelateOne(opTable otLink, opTable otRelated)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareRelateOne(mIO.mSwapRead, otLink, otRelated);
            mConn.Do(this, req_relateone, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * ofLink needs both a table number and a field number. PrepareRelateMany checks each of them.
     */
    public void RelateMany(opField ofLink) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareRelateMany(mIO.mSwapRead, ofLink);
            mConn.Do(this, req_relatemany, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * oData is allocated with faFields.mSize entries before the busy check. RetrieveLoadFields
     * then sets the type and value of element i from the i-th value in the reply.
     */
    public opDataArray LoadFields(opFieldArray faFields) throws opException
    {
        opDataArray oData = new opDataArray(faFields.mSize);
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareLoadFields(mIO.mSwapRead, faFields);
            opDataIOStream ioOut = mConn.Do(this, req_loadfields, ioIn);
            RetrieveLoadFields(ioOut, oData);
            return oData;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Stores the reply's int in otTable.mRecordsInTable.
     */
    public void RecordsInTable(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareRecordsInTable(mIO.mSwapRead, otTable);
            opDataIOStream ioOut = mConn.Do(this, req_recordsintable, ioIn);
            RetrieveRecordsInTable(ioOut, otTable);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * otTable needs a table number and an mRecordNumber other than -1. Both are checked in
     * PrepareGotoRecord before the request is sent.
     */
    public void GotoRecord(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareGotoRecord(mIO.mSwapRead, otTable);
            mConn.Do(this, req_gotorecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void FlushBuffers() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            mConn.Do(this, req_flushbuffers, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends one fixed-size entry per field in faFields, built by PrepareOrderBy. The reply is
     * ignored.
     */
    public void OrderBy(opFieldArray faFields) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareOrderBy(mIO.mSwapRead, faFields);
            mConn.Do(this, req_orderby, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Stores the reply's int in otTable.mSequenceNumber.
     */
    public void SequenceNumber(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareSequenceNumber(mIO.mSwapRead, otTable);
            opDataIOStream ioOut = mConn.Do(this, req_sequencenumber, ioIn);
            RetrieveSequenceNumber(ioOut, otTable);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Returns the short at the start of the reply. CountUserProcesses and CountTables follow the
     * same pattern with their own request codes.
     */
    public short CountUsers() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_countusers, ioIn);
            short siCount = RetrieveCountUsers(ioOut);
            return siCount;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public short CountUserProcesses() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_countuserprocesses, ioIn);
            short siCount = RetrieveCountUserProcesses(ioOut);
            return siCount;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public short CountTables() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_counttables, ioIn);
            short siCount = RetrieveCountTables(ioOut);
            return siCount;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Only hour, minute and second come from the server. The other calendar fields come from the
     * GregorianCalendar(0, 0, 0, ...) call in RetrieveTime.
     */
    public GregorianCalendar GetTime() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_time, ioIn);
            GregorianCalendar gcTime = RetrieveTime(ioOut);
            return gcTime;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Returns null when the server sends a zero day or zero month. Otherwise it returns a calendar
     * built from the three shorts.
     */
    public GregorianCalendar GetDate() throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_date, ioIn);
            GregorianCalendar gcDate = RetrieveDate(ioOut);
            return gcDate;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * serverProcess.mProcessName must not be null. The reply's short is stored in
     * serverProcess.mProcessID.
     */
    public void GetProcessNumber(opServerProcess serverProcess)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareGetProcessNumber(mIO.mSwapRead, serverProcess);
            opDataIOStream ioOut = mConn.Do(this, req_getprocessnumber, ioIn);
            RetrieveGetProcessNumber(ioOut, serverProcess);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Field numbers are positional here: element i of oaData is written as field i+1 of otTable.
     * Elements whose mType is -1 are left out.
     */
    public void CreateRecord(opTable otTable, opDataArray oaData) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareCreateRecord(mIO.mSwapRead, otTable, oaData);
            mConn.Do(this, req_createrecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Field numbers come from faFields instead of positions. PrepareCreateRecord throws
     * DATA_FIELD_PROBLEM when the two arrays differ in size.
     */
    public void CreateRecord(opFieldArray faFields, opDataArray oaData)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCreateRecord(mIO.mSwapRead, faFields, oaData);
            mConn.Do(this, req_createrecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends the body from PrepareCreateRecord2004 and returns the first int of the reply. The
     * other CreateRecord overloads never read their reply.
     */
    public int CreateRecord2004(opFieldArray faFields, opDataArray oaData)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareCreateRecord2004(mIO.mSwapRead, faFields, oaData);
            opDataIOStream ioOut = mConn.Do(this, req_createrecord, ioIn);
            int RecordID = ioOut.readInt();
            return RecordID;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Positional variant, like CreateRecord(opTable, opDataArray): element i updates field i+1,
     * and elements with mType -1 are skipped.
     */
    public void ModifyRecord(opTable otTable, opDataArray oaData)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareModifyRecord(mIO.mSwapRead, otTable, oaData);
            mConn.Do(this, req_modifyrecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Field numbers come from faFields. The sizes of faFields and oaData must match.
     */
    public void ModifyRecord(opFieldArray faFields, opDataArray oaData)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareModifyRecord(mIO.mSwapRead, faFields, oaData);
            mConn.Do(this, req_modifyrecord, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Resolves names to numbers. Each entry needs mTableName and mFieldName, and the reply
     * overwrites each entry's mTableNumber and mFieldNumber in array order.
     */
    public void GetFieldNumbers(opFieldArray faFields) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareGetFieldNumbers(mIO.mSwapRead, faFields);
            opDataIOStream ioOut = mConn.Do(this, req_getfieldnumbers, ioIn);
            RetrieveGetFieldNumbers(ioOut, faFields);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Builds a new opServerProcessArray sized by the count at the start of the reply.
     */
    public opServerProcessArray GetProcessList() throws opException
    {
        opServerProcessArray  opArray;

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_getprocesslist, ioIn);

            opArray = RetrieveGetProcessList(ioOut);
            return opArray;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * The set needs a name, a table number and an mRecordNumber other than -1. The reply is
     * ignored.
     */
    public void CreateSet(opSet osSet) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCreateSet(mIO.mSwapRead, osSet);
            mConn.Do(this, req_createset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Needs a set name and a table number, but no record. PrepareCreateEmptySet writes 0 where
     * CreateSet writes the record.
     */
    public void CreateEmptySet(opSet osSet) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCreateEmptySet(mIO.mSwapRead, osSet);
            mConn.Do(this, req_createemptyset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends the set name only. The reply's table number and record number are copied into osSet.
     */
    public void UseSet(opSet osSet) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareUseSet(mIO.mSwapRead, osSet);
            opDataIOStream ioOut = mConn.Do(this, req_useset, ioIn);

            RetrieveUseSet(ioOut, osSet);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Returns true only when the reply short equals 1. Any other value, including 0 or 2, gives
     * false.
     */
    public boolean IsInSet(opSet osSet) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareIsInSet(mIO.mSwapRead, osSet);
            opDataIOStream ioOut = mConn.Do(this, req_isinset, ioIn);

            boolean isInSet = RetrieveIsInSet(ioOut);
            return isInSet;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Besides sending both names, copies osSet1's table number and record count into osSet2 on the
     * client side.
     */
    public void CopySet(opSet osSet1, opSet osSet2) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            // Done before the request is built. osSet2 keeps these values even if validation or
            // the exchange later throws.
            osSet2.mTableNumber = osSet1.mTableNumber;
            osSet2.mRecordsInSet = osSet1.mRecordsInSet;

            opDataIOStream ioIn = PrepareCopySet(mIO.mSwapRead, osSet1, osSet2);
            mConn.Do(this, req_copyset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Shares req_addrmvset with RemoveFromSet. The last int of the body, 1 here and 0 there, tells
     * the two apart.
     */
    public void AddToSet(opSet osSet, opTable otRef) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareAddToSet(mIO.mSwapRead, osSet, otRef);
            mConn.Do(this, req_addrmvset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void RemoveFromSet(opSet osSet, opTable otRef) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareRemoveFromSet(mIO.mSwapRead, osSet, otRef);
            mConn.Do(this, req_addrmvset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Difference, union and intersection all go out under req_logset. Their Prepare methods differ
     * only in the leading short: 3, 2 or 1.
     */
    public void DifferenceSet(opSet osSet1, opSet osSet2, opSet osRef)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareDifferenceSet(mIO.mSwapRead, osSet1, osSet2, osRef);
            mConn.Do(this, req_logset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void UnionSet(opSet osSet1, opSet osSet2, opSet osRef)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareUnionSet(mIO.mSwapRead, osSet1, osSet2, osRef);
            mConn.Do(this, req_logset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    public void IntersectionSet(opSet osSet1, opSet osSet2, opSet osRef)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareIntersectionSet(mIO.mSwapRead, osSet1, osSet2, osRef);
            mConn.Do(this, req_logset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends the set name only and ignores the reply.
     */
    public void ClearSet(opSet osSet) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareClearSet(mIO.mSwapRead, osSet);
            mConn.Do(this, req_clearset, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Returns true when the reply short equals 1 and false for any other value.
     */
    public boolean SetSemaphore(String stSemaphoreName)throws opException
    {
        boolean alreadySet;
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareSetSemaphore(mIO.mSwapRead, stSemaphoreName);
            opDataIOStream ioOut = mConn.Do(this, req_setsemaphore, ioIn);
            alreadySet = RetrieveSetSemaphore(ioOut);
            return alreadySet;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Body layout matches SetSemaphore, but the final short is 2 instead of 1 and the reply is not
     * read.
     */
    public void ClearSemaphore(String stSemaphoreName)throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareClearSemaphore(mIO.mSwapRead, stSemaphoreName);
            mConn.Do(this, req_clearsemaphore, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * RetrieveGetTableProperties rewrites otTable from the reply. This includes its table number,
     * its screen rectangle, its trigger bytes and a new mFieldList.
     */
    public void GetTableProperties(opTable otTable) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareGetTableProperties(mIO.mSwapRead, otTable);
            opDataIOStream ioOut = mConn.Do(this, req_gettableproperties, ioIn);
            RetrieveGetTableProperties(ioOut, otTable);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * otArray must already have mSize entries. RetrieveGetTableNames fills exactly that many names
     * and numbers it them 1, 2, 3 in order.
     */
    public void GetTableNames(opTableArray otArray) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = new opDataIOStream(false, mIO.mSwapRead, 0);
            opDataIOStream ioOut = mConn.Do(this, req_gettablenames, ioIn);
            RetrieveGetTableNames(ioOut, otArray);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Returns a new selection whose record count comes from the reply and whose table number comes
     * from the first search criterion.
     */
    public opSelection Search(opSearchArray saSearch) throws opException
    {
        opSelection osSelection = new opSelection();

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareSearch(mIO.mSwapRead, saSearch);
            opDataIOStream ioOut = mConn.Do(this, req_search, ioIn);
            RetrieveSearch(ioOut, osSelection);
            // Taken from the request side, not the reply. PrepareSearch has already required
            // element 0 to exist.
            osSelection.mTableNumber = saSearch.mSearchArray[0].mField.mTableNumber;
            return osSelection;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Same body and decoding as Search, sent under req_searchinsubselection.
     */
    public opSelection SearchInSelection(opSearchArray saSearch)
            throws opException
    {
        opSelection osSelection = new opSelection();

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareSearch(mIO.mSwapRead, saSearch);
            opDataIOStream ioOut = mConn.Do(this, req_searchinsubselection, ioIn);
            RetrieveSearch(ioOut, osSelection);
            osSelection.mTableNumber = saSearch.mSearchArray[0].mField.mTableNumber;
            return osSelection;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * oaData is indexed by field and must already hold one opDataArray per field, each sized to
     * the number of rows expected. RetrieveSelectionToArray takes the row count from
     * oaData[0].mSize, not from the reply.
     */
    public void SelectionToArray(opDataArray[] oaData, opFieldArray faFields) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareSelectionToArray(mIO.mSwapRead, faFields);
            opDataIOStream ioOut = mConn.Do(this, req_selectiontoarray, ioIn);
            RetrieveSelectionToArray(ioOut, oaData, faFields);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Same exchange and decoding as SelectionToArray, with begin and end appended to the request.
     * oaData must be sized for the rows that range yields, because decoding still counts rows from
     * oaData[0].mSize.
     */
    public void RangeSelectionToArray(opDataArray[] oaData, opFieldArray faFields,int begin, int end) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareRangeSelectionToArray(mIO.mSwapRead, faFields,begin, end);
            opDataIOStream ioOut = mConn.Do(this, req_selectiontoarray, ioIn);
            RetrieveSelectionToArray(ioOut, oaData, faFields);
        }
        finally
        {
            mState = in_sleep;
        }
    }


    /**
     * Writes the field count, the target table negated, a table/field short pair per field, then
     * first and last as ints. For example, target table 7 goes out as -7.
     */
    opDataIOStream PrepareRangeSelectionToArray(boolean mIOSwap, opFieldArray faFields, int first, int last) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort((short) (faFields.mSize));

        // The field count is already in the stream when this check runs, but a throw discards the
        // whole stream, so nothing partial is sent.
        if (faFields.mTargetTable == 0)
            throw new opException(UNSPECIFIED_TARGET_TABLE);

        ioStream.writeShort((short)(faFields.mTargetTable * -1));

        // Each field needs a non-zero table number and field number. The first entry that fails
        // throws before later entries are written.
        for (counter=0 ; counter < faFields.mSize ; counter++)
        {
            if (faFields.mFieldArray[counter].mTableNumber == 0)
                throw new opException(UNSPECIFIED_TABLE);
            if (faFields.mFieldArray[counter].mFieldNumber == 0)
                throw new opException(UNSPECIFIED_FIELD);

            ioStream.writeShort(faFields.mFieldArray[counter].mTableNumber);
            ioStream.writeShort(faFields.mFieldArray[counter].mFieldNumber);
        }

        ioStream.writeInt(first);
        ioStream.writeInt(last);

        return ioStream;
    }


    /**
     * Sends the field descriptions followed by every row of oaData, as built by
     * PrepareArrayToSelection. The reply is ignored.
     */
    public void ArrayToSelection(opDataArray[] oaData,
                                 opFieldArray faFields) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareArrayToSelection(mIO.mSwapRead, oaData, faFields);
            mConn.Do(this, req_arraytoselection, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Returns the opDataArray that RetrieveDistinctValues builds, sized by the count in the reply.
     */
    public opDataArray DistinctValues(opField ofField) throws opException
    {
        opDataArray oaData;

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareDistinctValues(mIO.mSwapRead, ofField);
            opDataIOStream ioOut = mConn.Do(this, req_distinctvalues, ioIn);
            oaData = RetrieveDistinctValues(ioOut);
            return oaData;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Runs the named method on the server with the given variables. The reply's int is narrowed to
     * a short and stored in serverProcess.mProcessID.
     */
    public void ExecuteOnServer(opServerProcess serverProcess, opVariableArray vaVariables)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareExecuteOnServer(mIO.mSwapRead, serverProcess, vaVariables);
            opDataIOStream ioOut = mConn.Do(this, req_executeonserver, ioIn);
            RetrieveExecuteOnServer(ioOut, serverProcess);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends the variables with their values to the process whose number is in
     * serverProcess.mProcessID. Unlike ExecuteOnServer, vaVariables must not be null.
     */
    public void SetProcessVariable(opServerProcess serverProcess, opVariableArray vaVariables) throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn = PrepareSetProcessVariable(mIO.mSwapRead, serverProcess, vaVariables);
            mConn.Do(this, req_setprocessvariable, ioIn);
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Sends variable names only. RetrieveGetProcessVariable replaces each variable's mData with a
     * new opData decoded from the reply.
     */
    public void GetProcessVariable(opServerProcess serverProcess, opVariableArray vaVariables)
            throws opException
    {
        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);
        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareGetProcessVariable(mIO.mSwapRead, serverProcess, vaVariables);
            opDataIOStream ioOut = mConn.Do(this, req_getprocessvariable, ioIn);
            RetrieveGetProcessVariable(ioOut, vaVariables);
        }
        finally
        {
            mState = in_sleep;
        }
    }


    /**
     * Sum, average, max and min share PrepareCalc and RetrieveCalc. Only the request code differs,
     * and each returns the double read from the reply.
     */
    public double SumField(opField ofField) throws opException
    {
        double value;

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCalc(mIO.mSwapRead, ofField);
            opDataIOStream ioOut = mConn.Do(this, req_sum, ioIn);
            value = RetrieveCalc(ioOut);
            return value;
        }
        finally
        {
            mState = in_sleep;
        }
    }


    public double AverageField(opField ofField) throws opException
    {
        double value;

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCalc(mIO.mSwapRead, ofField);
            opDataIOStream ioOut = mConn.Do(this, req_average, ioIn);
            value = RetrieveCalc(ioOut);
            return value;
        }
        finally
        {
            mState = in_sleep;
        }
    }


    public double MaxField(opField ofField) throws opException
    {
        double value;

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCalc(mIO.mSwapRead, ofField);
            opDataIOStream ioOut = mConn.Do(this, req_max, ioIn);
            value = RetrieveCalc(ioOut);
            return value;
        }
        finally
        {
            mState = in_sleep;
        }
    }


    public double MinField(opField ofField) throws opException
    {
        double value;

        if (mState != in_sleep)
            throw new opException(SLEEPING_PROCESS_ERR);

        mState = in_work;
        try
        {
            opDataIOStream ioIn  = PrepareCalc(mIO.mSwapRead, ofField);
            opDataIOStream ioOut = mConn.Do(this, req_min, ioIn);
            value = RetrieveCalc(ioOut);
            return value;
        }
        finally
        {
            mState = in_sleep;
        }
    }

    /**
     * Writes the field number before the table number, then a fixed tail of two ints, a short and
     * an int. The tail is the same for all four calculations.
     */
    opDataIOStream PrepareCalc(boolean mIOSwap, opField ofField)
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort(ofField.mFieldNumber);
        ioStream.writeShort(ofField.mTableNumber);
        ioStream.writeInt(0);
        ioStream.writeInt(0);
        ioStream.writeShort((short) 0);
        ioStream.writeInt(-1);

        return ioStream;
    }

    double RetrieveCalc(opDataIOStream ioStream)
    {
        return ioStream.readDouble();
    }

    /**
     * The reply holds a single int, which becomes the selection's record count.
     */
    void RetrieveAllRecords(opDataIOStream ioStream, opSelection
            osSelection)
    {
        osSelection.mRecordsInSelection = ioStream.readInt();
    }

    /**
     * Reads five ints and keeps the second and fourth. The other three reads only advance the
     * stream so that the kept values are taken from the right positions.
     */
    void RetrieveRecordsInSelection(opDataIOStream ioStream,
                                    opSelection osSelection)
    {
        ioStream.readInt();
        osSelection.mRecordsInSelection = ioStream.readInt();
        ioStream.readInt();
        osSelection.mRecordNumber = ioStream.readInt();
        ioStream.readInt();
    }

    /**
     * Short table number followed by int record number. RetrieveUseSet reads the same shape.
     */
    void RetrieveUseSelection(opDataIOStream ioStream,
                              opSelection osSelection)
    {
        osSelection.mTableNumber  = ioStream.readShort();
        osSelection.mRecordNumber = ioStream.readInt();
    }

    /**
     * Decodes one value of type siType into dtField. Each type has its own length prefix: a byte
     * for ALPHANUMERIC, an int for TEXT, BLOB and PICTURE, and a short for TEXTSTA. A type with no
     * case reads nothing and leaves dtField unchanged.
     */
    void TypeRetriever(opDataIOStream ioStream, opData dtField, short siType)
            throws opException
    {
        short counter;
        switch (siType)
        {
            case ALPHANUMERIC:
                // The length is the single value returned by read(), which matches how
                // TypeDispatcher writes it through write(int).
                counter = (short) ioStream.read();
                byte[] buffer = new byte[counter];
                ioStream.read(buffer, 0, counter);
                dtField.mString = AsciiToUnicode(counter, buffer);
                break;

            case BOOLEAN:
                // Only the exact value 1 gives true. 0, 2 or -1 all give false.
                if (ioStream.readShort() == 1)
                    dtField.mBoolean = true;
                else
                    dtField.mBoolean = false;
                break;

            case INTEGER:
                dtField.mInteger = ioStream.readShort();
                break;

            case REAL:
                dtField.mReal = ioStream.readDouble();
                break;

            case DATE:
                short day, month, year;
                day = ioStream.readShort();
                month = ioStream.readShort();
                year = ioStream.readShort();
                // A zero day or zero month means no date and gives null. Otherwise the wire month
                // is 1-based and Calendar months are 0-based, so day 15, month 3, year 2000
                // becomes new GregorianCalendar(2000, 2, 15), which is March 15.
                if ((day == 0) || (month == 0))
                    dtField.mDate = null;
                else
                    dtField.mDate = new GregorianCalendar(year, month-1, day);
                break;

            case TIME:
                int iSec,iMin,iHour,iRest,iTotalSec;
                // The wire holds seconds since midnight. For example, 3725 gives hour 1, a
                // remainder of 125, minute 2 and second 5. Only hour, minute and second are
                // meaningful in the resulting calendar.
                iTotalSec = ioStream.readInt();
                iHour = iTotalSec / 3600;
                iRest = iTotalSec - iHour * 3600;
                iMin  = iRest / 60;
                iRest  = iRest - iMin * 60;
                iSec  = iRest / 1;
                dtField.mTime = new GregorianCalendar(0, 0, 0, iHour, iMin, iSec);
                break;

            case LONGINTEGER:
                dtField.mLongInteger = ioStream.readInt();
                break;

            case TEXT:
                // The TEXT length is an int, but it is cast to short for AsciiToUnicode, as the
                // other string cases pass.
                int size = ioStream.readInt();
                byte[] buffer2 = new byte[size];
                ioStream.read(buffer2, 0, size);
                dtField.mString = AsciiToUnicode((short) size, buffer2);
                break;

            case PICTURE:
            case BLOB:
                // The size is stored in mBlobSize and a fresh array of that size receives the
                // bytes, so any earlier mBlob is replaced.
                dtField.mBlobSize = ioStream.readInt();
                dtField.mBlob = new byte[dtField.mBlobSize];
                ioStream.read(dtField.mBlob,0,dtField.mBlobSize);
                break;

            case TEXTSTA:
                // TEXTSTA uses a short length prefix. This is the form ArrayToSelection and
                // SelectionToArray use for TEXT fields.
                counter = ioStream.readShort();
                byte[] buffer3 = new byte[counter];
                ioStream.read(buffer3, 0, counter);
                dtField.mString = AsciiToUnicode(counter, buffer3);
                break;
        }
    }

    /**
     * Skips 4 bytes per requested field, for example 12 bytes for three fields. Then, for each
     * field, it reads a short type, stores it in mType, and decodes the value of that type.
     */
    void RetrieveLoadFields(opDataIOStream ioStream,
                            opDataArray oData) throws opException
    {
        short counter;

        ioStream.skip(oData.mSize * 4);
        for(counter = 0; counter < oData.mSize ; counter++)
        {
            oData.mDataArray[counter].mType = ioStream.readShort();
            TypeRetriever(ioStream, oData.mDataArray[counter], oData.mDataArray[counter].mType);
        }
    }

    /**
     * Builds the login block in the order user, password, station and process, ending with the
     * bytes 1 and 0. The user, station and process names each go out as their character count
     * followed by a 31-byte write from the converted bytes.
     */
    opDataIOStream Preparelogin(String stUserName,     String stUserPassword,
                                String stStationName, String stProcessName)
            throws opException
    {
        // Built with fixed constructor flags rather than mIO.mSwapRead, unlike the request
        // builders below.
        opDataIOStream ioStream = new opDataIOStream(false, false, 0);

        // Null arguments become empty strings, so a missing name is sent with length 0 instead of
        // failing on length().
        if (stUserName == null)
            stUserName = "";
        if (stUserPassword == null)
            stUserPassword = "";
        if (stStationName == null)
            stStationName = "";
        if (stProcessName == null)
            stProcessName = "";

        ioStream.write(stUserName.length());
        ioStream.write(UnicodeToAscii(stUserName),0,31);
        if (stUserPassword == "PASSWORD_PLACEHOLDER")
        {
            byte[] pw = new byte[3];
            pw[0] = (byte) 0x00;
            pw[1] = (byte) 0x00;
            pw[2] = (byte) 0x00;
            ioStream.write(3);
            ioStream.write(pw, 0, 31);
        }
        else
        {
            ioStream.write(stUserPassword.length());
            ioStream.write(UnicodeToAscii(stUserPassword), 0, 31);
        }
        ioStream.write(stStationName.length());
        ioStream.write(UnicodeToAscii(stStationName),0,31);
        ioStream.write(stProcessName.length());
        ioStream.write(UnicodeToAscii(stProcessName),0,31);
        ioStream.write(1);
        ioStream.write(0);
        return ioStream;
    }

    /**
     * Checks and writes a single short table number. The ReadOnly, ReadWrite, UnloadRecord,
     * RecordsInTable and SequenceNumber builders produce the same body.
     */
    opDataIOStream PrepareAllRecords(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the selection's table number. PrepareRecordsInSelection below builds the same body.
     */
    opDataIOStream PrepareDeleteSelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }
        ioStream.writeShort(osSelection.mTableNumber);

        return ioStream;
    }

    opDataIOStream PrepareRecordsInSelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }
        ioStream.writeShort(osSelection.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the current record as an int before the table short, which is the reverse of the
     * table-first order the other selection builders use.
     */
    opDataIOStream PrepareGotoSelectedRecord(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        // -1 is the sentinel for no current record.
        if (osSelection.mCurrentRecord == -1)
            throw new opException(UNSPECIFIED_CURRENT_RECORD);

        ioStream.writeInt (osSelection.mCurrentRecord);
        ioStream.writeShort(osSelection.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the target count as an int, then the table number. -1 in mRecordsInSelection is
     * rejected as unset.
     */
    opDataIOStream PrepareReduceSelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);


        if (osSelection.mRecordsInSelection == -1)
            throw new opException(UNSPECIFIED_RECORD_IN_SELECTION);

        ioStream.writeInt (osSelection.mRecordsInSelection);
        ioStream.writeShort(osSelection.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the table number, the name's byte length via write(int), the name bytes at their
     * exact length, and an int 0. The Cut, Use and Clear builders produce the same layout.
     */
    opDataIOStream PrepareCopySelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (osSelection.mSelectionName == null)
            throw new opException(UNSPECIFIED_SELECTION_NAME);

        // The byte length of the converted name, not the character count, is used for both the
        // prefix and the write count, so the two always agree.
        byte[] buffer = UnicodeToAscii(osSelection.mSelectionName);
        ioStream.writeShort(osSelection.mTableNumber);
        ioStream.write(buffer.length);
        ioStream.write(buffer, 0, buffer.length);
        ioStream.writeInt(0);

        return ioStream;
    }

    opDataIOStream PrepareCutSelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (osSelection.mSelectionName == null)
            throw new opException(UNSPECIFIED_SELECTION_NAME);

        byte[] buffer = UnicodeToAscii(osSelection.mSelectionName);
        ioStream.writeShort(osSelection.mTableNumber);
        ioStream.write(buffer.length);
        ioStream.write(buffer, 0, buffer.length);
        ioStream.writeInt(0);

        return ioStream;
    }

    opDataIOStream PrepareUseSelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (osSelection.mSelectionName == null)
            throw new opException(UNSPECIFIED_SELECTION_NAME);

        byte[] buffer = UnicodeToAscii(osSelection.mSelectionName);
        ioStream.writeShort(osSelection.mTableNumber);
        ioStream.write(buffer.length);
        ioStream.write(buffer, 0, buffer.length);
        ioStream.writeInt(0);

        return ioStream;
    }

    opDataIOStream PrepareClearSelection(boolean mIOSwap, opSelection osSelection) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSelection.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (osSelection.mSelectionName == null)
            throw new opException(UNSPECIFIED_SELECTION_NAME);

        byte[] buffer = UnicodeToAscii(osSelection.mSelectionName);
        ioStream.writeShort(osSelection.mTableNumber);
        ioStream.write(buffer.length);
        ioStream.write(buffer, 0, buffer.length);
        ioStream.writeInt(0);

        return ioStream;
    }

    opDataIOStream PrepareReadOnly(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    opDataIOStream PrepareReadWrite(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    opDataIOStream PrepareUnloadRecord(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    /**
     * Rejects the request if either table number is zero, then writes the link table followed by
     * the related table.
     */
    opDataIOStream PrepareRelateOne(boolean mIOSwap,
                                    opTable otLink,
                                    opTable otRelated) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if ((otLink.mTableNumber == 0) || (otRelated.mTableNumber == 0) )
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otLink.mTableNumber);
        ioStream.writeShort(otRelated.mTableNumber);

        return ioStream;
    }

    /**
     * Two zero bytes lead the body, followed by the field number and then the table number.
     */
    opDataIOStream PrepareRelateMany(boolean mIOSwap, opField ofLink) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (ofLink.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }
        if (ofLink.mFieldNumber == 0)
        {
            throw new opException(UNSPECIFIED_FIELD);
        }

        ioStream.write(0);
        ioStream.write(0);
        ioStream.writeShort(ofLink.mFieldNumber);
        ioStream.writeShort(ofLink.mTableNumber);

        return ioStream;
    }

    /**
     * An int 0 precedes the table number. Only the table is validated.
     */
    opDataIOStream PrepareDeleteRecord(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeInt(0);
        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the field count, the target table and then only the field numbers. The entries' own
     * table numbers are neither sent nor checked, so every field is read from mTargetTable.
     */
    opDataIOStream PrepareLoadFields(boolean mIOSwap, opFieldArray faFields) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort((short) faFields.mSize);

        if (faFields.mTargetTable == 0)
            throw new opException(UNSPECIFIED_TARGET_TABLE);
        ioStream.writeShort(faFields.mTargetTable);

        // Each field number must be non-zero. The first zero throws UNSPECIFIED_FIELD.
        for (counter = 0 ; counter < faFields.mSize ; counter++)
        {
            if (faFields.mFieldArray[counter].mFieldNumber == 0)
                throw new opException(UNSPECIFIED_FIELD);

            ioStream.writeShort(faFields.mFieldArray[counter].mFieldNumber);
        }
        return ioStream;
    }

    opDataIOStream PrepareRecordsInTable(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    /**
     * The leading int 0 is written before validation. If a check throws, the stream is discarded,
     * so the order does not matter.
     */
    opDataIOStream PrepareGotoRecord(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        ioStream.writeInt(0);
        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        // -1 in mRecordNumber is the sentinel for no record.
        if (otTable.mRecordNumber == -1)
        {
            throw new opException(UNSPECIFIED_RECORD);
        }

        ioStream.writeShort(otTable.mTableNumber);
        ioStream.writeInt(otTable.mRecordNumber);

        return ioStream;
    }

    /**
     * Each entry is 96 bytes: field short, table short, ordering byte, a 0 byte, 86 zero bytes and
     * four more zero bytes. The header is the count and mTargetTable, which is written without a
     * zero check.
     */
    opDataIOStream PrepareOrderBy(boolean mIOSwap, opFieldArray faFields) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort((short) faFields.mSize);
        ioStream.writeShort(faFields.mTargetTable);

        for (counter = 0 ; counter < faFields.mSize ; counter++)
        {
            if (faFields.mFieldArray[counter].mTableNumber == 0)
                throw new opException(UNSPECIFIED_TABLE);

            if (faFields.mFieldArray[counter].mFieldNumber == 0)
                throw new opException(UNSPECIFIED_FIELD);

            ioStream.writeShort(faFields.mFieldArray[counter].mFieldNumber);
            ioStream.writeShort(faFields.mFieldArray[counter].mTableNumber);
            // mOrdering of each field goes out as a single byte through write(int).
            ioStream.write(faFields.mFieldArray[counter].mOrdering);
            ioStream.write(0);
            byte[] buffer = new byte[86];
            for (int i = 0; i < buffer.length; i++)
                buffer[i] = 0;
            ioStream.write(buffer, 0, 86);
            ioStream.write(0);
            ioStream.write(0);
            ioStream.write(0);
            ioStream.write(0);
        }
        return ioStream;
    }

    opDataIOStream PrepareSequenceNumber(boolean mIOSwap, opTable otTable) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
        {
            throw new opException(UNSPECIFIED_TABLE);
        }

        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the process name's byte length and then the bytes at their exact length.
     */
    opDataIOStream PrepareGetProcessNumber(boolean mIOSwap,
                                           opServerProcess serverProcess) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (serverProcess.mProcessName == null)
            throw new opException(UNSPECIFIED_PROCESS_NAME);

        byte[] buffer = UnicodeToAscii(serverProcess.mProcessName);
        ioStream.write(buffer.length);
        ioStream.write(buffer, 0, buffer.length);

        return ioStream;
    }

    /**
     * Encoder matching TypeRetriever: for the same siType it writes the same prefix and value
     * layout, so a value written here decodes back through TypeRetriever. Types without a case
     * write nothing.
     */
    void TypeDispatcher(opDataIOStream ioStream, opData otValues, short siType) throws opException
    {
        switch (siType)
        {
            // Uses mString.length() for both the length prefix and the number of bytes written.
            case ALPHANUMERIC:
                ioStream.write(otValues.mString.length());
                ioStream.write(UnicodeToAscii(otValues.mString),0, otValues.mString.length());
                break;

            case BOOLEAN:
                ioStream.writeShort(otValues.mBoolean ? (short) 1 : (short) 0);
                break;

            case INTEGER:
                ioStream.writeShort(otValues.mInteger);
                break;

            case REAL:
                ioStream.writeDouble(otValues.mReal);
                break;

            case DATE:
                Calendar dtDate = otValues.mDate;
                // A null date is sent as three zero shorts, which TypeRetriever and RetrieveDate
                // turn back into null.
                if (dtDate == null)
                {
                    ioStream.writeShort((short) 0);
                    ioStream.writeShort((short) 0);
                    ioStream.writeShort((short) 0);
                }
                else
                {
                    // Calendar months are 0-based and the wire month is 1-based. March is MONTH 2
                    // and goes out as 3.
                    ioStream.writeShort((short) dtDate.get(Calendar.DAY_OF_MONTH));
                    ioStream.writeShort((short) (1 + dtDate.get(Calendar.MONTH)));
                    ioStream.writeShort((short) dtDate.get(Calendar.YEAR));
                }
                break;
            case TIME:
                // Converts to seconds since midnight. For example, 01:02:05 gives 3600 + 120 + 5 =
                // 3725. A null mTime throws a NullPointerException at the first get call.
                Calendar tTime  = otValues.mTime;
                int counter = tTime.get(Calendar.HOUR_OF_DAY);
                int Hour = 3600 * counter;
                counter = tTime.get(Calendar.MINUTE);
                int Minute = 60 * counter;
                int Second = tTime.get(Calendar.SECOND);
                int realSec = Second + Hour + Minute;
                ioStream.writeInt(realSec);
                break;

            case LONGINTEGER:
                ioStream.writeInt(otValues.mLongInteger);
                break;

            case TEXT:
                ioStream.writeInt(otValues.mString.length());
                ioStream.write(UnicodeToAscii(otValues.mString), 0, otValues.mString.length());
                break;

            // mBlobSize controls both the length prefix and the byte count, so it must not exceed
            // mBlob.length.
            case PICTURE:
            case BLOB:
                ioStream.writeInt(otValues.mBlobSize);
                ioStream.write(otValues.mBlob, 0, otValues.mBlobSize);
                break;

            case TEXTSTA:
                ioStream.writeShort((short) (otValues.mString.length()));
                ioStream.write(UnicodeToAscii(otValues.mString), 0, otValues.mString.length());
                break;
        }
    }
    /**
     * Writes the table number, then for each element with a type a triple of 1-based position,
     * type short and encoded value.
     */
    opDataIOStream PrepareCreateRecord(boolean mIOSwap,
                                       opTable otTable,
                                       opDataArray oaData) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (otTable.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        ioStream.writeShort(otTable.mTableNumber);
        for (counter = 0; counter < oaData.mSize ; counter++)
        {
            // -1 marks an element to leave out. With three elements and the middle one typed -1,
            // only fields 1 and 3 are written.
            if (oaData.mDataArray[counter].mType != -1)
            {
                ioStream.writeShort( (short)(counter+1) );
                ioStream.writeShort(oaData.mDataArray[counter].mType);
                TypeDispatcher(ioStream, oaData.mDataArray[counter], oaData.mDataArray[counter].mType);
            }
        }
        return ioStream;
    }

    /**
     * Same record layout as the positional variant, except that the field number written for
     * element i is faFields.mFieldArray[i].mFieldNumber.
     */
    opDataIOStream PrepareCreateRecord(boolean mIOSwap,
                                       opFieldArray faFields,
                                       opDataArray oaData) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (faFields.mTargetTable == 0)
            throw new opException(UNSPECIFIED_TABLE);

        // The arrays are walked in parallel, so a size mismatch is rejected before anything is
        // written.
        if (faFields.mSize != oaData.mSize)
            throw new opException(DATA_FIELD_PROBLEM);

        ioStream.writeShort(faFields.mTargetTable);
        for (counter = 0; counter < oaData.mSize ; counter++)
        {
            if (oaData.mDataArray[counter].mType != -1)
            {
                ioStream.writeShort( faFields.mFieldArray[counter].mFieldNumber );
                ioStream.writeShort(oaData.mDataArray[counter].mType);
                TypeDispatcher(ioStream, oaData.mDataArray[counter], oaData.mDataArray[counter].mType);
            }
        }
        return ioStream;
    }

    /**
     * Identical to the faFields variant of PrepareCreateRecord except that the target table is
     * written negated. For example, table 5 goes out as -5.
     */
    opDataIOStream PrepareCreateRecord2004(boolean mIOSwap,
                                       opFieldArray faFields,
                                       opDataArray oaData) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (faFields.mTargetTable == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (faFields.mSize != oaData.mSize)
            throw new opException(DATA_FIELD_PROBLEM);

        ioStream.writeShort((short)(faFields.mTargetTable * -1));
        for (counter = 0; counter < oaData.mSize ; counter++)
        {
            if (oaData.mDataArray[counter].mType != -1)
            {
                ioStream.writeShort( faFields.mFieldArray[counter].mFieldNumber );
                ioStream.writeShort(oaData.mDataArray[counter].mType);
                TypeDispatcher(ioStream, oaData.mDataArray[counter], oaData.mDataArray[counter].mType);
            }
        }
        return ioStream;
    }

    /**
     * Positional layout shared with PrepareCreateRecord(opTable): 1-based position, type and value
     * for each element with a type.
     */
    opDataIOStream PrepareModifyRecord(boolean mIOSwap,
                                       opTable otTable,
                                       opDataArray oaData) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        short counter = 0;

        if (otTable.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        ioStream.writeShort(otTable.mTableNumber);
        for (counter = 0; counter < oaData.mSize ; counter++)
        {
            if (oaData.mDataArray[counter].mType != -1)
            {
                ioStream.writeShort( (short)(counter+1) );
                ioStream.writeShort(oaData.mDataArray[counter].mType);
                TypeDispatcher(ioStream, oaData.mDataArray[counter], oaData.mDataArray[counter].mType);
            }
        }
        return ioStream;
    }

    /**
     * Like the faFields variant of PrepareCreateRecord but without a target-table check. A zero
     * mTargetTable is sent as is.
     */
    opDataIOStream PrepareModifyRecord(boolean mIOSwap,
                                       opFieldArray faFields,
                                       opDataArray oaData) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (faFields.mSize != oaData.mSize)
            throw new opException(DATA_FIELD_PROBLEM);

        ioStream.writeShort(faFields.mTargetTable);
        for (counter = 0; counter < oaData.mSize ; counter++)
        {
            if (oaData.mDataArray[counter].mType != -1)
            {
                ioStream.writeShort( faFields.mFieldArray[counter].mFieldNumber );
                ioStream.writeShort(oaData.mDataArray[counter].mType);
                TypeDispatcher(ioStream, oaData.mDataArray[counter], oaData.mDataArray[counter].mType);
            }
        }
        return ioStream;
    }

    /**
     * Writes the entry count, then for each entry the table name and the field name. Each name is
     * a length byte followed by a 31-byte write, and a null name throws before it is written.
     */
    opDataIOStream PrepareGetFieldNumbers(boolean mIOSwap,
                                          opFieldArray faFields) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort((short) faFields.mSize);
        for (counter = 0 ; counter < faFields.mSize ; counter++)
        {
            if (faFields.mFieldArray[counter].mTableName == null)
                throw new opException(UNSPECIFIED_TABLE_NAME);
            if (faFields.mFieldArray[counter].mFieldName == null)
                throw new opException(UNSPECIFIED_FIELD_NAME);

            byte[] tmp = UnicodeToAscii(faFields.mFieldArray[counter].mTableName);
            byte[] tmp1 = UnicodeToAscii(faFields.mFieldArray[counter].mFieldName);
            ioStream.write(tmp.length);
            ioStream.write(tmp, 0, 31);
            ioStream.write(tmp1.length);
            ioStream.write(tmp1, 0, 31);
        }
        return ioStream;
    }

    /**
     * Writes the name's length byte and an 81-byte name write, then the table number and record
     * number as ints, and an int 0. The table number is widened to an int here, where most other
     * builders write a short.
     */
    opDataIOStream PrepareCreateSet(boolean mIOSwap,
                                    opSet osSet) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (osSet.mRecordNumber == -1)
            throw new opException(UNSPECIFIED_RECORD);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);
        ioStream.writeInt(osSet.mTableNumber);
        ioStream.writeInt(osSet.mRecordNumber);
        ioStream.writeInt(0);

        return ioStream;
    }

    /**
     * Same layout as PrepareCreateSet with 0 in the record slot, so no record needs to be set.
     */
    opDataIOStream PrepareCreateEmptySet(boolean mIOSwap,
                                         opSet osSet) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);
        ioStream.writeInt(osSet.mTableNumber);
        ioStream.writeInt(0);
        ioStream.writeInt(0);

        return ioStream;
    }

    /**
     * Name only: a length byte followed by an 81-byte write.
     */
    opDataIOStream PrepareUseSet(boolean mIOSwap,
                                 opSet osSet) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);

        return ioStream;
    }

    /**
     * The record number goes first, followed by the name's length byte and an 81-byte write.
     */
    opDataIOStream PrepareIsInSet(boolean mIOSwap,
                                  opSet osSet) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet.mRecordNumber == -1)
            throw new opException(UNSPECIFIED_RECORD);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.writeInt(osSet.mRecordNumber);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);

        return ioStream;
    }

    /**
     * Both names are written at their exact byte length, not in the 81-byte form the other set
     * builders use.
     */
    opDataIOStream PrepareCopySet(boolean mIOSwap,
                                  opSet osSet1,
                                  opSet osSet2) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet1.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet2.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        byte[] tmp1 = UnicodeToAscii(osSet1.mSetName);
        byte[] tmp2 = UnicodeToAscii(osSet2.mSetName);
        ioStream.write(tmp1.length);
        ioStream.write(tmp1, 0, tmp1.length);
        ioStream.write(tmp2.length);
        ioStream.write(tmp2, 0, tmp2.length);

        return ioStream;
    }

    /**
     * Same body as PrepareRemoveFromSet except for the last int: 1 here, 0 there.
     */
    opDataIOStream PrepareAddToSet(boolean mIOSwap,
                                   opSet osSet,
                                   opTable otTable) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (otTable.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (otTable.mRecordNumber == -1)
            throw new opException(UNSPECIFIED_RECORD);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);
        ioStream.writeInt(otTable.mTableNumber);
        ioStream.writeInt(otTable.mRecordNumber);
        ioStream.writeInt(1);

        return ioStream;
    }

    opDataIOStream PrepareRemoveFromSet(boolean mIOSwap,
                                        opSet osSet,
                                        opTable otTable) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (otTable.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        if (otTable.mRecordNumber == -1)
            throw new opException(UNSPECIFIED_RECORD);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);
        ioStream.writeInt(otTable.mTableNumber);
        ioStream.writeInt(otTable.mRecordNumber);
        ioStream.writeInt(0);

        return ioStream;
    }

    /**
     * The leading short 3 marks difference. Union writes 2 and intersection writes 1, and the
     * three names follow at their exact byte lengths in the order first set, second set,
     * destination.
     */
    opDataIOStream PrepareDifferenceSet(boolean mIOSwap,
                                        opSet osSet1,
                                        opSet osSet2,
                                        opSet osDestinationSet)
            throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet1.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet2.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osDestinationSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        byte[] tmp1 = UnicodeToAscii(osSet1.mSetName);
        byte[] tmp2 = UnicodeToAscii(osSet2.mSetName);
        byte[] tmp3 = UnicodeToAscii(osDestinationSet.mSetName);
        ioStream.writeShort(( short )3);

        ioStream.write(tmp1.length);
        ioStream.write(tmp1, 0, tmp1.length);
        ioStream.write(tmp2.length);
        ioStream.write(tmp2, 0, tmp2.length);
        ioStream.write(tmp3.length);
        ioStream.write(tmp3, 0, tmp3.length);

        return ioStream;
    }

    /**
     * The leading short 2 marks union. The rest of the body matches PrepareDifferenceSet.
     */
    opDataIOStream PrepareUnionSet(boolean mIOSwap,
                                   opSet osSet1,
                                   opSet osSet2,
                                   opSet osDestinationSet)
            throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet1.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet2.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osDestinationSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        byte[] tmp1 = UnicodeToAscii(osSet1.mSetName);
        byte[] tmp2 = UnicodeToAscii(osSet2.mSetName);
        byte[] tmp3 = UnicodeToAscii(osDestinationSet.mSetName);
        ioStream.writeShort(( short )2);

        ioStream.write(tmp1.length);
        ioStream.write(tmp1, 0, tmp1.length);
        ioStream.write(tmp2.length);
        ioStream.write(tmp2, 0, tmp2.length);
        ioStream.write(tmp3.length);
        ioStream.write(tmp3, 0, tmp3.length);

        return ioStream;
    }

    /**
     * The leading short 1 marks intersection. The rest of the body matches PrepareDifferenceSet.
     */
    opDataIOStream PrepareIntersectionSet(boolean mIOSwap,
                                          opSet osSet1,
                                          opSet osSet2,
                                          opSet osDestinationSet)
            throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet1.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osSet2.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        if (osDestinationSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        byte[] tmp1 = UnicodeToAscii(osSet1.mSetName);
        byte[] tmp2 = UnicodeToAscii(osSet2.mSetName);
        byte[] tmp3 = UnicodeToAscii(osDestinationSet.mSetName);
        ioStream.writeShort(( short )1);

        ioStream.write(tmp1.length);
        ioStream.write(tmp1, 0, tmp1.length);
        ioStream.write(tmp2.length);
        ioStream.write(tmp2, 0, tmp2.length);
        ioStream.write(tmp3.length);
        ioStream.write(tmp3, 0, tmp3.length);

        return ioStream;
    }

    /**
     * Name only: a length byte followed by an 81-byte write, the same as PrepareUseSet.
     */
    opDataIOStream PrepareClearSet(boolean mIOSwap,
                                   opSet osSet) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (osSet.mSetName == null)
            throw new opException(UNSPECIFIED_SET_NAME);

        byte[] tmp = UnicodeToAscii(osSet.mSetName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0, 81);

        return ioStream;
    }

    /**
     * Writes the name's length byte and a 31-byte name write, then an int 0 and the short 1.
     * PrepareClearSemaphore writes 2 in that last slot.
     */
    opDataIOStream PrepareSetSemaphore(boolean mIOSwap,
                                       String stName) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (stName == null)
            throw new opException(UNSPECIFIED_SEMAPHORE_NAME);

        byte[] tmp = UnicodeToAscii(stName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0 ,31);
        ioStream.writeInt(0);
        ioStream.writeShort(( short )1);

        return ioStream;
    }

    opDataIOStream PrepareClearSemaphore(boolean mIOSwap,
                                         String stName) throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        if (stName == null)
            throw new opException(UNSPECIFIED_SEMAPHORE_NAME);

        byte[] tmp = UnicodeToAscii(stName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0 ,31);
        ioStream.writeInt(0);
        ioStream.writeShort(( short )2);

        return ioStream;
    }

    /**
     * Unlike most builders, this one validates before allocating the stream. The body is the table
     * number alone.
     */
    opDataIOStream PrepareGetTableProperties(boolean mIOSwap,
                                             opTable otTable) throws opException
    {

        if (otTable.mTableNumber == 0)
            throw new opException(UNSPECIFIED_TABLE);

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort(otTable.mTableNumber);

        return ioStream;
    }

    /**
     * Writes the criterion count and the first criterion's table number, then one fixed block per
     * criterion. Each block holds the field, table, operator and type bytes, a value area, and six
     * trailing bytes carrying the logical operator.
     */
    opDataIOStream PrepareSearch(boolean mIOSwap, opSearchArray saArray)throws opException
    {

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        short counter  = 0;

        ioStream.writeShort((short)(saArray.mSize));
        // Element 0 is read even when mSize is 0, so mSearchArray must contain at least one entry.
        ioStream.writeShort(saArray.mSearchArray[0].mField.mTableNumber);
        for (counter = 0; counter < saArray.mSize; counter++)
        {
            if (saArray.mSearchArray[counter].mField.mTableNumber == 0)
                throw new opException(UNSPECIFIED_TABLE);

            if (saArray.mSearchArray[counter].mField.mFieldNumber == 0)
                throw new opException(UNSPECIFIED_FIELD);

            // -1 marks an unset search or logical operator. Each check throws before any part of
            // that criterion is written.
            if (saArray.mSearchArray[counter].mSearchOperator == -1)
                throw new opException(UNSPECIFIED_SOP);

            if (saArray.mSearchArray[counter].mLogicalOperator == -1)
                throw new opException(UNSPECIFIED_LOP);

            byte[] byteArray;
            ioStream.writeShort(saArray.mSearchArray[counter].mField.mFieldNumber);
            ioStream.writeShort(saArray.mSearchArray[counter].mField.mTableNumber);
            // Operator, a literal 1, the value type and a 0 byte are each written as single bytes
            // through write(int).
            ioStream.write(saArray.mSearchArray[counter].mSearchOperator);
            ioStream.write(1);
            ioStream.write(saArray.mSearchArray[counter].mData.mType); // type
            ioStream.write(0);

            // Only the listed types write a value area. For any other mData.mType, the trailing
            // bytes follow straight after the four header bytes.
            switch (saArray.mSearchArray[counter].mData.mType)
            {
                // Text goes out as its converted byte length followed by an 81-byte write from the
                // converted bytes.
                case ALPHANUMERIC :
                    byteArray = UnicodeToAscii(saArray.mSearchArray[counter].mData.mString);
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 81);
                    break;

                // For the non-text types, the value is followed by the length of an empty array
                // and a write whose count shrinks as the value grows. The count is 79 after a
                // 2-byte short, 75 after three date shorts, and 77 after a 4-byte int.
                case BOOLEAN :
                    byteArray = new byte[0];
                    ioStream.writeShort(saArray.mSearchArray[counter].mData.mBoolean ? (short) 1 : (short) 0);
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 79);
                    break;

                case INTEGER :
                    byteArray = new byte[0];
                    ioStream.writeShort(saArray.mSearchArray[counter].mData.mInteger);
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 79);
                    break;

                case REAL :
                    byteArray = new byte[0];
                    ioStream.writeDouble(saArray.mSearchArray[counter].mData.mReal);
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 71);
                    break;

                // Same date encoding as TypeDispatcher: a null date becomes three zero shorts, and
                // the month is sent 1-based.
                case DATE :
                    byteArray = new byte[0];
                    Calendar dtDate = saArray.mSearchArray[counter].mData.mDate;
                    if (dtDate == null)
                    {
                        ioStream.writeShort((short) 0);
                        ioStream.writeShort((short) 0);
                        ioStream.writeShort((short) 0);
                    }
                    else
                    {
                        ioStream.writeShort((short) dtDate.get(Calendar.DAY_OF_MONTH));
                        ioStream.writeShort((short) (1 + dtDate.get(Calendar.MONTH)));
                        ioStream.writeShort((short) dtDate.get(Calendar.YEAR));
                    }
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 75);
                    break;

                // Seconds since midnight, computed as in TypeDispatcher. For example, 12:34:56
                // gives 45296.
                case TIME:
                    byteArray = new byte[0];
                    Calendar tTime  = saArray.mSearchArray[counter].mData.mTime;
                    int temp = tTime.get(Calendar.HOUR_OF_DAY);
                    int Hour = 3600 * temp;
                    temp = tTime.get(Calendar.MINUTE);
                    int Minute = 60 * temp;
                    int Second = tTime.get(Calendar.SECOND);
                    int realSec = Second + Hour + Minute;
                    ioStream.writeInt(realSec);
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 77);
                    break;

                case LONGINTEGER :
                    byteArray = new byte[0];
                    ioStream.writeInt(saArray.mSearchArray[counter].mData.mLongInteger);
                    ioStream.write(byteArray.length);
                    ioStream.write(byteArray, 0, 77);
                    break;
            }
            // Two zero bytes, the logical operator, then three zero bytes close each criterion.
            ioStream.write(0);
            ioStream.write(0);
            ioStream.write(saArray.mSearchArray[counter].mLogicalOperator);
            ioStream.write(0);
            ioStream.write(0);
            ioStream.write(0);
        }
        return ioStream;
    }

    /**
     * Writes the count and target table, then a table-then-field short pair for each entry. This
     * order is the reverse of the field-then-table order used by PrepareOrderBy and PrepareCalc.
     */
    opDataIOStream PrepareSelectionToArray(boolean mIOSwap,
                                           opFieldArray faFields) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort((short) (faFields.mSize));

        if (faFields.mTargetTable == 0)
            throw new opException(UNSPECIFIED_TARGET_TABLE);

        ioStream.writeShort(faFields.mTargetTable);

        for (counter = 0 ; counter < faFields.mSize ; counter++)
        {
            if (faFields.mFieldArray[counter].mTableNumber == 0)
                throw new opException(UNSPECIFIED_TABLE);
            if (faFields.mFieldArray[counter].mFieldNumber == 0)
                throw new opException(UNSPECIFIED_FIELD);

            ioStream.writeShort(faFields.mFieldArray[counter].mTableNumber);
            ioStream.writeShort(faFields.mFieldArray[counter].mFieldNumber);
        }

        return ioStream;
    }

    /**
     * Writes the field descriptions (table, field and type shorts), then the row count, then every
     * row field by field. oaData is indexed by field, and row r of field f is
     * oaData[f].mDataArray[r].
     */
    opDataIOStream PrepareArrayToSelection(boolean mIOSwap,
                                           opDataArray[] oaData,
                                           opFieldArray faFields) throws opException
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        ioStream.writeShort((short) (faFields.mSize));

        if (faFields.mTargetTable == 0)
            throw new opException(UNSPECIFIED_TARGET_TABLE);

        ioStream.writeShort(faFields.mTargetTable);

        for (int i = 0; i < faFields.mSize; i++)
        {
            if (faFields.mFieldArray[i].mFieldNumber == 0)
                throw new opException(UNSPECIFIED_FIELD);

            // Only BLOB fields are rejected. Other types, including PICTURE, pass this check.
            if (faFields.mFieldArray[i].mFieldType == BLOB)
                throw new opException(NO_ARRAY_BLOB);


            ioStream.writeShort(faFields.mFieldArray[i].mTableNumber);
            ioStream.writeShort(faFields.mFieldArray[i].mFieldNumber);
            ioStream.writeShort((short)faFields.mFieldArray[i].mFieldType);
        }
        // The row count comes from the first column. Every other column must hold at least that
        // many elements.
        ioStream.writeInt(oaData[0].mSize);
        for (int records = 0; records < oaData[0].mSize; records++)
        {
            for (int fields = 0; fields < faFields.mSize; fields++)
            {
                // TEXT fields are encoded as TEXTSTA, with a short length prefix.
                // RetrieveSelectionToArray decodes them the same way.
                if (faFields.mFieldArray[fields].mFieldType == TEXT)
                    TypeDispatcher(ioStream, oaData[fields].mDataArray[records], TEXTSTA);
                else
                    TypeDispatcher(ioStream, oaData[fields].mDataArray[records], (short) faFields.mFieldArray[fields].mFieldType);
            }
        }
        return ioStream;
    }

    /**
     * Writes the table number negated, the index number, the field type byte, an array-type byte
     * for the listed field types, and a final short 0. Field types without a case, such as TEXT,
     * get no array-type byte.
     */
    opDataIOStream PrepareDistinctValues(boolean mIOSwap,
                                         opField ofField)
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        // Negated on the wire. For example, table 4 is written as -4.
        ioStream.writeShort(( short) (-ofField.mTableNumber));
        ioStream.writeShort(ofField.mIndexNumber);
        ioStream.write(ofField.mFieldType);

        // Value-type code the server uses for each field type.
        switch ((short) ofField.mFieldType )
        {
            case ALPHANUMERIC:
                ioStream.write(ALPHANUMERIC_ARRAY);
                break;
            case REAL:
                ioStream.write(REAL_ARRAY);
                break;
            case INTEGER:
                ioStream.write(INTEGER_ARRAY);
                break;
            case LONGINTEGER:
                ioStream.write(LONGINTEGER_ARRAY);
                break;
            case DATE:
                ioStream.write(DATE_ARRAY);
                break;
            case TIME:
                ioStream.write(TIME_ARRAY);
                break;
            case BOOLEAN:
                ioStream.write(BOOLEAN_ARRAY);
                break;
        }
        ioStream.writeShort(( short) 0);
        return ioStream;
    }


    /**
     * Writes the method name and process name, each as a length byte plus a 31-byte write, then
     * mStackSize, an int 0, the variable count, mUnique, a 0 byte, and one entry per variable.
     * Each entry is a name, two ints of -1, two zero bytes, a type byte and the value.
     */
    opDataIOStream PrepareExecuteOnServer(boolean mIOSwap,
                                          opServerProcess serverProcess,
                                          opVariableArray vaVariables) throws opException
    {
        short counter = 0;
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        byte[] tmp = UnicodeToAscii(serverProcess.mMethodName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0 ,31);

        tmp = UnicodeToAscii(serverProcess.mProcessName);
        ioStream.write(tmp.length);
        ioStream.write(tmp, 0 ,31);
        ioStream.writeInt(serverProcess.mStackSize);
        ioStream.writeInt (0);
        // A null vaVariables sends a count of 0 and the loop below runs no times.
        if ( vaVariables != null)
            ioStream.writeShort((short ) vaVariables.mSize);
        else
            ioStream.writeShort((short ) 0);

        ioStream.write(serverProcess.mUnique);
        ioStream.write(0);

        for (counter=0; counter < ((vaVariables == null) ? 0 : vaVariables.mSize); counter++)
        {
            tmp = UnicodeToAscii(vaVariables.mVariableArray[counter].mVariableName);
            ioStream.write(tmp.length);
            ioStream.write(tmp, 0, 31);
            ioStream.writeInt(-1);
            ioStream.writeInt(-1);
            ioStream.write(0);
            ioStream.write(0);

            switch(vaVariables.mVariableArray[counter].mData.mType)
            {
                // Text variables are tagged ALPHANUMERIC2. Their byte length is written twice,
                // first as a short and then through write(int), before the bytes themselves.
                case ALPHANUMERIC:
                    ioStream.write(ALPHANUMERIC2);

                    byte[] tmp1 = UnicodeToAscii(vaVariables.mVariableArray[counter].mData.mString);
                    ioStream.writeShort((short) (tmp1.length) );

                    ioStream.write(tmp1.length);
                    ioStream.write(tmp1, 0, tmp1.length);
                    break;

                // INTEGER values are sent under the LONGINTEGER tag as a 4-byte int widened from
                // mInteger.
                case INTEGER:
                    ioStream.write(LONGINTEGER);
                    ioStream.writeInt(vaVariables.mVariableArray[counter].mData.mInteger);
                    break;

                // Every other type writes its own tag and then the TypeDispatcher encoding for
                // that type.
                default:
                    ioStream.write(vaVariables.mVariableArray[counter].mData.mType);
                    TypeDispatcher(ioStream, vaVariables.mVariableArray[counter].mData,vaVariables.mVariableArray[counter].mData.mType);
            }
        }
        return ioStream;
    }


    /**
     * Writes the target process number and variable count, then one entry per variable. Each entry
     * is a name (length byte plus a 31-byte write), two ints of -1, mVarType, a 0 byte, a type
     * byte and the value.
     */
    opDataIOStream PrepareSetProcessVariable(boolean mIOSwap, opServerProcess serverProcess, opVariableArray vaVariables) throws opException
    {
        short counter = 0;

        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        ioStream.writeShort(serverProcess.mProcessID);
        ioStream.writeShort((short ) vaVariables.mSize);

        for (counter=0; counter < vaVariables.mSize; counter++)
        {
            byte[] tmp = UnicodeToAscii(vaVariables.mVariableArray[counter].mVariableName);
            ioStream.write(tmp.length);
            ioStream.write(tmp, 0, 31);
            ioStream.writeInt(-1);
            ioStream.writeInt(-1);
            ioStream.write(vaVariables.mVariableArray[counter].mVarType);
            ioStream.write(0);

            switch(vaVariables.mVariableArray[counter].mData.mType)
            {
                // Text is written as the ALPHANUMERIC tag, a byte length and the bytes. Unlike
                // PrepareExecuteOnServer, there is no extra short length.
                case ALPHANUMERIC:
                    ioStream.write(ALPHANUMERIC);
                    byte[] tmp10 = UnicodeToAscii(vaVariables.mVariableArray[counter].mData.mString);
                    ioStream.write(tmp10.length);

                    ioStream.write(tmp10, 0, tmp10.length);
                    break;

                case LONGINTEGER:

                    ioStream.write(LONGINTEGER);
                    ioStream.writeInt(vaVariables.mVariableArray[counter].mData.mLongInteger);
                    break;

                default:
                    ioStream.write(vaVariables.mVariableArray[counter].mData.mType);
                    TypeDispatcher(ioStream, vaVariables.mVariableArray[counter].mData,vaVariables.mVariableArray[counter].mData.mType);
            }
        }
        return ioStream;
    }

    /**
     * Same header and per-variable prefix as PrepareSetProcessVariable, but without a type byte or
     * value. Each entry is exactly 42 bytes.
     */
    opDataIOStream PrepareGetProcessVariable(boolean mIOSwap, opServerProcess serverProcess, opVariableArray vaVariables) throws opException
    {
        short counter = 0;
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);

        ioStream.writeShort(serverProcess.mProcessID);
        ioStream.writeShort((short ) vaVariables.mSize);

        for (counter=0; counter < vaVariables.mSize; counter++)
        {
            byte[] tmp = UnicodeToAscii(vaVariables.mVariableArray[counter].mVariableName);
            ioStream.write(tmp.length);
            ioStream.write(tmp, 0, 31);
            ioStream.writeInt(-1);
            ioStream.writeInt(-1);
            ioStream.write(vaVariables.mVariableArray[counter].mVarType);
            ioStream.write(0);
        }
        return ioStream;
    }

    /**
     * The whole body is the short 1.
     */
    opDataIOStream PrepareStartTransaction(boolean mIOSwap)
    {
        opDataIOStream ioStream = new opDataIOStream(false, mIOSwap, 0);
        ioStream.writeShort((short)1);

        return ioStream;
    }

    /**
     * Stores the reply's int in otTable.mRecordsInTable.
     */
    void RetrieveRecordsInTable(opDataIOStream ioStream, opTable otTable)
    {
        otTable.mRecordsInTable = ioStream.readInt();
    }

    /**
     * Stores the reply's int in otTable.mSequenceNumber.
     */
    void RetrieveSequenceNumber(opDataIOStream ioStream, opTable otTable)
    {
        otTable.mSequenceNumber = ioStream.readInt();
    }

    /**
     * The count methods each read a single short. This method and the two below are identical
     * apart from the request that produced the reply.
     */
    short RetrieveCountUsers(opDataIOStream ioStream)
    {
        return ioStream.readShort();
    }

    short RetrieveCountUserProcesses(opDataIOStream ioStream)
    {
        return ioStream.readShort();
    }

    short RetrieveCountTables(opDataIOStream ioStream)
    {
        return ioStream.readShort();
    }

    /**
     * Same seconds-to-time conversion as the TIME case of TypeRetriever. For example, 45296
     * becomes 12:34:56 with 12 * 3600 = 43200 and 34 * 60 = 2040.
     */
    GregorianCalendar RetrieveTime(opDataIOStream ioStream)
    {
        int iSec,iMin,iHour,iRest, iTotalSec;

        iTotalSec = ioStream.readInt();
        iHour = iTotalSec / 3600;
        iRest = iTotalSec - iHour * 3600;
        iMin  = iRest / 60;
        iRest  = iRest - iMin * 60;
        iSec  = iRest / 1;
        return new GregorianCalendar(0, 0, 0, iHour, iMin, iSec);
    }

    /**
     * Stores the reply's first short in serverProcess.mProcessID.
     */
    void RetrieveGetProcessNumber(opDataIOStream ioStream, opServerProcess serverProcess)
    {
        serverProcess.mProcessID = ioStream.readShort();
    }

    /**
     * Skips 4 bytes, then reads a table/field short pair per entry. The count comes from
     * faFields.mSize, not from the reply, so the pairs line up with the request's entries.
     */
    void RetrieveGetFieldNumbers(opDataIOStream ioStream, opFieldArray faFields)
    {
        short counter = 0;

        ioStream.skip(4);
        for (counter = 0 ; counter < faFields.mSize; counter++)
        {
            faFields.mFieldArray[counter].mTableNumber = ioStream.readShort();
            faFields.mFieldArray[counter].mFieldNumber = ioStream.readShort();
        }
    }

    /**
     * Reads a short count, then for each process three names (a length byte plus 31 bytes each),
     * an int time and a short state. These fill the entries of a new array of that size.
     */
    opServerProcessArray RetrieveGetProcessList(opDataIOStream ioStream) throws opException
    {
        short counter = 0;
        short siUserLength = 0;
        short siStationLength = 0;
        short siProcessLength = 0;
        short siSizeOfArray = ioStream.readShort();
        opServerProcessArray  opArray = new opServerProcessArray(siSizeOfArray);
        // The three 32-byte buffers are reused for every entry. AsciiToUnicode receives the length
        // byte read just before, so each name is converted using that entry's own count.
        byte[] bfUserName    = new byte[32];
        byte[] bfStationName = new byte[32];
        byte[] bfProcessName = new byte[32];

        for (counter = 0 ; counter < opArray.mSize; counter++)
        {
            siUserLength = (short) ioStream.read();
            ioStream.read(bfUserName,0,31);
            siStationLength = (short) ioStream.read();
            ioStream.read(bfStationName,0,31);
            siProcessLength = (short) ioStream.read();
            ioStream.read(bfProcessName,0,31);
            opArray.mServerProcessArray[counter].mUserName    = AsciiToUnicode(siUserLength, bfUserName);
            opArray.mServerProcessArray[counter].mStationName = AsciiToUnicode(siStationLength, bfStationName);
            opArray.mServerProcessArray[counter].mProcessName = AsciiToUnicode(siProcessLength, bfProcessName);
            opArray.mServerProcessArray[counter].mTimeSpent   = ioStream.readInt();
            opArray.mServerProcessArray[counter].mState       = ioStream.readShort();
        }
        return opArray;
    }

    /**
     * Same shape as RetrieveUseSelection: a short table number followed by an int record number.
     */
    void RetrieveUseSet(opDataIOStream ioStream, opSet osSet)
    {
        osSet.mTableNumber  = ioStream.readShort();
        osSet.mRecordNumber = ioStream.readInt();
    }

    /**
     * Only the exact value 1 counts as true.
     */
    boolean RetrieveIsInSet(opDataIOStream ioStream)
    {
        return (ioStream.readShort() == ( short ) 1);
    }

    /**
     * Only the exact value 1 counts as true. RetrieveIsInSet reads its reply the same way.
     */
    boolean RetrieveSetSemaphore(opDataIOStream ioStream)
    {
        return (ioStream.readShort() == ( short ) 1);
    }

    /**
     * Same decoding as the DATE case of TypeRetriever. A zero day or month gives null, and the
     * wire month is reduced by one for Calendar.
     */
    GregorianCalendar RetrieveDate(opDataIOStream ioStream)
    {
        short day, month, year;
        day = ioStream.readShort();
        month = ioStream.readShort();
        year = ioStream.readShort();
        if ((day == 0) || (month == 0))
            return null;
        else
            return new GregorianCalendar(year, month-1, day);
    }

    /**
     * The header takes 30 bytes, read as shorts and bytes with skips in between. Each field record
     * after it takes 66 bytes: a name (1 + 31), type, skip 1, alpha length, skip 4, related table,
     * related field, index number, skip 2, attributes and a final skip of 16.
     */
    void RetrieveGetTableProperties(opDataIOStream ioStream,
                                    opTable otTable)
            throws opException
    {
        short counter = 0;
        short siFieldCount = 0;
        byte[] bfFieldName = new byte[32];
        short siLength = 0;
        siFieldCount = ioStream.readShort();
        // A new field array replaces any earlier mFieldList. Its size is the field count read
        // first from the reply.
        otTable.mFieldList = new opFieldArray(siFieldCount);
        otTable.mInvisible = ioStream.readShort();
        ioStream.skip(2);
        // The table number from the reply overwrites the one that was sent. Every field entry
        // below takes this value.
        otTable.mTableNumber = ioStream.readShort();
        ioStream.skip(6);
        otTable.mLeft   = ioStream.readShort();
        otTable.mTop    = ioStream.readShort();
        otTable.mRight  = ioStream.readShort();
        otTable.mBottom = ioStream.readShort();
        ioStream.skip(2);
        otTable.mTrigOnSavingNew      = ioStream.read();
        otTable.mTrigOnSavingExisting = ioStream.read();
        otTable.mTrigOnDeleting       = ioStream.read();
        otTable.mTrigOnLoading        = ioStream.read();
        ioStream.skip(2);

        for (counter = 0 ; counter < siFieldCount; counter++)
        {
            otTable.mFieldList.mFieldArray[counter].mTableNumber = otTable.mTableNumber;
            // Field numbers are assigned by position, so the k-th record in the reply becomes
            // field k + 1.
            otTable.mFieldList.mFieldArray[counter].mFieldNumber = (short)(counter + 1);

            siLength = (short) ioStream.read();
            ioStream.read(bfFieldName,0,31);
            otTable.mFieldList.mFieldArray[counter].mFieldName   = AsciiToUnicode(siLength, bfFieldName);
            otTable.mFieldList.mFieldArray[counter].mFieldType   = ioStream.read();
            ioStream.skip(1);
            otTable.mFieldList.mFieldArray[counter].mAlphaLen    = ioStream.readShort();
            ioStream.skip(4);
            otTable.mFieldList.mFieldArray[counter].mRelatedTable= ioStream.readShort();
            otTable.mFieldList.mFieldArray[counter].mRelatedField= ioStream.readShort();
            otTable.mFieldList.mFieldArray[counter].mIndexNumber = ioStream.readShort();
            ioStream.skip(2);
            otTable.mFieldList.mFieldArray[counter].mAttributes  = ioStream.readShort();
            ioStream.skip(6+10);
        }
    }

    /**
     * Reads oaTables.mSize entries, each a length byte plus 31 name bytes. The count is not in the
     * reply, so the array must be sized by the caller.
     */
    void RetrieveGetTableNames(opDataIOStream ioStream, opTableArray oaTables)
            throws opException
    {
        short counter = 0;
        byte[] bTableName = new byte[32];
        short siLengthOfName = 0;

        for (counter = 0 ; counter < oaTables.mSize; counter++)
        {
            siLengthOfName = (short) ioStream.read();
            ioStream.read(bTableName,0,31);
            oaTables.mTableArray[counter].mTableName = AsciiToUnicode(siLengthOfName, bTableName);
            // Table numbers are positional. For example, the third name read becomes table 3.
            oaTables.mTableArray[counter].mTableNumber = (short) (counter + 1);
        }
    }

    /**
     * The reply holds a single int, which becomes the selection's record count.
     */
    void RetrieveSearch(opDataIOStream ioStream , opSelection osSelection)
    {
        osSelection.mRecordsInSelection = ioStream.readInt();
    }

    /**
     * Skips 4 bytes, then reads values row by row with the fields in order inside each row. With 2
     * fields and 3 rows the reading order is r0f0, r0f1, r1f0, r1f1, r2f0, r2f1. Each value lands
     * in oaData[field].mDataArray[row].
     */
    void RetrieveSelectionToArray(opDataIOStream ioStream, opDataArray[] oaData, opFieldArray faFields) throws opException
    {
        short fields  = 0;
        int records = 0;

        ioStream.skip(4);
        for (records = 0; records < oaData[0].mSize; records++)
        {
            // The inner loop counts fields with oaData.length. faFields.mFieldArray must have at
            // least that many entries.
            for (fields = 0; fields < oaData.length; fields++)
            {
                if (faFields.mFieldArray[fields].mFieldType == TEXT)
                    TypeRetriever(ioStream, oaData[fields].mDataArray[records], TEXTSTA);
                else
                    TypeRetriever(ioStream, oaData[fields].mDataArray[records], (short) faFields.mFieldArray[fields].mFieldType);
            }
        }
    }

    /**
     * Reads the header (an array-type byte, an int count and 4 skipped bytes), reads the first
     * value separately, then decodes count values into a new opDataArray. mType is the array code,
     * and each element gets the matching scalar type.
     */
    opDataArray RetrieveDistinctValues(opDataIOStream ioStream)
            throws opException
    {
        int counter = 0;
        opDataArray oaData;

        short siType  = 0;
        int iRecords  = 0;

        siType    = (short)ioStream.read();
        iRecords  = ioStream.readInt();
        oaData    = new opDataArray(iRecords);

        ioStream.skip(4);
        oaData.mType = siType;

        // The first value is read separately and not stored in the result.
        opData dtFirst = new opData();

        switch (siType)
        {
            case REAL_ARRAY:
                dtFirst.mType = REAL;
                TypeRetriever(ioStream, dtFirst, REAL);
                break;

            case INTEGER_ARRAY:
                dtFirst.mType = INTEGER;
                dtFirst.mInteger = ioStream.readShort();
                break;

            // Alphanumeric distinct values use a short length prefix, unlike the byte prefix of
            // TypeRetriever's ALPHANUMERIC case. They are stored with type TEXT.
            case ALPHANUMERIC_ARRAY:
                dtFirst.mType = TEXT;
                short siLength = ioStream.readShort();
                byte[] buffer = new byte[siLength];
                ioStream.read(buffer, 0, siLength);
                dtFirst.mString = AsciiToUnicode(siLength, buffer);
                break;

            case DATE_ARRAY:
                dtFirst.mType = DATE;
                TypeRetriever(ioStream, dtFirst, DATE);
                break;

            case LONGINTEGER_ARRAY:
                dtFirst.mType = LONGINTEGER;
                dtFirst.mLongInteger = ioStream.readInt();
                break;

            case TEXT_ARRAY:
                dtFirst.mType = TEXT;
                TypeRetriever(ioStream, dtFirst, TEXT);
                break;
        }

        // An array-type code with no case here reads no bytes and leaves every element as
        // constructed.
        for (counter = 0; counter < oaData.mSize; counter++)
        {
            switch (oaData.mType)
            {
                case REAL_ARRAY:
                    oaData.mDataArray[counter].mType = REAL;
                    TypeRetriever(ioStream, oaData.mDataArray[counter], REAL);
                    break;

                case INTEGER_ARRAY:
                    oaData.mDataArray[counter].mType = INTEGER;
                    oaData.mDataArray[counter].mInteger =  ioStream.readShort();
                    break;

                case ALPHANUMERIC_ARRAY:
                    oaData.mDataArray[counter].mType = TEXT;
                    short siLength = ioStream.readShort();
                    byte[] buffer = new byte[siLength];
                    ioStream.read(buffer,0,siLength);
                    oaData.mDataArray[counter].mString = AsciiToUnicode(siLength, buffer);
                    break;

                case DATE_ARRAY:
                    oaData.mDataArray[counter].mType = DATE;
                    TypeRetriever(ioStream, oaData.mDataArray[counter], DATE);
                    break;

                case LONGINTEGER_ARRAY:
                    oaData.mDataArray[counter].mType = LONGINTEGER;
                    oaData.mDataArray[counter].mLongInteger = ioStream.readInt();
                    break;

                case TEXT_ARRAY:
                    oaData.mDataArray[counter].mType = TEXT;
                    TypeRetriever(ioStream, oaData.mDataArray[counter], TEXT);
                    break;
            }
        }
        return oaData;
    }

    /**
     * The reply int is narrowed to a short. A value above 32767 wraps, so 70000 would be stored as
     * 4464.
     */
    void RetrieveExecuteOnServer(opDataIOStream ioStream, opServerProcess serverProcess)
    {
        serverProcess.mProcessID = (short)ioStream.readInt();
    }

    /**
     * Skips 2 bytes, then for each variable skips the 42-byte prefix (name 32, plus 2 bytes, plus
     * two ints). It then reads a type byte and decodes the value into a new opData, so any earlier
     * mData object is replaced.
     */
    void RetrieveGetProcessVariable(opDataIOStream ioStream, opVariableArray vaVariables) throws opException
    {
        short counter = 0;
        ioStream.skip(2);
        for (counter = 0 ; counter < vaVariables.mSize; counter++)
        {
            ioStream.skip(32+2+8);
            short siType = (short) ioStream.read();
            vaVariables.mVariableArray[counter].mData      = new opData();
            vaVariables.mVariableArray[counter].mData.mType= siType;
            TypeRetriever(ioStream, vaVariables.mVariableArray[counter].mData, siType);
        }
    }
}
