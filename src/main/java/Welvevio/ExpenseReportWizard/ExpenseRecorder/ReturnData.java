/*
 * Builds the upload payload: every stored expense item is written as a WBXML document, which is
 * then returned as Base64 text. generateReturnWBXML loads the element-name-to-token map from the
 * upload token file, reads the first employee record and all expense item records, and writes them
 * as nested elements into the shared byte buffer. writeElement adds each field to that same buffer
 * using the same token map, so the map must be loaded before any element is written. Any failure
 * is reported through the application, and the method returns null.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.EmployeeInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;

public class ReturnData {

  /**
   * Collects the whole document; both methods write into it in order.
   */
  private java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
  /**
   * Maps element names to Integer token numbers as parsed from the token file.
   */
  private java.util.Hashtable tokens = new java.util.Hashtable();

  public ReturnData() {
  }

  public String generateReturnWBXML() {
    try {
      WBXMLEncoder encoder;


      encoder = new WBXMLEncoder(WBXMLEncoder.OPERATINGMODE_Encode);
      // The resource loader reads at most 1024 bytes, so a longer token file is cut short.
      encoder.SetTokens(new String(Utility.loadResourceFromJAR(Utility.UPLOADTOKENPATH)));
      // The parsed map is kept here before the encoder's own copy is cleared; header output in
      // encode mode does not use the tokens.
      tokens = encoder.getTokens();
      encoder.SetTokens(null);

      java.util.Vector records;                //loaded records
      EmployeeInfo employeeInfo;
      ExpenseItemsInfo[] returnRecord;

      records = ExpenseReportWizardDB.loadAllRecords(new EmployeeInfo());
      // firstElement throws when there is no employee record, so the method ends in the catch and
      // returns null.
      employeeInfo = (EmployeeInfo)records.firstElement();
      records = ExpenseReportWizardDB.loadAllRecords(new ExpenseItemsInfo());
      returnRecord = new ExpenseItemsInfo[records.size()];
      records.copyInto(returnRecord);

      // Four header bytes: WBXML version 1.1, unknown public identifier, UTF-8 charset, and a
      // zero-length string table.
      out.write(encoder.GetWBXMLBytes());  //header

      //main body
      out.write(WBXML.setTagTokenIndications(
        (Integer)tokens.get("ExpenseReportWizardExpenseItems"),
        false,
        true
        ));

      // Each container tag gets the 0x80 content flag; a token of 7, for example, is written as
      // 0x87.
      out.write(WBXML.setTagTokenIndications(
        (Integer)tokens.get("ExpenseItems"),
        false,
        true
        ));
      // Each item is opened as an ExpenseItem tag, then its fields are written, then it is closed
      // by END.
      for(int i = 0; i < returnRecord.length; i++) {
        out.write(WBXML.setTagTokenIndications(
          (Integer)tokens.get("ExpenseItem"),
          false,
          true
          ));

        //expense report item fields
        writeElement("ExpenseReportItemID", String.valueOf(returnRecord[i].expenseReportItemID));
        writeElement("ExpenseReportID", String.valueOf(returnRecord[i].expenseReportID));
        writeElement("ExpenseCategoryID", String.valueOf(returnRecord[i].expenseCategoryID));
        writeElement("ReceiptProvidedInd", String.valueOf(returnRecord[i].receiptProvidedInd));
        writeElement("Amount", returnRecord[i].amount);
        writeElement("Description", returnRecord[i].description);
        writeElement("CreateDate", Utility.formatDateTime(returnRecord[i].createDate, false));
        writeElement("LastModifiedDate", Utility.formatDateTime(returnRecord[i].createDate, false));
        writeElement("LastModifiedByID", String.valueOf(employeeInfo.employeeID));
        writeElement("ExpenseItemSourceID", String.valueOf(11));
        writeElement("RecieptSerialNumber", returnRecord[i].receiptSerialNumber);
        writeElement("TransactionDate", Utility.formatDateTime(returnRecord[i].transactionDate, false));
        writeElement("Billable", String.valueOf(returnRecord[i].billable));
        writeElement("CurrencyTypeID", String.valueOf(returnRecord[i].currencyTypeID));
        writeElement("PaymentMethodID", String.valueOf(returnRecord[i].paymentMethodID));
        writeElement("BusinessReason", returnRecord[i].businessReason);
        writeElement("LocationID", String.valueOf(returnRecord[i].locationID));
        writeElement("ClientID", String.valueOf(returnRecord[i].clientID));
        writeElement("ProjectID", String.valueOf(returnRecord[i].projectID));
        writeElement("ReviewFlag", String.valueOf(returnRecord[i].reviewFlag));
        writeElement("CalcStart", String.valueOf(returnRecord[i].calcStart)); 
        writeElement("CalcEnd", String.valueOf(returnRecord[i].calcEnd)); 
        writeElement("CalcRate", String.valueOf(returnRecord[i].calcRate)); 
        writeElement("CalcUnits", String.valueOf(returnRecord[i].calcUnits)); 
	    writeElement("Vendor", String.valueOf(returnRecord[i].vendorName));
	    writeElement("Location", String.valueOf(returnRecord[i].location));
	    writeElement("Attendees", String.valueOf(returnRecord[i].attendees));
	
		
        // Every content-flagged tag written here needs its own END byte.
        out.write(WBXML.TAGTOKEN_END);  //close ExpenseItem element
      }

      //finish main body
      out.write(WBXML.TAGTOKEN_END);  //close ExpenseItems element
      // Three END bytes in total close the three containers opened above, innermost first.
      out.write(WBXML.TAGTOKEN_END);  //close ExpenseReportWizardExpenseItems element

      //cleanup
      Base64 base64 = new Base64();
      String ts;
      ts = base64.encodeToString(out.toByteArray(), false);
      out = null;
      tokens = null;
      return ts;
    } catch(Exception ex) {
      // Unboxing a null token for an element name missing from the map also ends up here.
      ExpenseReportWizard.app.reportError("ReturnData::" + ex.toString());
      return null;
    }
  }

  /**
   * A name absent from the token map gives a null Integer and throws when unboxed.
   */
  private void writeElement(String elementName, String elementValue) throws java.io.UnsupportedEncodingException {
    // A null value is written as a tag without the content flag and with no string, so the element
    // carries no text. An empty string still gets an inline string.
    if(elementValue == null) {
      out.write(WBXML.setTagTokenIndications(
        (Integer)tokens.get(elementName),
        false,
        false
        ));
    } else {
      out.write(WBXML.setTagTokenIndications(
        (Integer)tokens.get(elementName),
        false,
        true
        ));
      // The inline string is STR_I, the value's UTF-8 bytes, then a NULL terminator.
      WBXMLEncoder.writeInlineString(out, elementValue);
    }
    
    out.write(WBXML.TAGTOKEN_END);  //close element
  }

}
