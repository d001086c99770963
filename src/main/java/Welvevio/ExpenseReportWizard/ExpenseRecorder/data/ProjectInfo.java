/*
 * Holds one project (ID, cost-center ID and name) and stores it in the shared Configuration record
 * store under type tag 7. save writes the tag and then the fields, and keeps the returned record
 * ID in MyRSID. load reads the fields back in the same order only when the tag matches.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ProjectInfo implements DBObject
{
    public int projectID;
    public int costCenterID;
    public String projectName;
	
    public static final String RS_NAME = "Configuration";
    public static final int RS_RECSIZE = 255;
    public static final int RS_CONFIGTYPE = 7;
    public int MyRSID;

    public ProjectInfo() {
        MyRSID = 0;
        projectID = 0;
        costCenterID = 0;
        projectName = "";
        // reset repeats these defaults and also clears MyRSID, so one object can be reused for a
        // different record.
        reset();
	}

	public void reset() {
        MyRSID = 0;
        projectID = 0;
        costCenterID = 0;
        projectName = "";
	}

	// Loads Projects, Record Type "7"
    public void load(int recordID) {
        byte[] RecData = ExpenseReportWizardDB.getDatabase(RS_NAME).getRecordBuffer(recordID, RS_RECSIZE);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(RecData);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
           ExpenseReportWizardDB.getDatabase(RS_NAME).getRecord(recordID, RecData, 0);
           // If the tag is not 7, the record belongs to another configuration type, nothing is
           // read and MyRSID keeps its value.
           if (RS_CONFIGTYPE == dataStream.readInt()) {
               // Read the data from the InputStream
               projectID = dataStream.readInt();
               costCenterID = dataStream.readInt();
               projectName = dataStream.readUTF();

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
          // Write a "7" to identify this data object
          dataStream.writeInt(RS_CONFIGTYPE);
           
          // Write the data to the OutputStream
           dataStream.writeInt(projectID);
           dataStream.writeInt(costCenterID);
           // Example: projectName "Alpha" gives 4+4+4+(2+5) = 19 bytes. A null projectName makes
           // writeUTF throw; the catch below reports it and nothing is written.
           dataStream.writeUTF(projectName);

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
    // Returns projectID, not the record-store ID held in MyRSID.
    return projectID;
  }

}
