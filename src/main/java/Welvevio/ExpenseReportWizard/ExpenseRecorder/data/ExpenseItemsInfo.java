/*
 * Stores one expense item as a record in the ExpenseItems store: save encodes the fields with
 * DataOutputStream, and load decodes them in the same order. MyRSID ties the object to its record;
 * at 0, save adds a record and keeps the new ID, and later saves overwrite that record. These
 * records carry no leading type int and getRSType returns 0, so loadAllRecords reads this store
 * untyped.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public class ExpenseItemsInfo implements DBObject
{
	
	public int expenseReportItemID;
	public int expenseReportID;
	public int expenseCategoryID;
	public boolean receiptProvidedInd;
	/**
	 * Money and calc* values stay decimal text such as "0.00", stored with writeUTF and never
	 * parsed here.
	 */
	public String amount;
	public String description;
	public Date createDate;
	public String receiptSerialNumber;
	public Date transactionDate;
	public boolean billable;
	public int currencyTypeID;
	public int paymentMethodID;
	public String businessReason;
	public int locationID;
	public int clientID;
	public int projectID;
	public boolean reviewFlag;
	public String calcRate;
	public String calcUnits;
	public String calcStart;
	public String calcEnd;
	public String vendorName;
	public String location;
	public String attendees;
	
	public static final String RS_NAME = "ExpenseItems";
	/**
	 * Only the minimum load buffer; getRecordBuffer grows it to a longer record's size.
	 */
	public static final int RS_RECSIZE = 255;
	
	/**
	 * 0 means unsaved; set by save and by a load that decodes the main fields.
	 */
	public int MyRSID;
	
	public ExpenseItemsInfo()
	{
		expenseReportItemID	= 0 ;
		expenseReportID		= 0 ;
		expenseCategoryID	= 0 ;
		receiptProvidedInd	= false ;
		amount				= "0.00" ;
		description			= "" ;
		createDate			= new Date() ;
		receiptSerialNumber	= "" ;
		transactionDate		= new Date() ;
		billable			= false ;
		currencyTypeID		= 0 ;
		paymentMethodID		= 0 ;
		businessReason		= "" ;
		locationID			= 0 ;
		clientID			= 0 ;
		projectID			= 0 ;
		reviewFlag			= false ;
		calcRate			= "0.00" ;
		calcUnits			= "0.00" ;
		calcStart			= "0.00" ;
		calcEnd				= "0.00" ;
		vendorName			= "" ;
		location			= "" ;
		attendees			= "" ;
		MyRSID = 0;
		// reset reassigns these defaults, taking both dates afresh.
		reset();
	}

	public void reset() {
		this.MyRSID = 0;
		this.expenseReportItemID = 0 ;
		this.expenseReportID = 0 ;
		this.expenseCategoryID = 0 ;
		this.receiptProvidedInd = false ;
		this.amount = "0.00" ;
		this.description = "" ;
		this.createDate = Calendar.getInstance().getTime();
		this.receiptSerialNumber = "" ;
		this.transactionDate = Calendar.getInstance().getTime();
		this.billable = false ;
		this.currencyTypeID = 0 ;
		this.paymentMethodID = 0 ;
		this.businessReason = "" ;
		this.locationID = 0 ;
		this.clientID = 0 ;
		this.projectID = 0 ;
		this.reviewFlag = false ;
		this.calcRate = "0.00" ;
		this.calcUnits = "0.00" ;
		this.calcStart = "0.00" ;
		this.calcEnd = "0.00" ;
		this.vendorName = "" ;
		this.location = "" ;
		this.attendees = "" ;
	}

	/**
	 * The buffer holds the whole encoded item, however long its strings.
	 */
	@Override
	public void load(int MyRSID) {
		// Default to the class properties for the record store name and record size
		   String    rsName = ExpenseItemsInfo.RS_NAME;
		   // The buffer is zero-filled past the record, so a record shorter than 255 bytes that
		   // lacks the trailing fields reads them as false and empty strings rather than failing.
		   int      size = ExpenseItemsInfo.RS_RECSIZE;
		   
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
		      Date date = new Date();
		      
		        // Order must match save exactly, starting at offset 0 with the item ID.
		        this.expenseReportItemID = dis.readInt();
		        this.expenseReportID = dis.readInt() ;
		        this.expenseCategoryID = dis.readInt() ;
		        this.receiptProvidedInd = dis.readBoolean() ;
		        this.amount = dis.readUTF() ;
		        this.description = dis.readUTF() ;
		        
		        // date
		        date.setTime(dis.readLong());
		        // Dates are epoch milliseconds; transactionDate gets its own Date object.
		        this.createDate = date;
		        
		        this.receiptSerialNumber = dis.readUTF() ;
		        
		        // date
		        date = new Date();
		        date.setTime(dis.readLong());
		        this.transactionDate = date;
		        
		        this.billable = dis.readBoolean() ;
		        this.currencyTypeID = dis.readInt() ;
		        this.paymentMethodID = dis.readInt() ;
		        this.businessReason = dis.readUTF() ;
		        this.locationID = dis.readInt() ;
		        this.clientID = dis.readInt() ;
		        this.projectID = dis.readInt() ;
		        
		        //ADDITIONAL FIELDS
		        try {
		        	
		        	this.reviewFlag = dis.readBoolean();
		        	this.calcRate = dis.readUTF();
		        	this.calcUnits = dis.readUTF();
		        	this.calcStart = dis.readUTF();
		        	this.calcEnd= dis.readUTF();
		        	this.vendorName= dis.readUTF();
		        	this.location= dis.readUTF();
		        	this.attendees= dis.readUTF();
		        	
		        } catch (Exception e) {
		        	// Reached when a read passes the buffer's end or meets malformed text; fields
		        	// from the failing read onward keep their old values, and loading still sets
		        	// MyRSID.
		        	ExpenseReportWizard.app.reportError("ERROR: Load Record - " + e.toString());
		        }
		      
		      dis.reset();
		      bais.reset();
		      // Skipped when the main fields fail, leaving the old ID.
		      this.MyRSID = MyRSID;
		   }
		   catch (Exception e) {
			   // An unknown ID or a failed main read lands here; fields read before it keep their
			   // new values.
			   ExpenseReportWizard.app.reportError("ERROR: Load Record - " + e.toString());
		   }
		   finally
		   {
		      bytes = null;
		      bais = null;
		      dis = null;
		   }

	}

	public void delete() {

		// Does nothing for MyRSID 0; fields and MyRSID are left unchanged.
		ExpenseReportWizardDB.getDatabase(RS_NAME).delete(this.MyRSID);
		
	}
	
	public void save() {
		// Default to the class property for the record store name
		   String         rsName = ExpenseItemsInfo.RS_NAME;
		   
		   ByteArrayOutputStream   baos;
		   DataOutputStream        dos;

		   // start of method
		   baos = new ByteArrayOutputStream();
		   dos = new DataOutputStream(baos);
		   
		   // A null string or date throws and is reported with nothing written. A fresh item
		   // encodes to 93 bytes: 4 per int, 1 per boolean, 8 per date, 2 plus text bytes per
		   // string, so 6 for "0.00".
		   try
		   {
		      // write the properties to the record, and then save the record
		        
		        
		        dos.writeInt(this.expenseReportItemID);
				dos.writeInt(this.expenseReportID);
				dos.writeInt(this.expenseCategoryID);
				dos.writeBoolean(this.receiptProvidedInd);
				dos.writeUTF(this.amount);
				dos.writeUTF(this.description);
				
				// date
				dos.writeLong(this.createDate.getTime());
				
				dos.writeUTF(this.receiptSerialNumber);
				
				// date
				dos.writeLong(this.transactionDate.getTime());
				
				dos.writeBoolean(this.billable);
				dos.writeInt(this.currencyTypeID);
				dos.writeInt(this.paymentMethodID);
				dos.writeUTF(this.businessReason);
				dos.writeInt(this.locationID);
				dos.writeInt(this.clientID);
				dos.writeInt(this.projectID);
		        
				// ADDITIONAL FIELDS
				dos.writeBoolean(this.reviewFlag);
				dos.writeUTF(this.calcRate);
				dos.writeUTF(this.calcUnits);
				dos.writeUTF(this.calcStart);
				dos.writeUTF(this.calcEnd);
				dos.writeUTF(this.vendorName);
				dos.writeUTF(this.location);
				dos.writeUTF(this.attendees);

		      // write the record to the store, 'rsName' is
		      //   the name of the record store
		      baos.flush();
			  dos.flush();
		      // On an exception MyRSID keeps its old value, so a failed first save leaves the item
		      // unsaved.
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
		// 0 makes loadAllRecords load every record in the store as an item and fill no lookup
		// tables.
		return 0;
	}
	
	public int getDBID() {
		// loadAllRecords records this only for typed stores, so it never enters myDBIDs.
		return expenseReportItemID;
	}

}
