/*
 * Fixed-size array of opVariable slots, each prefilled with a default opVariable so no slot starts
 * null.
 */
package j4d.open;

public class opVariableArray {

  public opVariable[] mVariableArray;
  int mSize;

  public opVariableArray( int pSize) {
    mSize = pSize;
    mVariableArray = new opVariable[mSize];
    for ( int i = 0; i < mSize; i++)
      mVariableArray[i] = new opVariable();
  }
	
}
