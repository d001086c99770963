package Welvevio.ExpenseReportWizard.ExpenseRecorder;

/**
 * WBXML Constants for Wireless Binary Markup Language.
 * These constants are defined in the Wireless Markup Language specification (WBXML 1.1).
 * <P>
 */
public class WBXML {
  public static final byte NULL = (byte)0x00;
  public static final byte VERSION_1_1 = (byte)0x01;
  public static final byte CHARSET_UTF_8 = (byte)0x6A;

  /**
   * TAGTOKEN_END, VERSION_1_1 and PID_UNKNOWN share the value 0x01; only position in the stream
   * tells them apart.
   */
  public static final byte TAGTOKEN_END = (byte)0x01;
  public static final byte STR_I = (byte)0x03; //Inline string (followed by NULL)


  public static final byte PID_UNKNOWN   = (byte)0x01; // Unknown public identifier.

  /*******************************************
   * Method which converts an integer into a tag token
   * which may have various indications.
   * @param tokenIndex an Integer which is the tag token index.
   * @param expectArguments a boolean indicating whether arguments should be expected.
   * @param expectContent a boolean indicating whether content should be expected.
  */
  public static int setTagTokenIndications(Integer tokenIndex, boolean expectArguments, boolean expectContent) {
    // A null tokenIndex throws NullPointerException on unboxing.
    int modifiedTagToken = tokenIndex;

    if(expectArguments) {
      // 0xC0 already contains the 0x80 bit, so the argument flag also sets the content bit.
      modifiedTagToken |= 0xC0;
    }

    if(expectContent) {
      modifiedTagToken |= 0x80;
    }

    return modifiedTagToken;
  }
}
