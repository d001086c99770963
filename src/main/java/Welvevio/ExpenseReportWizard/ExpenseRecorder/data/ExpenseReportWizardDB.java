package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Thin wrapper around a named RMS record store, plus static lookup tables indexed by record type.
 */
public class ExpenseReportWizardDB {
	
	/**
	 * Indexed by record type, so types must fall in the range 0 to 9.
	 */
	private static boolean[] typeLoaded = new boolean[10];
	private static boolean[] dbIdsLoaded = new boolean[10];
	
	/**
	 * Record IDs per type and DB IDs per type, filled by loadAllRecords and cleared by
	 * resetLookupTables.
	 */
	public static int[][] myRSIDs = new int[10][0];
	public static int[][] myDBIDs = new int[10][0];
	
	public String RS_NAME = "";
	public int RS_RECSIZE = 255;
	
	/**
	 * Returns a new instance on each call; it holds only the store name and no open handle.
	 */
	public static ExpenseReportWizardDB getDatabase(String RS_NAME_VALUE)
	{
		ExpenseReportWizardDB db = new ExpenseReportWizardDB();
		db.RS_NAME = RS_NAME_VALUE;
		
		return db;
	}
	
	public RecordStore openRecordStore() throws RecordStoreException {
		return RecordStore.openRecordStore(RS_NAME, true);
	}
	
