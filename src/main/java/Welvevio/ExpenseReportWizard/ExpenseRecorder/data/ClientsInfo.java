/*
 * Holds one client's name, address parts, telephone and contact person, and stores them as a
 * record tagged 4 in the shared "Configuration" record store. reset sets every field to zero or
 * empty, load fills the fields only when a record's leading tag matches, and save writes them in
 * the same order and keeps the record ID returned by writeRecord, so a later save passes that ID
 * back.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ClientsInfo implements DBObject
{
	public ClientsInfo( )
	{
		reset( );
	}


/**
	The client ID
**/
    public int clientID = 0;
/**
	The client name
**/
    public String clientName = "";
/**
	The client address
**/
	public String street = "";
/**
	The client address
**/
	public String city = "";
/**
	The client address
**/
	public String region = "";
/**
	The client address
**/
	public String postalCode = "";
/**
	The client address
**/
	public String country = "";
/**
	The client address
**/
	public String unit = "";
/**
	The client telephone
**/
	public String telephone = "";
/**
	The client contact person name
**/
	public String clientContact = "";


	public static final String RS_NAME       = "Configuration";
	public static final int    RS_RECSIZE    = 255;
	/**
	 * Tag 4 keeps client records apart from the category (3), company (2) and attendee (5) records
	 * kept in the same store.
	 */
	public static final int    RS_CONFIGTYPE = 4;

/**
	My record store ID
**/
    public int MyRSID = 0;

	public void reset( )
	{
		// Cleared to 0 here; only a tag-matched load or a save sets it again.
		MyRSID          = 0;

		clientID = 0;
		clientName = "";
		street = "";
		city = "";
		region = "";
		postalCode = "";
		country = "";
		unit = "";
		telephone = "";
		clientContact = "";
	}

	public void load( int RSID )
	{
		byte b1[]					= ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecordBuffer( RSID, ClientsInfo.RS_RECSIZE );
		ByteArrayInputStream   bs	= new ByteArrayInputStream(  b1 );
		DataInputStream        is	= new DataInputStream( bs );

		try
		{
			// b1 is the array the stream reads from, so it must be filled before the first
			// readInt.
			ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecord( RSID, b1, 0 );

			// Nine UTF strings follow the ID, each with a two-byte length prefix.
			if ( ClientsInfo.RS_CONFIGTYPE == is.readInt( ) )
			{
				clientID = is.readInt( );
				clientName = is.readUTF( );
				street = is.readUTF( );
				city = is.readUTF( );
				region = is.readUTF( );
				postalCode = is.readUTF( );
				country = is.readUTF( );
				unit = is.readUTF( );
				telephone = is.readUTF( );
				clientContact = is.readUTF( );

				is.reset( );
				bs.reset( );

				// Reached only when the tag matched and every field was read without an exception.
				MyRSID = RSID;
			}
        }
        catch ( Exception e )
        {
        	ExpenseReportWizard.app.reportError( "ERROR: Load Record - " + e.toString( ) );
        }
	}


	public void save( )
	{
		ByteArrayOutputStream bs = new ByteArrayOutputStream( );
		DataOutputStream      os = new DataOutputStream( bs );

		try
		{
			// Field order must match load; adding a field means changing both methods.
			os.writeInt( ClientsInfo.RS_CONFIGTYPE );

			os.writeInt( clientID );
			// writeUTF throws for a string whose encoded form exceeds 65535 bytes; the catch below
			// reports it and MyRSID keeps its old value.
			os.writeUTF( clientName );
			os.writeUTF( street );
			os.writeUTF( city );
			os.writeUTF( region );
			os.writeUTF( postalCode );
			os.writeUTF( country );
			os.writeUTF( unit );
			os.writeUTF( telephone );
			os.writeUTF( clientContact );

			// With all nine strings empty the record is 4+4+9*2 = 26 bytes.
			bs.flush( );
			os.flush( );

			MyRSID = ExpenseReportWizardDB.getDatabase( getRSName( ) ).writeRecord( MyRSID, bs.toByteArray( ) );
		}

		catch ( Exception e )
		{
			ExpenseReportWizard.app.reportError( "ERROR: Write Record - " + e.toString( ) );
		}
	}

	
	public String getRSName( )
	{
		return( ClientsInfo.RS_NAME );
	}

	public int getRSType( )
	{
		return( ClientsInfo.RS_CONFIGTYPE );
	}

	public int getDBID( )
	{
		return( clientID );
	}
}
