/*
 * Shows the stored expense items as an exclusive choice list and lets the user edit, delete or
 * start a new item. loadData reads every record from the store into the items array and rebuilds
 * the list labels, using the dialog at engine index 1 to turn category IDs into names.
 * commandAction handles the next, new and delete commands and passes all others to WDialog.
 * populateList reads the engine's dialogs, so loadData needs the engine already set.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public class EditItems extends WDialog implements CommandListener
{

	/**
	 * Records in store order; populateList appends one entry per non-null record in that same
	 * order, and the selected list index is then used directly as an index into this array.
	 */
	private ExpenseItemsInfo[] items;	
	/**
	 * Set by loadData from loadItems; it is zero when the store read fails, which leaves the list
	 * empty.
	 */
	private int itemCount = 0;
	private ChoiceGroup choiceGroup = new ChoiceGroup("",Choice.EXCLUSIVE);
	
	public EditItems()
	{
		setTitle("Edit Items");

		buildScreen();
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// The selected record is handed to the engine before the base class moves on, so the next
		// page edits that item.
		if (c == WDialog.NEXT_COMMAND)
		{
			//We're ready to edit the selected item
			ExpenseReportWizard.app.getEngine().setExpense(items[choiceGroup.getSelectedIndex()]);
			
			super.commandAction(c, d);
		}

		else if (c == WDialog.NEW_COMMAND)
		{
			//Have the engine create a new item and remove this screen.
			engine.mode = "N";
			// Mode "N" and a fresh empty record tell the engine a new item is being entered rather
			// than an existing one edited.
			engine.setExpense(new ExpenseItemsInfo());
			
			// After removal the remaining dialogs shift down one place, and the new first page is
			// then written into slot 0.
			engine.dialogs.removeElementAt(0);
			WPage1 nextDialog = new WPage1();
			engine.dialogs.setElementAt(nextDialog, 0);
			
			// The page gets the engine before loadData, since its data comes from the engine's
			// current expense.
			nextDialog.initByEngine(engine);
			
			nextDialog.loadData();
			ExpenseReportWizard.displayManager.setCurrentMainDisplayable(nextDialog);
			ExpenseReportWizard.displayManager.top();
		}
		
		else if (c == WDialog.DELETE_COMMAND)
		{
			// getSelectedIndex returns -1 when the list has no entries, which routes to the error
			// notification.
			if (choiceGroup.getSelectedIndex() > -1)
			{
				ExpenseItemsInfo currentItem = items[choiceGroup.getSelectedIndex()];
				
				//Delete the element from the db.
				currentItem.delete();
	
				choiceGroup.delete(choiceGroup.getSelectedIndex());
				// Passing -1 clears the cached count, so the next getExpenseItemCount recounts
				// from the store.
				ExpenseReportWizard.setExpenseItemCount(-1);
				
				//Reload the item list.
				loadData();
	
				//If there isn't anything left, drop into creating a new item.
				if (itemCount == 0)
				{
					// With nothing left to edit, the new-item path replaces this screen with a
					// fresh first page.
					commandAction(WDialog.NEW_COMMAND, d);
				}
			
				// Returns to the main displayable, which after the new-item path is the fresh
				// first page.
				ExpenseReportWizard.displayManager.pushDisplayable(new Notification("DONE", "Item deleted.", 3000, AlertType.INFO, ExpenseReportWizard.displayManager.mainDisplayable));
			}
			else
			{
				ExpenseReportWizard.displayManager.pushDisplayable(new Notification("ERROR", "Nothing to delete.", 3000, AlertType.INFO, this));
			}
		}

		else
		{
			super.commandAction(c, d);
		}
	}
	
	/**
	 * Returns the number of records loaded, or 0 if reading the store throws.
	 */
	private int loadItems()
	{
		try
		{
			Vector all_items = ExpenseReportWizardDB.loadAllRecords(new ExpenseItemsInfo());
			items = new ExpenseItemsInfo[all_items.size()];
			all_items.copyInto(items);
			
			return items.length;
		}
		catch (Exception e)
		{
			System.out.println("LoadExpenses threw: " + e.toString());
			return 0;
		}
	}
		
	private void populateList()
	{
		WPage1 dlg1 = (WPage1)engine.dialogs.elementAt(1);

		Utility.clearList(choiceGroup);
		
		for (int i=0; i < itemCount; i++)
		{		
			if (items[i] != null)
			{
				ExpenseItemsInfo item = items[i];
	
				// For example, an item with category "Meals" and amount 12.5 becomes the formatted
				// date, a line break, then "Meals $12.5".
				String elementName = Utility.formatDateTime(item.transactionDate, true) + "\n" + dlg1.getCategoryNameByID(item.expenseCategoryID) + " $" + item.amount;
				
				choiceGroup.append(elementName, null);
			}
		}
	}	
	
	private void buildScreen()
	{
		try
		{
			// The item count in the ticker may trigger a full store read when the cached count is
			// unset.
			setTicker(new Ticker("Select an item to edit... Press SELECT BUTTON to continue. Last updated " + Utility.formatDateTime(ExpenseReportWizard.app.getSettings().lastUpdate_All, true)
									 + " You have " + ExpenseReportWizard.getExpenseItemCount() + " items waiting to be submitted..."));
	
			append(choiceGroup);
			
			addCommand(WDialog.NEW_COMMAND);
			addCommand(WDialog.SUBMIT_COMMAND);
			addCommand(WDialog.DELETE_COMMAND);
			addCommand(WDialog.OPTIONS_COMMAND);
			addCommand(WDialog.ABOUT_COMMAND);
			addCommand(WDialog.EXIT_COMMAND);			
			setCommandListener(this);
		}
		catch (Exception e)
		{
			ExpenseReportWizard.app.reportError(e.toString());
		}
	}
	
	/**
	 * The count is set first because populateList loops up to itemCount.
	 */
	public void loadData()
	{
		itemCount = loadItems();
		populateList();
	}
	
	public void initDialog()
	{
		
	}
}
