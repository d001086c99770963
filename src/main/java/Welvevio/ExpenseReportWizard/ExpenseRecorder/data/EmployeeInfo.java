package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Employee settings stored as record type 1 in the shared "Configuration" store.
 */
public class EmployeeInfo implements DBObject
{
	
	public int employeeID;
	public int territoryID;
	public String userName;
	public String password;
	public String firstName;
	public String middleInitial;
	public String lastName;
	public String phoneNumber;
	public int CompanyID;
	public String Region;
	public String Territory;
	public int CurrencyTypeID;
	
	public static final String RS_NAME = "Configuration";
	public static final int RS_RECSIZE = 255;
	
	public static final int RS_CONFIGTYPE = 1;
	
	public int MyRSID;
	
	/**
	 * A constructor for the class to intialize all object properties to their default values
	 */
	public EmployeeInfo()
	{
		employeeID = 0;           // ID of the employee
		territoryID = 0;          // Territory of the employee
		userName = "";          // User name of the employee
		password = "";          // Password for the user
		firstName = "";         // First name of the employee
		middleInitial = "";     // Middle name of the employee
		lastName = "";          // Last name of the employee
		phoneNumber = "";       // Employee's phone number
		CompanyID = 0;
		Region = "";
		Territory = "";
		// The currency ID defaults to 1, not 0, both here and in reset.
		CurrencyTypeID = 1;
		MyRSID = 0;
		reset();
		
	}

	public void reset() {
		this.MyRSID = 0;
		this.employeeID = 0;           // ID of the employee
		this.territoryID = 0;          // Territory of the employee
		this.userName = "";          // User name of the employee
		this.password = "";          // Password for the user
		this.firstName = "";         // First name of the employee
		this.middleInitial = "";     // Middle name of the employee
		this.lastName = "";          // Last name of the employee
		this.phoneNumber = "";       // Employee's phone number
		this.CompanyID = 0;
		this.Region = "";
		this.Territory = "";
		this.CurrencyTypeID = 1;
		
	}

	/**
	 * Reads into a buffer that holds the whole record; a read error is only reported.
	 */
	public void load(int MyRSID) {
		// Default to the class properties for the record store name and record size
		   String    rsName = EmployeeInfo.RS_NAME;
		   int      size = EmployeeInfo.RS_RECSIZE;
		   int      sRSType = EmployeeInfo.RS_CONFIGTYPE;
		   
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

		      // read the properties from the record
			   int RSType = dis.readInt();
			   // Records of other types in the same store are skipped, leaving this object as it
			   // was.
			   if (sRSType == RSType)
			   {
				   employeeID = dis.readInt();
				   territoryID = dis.readInt();
				   userName = "" + dis.readUTF();
				   password = "" + dis.readUTF();
				   firstName = "" + dis.readUTF();
				   middleInitial = "" + dis.readUTF();
				   lastName = "" + dis.readUTF();
				   phoneNumber = "" + dis.readUTF();
				   CompanyID = dis.readInt();
				   Region = "" + dis.readUTF();
				   Territory = "" + dis.readUTF();
	  
				   // Read last because save writes it last; the read sequence must mirror save
				   // field for field.
				   CurrencyTypeID = dis.readInt();
	  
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
	 * Layout: type int, employeeID, territoryID, six strings, CompanyID, Region, Territory,
	 * CurrencyTypeID.
	 */
	public void save() {
		// Default to the class properties for the record store name and record type
		   String         rsName = EmployeeInfo.RS_NAME;
		   int            sRSType = EmployeeInfo.RS_CONFIGTYPE;
		   
		   ByteArrayOutputStream   baos;
		   DataOutputStream        dos;

		   // start of method
		   baos = new ByteArrayOutputStream();
		   dos = new DataOutputStream(baos);
		   
		   try
		   {
			// Write RS type
			   dos.writeInt(sRSType);
			   
		      // write the properties to the record, and then save the record
			   
			   dos.writeInt(employeeID);
			   dos.writeInt(territoryID);
			   // writeUTF throws NullPointerException on a null string, so every string field must
			   // be non-null before saving.
			   dos.writeUTF(userName);
			   dos.writeUTF(password);
			   dos.writeUTF(firstName);
			   dos.writeUTF("" + middleInitial);
			   dos.writeUTF(lastName);
			   dos.writeUTF(phoneNumber);
			   dos.writeInt(CompanyID);
			   dos.writeUTF(Region);
			   dos.writeUTF(Territory);
			   dos.writeInt(this.CurrencyTypeID);

		      // write the record to the store, 'rsName' is
		      //   the name of the record store
			   baos.flush();
			   dos.flush();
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
	 * The employee ID, not the record ID, is the object's DB ID.
	 */
	public int getDBID() {
		return employeeID;
	}
}
