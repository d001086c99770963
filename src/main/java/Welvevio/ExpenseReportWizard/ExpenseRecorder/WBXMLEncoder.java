package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class WBXMLEncoder {
  public static final int OPERATINGMODE_Encode = 0;
  public static final int OPERATINGMODE_Decode = 1;
  
  public static final byte DOCUMENT_DTD_ServiceIndication = (byte)0x05;
  /**
   * Bytes of this value or lower are not treated as element tokens when decoding.
   */
  public static final byte TAGTOKEN_OFFSET = (byte)0x05;

  private java.util.Hashtable tokens = null;
  private byte[] wbxmlBytes = null;
  private int operatingMode = WBXMLEncoder.OPERATINGMODE_Encode; //operating modes for WBXMLEncoder()
  private WBXMLParser decoderListener = null;  //the listener for this encoder
  private int currentTag = 0;  //tag currently being processed

  /*********************************
  * Construct a new WBXML encoder for the specified operating mode.
  * @param mode an int indicating the operating model.  OPERATINGMODE_Encode,
  *  or OPERATINGMODE_Decode.
  */
  public WBXMLEncoder(int mode) {
    operatingMode = mode;
  }  //WBXMLEncoder

  /***********************************************
   * Set the decoder listener interface.
   */
  public void setDecoderListener(WBXMLParser listener) {
    this.decoderListener = listener;
  }

  /***********************************************
  * Retrieve the tokens.
  */
  public java.util.Hashtable getTokens() {
    return tokens;
  } 

  /***********************************************************
  * Set the tokens.  Parses the tokens for quick access.
  * @param tokenList a String which lists one
  * token per line separated by carriage returns and linefeeds
  * in the form "<WBXML Tag>,<WBXML Token>".
  */
  public void SetTokens(String tokenList) {
    if (tokenList == null) {
      tokens = null;
      return;
    }

    int startIndex = 0;
    int endIndex = 0;
    int itemIndex = 0;
    java.util.Hashtable newTokens;
    newTokens = new java.util.Hashtable();  // NOT thread-safe

    // A list of one line may have no "\r\n" at all.
    endIndex = tokenList.indexOf("\r\n", 0);
    String item = tokenList.substring(0, (endIndex == -1) ? tokenList.length() : endIndex);
    String tokenValue = null;
    do {
      // When no further break is found, -1 + 2 gives 1, which ends the loop.
      startIndex = tokenList.indexOf("\r\n", startIndex);
      startIndex += 2;
      itemIndex = item.indexOf(",");
      // This also skips lines that begin with a comma (index 0).
      if (itemIndex > 0) {  // skip lines without a ',' separator
        tokenValue = item.substring(itemIndex + 1);
        // A non-numeric token throws NumberFormatException and aborts the whole parse. A repeated
        // tag name keeps the last value.
        newTokens.put(item.substring(0, itemIndex), Integer.valueOf(tokenValue));
      }
      endIndex = tokenList.indexOf("\r\n", startIndex);
      if (endIndex == -1) {
        endIndex = tokenList.length();
      }
      item = tokenList.substring(startIndex, endIndex);
    } while (startIndex < tokenList.length() && startIndex != 1);  // startIndex is 1 once no further line break is found

    tokens = newTokens;
  }  //SetTokens
  
  /**********************************************
   * Returns the WBXML as a byte array.
   */
  public byte[] GetWBXMLBytes() {
    // In decode mode this returns the stored bytes unchanged, and no header is built.
    if (operatingMode == OPERATINGMODE_Decode) return wbxmlBytes;

    ByteArrayOutputStream o = new ByteArrayOutputStream();

    // Write WBXML 1.1 header
    o.write(WBXML.VERSION_1_1);
    o.write(WBXML.PID_UNKNOWN);
    
    o.write(WBXML.CHARSET_UTF_8);
    // A string-table length of 0 means the document carries no string table.
    o.write(0);  //no string table in WBXML document

    return o.toByteArray();
  }

  /****************************************
  * Write an inline string to a ByteArrayOutputStream.
  * @param o a ByteArrayOutputStream to which all bytes will be written.
  * @param s a String to be written to the ByteArrayOutputStream.
  * <p />* Example of an inline string followed by the end of the current element: <BR>
  * WBXML.TAGTOKEN_END on a new line<BR>
  * WBXML.STR_I
  * "AddressBook" (as a series of bytes)<BR>
  * 0x00<BR>
  * <byte(s) from next call to AddDecomposedXML method>
  */
  public static void writeInlineString(ByteArrayOutputStream o, String s) throws java.io.UnsupportedEncodingException {
    o.write(WBXML.STR_I);
    // The header declares UTF-8.
    byte[] bytes = s.getBytes("UTF-8");
    o.write(bytes, 0, bytes.length);

    // A NULL byte terminates the inline string.
    o.write(WBXML.NULL);
  }


  /****************************************
  * Set the WBXML value for this encoder.
  * This method is only valid when the encoder is
  * operating as a decoder (OPERATINGMODE_Decoder).
  * @param wbxml a byte array which is the WBXML document.
  */
  public void SetWBXMLBytes(byte[] wbxml) {
    this.wbxmlBytes = wbxml;
  }  //SetWBXMLBytes

  /***********************************************
  * Decode a WBXML document using the supplied tokens, and call listeners
  * for any events encountered.
  * @param wbxml a byte array which contains the WBXML.
  * @param tokens a Hashtable which contains the tokens which are the keys that are the
  * element names.
  */
  public void DecodeWBXML(byte[] wbxml, java.util.Hashtable tokens) throws java.io.UnsupportedEncodingException {
    this.tokens = tokens;

    java.util.Enumeration e;
    Object key;
    java.util.Hashtable tokenElements = new java.util.Hashtable();

    // This builds an inverse map from token to element name. Duplicate token values keep only one
    // name.
    e = tokens.keys();
    while (e.hasMoreElements()) {
      key = e.nextElement();
      tokenElements.put(tokens.get(key), key);
    }

    ByteArrayInputStream s;
    s = new ByteArrayInputStream(wbxml);
    // Skips the four header bytes, taking each header field as exactly one byte.
    s.read();
    s.read();
    s.read();
    s.read();

    int nextByte = s.read(); //read first byte in document which is a tag byte.
    do {
      decodeToken(nextByte, s, tokenElements);
      nextByte = s.read();
    } while (nextByte != -1);
  }  //DecodeWBXML
  
  /*********************************************
   * Decode a token from a WBXML token.  This is a recursive method.
   * @param token an int which is the token from the WBXML document.
   * @param s a ByteArrayInputStream from which any inline string will be read.
   * This is necessary if the name value pair is inline.
   * @param tokenElements a Hashtable which contains the key that are the
   * tokens corresponding to the element names.
  */
  private void decodeToken(int token, ByteArrayInputStream s, java.util.Hashtable tokenElements) throws java.io.UnsupportedEncodingException {
    int elementToken = 0;

    // Tests for the 0x80 content flag; the 0xC0 form matches as well, and both flags are dropped.
    // The end of the stream (-1) is no element.
    if (token != -1 && (token | 0x80) == token) {
      elementToken = token & 0x3F;
    } else if (token > WBXMLEncoder.TAGTOKEN_OFFSET) {
      elementToken = token;
    }


    // A bare END byte closes the current element.
    if ((elementToken == 0) && (token == WBXML.TAGTOKEN_END)) {
      decoderListener.saveCurrentElement(tokenElements, currentTag);
      currentTag = 0;
      return;
    }

    if (elementToken == 0) {
      return;
    } else {
      currentTag = elementToken;
      // A token without the content flag is reported with an empty string value.
      if (token == elementToken) {  //if no attribs or child elements
        decoderListener.currentElement(tokenElements, elementToken, "");
        return;
      }

      int nextByte = s.read();
      // The bytes are UTF-8, as the header declares. Reading stops at NULL, at end of stream, or at
      // an END byte.
      if (nextByte == WBXML.STR_I) {  //if an inline string
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        do {
          nextByte = s.read();
          if (nextByte != WBXML.NULL) {
            sb.write(nextByte);
          }
        } while ((nextByte != WBXML.NULL) && (nextByte != -1) && (nextByte != WBXML.TAGTOKEN_END));

        decoderListener.currentElement(tokenElements, elementToken, new String(sb.toByteArray(), "UTF-8"));
        return;
      } else {
        //More than 1 byte for this node or its descendents. So process them all.

        //Inform listener of new element
        decoderListener.currentElement(tokenElements, elementToken, null);
        // Recursion depth grows with the number of consecutive non-string tokens.
        decodeToken(nextByte, s, tokenElements);
      }
    }
  }  //decodeToken
}
