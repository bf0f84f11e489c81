/*
 * Holds a variable's type code, name and opData value; default construction leaves the name empty.
 */
package j4d.open;

public class opVariable {
  
  
  public int mVarType;
  public String mVariableName;
  public opData mData;

  public opVariable() {
    mVariableName = "";
  }

  public opVariable( int pVarType, String pVarName) {
    mVarType = pVarType;
    mVariableName = pVarName;
  }

}
