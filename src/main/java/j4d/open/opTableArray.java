package j4d.open;

public class opTableArray {
  
  public opTable[] mTableArray;
  public short mSize;

  /**
   * constructor: create and initialize(without tbl data) a table-array
   * @param pSize element number of the array to be created
   */
  public opTableArray( short pSize) {
    mSize = pSize;
    // Every slot gets a new, empty opTable, so elements are never null. A negative pSize throws
    // NegativeArraySizeException.
    mTableArray = new opTable[mSize];
    for (short i = 0; i < mSize; i++)
      mTableArray[i] = new opTable();

  }
}
