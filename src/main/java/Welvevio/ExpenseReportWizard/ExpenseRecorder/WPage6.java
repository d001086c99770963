package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CategoryInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

/**
 * Last wizard page: records whether a receipt was provided and whether the expense is billable,
 * and saves the expense when the user moves forward.
 */
public class WPage6 extends WDialog implements ItemStateListener
{
	/**
	 * Guards addItems so the controls are appended to the form only once, however often the page
	 * is entered.
	 */
	private boolean itemsAdded = false;

	public ChoiceGroup receiptGroup   = new ChoiceGroup( "Reciept:",  Choice.EXCLUSIVE, Utility.YesNoChoices, null );
	public ChoiceGroup billableGroup  = new ChoiceGroup( "Billable:", Choice.EXCLUSIVE, Utility.YesNoChoices, null );

	public StringItem receiptSerialItem = new StringItem( "", "" );
	
/**
	Sets the initial title for this dialog.
**/

	public void initDialog( )
	{
		// Set the title for this dialog
		setTitle( "Misc (N-6/6)" );
	}



/**
	Called when the user brings up the dialog.

	@param direction 			the direction the user is moving
**/
	public int onEnter( int direction )
	{
		loadData( );

		return( OK );
	}





	/**
	 * Appends the three controls and registers this page as their listener; later calls return at
	 * once.
	 */
	private void addItems( )
	{
		if ( itemsAdded )
		{
			return;
		}

		append( receiptGroup );
		append( receiptSerialItem );
		append( billableGroup );

		this.setItemStateListener( this );

		itemsAdded = true;
	}






	public void itemStateChanged( Item item )
	{
		// Index 1 of the yes/no choices is taken as yes, and the receipt serial is shown only
		// then.
		if ( receiptGroup.getSelectedIndex( ) == 1 )
		{
			// Only an empty serial gets a new number; an existing number is kept.
			if ( super.engine.getExpense( ).receiptSerialNumber.equals( "" ) )
			{
				super.engine.getExpense( ).receiptSerialNumber = Utility.getReceiptSerialNumber( );
			}
			// Writes the selection back to the expense on every change, so the expense never lags
			// behind the screen.
			receiptSerialItem.setText( "#" + super.engine.getExpense( ).receiptSerialNumber );
			super.engine.getExpense( ).receiptProvidedInd = true;
		}
		else
		{
			receiptSerialItem.setText( "" );
			super.engine.getExpense( ).receiptProvidedInd = false;
		}

		// As with the receipt, index 1 of the yes/no choices means billable.
		if ( billableGroup.getSelectedIndex( ) == 1 )
		{
			super.engine.getExpense( ).billable = true;
		}
		else
		{
			super.engine.getExpense( ).billable = false;
		}
	}



/**
	Called when the user moves off this dialog.

	@param direction 			the direction the user is moving
**/
	public int onLeave( int direction )
	{
		CategoryInfo cat;

		// Moving forward, i.e., pressing NEXT or SAVE: this is the last page, so save the item
		if ( direction == FORWARD )
		{
			try
			{
				// The category decides whether the engine defaults are stored back into the
				// settings.
				cat = loadCategory( );

				// If we are calculating the value, do not save the defaults
				if ( !cat.calculated )
				{
					ExpenseReportWizardSettings s;
					// Save the defaults
					s	  			  = ExpenseReportWizard.app.getSettings( );
					s.defaultCurrencyTypeID = super.engine.defaultCurrencyTypeID;
					s.defaultPaymentMethodID = super.engine.defaultPaymentMethodID;
					s.save( );
				}


				// Save, then reset, so the next expense starts from empty fields; the item count
				// set to -1 and the app restart follow the save.
				super.engine.getExpense( ).save( );
				super.engine.getExpense( ).reset( );
				ExpenseReportWizard.setExpenseItemCount( -1 );
				ExpenseReportWizard.app.restartApp( true );
				ExpenseReportWizard.displayManager.pushDisplayable( new Notification( "Saved", "The item has been saved." , 3000, AlertType.INFO, ExpenseReportWizard.displayManager.mainDisplayable ));
			}
			catch ( Exception e )
			{
				// Any failure is reported, yet the move is still allowed because OK is returned
				// below.
				ExpenseReportWizard.app.reportError( "Wpage6::onLeave::" + e.toString( ) );
			}

			return( OK );
		}

		return( OK );
	}




/**
	Refreshes the data on the dialogs.
**/

	public void loadData( )
	{
		int r = 0;
		int b = 0;

		addItems( );

		try
		{
			// Builds a title such as "Misc (N-6/6)" from the mode and this page's one-based
			// position among the engine's dialogs.
			setTitle( "Misc (" + super.engine.mode + "-" + ( super.engine.dialogs.indexOf( this ) + 1 ) + "/" + super.engine.dialogs.size( ) + ")" );

			setTicker( new Ticker( "Please provide the following information... Press NEXT to proceed" ) );

			// Set defaults
			if ( super.engine.getExpense( ).receiptProvidedInd )
			{
				r = 1;
			}
			if ( super.engine.getExpense( ).billable )
			{
				b = 1;
			}

			// The selection is taken from the expense, so returning to the page shows the values
			// stored earlier.
			receiptGroup.setSelectedIndex(  r, true );
			billableGroup.setSelectedIndex( b, true );
		}
		catch ( Exception e )
		{
		}
		finally
		{
			// Runs even if loading failed, so the serial text and the expense flags always match
			// the current selections.
			itemStateChanged( billableGroup );
			itemStateChanged( receiptGroup );
		}
	}

    /**
     * Finds the expense's category record through the parallel ID tables for the category record
     * type; an unknown category ID can leave the index unusable.
     */
    private CategoryInfo loadCategory( )
    {
		CategoryInfo  cat = new CategoryInfo( );
		int           index;

		// Find the position of the expense's category from its database ID
		index = Utility.getIndexByValue( ExpenseReportWizardDB.myDBIDs[  cat.getRSType( ) ], super.engine.getExpense( ).expenseCategoryID );

		cat.load( ExpenseReportWizardDB.myRSIDs[ cat.getRSType( ) ][ index ] );

    	return( cat );
    }

}
