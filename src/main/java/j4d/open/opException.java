/*
 * Carries a numeric error code and maps it to text: the package-private constructor stores the
 * code in mError, and getMessage returns GetErrorMsg's lookup, so standard Throwable reporting
 * shows the mapped words. GetErrorMsg narrows the long code to int and switches over the
 * opConstants error codes, returning one fixed string for each listed code and a generic one
 * otherwise. The class extends Throwable directly rather than Exception, so it is checked and must
 * be declared or caught, and a catch of Exception does not catch it.
 */
package j4d.open;

public class opException extends Throwable implements opConstants
{
	/**
	 * Only code in j4d.open can create one; the code is stored as given, with no check that any
	 * case lists it.
	 */
	opException( long err )
	{
		mError = err;
	}
	/**
	 * Public and mutable; GetErrorMsg reads it on every call, so changing it after construction
	 * changes the message.
	 */
	public long mError;

	/**
	 * No detail message reaches Throwable, so this override is what gives toString and
	 * printStackTrace readable text instead of null.
	 */
	public String getMessage()
	{
		return GetErrorMsg();
	}
	
	public String GetErrorMsg()
	{
		// The cast keeps only the low 32 bits of the code: 4294967297, which is 2^32 + 1, becomes
		// 1 and returns the Unspecified Table Number text.
		switch( ( int ) mError )
		{
			// The package's own positive codes get full sentences; the negative server and
			// connection codes below get their constant names in CamelCase form.
			case UNSPECIFIED_TABLE:                             return( "Unspecified Table Number" );
			case UNSPECIFIED_FIELD:                             return( "Unspecified Field Number" );
			case UNSPECIFIED_RECORD:                            return( "Unspecified Record Number" );
			case UNSPECIFIED_SOP:                               return( "Unspecified Search Operator" );
			case UNSPECIFIED_CURRENT_RECORD:                    return( "Unspecified Current Record" );
			case UNSPECIFIED_RECORD_IN_SELECTION:               return( "Unspecified RecordsInSelection" );
			case UNSPECIFIED_SELECTION_NAME:                    return( "Unspecified SelectionName" );
			case UNSPECIFIED_PROCESS_NAME:                      return( "Unspecified ProcessName" );
			case UNSPECIFIED_TABLE_NAME:                        return( "Unspecified TableName" );
			case UNSPECIFIED_FIELD_NAME:                        return( "Unspecified FieldName" );
			case UNSPECIFIED_SET_NAME:                          return( "Unspecified SetName" );
			case UNSPECIFIED_SEMAPHORE_NAME:                    return( "Unspecified SemaphoreName" );
			case UNSPECIFIED_TARGET_TABLE:                      return( "Unspecified TargetTable" );
			case OLD_SERVER_ERR:                                return( "JOpen works only with Server version 6.5 or higher" );
			case CHARSET_PROBLEM:                               return( "Problem with the chosen CharSet" );
			case TIME_OUT_EXPIRED:                              return( "Network problem - Server unreachable" );
			case DATA_FIELD_PROBLEM:                            return( "DATA and FIELD ARRAY not compatible" );
			case NO_ARRAY_BLOB:                                 return( "There is no arrays of Blob in a 4D database" );
			case TOO_MANY_PROCESSES:                            return( "Too many processes for your Server License" );
			// Star sync errors, -10504 to -10500.
			case INDEX_PAGE_OUT_OF_RANGE:                       return( "IndexPageOutOfRange" );
			case RECORD_OUT_OF_RANGE:                           return( "RecordOutOfRange" );
			case INVALID_RECORD_STRUCTURE:                      return( "InvalidRecordStructure" );
			case INVALID_INDEX_PAGE:                            return( "InvalidIndexPage" );
			case INVALID_RECORD_ADDRESS:                        return( "InvalidRecordAddress" );
		
			// Codes between the listed 4D values, such as -9988, have no case and fall to the
			// default.
			case NO_MORE_SPACE_AVAILABLE_TO_SAVE_RECORD:        return( "NoMoreSpaceAvailableToSaveRecord" );
			case DUPLICATE_KEY_INDEX:                           return( "DuplicateKeyIndex" );
			case MAXIMUM_NUMBER_OF_RECORDS_REACHED:             return( "MaximumNumberOfRecordsReached" );
			case STACK_IS_FULL:                                 return( "StackIsFull" );
			case LIMIT_OF_DEMO:                                 return( "LimitOfDemo" );
			case ACCESS_PRIVILEGE_VIOLATION:                    return( "AccessPriviledgeViolation" );
			case TIMEOUT:                                       return( "TimeOut" );
			case INVALID_STRUCTURE:                             return( "InvalidStructure" );
			case OTHER_RECORD_ARE_RELATED:                      return( "OtherRecordsAreRelated" );
			case RECORD_LOCKED_DURING_AUTOMATIC_DELETION:       return( "RecordLockedDuringAutomaticDeletion" );
			case RECURSIVE_INTEGRITY:                           return( "RecursiveIntegrity" );
			case TRANSACTION_CANCELLED_DUPLICATE_KEY:           return( "TransactionCancelledDuplicateKey" );
			case RECORD_NOT_IN_SELECTION:                       return( "RecordNotInSelection" );
			case INVALID_FIELD_TABLE_DEFINITION:                return( "InvalidFieldTableDefinition" );
			case STRUCTURE_IS_LOCKED:                           return( "StructureIsLocked" );
			case UNKNOWN_USER:                                  return( "UnknownUser" );
			case INVALID_PASSWORD:                              return( "InvalidPassword" );
			case SELECTION_DOES_NOT_EXIST:                      return( "SelectionDoesNotExist" );
			case BACKUP_IN_PROGRESS:                            return( "BackupInProgress" );
			case TRANSACTION_INDEX_PAGE_COULD_NOT_BE_LOADED:    return( "TransactionIndexPageCouldNotBeLoaded" );
			case RECORD_ALLREADY_DELETED:                       return( "RecordAllReadyDeleted" );
			case TRIC_RESSOURCES_ARE_NOT_THE_SAME:              return( "TRICResourcesAreNotTheSame" );
			case TABLE_NUMBER_IS_OUT_OF_RANGE:                  return( "TableNumberIsOutOfRange" );
			case FIELD_NUMBER_IS_OUT_OF_RANGE:                  return( "FieldNumberIsOutOfRange" );
			case FIELD_IS_NOT_INDEXED:                          return( "FieldIsNotIndexed" );
			case INVALID_FIELD_TYPE:                            return( "InvalidFieldType" );
			case INVALID_SELECTED_RECORD_NUMBER:                return( "InvalidSelectedRecordNumber" );
			case RECORD_COULD_NOT_BE_LOADED:                    return( "TheRecordCouldNotBeLoaded" );
			case INVALID_TYPE_REQUESTED:                        return( "InvalidTypeRequested" );
			case BAD_SEARCH_TABLE_DEFINITION:                   return( "BadSearchTableDefinition" );
			case BAD_SORT_TABLE_DEFINITION:                     return( "BadSortTableDefinition" );
			case INVALID_RECORD_NUMBER:                         return( "InvalidRecordNumber" );
			case PROCESS_COULD_NOT_BE_STARTED:                  return( "ProcessCouldNotBeStarted" );
			case API_NOT_COMPATIBLE_WITH_SERVER:                return( "APINotCompatibleWithServer" );
			case NO_CURRENT_RECORD:                             return( "NoCurrentRecord" );
			case FIELD_IS_NOT_RELATED_TO:                       return( "FieldIsNotRelatedTo" );
			case ALLOW_4D_CLIENT_ONLY_IS_CHECKED:               return( "Allow4DClientOnlyIsChecked" );
			case UNABLE_TO_CLEAR_SELECTION:                     return( "UnableToClearSelection" );
		
			// Each code from -8000 to -8010 has its own case.
			case UNABLE_TO_OPEN_SOCKET_ERR:                     return( "UnableToOpenSocketErr" );
			case CONNECTION_LL1_ERR:                            return( "ConnectionLL1Err" );
			case CONNECTION_LL2_ERR:                            return( "ConnectionLL2Err" );
			case CONNECTION_LL3_ERR:                            return( "ConnectionLL3Err" );
			case CONNECTION_LL4_ERR:                            return( "ConnectionLL4Err" );
			case DISCONNECTION_ERR:                             return( "DisconnectionErr" );
			case START_PROCESS_ERR:                             return( "StartProcessErr" );
			case PREPARE_LOGIN_ERR:                             return( "PrepareLoginErr" );
			case STOP_PROCESS_ERR:                              return( "StopProcessErr" );
			case CONNECTION_DO_ERR:                             return( "ConnectionDoErr" );
			case SLEEPING_PROCESS_ERR:                          return( "SleepingProcesErr" );
			// Every code without a case, 0 included, gets this text, so the method never returns
			// null and never throws for an unknown code.
			default:       return( "Message not available" );
		}
	}
}
