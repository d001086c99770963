package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Attendee record stored in the shared "Configuration" store and told apart from other types by
 * its leading type number 5.
 */
public class AttendeesInfo implements DBObject
{
	public AttendeesInfo( )
	{
		reset( );
	}


/**
	The attendee ID
**/
    public int attendeeID = 0;
/**
	The name
**/
    public String name = "";
/**
	The title
**/
    public String title = "";
/**
	The company
**/
    public String companyName = "";
/**
	Is this shared between all users?
**/
	public boolean shared = false;
/**
	Whether the attendee is remembered
**/
	public boolean remember = false;
/**
	The user ID of who created this
**/
	public int createdByID = 0;
/**
	The date this record was created
**/
	public java.util.Date createDate = new java.util.Date( );
/**
	The date this record was last modified
**/
	public java.util.Date lastModifiedDate = new java.util.Date( );
/**
	The user ID of who last modified this record
**/
	public int modifiedByID = 0;


	public static final String RS_NAME       = "Configuration";
	/**
	 * Load reads into a buffer of this size, or of the record's size where that is larger.
	 */
	public static final int    RS_RECSIZE    = 255;
	public static final int    RS_CONFIGTYPE = 5;

/**
	My record store ID
**/
    public int MyRSID = 0;

	public void reset( )
	{
		MyRSID          = 0;

		attendeeID = 0;
		name = "";
		title = "";
		companyName = "";
		shared = false;
		remember = false;
		createdByID = 0;
		createDate = new java.util.Date( );
		lastModifiedDate = new java.util.Date( );
		modifiedByID = 0;
	}

	public void load( int RSID )
	{
		byte b1[]					= ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecordBuffer( RSID, AttendeesInfo.RS_RECSIZE );
		ByteArrayInputStream   bs	= new ByteArrayInputStream(  b1 );
		DataInputStream        is	= new DataInputStream( bs );

		try
		{
			ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecord( RSID, b1, 0 );

			// A record of another type is ignored, and MyRSID stays 0 so a later save writes a new
			// record.
			if ( AttendeesInfo.RS_CONFIGTYPE == is.readInt( ) )
			{
				attendeeID = is.readInt( );
				name = is.readUTF( );
				title = is.readUTF( );
				companyName = is.readUTF( );
				shared = is.readBoolean( );
				remember = is.readBoolean( );
				createdByID = is.readInt( );
				createDate.setTime( is.readLong( ) );
				lastModifiedDate.setTime( is.readLong( ) );
				modifiedByID = is.readInt( );

				is.reset( );
				bs.reset( );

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
			// The field order here must match load exactly, and the type number always comes
			// first.
			os.writeInt( AttendeesInfo.RS_CONFIGTYPE );

			os.writeInt( attendeeID );
			os.writeUTF( name );
			os.writeUTF( title );
			os.writeUTF( companyName );

			os.writeBoolean( shared );
			os.writeBoolean( remember );

			os.writeInt( createdByID );

			os.writeLong( createDate.getTime( ) );
			os.writeLong( lastModifiedDate.getTime( ) );
			os.writeInt( modifiedByID );

			bs.flush( );
			os.flush( );

			// MyRSID 0 means the record has no ID yet; the ID returned by writeRecord is kept for
			// later saves.
			MyRSID = ExpenseReportWizardDB.getDatabase( getRSName( ) ).writeRecord( MyRSID, bs.toByteArray( ) );
		}

		catch ( Exception e )
		{
			ExpenseReportWizard.app.reportError( "ERROR: Write Record - " + e.toString( ) );
		}
	}

	
	public String getRSName( )
	{
		return( AttendeesInfo.RS_NAME );
	}

	public int getRSType( )
	{
		return( AttendeesInfo.RS_CONFIGTYPE );
	}

	public int getDBID( )
	{
		return( attendeeID );
	}
}
