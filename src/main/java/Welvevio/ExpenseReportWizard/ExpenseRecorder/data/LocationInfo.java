/*
 * Holds one expense location and stores it in the shared Configuration record store, where each
 * record begins with an int type tag and 6 marks locations. save writes the tag and then the
 * fields in a fixed order, and keeps the ID returned by writeRecord in MyRSID. load fills the
 * fields from a record only when its tag is 6. Records of other types in the same store are
 * skipped without any change or error.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class LocationInfo implements DBObject
{
    public int locationID;
	public String name; 
	public String city;
	public String region;
	public int countryID;
	public boolean shared;
	public boolean remember;
	public int createdByID;
	public Date createDate;
	public Date lastModifiedDate;
	public int modifiedByID;       
    public static final String RS_NAME = "Configuration";
    public static final int RS_RECSIZE = 255;
    public static final int RS_CONFIGTYPE = 6;
    /**
     * Record-store ID of the stored copy. reset leaves it as is, so a save after reset rewrites
     * the same record.
     */
    public int MyRSID;

    public LocationInfo() {
        MyRSID = 0;
        locationID = 0;
		name = "";
		city = "";
		region = "";
		countryID = 0;
		shared = false;
		remember = false;
		createdByID = 0;
		// New objects take the current time for both dates until a load replaces them.
		createDate = new Date();
		lastModifiedDate = new Date();
		modifiedByID = 0;
        reset();
	}

	public void reset() {
        locationID = 0;
		name = "";
		city = "";
		region = "";
		countryID = 0;
		shared = false;
		remember = false;
		createdByID = 0;
		createDate = new Date();
		lastModifiedDate = new Date();
		modifiedByID = 0;
	}

	// Loads Expense Locations, Record Type "6"
    public void load(int recordID) {
        byte[] RecData = ExpenseReportWizardDB.getDatabase(RS_NAME).getRecordBuffer(recordID, RS_RECSIZE);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(RecData);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
           ExpenseReportWizardDB.getDatabase(RS_NAME).getRecord(recordID, RecData, 0);
           // The first int is the type tag. On a mismatch the fields and MyRSID stay untouched and
           // load returns silently.
           if (RS_CONFIGTYPE == dataStream.readInt()) {
               // Read the data from the InputStream
               locationID = dataStream.readInt();
			   name = dataStream.readUTF();
			   city = dataStream.readUTF();
			   region = dataStream.readUTF();
			   countryID = dataStream.readInt();
			   shared = dataStream.readBoolean();
			   remember = dataStream.readBoolean();
			   createdByID = dataStream.readInt();
			   // The dates are replaced with new Date instances here, unlike the settings object,
			   // which updates its dates in place.
			   createDate = new Date(dataStream.readLong());
			   lastModifiedDate = new Date(dataStream.readLong());
			   modifiedByID = dataStream.readInt( );

               // Empty the streams
               dataStream.reset();
               byteStream.reset();

               // Save the record ID we were loaded from
               MyRSID = recordID;
           }
       }
       catch (Exception e) {
          // A read failure can leave the fields read so far overwritten, while MyRSID keeps its
          // old value.
          ExpenseReportWizard.app.reportError("ERROR: Load Record - " + e.toString());
       }
  }

  public void save() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      byte[] RecData;

      try {
          // Write a "6" to identify this data object
          dataStream.writeInt(RS_CONFIGTYPE);
           
		  // Write the data to the OutputStream
           dataStream.writeInt(locationID);
		   dataStream.writeUTF(name);
		   dataStream.writeUTF(city);
		   dataStream.writeUTF(region);
		   dataStream.writeInt(countryID);
		   dataStream.writeBoolean(shared);
		   dataStream.writeBoolean(remember);
		   dataStream.writeInt(createdByID);
		   // Example: name "HQ", city "Rome" and an empty region take 8 bytes for the tag and ID,
		   // 4+6+2 for the strings, 4+1+1+4, 16 for the dates and 4, giving 50 bytes.
		   dataStream.writeLong(createDate.getTime( ));
		   dataStream.writeLong(lastModifiedDate.getTime( ));
		   dataStream.writeInt(modifiedByID);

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
    // Returns the locationID field, not the record-store ID held in MyRSID.
    return locationID;
  }
}
