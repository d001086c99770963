/*
 * Holds one expense category and stores it as a record in the shared "Configuration" record store,
 * where the leading int tells it apart from other record kinds. load checks that tag before
 * filling fields, save writes the same fields in the same order and keeps the record ID it gets
 * back, and reset restores the defaults. WPage6 finds a category's record through getRSType and
 * the expense's category ID, then reads calculated to decide whether to save the default currency
 * and payment settings.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.ExpenseReportWizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CategoryInfo implements DBObject
{
	public CategoryInfo( )
	{
		reset( );
	}




/**
	The category ID
**/
    public int expenseCategoryID = 0;
/**
	The category name
**/
	public String expenseCategoryName = "";
/**
	The sort order
**/
	public int orderID = 0;
/**
	Is this a calculation
**/
    public boolean calculated = false;
/**
	The reimbursement rate
**/
    public String rate = "0.00";

	public static final String RS_NAME       = "Configuration";
	public static final int    RS_RECSIZE    = 255;
	/**
	 * Record kind tag written first by save and checked first by load; it must differ from the
	 * other kinds sharing RS_NAME, such as 2, 4 and 5.
	 */
	public static final int    RS_CONFIGTYPE = 3;

/**
	My record store ID
**/
    public int MyRSID = 0;

	public void reset( )
	{
		MyRSID          = 0;

		expenseCategoryID = 0;
		expenseCategoryName = "";
		orderID = 0;
		calculated = false;
		rate = "0.00";
	}

	public void load( int RSID )
	{
		byte b1[]					= ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecordBuffer( RSID, CategoryInfo.RS_RECSIZE );
		ByteArrayInputStream   bs	= new ByteArrayInputStream(  b1 );
		DataInputStream        is	= new DataInputStream( bs );

		try
		{
			// The stream wraps b1 directly rather than a copy, so filling b1 here is what the
			// reads below see.
			ExpenseReportWizardDB.getDatabase( getRSName( ) ).getRecord( RSID, b1, 0 );

			// A record of another kind leaves every field and MyRSID unchanged; a read that runs
			// short throws and is reported below, which can leave some fields already updated.
			if ( CategoryInfo.RS_CONFIGTYPE == is.readInt( ) )
			{
				expenseCategoryID = is.readInt( );
				expenseCategoryName = is.readUTF( );
				orderID = is.readInt( );
				calculated = is.readBoolean( );
				rate = is.readUTF( );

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
			// Must keep the same field order as load.
			os.writeInt( CategoryInfo.RS_CONFIGTYPE );

			os.writeInt( expenseCategoryID );
			os.writeUTF( expenseCategoryName );
			os.writeInt( orderID );
			os.writeBoolean( calculated );
			os.writeUTF( rate );

			// For the name Meals and the rate 0.00 the record is 4+4+7+4+1+6 = 26 bytes, since
			// each UTF string costs two length bytes plus its encoded bytes.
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
		return( CategoryInfo.RS_NAME );
	}

	public int getRSType( )
	{
		return( CategoryInfo.RS_CONFIGTYPE );
	}

	public int getDBID( )
	{
		return( expenseCategoryID );
	}
}
