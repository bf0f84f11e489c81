/*
 * Holds a fixed-size array of opServerProcess objects, filling every slot with a fresh default
 * instance at construction.
 */
package j4d.open;

public class opServerProcessArray {
  public opServerProcess[] mServerProcessArray;
  public int  mSize;

  public opServerProcessArray( int pSize) {
    short i;
    mSize = pSize;
    mServerProcessArray = new opServerProcess[mSize];
    for (i=0;i<mSize;i++)
      mServerProcessArray[i] = new opServerProcess();
  }
}
