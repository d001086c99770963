/*
 * Keeps the app's single settings record (credentials, two default IDs and ten last-update
 * timestamps) in the Settings record store. save serializes the fields with DataOutputStream and
 * writes them under recordID, then keeps whatever ID writeRecord returns. load reads a given
 * record back in the same field order with DataInputStream. Unlike the Configuration objects, the
 * record has no leading type tag, so getRSType and getDBID report 0. Both methods report failures
 * through the app instead of throwing.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.InvalidRecordIDException;

public class ExpenseReportWizardSettings implements DBObject
{
    public String username;
    public String password;
    public int defaultCurrencyTypeID;
    public int defaultPaymentMethodID;
    /**
     * Each timestamp starts at Date(0), the epoch, and is stored as one 8-byte long. load updates
     * these Date instances in place with setTime, so any other holder of the references sees the
     * loaded values.
     */
    public Date lastUpdate_All;
    public Date lastUpdate_Employee;
    public Date lastUpdate_Company;
    public Date lastUpdate_Clients;
    public Date lastUpdate_CurrencyTypes;
    public Date lastUpdate_ExpenseCategories;
    public Date lastUpdate_Locations;
    public Date lastUpdate_Projects;
    public Date lastUpdate_PaymentMethods;
    public Date lastUpdate_Attendees;
  
    public static final String RS_NAME = "Settings";
    public static final int RS_RECSIZE = 255;

    /**
     * Record-store ID this object was last loaded from or saved to. It is 0 after reset and is
     * passed to writeRecord on every save.
     */
    private int recordID;

    public ExpenseReportWizardSettings() {
		username = "";
		password = "";
		defaultCurrencyTypeID = 1;
		defaultPaymentMethodID = 0;
		lastUpdate_All = new Date(0);
		lastUpdate_Employee = new Date(0);
		lastUpdate_Company = new Date(0);
		lastUpdate_Clients = new Date(0);
		lastUpdate_CurrencyTypes = new Date(0);
		lastUpdate_ExpenseCategories = new Date(0);
		lastUpdate_Locations = new Date(0);
		lastUpdate_Projects = new Date(0);
		lastUpdate_PaymentMethods = new Date(0);
		lastUpdate_Attendees = new Date(0);
        // reset assigns the same defaults again and also zeroes recordID, which the lines above do
        // not set.
        reset();
	}

	public void reset() {
        recordID = 0;
		username = "";
		password = "";
		defaultCurrencyTypeID = 1;
		defaultPaymentMethodID = 0;
		lastUpdate_All = new Date(0);
		lastUpdate_Employee = new Date(0);
		lastUpdate_Company = new Date(0);
		lastUpdate_Clients = new Date(0);
		lastUpdate_CurrencyTypes = new Date(0);
		lastUpdate_ExpenseCategories = new Date(0);
		lastUpdate_Locations = new Date(0);
		lastUpdate_Projects = new Date(0);
		lastUpdate_PaymentMethods = new Date(0);
		lastUpdate_Attendees = new Date(0);
	}

	// Loads the settings record
    public void load(int recordID) {
        // The buffer holds RS_RECSIZE (255) bytes, or the whole record where that is longer.
        byte[] RecData = ExpenseReportWizardDB.getDatabase(RS_NAME).getRecordBuffer(recordID, RS_RECSIZE);
        // ByteArrayInputStream reads RecData directly, not a copy, so the data getRecord places in
        // RecData below is what the reads see.
        ByteArrayInputStream byteStream = new ByteArrayInputStream(RecData);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
           ExpenseReportWizardDB.getDatabase(RS_NAME).getRecord(recordID, RecData, 0);
                
           // Read the data from the InputStream
           username = dataStream.readUTF();
           password = dataStream.readUTF();
           // Reads must follow save's write order exactly: two strings, two ints, then ten longs.
           // Reordering either side misreads every later field.
           defaultCurrencyTypeID = dataStream.readInt();
           defaultPaymentMethodID = dataStream.readInt();
		   lastUpdate_All.setTime(dataStream.readLong());
		   lastUpdate_Employee.setTime(dataStream.readLong());
		   lastUpdate_Company.setTime(dataStream.readLong());
		   lastUpdate_Clients.setTime(dataStream.readLong());
		   lastUpdate_CurrencyTypes.setTime(dataStream.readLong());
		   lastUpdate_ExpenseCategories.setTime(dataStream.readLong());
		   lastUpdate_Locations.setTime(dataStream.readLong());
		   lastUpdate_Projects.setTime(dataStream.readLong());
		   lastUpdate_PaymentMethods.setTime(dataStream.readLong());
		   lastUpdate_Attendees.setTime(dataStream.readLong());

           // Empty the streams
           dataStream.reset();
           byteStream.reset();

           // Save the record ID we were loaded from
           this.recordID = recordID;
       }
       catch (InvalidRecordIDException e) {
          // No work to do
       }
       catch (Exception e) {
          // An unknown record ID is ignored and leaves the object as it was. Any other failure
          // lands here, possibly after some fields were already overwritten, and recordID keeps
          // its earlier value. The InvalidRecordIDException catch must stay above this one,
          // because a subclass catch placed after Exception does not compile.
          ExpenseReportWizard.app.reportError("ERROR: Load Record - " + e.toString());  
       }
  }

  /**
   * The record is 2 + username bytes + 2 + password bytes + 8 + 80 bytes.
   */
  public void save() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      byte[] RecData;

      try {
          // Write the data to the OutputStream
          dataStream.writeUTF(username);
          // Example: username "user1" and password "pw" take 2+5 and 2+2 bytes, plus 8 for the two
          // ints and 80 for the ten longs, giving 99 bytes.
          dataStream.writeUTF(password);
          dataStream.writeInt(defaultCurrencyTypeID);
          dataStream.writeInt(defaultPaymentMethodID);
		  dataStream.writeLong(lastUpdate_All.getTime());
		  dataStream.writeLong(lastUpdate_Employee.getTime());
		  dataStream.writeLong(lastUpdate_Company.getTime());
		  dataStream.writeLong(lastUpdate_Clients.getTime());
		  dataStream.writeLong(lastUpdate_CurrencyTypes.getTime());
		  dataStream.writeLong(lastUpdate_ExpenseCategories.getTime());
		  dataStream.writeLong(lastUpdate_Locations.getTime());
		  dataStream.writeLong(lastUpdate_Projects.getTime());
		  dataStream.writeLong(lastUpdate_PaymentMethods.getTime());
		  dataStream.writeLong(lastUpdate_Attendees.getTime());

          // Flush the streams, and write the data to the record store
          byteStream.flush();
          dataStream.flush();
          RecData = byteStream.toByteArray();
          // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes, which
          // skips the write. The returned ID replaces recordID, so later saves go to the same
          // record.
          recordID = ExpenseReportWizardDB.getDatabase(RS_NAME).writeRecord(recordID, RecData);
      }
      catch (Exception e) {
          ExpenseReportWizard.app.reportError("ERROR: Write Record - " + e.toString());
      }
  }

  public String getRSName() {
      return RS_NAME;
  }

  public int getRSType() {
      return 0;
  }

  public int getDBID() {
    return 0;
  }

}
