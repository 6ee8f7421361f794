/*
 * Enumerates the three pairings A_B, A_C and B_C, each with a name and an int code, and swigToEnum
 * maps a code back to its constant.
 */
package com.obrilio.rtls.beacon;

public final class DisType {
  public final static DisType A_B = new DisType("A_B");
  public final static DisType A_C = new DisType("A_C");
  public final static DisType B_C = new DisType("B_C");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the array slot at index swigValue first and then scans all constants, so swigToEnum(1)
   * returns A_C from the slot, while swigToEnum(7) finds nothing and throws.
   */
  public static DisType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DisType.class + " with value " + swigValue);
  }

  private DisType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DisType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private DisType(String swigName, DisType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static DisType[] swigValues = { A_B, A_C, B_C };
  /**
   * The constants are built before this initializer runs, so they count up from the default 0,
   * giving A_B=0, A_C=1 and B_C=2.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
