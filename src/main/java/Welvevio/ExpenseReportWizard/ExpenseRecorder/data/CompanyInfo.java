/*
 * Holds the company's name, address, telephone, affiliate ID and administrator user ID, and stores
 * them as a record tagged 2 in the shared "Configuration" record store. load reads a record only
 * if its first int is that tag, save writes the fields in the same order as load and keeps the
 * returned record ID, and reset clears everything, so the next save passes 0 as the ID.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CompanyInfo implements DBObject
{
	public CompanyInfo( )
	{
		reset( );
	}


/**
	The company ID
**/
    public int companyID = 0;
/**
	The company name
**/
    public String companyName = "";
/**
	The company address
**/
	public String street = "";
/**
	The company address
**/
	public String city = "";
/**
	The company address
**/
	public String region = "";
/**
	The company address
**/
	public String postalCode = "";
/**
	The company address
**/
	public String country = "";
/**
	The company address
**/
	public String unit = "";
/**
	The company telephone
**/
	public String telephone = "";
/**
	The Affiliate ID: By default, 0 is assumed...
**/
	public int affiliateId = 0;
/**
	The administrator user ID
**/
	public int administratorUserID = 0;

	public static final String RS_NAME       = "Configuration";
	public static final int    RS_RECSIZE    = 255;
	/**
	 * Tag 2 marks company records; load skips records carrying any other tag.
	 */
	public static final int    RS_CONFIGTYPE = 2;

/**
	My record store ID
**/
    public int MyRSID = 0;

	public void reset( )
	{
		MyRSID          = 0;

		companyID = 0;
		companyName = "";
		street = "";
		city = "";
		region = "";
		postalCode = "";
		country = "";
		unit = "";
		telephone = "";
		affiliateId = 0;
		administratorUserID = 0;
	}

	public void load( int RSID )
	{
		byte b1[]					= ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecordBuffer( RSID, CompanyInfo.RS_RECSIZE );
		ByteArrayInputStream   bs	= new ByteArrayInputStream(  b1 );
		DataInputStream        is	= new DataInputStream( bs );

		try
		{
			ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecord( RSID, b1, 0 );

			// A mismatched tag leaves the object as it was, including MyRSID, and since load
			// returns nothing a caller cannot tell this case from a successful read by a return
			// value.
			if ( CompanyInfo.RS_CONFIGTYPE == is.readInt( ) )
			{
				companyID = is.readInt( );
				companyName = is.readUTF( );
				street = is.readUTF( );
				city = is.readUTF( );
				region = is.readUTF( );
				postalCode = is.readUTF( );
				country = is.readUTF( );
				unit = is.readUTF( );
				telephone = is.readUTF( );
				// The two ints come after the strings, so their byte position depends on the
				// string lengths; save must write them in this same place.
				affiliateId = is.readInt( );
				administratorUserID = is.readInt( );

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
			os.writeInt( CompanyInfo.RS_CONFIGTYPE );

			os.writeInt( companyID );
			os.writeUTF( companyName );
			os.writeUTF( street );
			os.writeUTF( city );
			os.writeUTF( region );
			os.writeUTF( postalCode );
			os.writeUTF( country );
			os.writeUTF( unit );
			os.writeUTF( telephone );
			// With all eight strings empty the record is 4+4+8*2+4+4 = 32 bytes.
			os.writeInt( affiliateId );
			os.writeInt( administratorUserID );

			bs.flush( );
			os.flush( );

			// If a write step throws, the catch below reports it and MyRSID keeps its earlier
			// value.
			MyRSID = ExpenseReportWizardDB.getDatabase( getRSName( ) ).writeRecord( MyRSID, bs.toByteArray( ) );
		}

		catch ( Exception e )
		{
			ExpenseReportWizard.app.reportError( "ERROR: Write Record - " + e.toString( ) );
		}
	}

	
	public String getRSName( )
	{
		return( CompanyInfo.RS_NAME );
	}

	public int getRSType( )
	{
		return( CompanyInfo.RS_CONFIGTYPE );
	}

	public int getDBID( )
	{
		return( companyID );
	}
}
