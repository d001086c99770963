package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Drives the wizard: holds the ordered dialogs and the expense being edited, and moves between
 * pages in response to commands.
 */
public class WizardEngine
{
	public String mode = "N";
	public Vector dialogs = new Vector( );
	private ExpenseItemsInfo expense;

	public int defaultClientID      = 0;
	public int defaultProjectID     = 0;
	/**
	 * Currency type 1 is the starting default until initialize reads the stored settings.
	 */
	public int defaultCurrencyTypeID = 1;
	public int defaultPaymentMethodID = 0;


	/**
	 * Copies the stored currency and payment defaults; call before setExpense so the defaults it
	 * applies are current.
	 */
	public void initialize( )
	{
		ExpenseReportWizardSettings s;

		s = ExpenseReportWizard.app.getSettings( );
		defaultCurrencyTypeID = s.defaultCurrencyTypeID;
		defaultPaymentMethodID = s.defaultPaymentMethodID;

		return;
	}

/**
	Adds a dialog to the application
*/
	public int addDialog( WDialog d )
	{
		dialogs.addElement( d );
		d.initByEngine( this );

		// The returned index is that of the last dialog, which is the one just added.
		return( dialogs.size( ) - 1 );
	}





	/**
	Inserts a dialog into the application at the given position
*/
	public int insertDialogAt( WDialog d, int position )
	{
		dialogs.insertElementAt( d, position );
		d.initByEngine( this );

		return( position );
	}





/**
	Processes all the commands: NEXT, SAVE and BACK for the dialogs.
	Directions passed to the dialogs are WDialog.FORWARD and WDialog.BACKWARD;
	a dialog answers WDialog.OK to allow the move.

	@param command 				The command to process
	@param d 					The dialog that will be acted upon
*/
	public void commandAction( Command command, Displayable d )
	{
		int index;
		WDialog d1;
		WDialog d2;

		d1 = (WDialog)d;

		// Go ahead...
		if ( command == WDialog.NEXT_COMMAND || command == WDialog.SAVE_COMMAND )
		{
			index = dialogs.indexOf( d );

			// On the last page only onLeave runs, and that is where WPage6 saves the expense.
			if ( index < dialogs.size( ) - 1 )
			{
				d2 = (WDialog)dialogs.elementAt( index + 1 );

				// Can we move OFF the current item?
				if ( d1.onLeave( WDialog.FORWARD ) != WDialog.OK )
				{
					return;
				}
					
				// Can we move ONTO the next item?
				if ( d2.onEnter( WDialog.FORWARD ) != WDialog.OK )
				{
					return;
				}

				// SAVE performs the same leave and enter checks but does not change the screen.
				if ( command != WDialog.SAVE_COMMAND )
				{
					ExpenseReportWizard.displayManager.setCurrentMainDisplayable( d2 );
					ExpenseReportWizard.displayManager.top( );
				}
			}
			else
			{
				// Can we move OFF the current item?
				if ( d1.onLeave( WDialog.FORWARD ) != WDialog.OK )
				{
					return;
				}
			}

			return;
		}
		else if ( command == WDialog.BACK_COMMAND )
		{
			index = dialogs.indexOf( d );

			if ( index > 0 )
			{
				d2 = (WDialog)dialogs.elementAt( index - 1 );

				// Can we move OFF the current item?
				if ( d1.onLeave( WDialog.BACKWARD ) != WDialog.OK )
				{
					return;
				}
					
				// Can we move ONTO the previous item?
				if ( d2.onEnter( WDialog.BACKWARD ) != WDialog.OK )
				{
					return;
				}

				ExpenseReportWizard.displayManager.setCurrentMainDisplayable( d2 );
				ExpenseReportWizard.displayManager.top( );
			}
			else
			{
				// On the first page there is no previous dialog, so onLeave is called and its
				// result ignored.
				d1.onLeave( WDialog.BACKWARD );
			}

			return;
		}
	}






/**
	Sets the current expense.

	@param  e 					the expense line being processed
**/
	public void setExpense( ExpenseItemsInfo e )
	{
		expense = e;

		// A default is applied only when it is set (non-zero) and the expense field is still 0, so
		// values already on the expense are kept.
		if ( defaultClientID != 0 && expense.clientID == 0 )
		{
			expense.clientID = defaultClientID;
		}

		if ( defaultProjectID != 0 && expense.projectID == 0 )
		{
			expense.projectID  = defaultProjectID;
		}

		if ( defaultPaymentMethodID != 0 && expense.paymentMethodID == 0 )
		{
			expense.paymentMethodID = defaultPaymentMethodID;
		}


		// Currency type 1 is also overwritten, because it matches the engine's starting default.
		if ( defaultCurrencyTypeID != 0 && ( expense.currencyTypeID == 0 || expense.currencyTypeID == 1 ) )
		{
			expense.currencyTypeID = defaultCurrencyTypeID;
		}
	}






/**
	Returns the current expense.

	@return 					the expense being edited
**/
	public ExpenseItemsInfo getExpense( )
	{
		return( expense );
	}
}
