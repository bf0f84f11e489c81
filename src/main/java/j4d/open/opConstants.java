/*
 * Holds the codes the package shares: field and array type codes as shorts (opData keeps field
 * types in its short mType), search, logical and ordering operators as bytes to fit the byte
 * fields of opSearch and opField, and error codes as ints that opException turns into text.
 * Different groups reuse values; for example REAL, EQUAL and AND are all 1, so a code means
 * something only together with the field that holds it. As interface fields, every constant is
 * implicitly public, static and final, and so is a compile-time constant that a switch can use as
 * a case label.
 */
package j4d.open;

/**
 * Codes used across the package; classes implement this interface so they can use the names
 * without qualifying them. opException.GetErrorMsg matches error codes by these names, so an
 * error value changed here keeps its message.
 */
public interface opConstants
{
// Constants for field type
	final static short ALPHANUMERIC = 0;
	/**
	 * Field type codes and the array type codes below never share a value; unassigned numbers such
	 * as 5 and 10 simply have no name here.
	 */
	final static short REAL = 1;
	final static short TEXT = 2;
	final static short PICTURE = 3;
	final static short DATE = 4;
	final static short BOOLEAN = 6;
	final static short SUBTABLE = 7;
	final static short INTEGER = 8;
	final static short LONGINTEGER = 9;
	final static short TIME = 11;
	final static short ALPHANUMERIC2 = 24;
	final static short BLOB = 30;
	final static short TEXTSTA = 99;
	final static short BLOBSTA = 98;
	
// Constants for process type
	final static int VPROCESS = 1;
	final static int VINTERPROCESS = 2;
	
// Constants for search operator
	final static byte NONE = 0;
	/**
	 * opSearch starts mSearchOperator at -1, which matches none of these codes; NONE is 0, a
	 * distinct value.
	 */
	final static byte EQUAL = 1;
	final static byte NOT_EQUAL = 2;
	final static byte GREATER_THAN = 3;
	final static byte GREATER_THAN_OR_EQUAL = 4;
	final static byte LESS_THAN = 5;
	final static byte LESS_THAN_OR_EQUAL = 6;
	final static byte CONTAIN = 7;
	final static byte DOES_NOT_CONTAIN = 8;
	
// Constants for logical operator
	final static byte AND = 1;
	/**
	 * These start at 1, and opSearch's default of -1 for mLogicalOperator matches none of them.
	 */
	final static byte OR = 2;
	final static byte EXCEPT = 3;
	
// Constants for ordering of SQL selection
	final static byte ORDER_BY_ASC = 0;
	/**
	 * Ascending is 0, the value an opField's byte mOrdering holds before anything sets it.
	 */
	final static byte ORDER_BY_DESC = 5;
	
// Constants for array type
	final static short REAL_ARRAY = 14;
	/**
	 * Array type codes span 14 to 31 and, like the field types, are shorts.
	 */
	final static short INTEGER_ARRAY = 15;
	final static short LONGINTEGER_ARRAY = 16;
	final static short DATE_ARRAY = 17;
	final static short ALPHANUMERIC_ARRAY = 18;
	final static short PICTURE_ARRAY = 19;
	final static short TIME_ARRAY = 20;
	final static short BOOLEAN_ARRAY = 22;
	final static short TEXT_ARRAY = 23;
	final static short BLOB_ARRAY = 31;

// Constants for star sync errors
	final static int INDEX_PAGE_OUT_OF_RANGE = -10504;
	/**
	 * Error codes used as case labels in opException.GetErrorMsg must stay distinct from each
	 * other, since Java rejects duplicate labels in one switch; the four groups occupy separate
	 * ranges.
	 */
	final static int RECORD_OUT_OF_RANGE = -10503;
	final static int INVALID_RECORD_STRUCTURE = -10502;
	final static int INVALID_INDEX_PAGE = -10501;
	final static int INVALID_RECORD_ADDRESS = -10500;
	
// Constants for 4D errors
	final static int NO_MORE_SPACE_AVAILABLE_TO_SAVE_RECORD = -9999;
	/**
	 * These run from -9999 to -9946 with gaps, for example -9994 to -9992 and -9983; an unnamed
	 * code in a gap gets opException's default message.
	 */
	final static int DUPLICATE_KEY_INDEX = -9998;
	final static int MAXIMUM_NUMBER_OF_RECORDS_REACHED = -9997;
	final static int STACK_IS_FULL = -9996;
	final static int LIMIT_OF_DEMO = -9995;
	final static int ACCESS_PRIVILEGE_VIOLATION = -9991;
	final static int TIMEOUT = -9990;
	final static int INVALID_STRUCTURE = -9989;
	final static int OTHER_RECORD_ARE_RELATED = -9987;
	final static int RECORD_LOCKED_DURING_AUTOMATIC_DELETION = -9986;
	final static int RECURSIVE_INTEGRITY = -9985;
	final static int TRANSACTION_CANCELLED_DUPLICATE_KEY = -9984;
	final static int RECORD_NOT_IN_SELECTION = -9982;
	final static int INVALID_FIELD_TABLE_DEFINITION = -9981;
	final static int STRUCTURE_IS_LOCKED = -9980;
	final static int UNKNOWN_USER = -9979;
	final static int INVALID_PASSWORD = -9978;
	final static int SELECTION_DOES_NOT_EXIST = -9977;
	final static int BACKUP_IN_PROGRESS = -9976;
	final static int TRANSACTION_INDEX_PAGE_COULD_NOT_BE_LOADED = -9975;
	final static int RECORD_ALLREADY_DELETED = -9974;
	final static int TRIC_RESSOURCES_ARE_NOT_THE_SAME = -9973;
	final static int TABLE_NUMBER_IS_OUT_OF_RANGE = -9972;
	final static int FIELD_NUMBER_IS_OUT_OF_RANGE = -9971;
	final static int FIELD_IS_NOT_INDEXED = -9970;
	final static int INVALID_FIELD_TYPE = -9969;
	final static int INVALID_SELECTED_RECORD_NUMBER = -9968;
	final static int RECORD_COULD_NOT_BE_LOADED = -9967;
	final static int INVALID_TYPE_REQUESTED = -9966;
	final static int BAD_SEARCH_TABLE_DEFINITION = -9965;
	final static int BAD_SORT_TABLE_DEFINITION = -9964;
	final static int INVALID_RECORD_NUMBER = -9963;
	final static int PROCESS_COULD_NOT_BE_STARTED = -9958;
	final static int API_NOT_COMPATIBLE_WITH_SERVER = -9957;
	final static int NO_CURRENT_RECORD = -9954;
	final static int FIELD_IS_NOT_RELATED_TO = -9951;
	final static int ALLOW_4D_CLIENT_ONLY_IS_CHECKED = -9947;
	final static int UNABLE_TO_CLEAR_SELECTION = -9946;
	
// Constants for connection errors
	final static int UNABLE_TO_OPEN_SOCKET_ERR = -8000;
	/**
	 * The connection codes count down from -8000 to -8010 with none missing.
	 */
	final static int CONNECTION_LL1_ERR = -8001;
	final static int CONNECTION_LL2_ERR = -8002;
	final static int CONNECTION_LL3_ERR = -8003;
	final static int CONNECTION_LL4_ERR = -8004;
	final static int DISCONNECTION_ERR = -8005;
	final static int START_PROCESS_ERR = -8006;
	final static int PREPARE_LOGIN_ERR = -8007;
	final static int STOP_PROCESS_ERR = -8008;
	final static int CONNECTION_DO_ERR = -8009;
	final static int SLEEPING_PROCESS_ERR = -8010;
	
// j4D Errors
	final static int UNSPECIFIED_TABLE = 1;
	/**
	 * The package's own codes are positive, 1 to 21 with 6 unassigned, so they never collide with
	 * the negative server and connection codes.
	 */
	final static int UNSPECIFIED_FIELD = 2;
	final static int UNSPECIFIED_RECORD = 3;
	final static int UNSPECIFIED_SOP = 4;
	final static int UNSPECIFIED_LOP = 5;
	
	final static int UNSPECIFIED_CURRENT_RECORD = 7;
	final static int UNSPECIFIED_RECORD_IN_SELECTION = 8;
	final static int UNSPECIFIED_SELECTION_NAME = 9;
	final static int UNSPECIFIED_PROCESS_NAME = 10;
	final static int UNSPECIFIED_TABLE_NAME = 11;
	final static int UNSPECIFIED_FIELD_NAME = 12;
	final static int UNSPECIFIED_SET_NAME = 13;
	final static int UNSPECIFIED_SEMAPHORE_NAME = 14;
	final static int UNSPECIFIED_TARGET_TABLE = 15;
	final static int OLD_SERVER_ERR = 16;
	final static int CHARSET_PROBLEM = 17;
	final static int TIME_OUT_EXPIRED = 18;
	final static int DATA_FIELD_PROBLEM = 19;
	final static int NO_ARRAY_BLOB = 20;
	final static int TOO_MANY_PROCESSES = 21;

}