	/**
	 * Writes the data to the record store.
	 * @param myRSID - the record ID, or 0 to add a new record
	 * @param data - the record bytes
	 * @return - the ID of the written record
	 * @throws RecordStoreNotOpenException
	 * @throws RecordStoreException
	 */
	public int writeRecord(int myRSID, byte[] data) throws RecordStoreNotOpenException, RecordStoreException
	{
		RecordStore rs = openRecordStore();
		
		// Create new record
		int recordID = myRSID;
		try {
			// RMS record IDs start at 1, so 0 can safely mean "not yet stored".
			if (recordID == 0)
			{
				// No ID yet, so the record is added as a new one
				recordID = rs.addRecord(data, 0, data.length);
			}
			else {
				rs.setRecord(recordID, data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
		
		return recordID;
	}
	
	/**
	 * A buffer for the record with this ID: of the given size, or of the record's size where that
	 * is larger. Where the record can't be read it has the given size, and the read reports why.
	 */
	public byte[] getRecordBuffer(int myRSID, int size)
	{
		try
		{
			RecordStore rs = openRecordStore();
			try
			{
				size = Math.max(size, rs.getRecordSize(myRSID));
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
		return new byte[size];
	}
	
	/**
	 * The buffer must be at least as large as the record from offset onward, or RMS throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getRecord(int myRSID, byte[] data, int offset) throws RecordStoreNotOpenException, RecordStoreException
	{
		RecordStore rs = openRecordStore();
		try {
			return rs.getRecord(myRSID, data, offset);
		} finally {
			rs.closeRecordStore();
		}
	}
	
	/**
	 * Deletes the record with the specified record ID on the given record store.
	 * 
	 * @param recordId - The ID of the record that will be deleted
	 */
	public void delete(int recordId) {
		
	    if (recordId == 0)
	    {
	    	return;
	    }
	    
		try
		{
			RecordStore rs = this.openRecordStore();
			try {
				rs.deleteRecord(recordId);
			} finally {
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			ExpenseReportWizard.app.reportError("delete::" + e.toString());
		}
	}
	
	/**
	 * RSTYPE 0 drops the whole store; otherwise the cached IDs of that type are deleted one by
	 * one.
	 */
	public static void deleteAll(DBObject DBOBJECT, int RSTYPE)
	{
		
		/**
		 * If no type was specified then the entire record store will be deleted & all memory contained by the
		 * RecordStore will be freed.
		 */
		String rsName = DBOBJECT.getRSName();
		try {
			if (RSTYPE == 0)
			{
				RecordStore.deleteRecordStore(rsName);
			}
			else {
				// The cache check uses the object's type while the deletion uses RSTYPE, so both
				// should be the same value.
				if (!typeLoaded[DBOBJECT.getRSType()])
				{
					loadAllRecords(DBOBJECT);
				}
				
				RecordStore rs = RecordStore.openRecordStore(DBOBJECT.getRSName(), true);
				if (myRSIDs[RSTYPE].length > 0)
				{
					for (int m=0; m<myRSIDs[RSTYPE].length; m++)
					{
						try {
							rs.deleteRecord(myRSIDs[RSTYPE][m]);
						} catch (InvalidRecordIDException e) {
							// A stale cached ID names a record that is already gone.
						}
					}
				}
				
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			ExpenseReportWizard.app.reportError("deleteAll::" + e.toString());
		}
	}
	
	/**
	 * Returns one loaded object per matching record, or null on any error.
	 */
	public static Vector loadAllRecords(DBObject DBOBJECT)
	{
		try{
		
		Vector v = new Vector();
		
		/**
		 * If the record IDs of the type are not cached yet the whole record store is enumerated;
		 * otherwise the records are loaded by the cached IDs.
		 */
		if ((DBOBJECT.getRSType() == 0) || (!typeLoaded[DBOBJECT.getRSType()]))
		{
			Vector[] tVectors = new Vector[10];
			int j = 0;
			
			/**
			 * Holds the DB IDs of the loaded records of the requested type.
			 */
			Vector lookupV = new Vector();
			if (DBOBJECT.getRSType() != 0)
			{
				// Ten buckets, one per type; a leading type int of 10 or more throws and the load
				// fails with a null result.
				for (int m=0; m<tVectors.length; m++)
				{
					tVectors[m] = new Vector();
				}
			}
			
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			
			RecordStore rs = RecordStore.openRecordStore(DBOBJECT.getRSName(),  true);
			
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			
			// Pre-allocate memory for the vector, so increase only as needed
			v = new Vector(re.numRecords());
			
			while (re.hasNextElement())
			{
				int rid = re.nextRecordId();
				
				/**
				 * In a typed record store the first int of each record is its type, which is
				 * used to group the record IDs by type.
				 */
				if ((DBOBJECT.getRSType() != 0) && (rid != 0))
				{
					// The record is read whole, as it may be longer than the buffer; only its first
					// int is used.
					bais = new ByteArrayInputStream(rs.getRecord(rid));
					dis = new DataInputStream(bais);
					int recordType = dis.readInt();
					tVectors[recordType].addElement(new Integer(rid));
					if (recordType == DBOBJECT.getRSType())
					{
						// Each match needs a fresh instance made by the no-argument constructor,
						// so every DBObject class needs one.
						DBObject obj = (DBObject)DBOBJECT.getClass().newInstance();
						
						obj.load(rid);
						v.addElement(obj);
						lookupV.addElement(new Integer(obj.getDBID()));
					}
				}
				else if (rid != 0) {
						DBObject obj = (DBObject)DBOBJECT.getClass().newInstance();
						obj.load(rid);
						v.addElement(obj);
				}
			}
	
			re.destroy();
			
			re = null;
			rs.closeRecordStore();
			rs = null;
			
			/**
			 * If the RS type is 0 then the RS does not contain multiple Types and therefore
			 * no global lookup tables will need to be updated
			 */
			if (DBOBJECT.getRSType() != 0)
			{
				// Every type bucket is marked loaded in one pass, even empty ones, whose ID arrays
				// stay empty.
				for (j=0; j<myRSIDs.length; j++)
				{
					if (tVectors[j].size() > 0)
					{
						myRSIDs[j] = toIntArray(tVectors[j]);
					}
					tVectors[j] = null;
					
					typeLoaded[j] = true;
				}
				
				myDBIDs[DBOBJECT.getRSType()] = toIntArray(lookupV);
				dbIdsLoaded[DBOBJECT.getRSType()] = true;
			}
		}
		else {
			Vector lookupV = new Vector();
			// The cached IDs can go stale if records are added or deleted before resetLookupTables
			// is called.
			int[] goodRids = myRSIDs[DBOBJECT.getRSType()];
			
			if (goodRids.length > 0)
			{
				v = new Vector(goodRids.length);
				for (int i=0; i<goodRids.length; i++) {
					DBObject obj = (DBObject)DBOBJECT.getClass().newInstance();
					obj.load(goodRids[i]);
					
					// The DB IDs of the type are collected only once.
					if (!dbIdsLoaded[DBOBJECT.getRSType()])
					{
						lookupV.addElement(new Integer(obj.getDBID()));
					}
					
					v.addElement(obj);
				}
				
				if (!dbIdsLoaded[DBOBJECT.getRSType()])
				{
					myDBIDs[DBOBJECT.getRSType()] = toIntArray(lookupV);
					dbIdsLoaded[DBOBJECT.getRSType()] = true;
				}
			}
		}
		
		v.trimToSize();
		
		return v;
		
		}
		catch (Exception e)
		{
			ExpenseReportWizard.app.reportError("There was a problem loading records. " + e.toString());
			return null;
		}
	}
	
	/**
	 * Determines the available memory for the record stores i.e. the RMS files/database.
	 * 
	 * @return - the space available to the device's RMS files (aka database) 
	 */
	public static int getFreeSpace()
	{
		// Fetch the total space available for the RMS files
		int freeSpace = 0;
		try{
			// Any store reports the same free space for the device, so "Settings" is opened and
			// created if it is missing.
			RecordStore rs = RecordStore.openRecordStore("Settings",  true);
			freeSpace += rs.getSizeAvailable();
			
			rs.closeRecordStore();
			rs = null;
		}
		catch (Exception e)
		{}
		
		return freeSpace;
	}
	
	/**
	 * Determines the memory used by the record stores i.e. the RMS files/database.
	 * 
	 * @return - the size of the device's RMS files (aka database) 
	 */
	public static int getUsedSpace()
	{
		int usedSpace = 0;
		String[] RS_NAMES = {"Settings", "Configuration", "ExpenseItems"};
		
		RecordStore rs = null;
		// Opening with create set to true creates any store that is missing, which then counts
		// toward the used size.
		for (int m=0; m<RS_NAMES.length; m++)
		{
			try {
				rs = RecordStore.openRecordStore(RS_NAMES[m], true);
				
				int i = rs.getSize();
				usedSpace += i;
				
				rs.closeRecordStore();
			}
			catch (Exception e) {
				ExpenseReportWizard.app.reportError("DBGetUsedSpace::" + RS_NAMES[m] + "::" + e.toString());
			}
		}
		
		rs = null;
		
		return usedSpace;
	}
	
	/**
	 * Expects a vector of Integer only; any other element type throws ClassCastException.
	 */
	private static int[] toIntArray(Vector v)
	{
		Integer[] tempArray = new Integer[v.size()];
		v.copyInto(tempArray);
		
		int[] returnArray = new int[v.size()];
		for (int y=0; y<returnArray.length; y++)
		{
			returnArray[y] = tempArray[y].intValue();
		}
		
		return returnArray;
	}
	
	/**
	 * Must be called after records are added or removed so the next loadAllRecords enumerates the
	 * store again.
	 */
	public static void resetLookupTables()
	{
		typeLoaded = new boolean[10];
		dbIdsLoaded = new boolean[10];
	
		myRSIDs = new int[10][0];
		myDBIDs = new int[10][0];
	}
}
