package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One configuration entry of record type 8, kept in the shared "Configuration" store next to other
 * types, each record starting with its type int.
 */
public class CurrencyTypesInfo implements DBObject
{
	public int currencyTypeID;
	public String denomination;
	public String abbreviation;
	
	public static final String RS_NAME = "Configuration";
	public static final int RS_RECSIZE = 255;
	
	public static final int RS_CONFIGTYPE = 8;
	
	public int MyRSID;
	
	public CurrencyTypesInfo()
	{
		currencyTypeID = 0;
		denomination = "";
		abbreviation = "";
		MyRSID = 0;
		reset();
	}

	public void reset() {
		this.MyRSID = 0;
		this.currencyTypeID = 0;
		this.denomination = "";
		this.abbreviation = "";
	}

	/**
	 * Reads the whole record; a record of a different type leaves the
	 * fields and MyRSID unchanged, and read errors are only reported.
	 */
	public void load(int MyRSID) {
		// Default to the class properties for the record store name and record size
		String    rsName = CurrencyTypesInfo.RS_NAME;
		   int      size = CurrencyTypesInfo.RS_RECSIZE;
		   int      sRSType = CurrencyTypesInfo.RS_CONFIGTYPE;
		   
		   ByteArrayInputStream  bais;
		   DataInputStream       dis;
		   
		   // preconditions
		   byte[] bytes = ExpenseReportWizardDB.getDatabase(rsName).getRecordBuffer(MyRSID, size);

		   // start of method
		   bais = new ByteArrayInputStream(bytes);
		   dis = new DataInputStream(bais);

		   try
		   {
			   // get the record, 'rsName' is the name
		      //   of the record store
			   ExpenseReportWizardDB.getDatabase(rsName).getRecord(MyRSID, bytes, 0);

		      // read and store the data in the fields
			   int RSType = dis.readInt();
			   // Only records whose leading int equals RS_CONFIGTYPE belong to this class, since
			   // other types share the store.
			   if (sRSType == RSType)
			   {
				   this.currencyTypeID = dis.readInt();
				   this.denomination = dis.readUTF();
				   this.abbreviation = dis.readUTF();
	  
				   dis.reset();
				   bais.reset();
				   this.MyRSID = MyRSID;
			   }
		   }
		   catch (Exception e) {
			   ExpenseReportWizard.app.reportError("ERROR: Load Record - " + e.toString());
		   }
		   finally
		   {
		      bytes = null;
		      bais = null;
		      dis = null;
		   }
	}

	/**
	 * Field order here must match load exactly: type int, ID int, then the two strings.
	 */
	public void save() {
		// Default to the class properties for the record store name and record type
		   String         rsName = CurrencyTypesInfo.RS_NAME;
		   int            sRSType = CurrencyTypesInfo.RS_CONFIGTYPE;
		   
		   ByteArrayOutputStream   baos;
		   DataOutputStream        dos;

		   // start of method
		   baos = new ByteArrayOutputStream();
		   dos = new DataOutputStream(baos);

		   try
		   {
			// Write RS type
			   dos.writeInt(sRSType);
			   
		      // write the fields to the record
			   dos.writeInt(this.currencyTypeID);
			   dos.writeUTF(this.denomination);
			   dos.writeUTF(this.abbreviation);

		      // write the record to the store, 'rsName' is
		      //   the name of the record store
			   baos.flush();
			   dos.flush();
			   // A MyRSID of 0 adds a new record and the returned ID is kept, so a second save
			   // overwrites instead of adding.
			   MyRSID = ExpenseReportWizardDB.getDatabase(rsName).writeRecord(this.MyRSID, baos.toByteArray());
		   }
		   catch (Exception e) {
			   ExpenseReportWizard.app.reportError("ERROR: Write Record - " + e.toString());
		   }
		   finally
		   {
		      baos = null;
		      dos = null;
		   }
	}

	public String getRSName() {
		return RS_NAME;
	}

	public int getRSType() {
		return RS_CONFIGTYPE;
	}
	
	/**
	 * Returns the currency ID, not the record ID; this is the value collected into the DB ID
	 * lookup table.
	 */
	public int getDBID() {
		return currencyTypeID;
	}

}
