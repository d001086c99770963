/*
 * Holds one payment method and stores it in the shared Configuration record store under type tag
 * 9, using the same tag-then-fields layout and load/save cycle as the other Configuration objects.
 * load ignores records whose first int is not 9. save keeps the ID that writeRecord returns in
 * MyRSID.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PaymentMethodsInfo implements DBObject
{
    public int paymentMethodID;
	public String name; 
	public String description;
	public int orderID;       
	
	public static final String RS_NAME = "Configuration";
    public static final int RS_RECSIZE = 255;
    public static final int RS_CONFIGTYPE = 9;
    public int MyRSID;

    public PaymentMethodsInfo() {
        // reset also clears MyRSID, so an object that is reset and then saved passes 0 to
        // writeRecord instead of its old ID.
        reset();
	}

    public void reset() {
        MyRSID = 0;
        paymentMethodID = 0;
        name = "";
        description = "";
        orderID = 0;
	}

	public void load(int recordID) {
        byte[] RecData = ExpenseReportWizardDB.getDatabase(RS_NAME).getRecordBuffer(recordID, RS_RECSIZE);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(RecData);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
           ExpenseReportWizardDB.getDatabase(RS_NAME).getRecord(recordID, RecData, 0);
           // A record of another type leaves this object unchanged and reports no error.
           if (RS_CONFIGTYPE == dataStream.readInt()) {
               // Read the data from the InputStream
			   paymentMethodID = dataStream.readInt();
			   name = dataStream.readUTF();
			   description = dataStream.readUTF();
			   orderID = dataStream.readInt();

               // Empty the streams
               dataStream.reset();
               byteStream.reset();

               // Save the record ID we were loaded from
               MyRSID = recordID;
           }
       }
       catch (Exception e) {
          ExpenseReportWizard.app.reportError("ERROR: Load Record - " + e.toString());
       }
  }

	public void save() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      byte[] RecData;

      try {
          // Write a "9" to identify this data object
          dataStream.writeInt(RS_CONFIGTYPE);
           
		  // Write the data to the OutputStream
           dataStream.writeInt(paymentMethodID);
		   // Appending "" turns a null name or description into the text "null", so writeUTF never
		   // receives null here.
		   dataStream.writeUTF(name+"");
		   dataStream.writeUTF(description+"");
		   // Example: name "Card" with an empty description makes 4+4+(2+4)+(2+0)+4 = 20 bytes.
		   dataStream.writeInt(orderID);

          // Flush the streams, and write the data to the record store
          byteStream.flush();
          dataStream.flush();
          RecData = byteStream.toByteArray();
          MyRSID = ExpenseReportWizardDB.getDatabase(RS_NAME).writeRecord(MyRSID, RecData);
      }
      catch (Exception e) {
          ExpenseReportWizard.app.reportError("ERROR: Write Record - " + e.toString());
      }
  }

  public String getRSName() {
      return RS_NAME;
  }

  public int getRSType() {
      return RS_CONFIGTYPE;
  }

  public int getDBID() {
    // Returns paymentMethodID, not the record-store ID in MyRSID.
    return paymentMethodID;
  }
}
