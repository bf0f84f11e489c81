package j4d.open;

/**
 * Extends Throwable, not Exception, so catch (Exception) does not catch it. Because it is checked,
 * callers must declare or catch opException.
 */
public class opException extends Throwable implements opConstants
{
	/**
	 * The code is kept as a long, but the lookup below compares only its int value.
	 */
	opException( long err )
	{
		mError = err;
	}
	public long mError;

	public String getMessage()
	{
		return GetErrorMsg();
	}
	
	public String GetErrorMsg()
	{
		// Codes outside the int range wrap when cast before matching.
		switch( ( int ) mError )
		{
			// Positive codes are the library's own errors, 1 to 21 in opConstants. Codes 5 and 6
			// have no case and get the default text.
			case 1:                return( "Unspecified Table Number" );
			case 2:                return( "Unspecified Field Number" );
			case 3:                return( "Unspecified Record Number" );
			case 4:                return( "Unspecified Search Operator" );
			case 7:                return( "Unspecified Current Record" );
			case 8:                return( "Unspecified RecordsInSelection" );
			case 9:                return( "Unspecified SelectionName" );
			case 10:               return( "Unspecified ProcessName" );
			case 11:               return( "Unspecified TableName" );
			case 12:               return( "Unspecified FieldName" );
			case 13:               return( "Unspecified SetName" );
			case 14:               return( "Unspecified SemaphoreName" );
			case 15:               return( "Unspecified TargetTable" );
			case 16:               return( "JOpen works only with Server version 6.5 or higher" );
			case 17:               return( "Problem with the chosen CharSet" );
			case 18:               return( "Network problem - Server unreachable" );
			case 19:               return( "DATA and FIELD ARRAY not compatible" );
			case 20:               return( "There is no arrays of Blob in a 4D database" );
			case 21:               return( "Too many processes for your Server License" );
			// Only these server codes use constant names. The cases below repeat opConstants
			// values as literals, so each must be edited along with its constant.
			case INDEX_PAGE_OUT_OF_RANGE:   return( new String( "IndexPageOutOfRange" ) );
			case RECORD_OUT_OF_RANGE:       return( new String( "RecordOutOfRange" ) );
			case INVALID_RECORD_STRUCTURE:  return( new String( "InvalidRecordStructure" ) );
			case INVALID_INDEX_PAGE:        return( new String( "InvalidIndexPage" ) );
			case INVALID_RECORD_ADDRESS:    return( new String( "InvalidRecordAddress" ) );
		
			// 4D errors, -9999 to -9946.
			case -9999:    return( new String( "NoMoreSpaceAvailableToSaveRecord" ) );
			case -9998:    return( new String( "DuplicateKeyIndex" ) );
			case -9997:    return( new String( "MaximumNumberOfRecordsReached" ) );
			case -9996:    return( new String( "StackIsFull" ) );
			case -9995:    return( new String( "LimitOfDemo" ) );
			case -9991:    return( new String( "AccessPriviledgeViolation" ) );
			case -9990:    return( new String( "TimeOut" ) );
			case -9989:    return( new String( "InvalidStructure" ) );
			case -9987:    return( new String( "OtherRecordsAreRelated" ) );
			case -9986:    return( new String( "RecordLockedDuringAutomaticDeletion" ) );
			case -9985:    return( new String( "RecursiveIntegrity" ) );
			case -9984:    return( new String( "TransactionCancelledDuplicateKey" ) );
			case -9982:    return( new String( "RecordNotInSelection" ) );
			case -9981:    return( new String( "InvalidFieldTableDefinition" ) );
			case -9980:    return( new String( "StructureIsLocked" ) );
			case -9979:    return( new String( "UnknownUser" ) );
			case -9978:    return( new String( "InvalidPassword" ) );
			case -9977:    return( new String( "SelectionDoesNotExist" ) );
			case -9976:    return( new String( "BackupInProgress" ) );
			case -9975:    return( new String( "TransactionIndexPageCouldNotBeLoaded" ) );
			case -9974:    return( new String( "RecordAllReadyDeleted" ) );
			case -9973:    return( new String( "TRICResourcesAreNotTheSame" ) );
			case -9972:    return( new String( "TableNumberIsOutOfRange" ) );
			case -9971:    return( new String( "FieldNumberIsOutOfRange" ) );
			case -9970:    return( new String( "FieldIsNotIndexed" ) );
			case -9969:    return( new String( "InvalidFieldType" ) );
			case -9968:    return( new String( "InvalidSelectedRecordNumber" ) );
			case -9967:    return( new String( "TheRecordCouldNotBeLoaded" ) );
			case -9966:    return( new String( "InvalidTypeRequested" ) );
			case -9965:    return( new String( "BadSearchTableDefinition" ) );
			case -9964:    return( new String( "BadSortTableDefinition" ) );
			case -9963:    return( new String( "InvalidRecordNumber" ) );
			case -9958:    return( new String( "ProcessCouldNotBeStarted" ) );
			case -9957:    return( new String( "APINotCompatibleWithServer" ) );
			case -9954:    return( new String( "NoCurrentRecord" ) );
			case -9951:    return( new String( "FieldIsNotRelatedTo" ) );
			case -9947:    return( new String( "Allow4DClientOnlyIsChecked" ) );
			case -9946:    return( new String( "UnableToClearSelection" ) );
		
			// Connection errors, -8000 to -8010.
			case -8000:    return( new String( "UnableToOpenSocketErr" ) );
			case -8001:    return( new String( "ConnectionLL1Err" ) );
			case -8002:    return( new String( "ConnectionLL2Err" ) );
			case -8003:    return( new String( "ConnectionLL3Err" ) );
			case -8004:    return( new String( "ConnectionLL4Err" ) );
			case -8005:    return( new String( "DisconnectionErr" ) );
			case -8006:    return( new String( "StartProcessErr" ) );
			case -8007:    return( new String( "PrepareLoginErr" ) );
			case -8008:    return( new String( "StopProcessErr" ) );
			case -8009:    return( new String( "ConnectionDoErr" ) );
			case -8010:    return( new String( "SleepingProcesErr" ) );
			// Any code that is not listed, including 0.
			default:       return( new String( "Message not available" ) );
		}
	}
}
