/*
 * Provides the first wizard page, where the user picks an expense category for the engine's
 * current expense. Categories are read from the database once, into a choice group whose positions
 * line up with a stored ID row. Each entry into the page refreshes the title, ticker and Submit
 * label and reselects the expense's category. Every change of selection writes the matching ID
 * back into the expense.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CategoryInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;

import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.Ticker;

/**
 * A page for receiving expense data.
 *
 */
public class WPage1 extends WDialog implements CommandListener, ItemStateListener
{

	/**
	 * Item positions follow record load order, which is assumed to match the category row of the ID
	 * table.
	 */
	public ChoiceGroup categoryChoice = new ChoiceGroup("",Choice.EXCLUSIVE);
	/**
	 * Guards loadCategories so the list and commands are added only once per page object.
	 */
	private boolean loaded = false;
    
	 public WPage1() {
		 super();
	 }
	    
    public void initDialog() {
    	
    	setTitle("Category (N-1/6)");
    	
    }
    
    public int onLeave(int where) {
		return OK;
    }
	
	/**
	 * Reloads on every entry, so the title and selection follow the current expense.
	 */
	public int onEnter(int which) {
		this.loadData();
	    return OK; // Proceed
	}
	
	private void loadCategories() {
		// A load error is only reported: the choice group and commands are still added and loaded
		// is still set, so the list is not read again.
		if (loaded) return;
		try	{
		
		Enumeration e = ExpenseReportWizardDB.loadAllRecords(new CategoryInfo()).elements();
		while (e.hasMoreElements()) {
			CategoryInfo cInfo = (CategoryInfo)e.nextElement();
			categoryChoice.append(cInfo.expenseCategoryName, null);
		}
		
		} catch (Exception e)	{
			ExpenseReportWizard.app.reportError("Error loading Expense Categories.");
		}
		
		this.append(this.categoryChoice);
		// Main-menu commands are added only outside edit mode.
		if (super.engine.mode!="E") {		
			this.addCommand(WDialog.SUBMIT_COMMAND);
			this.addCommand(WDialog.EDIT_COMMAND);
			this.addCommand(WDialog.OPTIONS_COMMAND);
			this.addCommand(WDialog.ABOUT_COMMAND);
			this.addCommand(WDialog.EXIT_COMMAND);
		}
		this.setCommandListener(this);
		this.setItemStateListener(this);
		loaded=true;		
					    
	}
	
	public void itemStateChanged(Item i) {
		// An empty list leaves the expense's category unchanged.
		if (this.categoryChoice.size()>0)
		{
			super.engine.getExpense().expenseCategoryID = 
				ExpenseReportWizardDB.myDBIDs[CategoryInfo.RS_CONFIGTYPE][this.categoryChoice.getSelectedIndex()];
		}
	}	
	
	public void commandAction(Command c, Displayable d) {
	      super.commandAction(c, d);
	}
	
	public void loadData()
	{
		this.loadCategories();
		try {
			
		  // For example, in mode "N" at index 0 of six pages, the title reads "Category (N-1/6)".
		  this.setTitle("Category ("+super.engine.mode+"-"+(super.engine.dialogs.indexOf(this)+1)+"/"+super.engine.dialogs.size()+")");
		  StringBuffer sb = new StringBuffer("Select a category... Press NEXT to proceed. " + "Last updated ");
		  sb.append(Utility.formatDateTime(ExpenseReportWizard.app.getSettings().lastUpdate_All, true));
		  sb.append(" You have " + ExpenseReportWizard.getExpenseItemCount() + " items waiting to be submitted...");
		  Ticker t = new Ticker(sb.toString());
		  this.setTicker(t);
		  
		} catch (Exception e) {
			ExpenseReportWizard.app.reportError("Wpage1::loadData::Ticker::"+e.toString());
		}
		// Rebuilding Submit here keeps its item count current; edit mode skips this because the
		// page has no Submit there.
		if (super.engine.mode!="E") this.resetSubmitButton();		
		
		try		
		{	
		  if (this.categoryChoice.size()>0) {
			  int sel = Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[CategoryInfo.RS_CONFIGTYPE],super.engine.getExpense().expenseCategoryID);
			  // A category ID that is not in the table falls back to the first entry.
			  if (sel<0) sel=0;
		      this.categoryChoice.setSelectedIndex(sel, true);
		  }
		} catch (Exception e)
		{
			ExpenseReportWizard.app.reportError("Wpage1::loadData::SetCategory::"+e.toString());
		} finally
		{
			// This runs even after an error, so whenever the list has entries, the expense takes
			// the ID of the entry shown as selected.
			this.itemStateChanged(this.categoryChoice);
		}
	
	}
	
	public String getCategoryNameByID(int categoryID) {
		// A page put in place after the list was filled may not have read its categories yet.
		this.loadCategories();
		// Any exception from the lookup or from getString is reported and ends in the "(UNKNOWN)"
		// result.
		try {
			return this.categoryChoice.getString(Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[CategoryInfo.RS_CONFIGTYPE],categoryID));
		} catch (Exception e) {
			ExpenseReportWizard.app.reportError("Error retrieving category.");
		}
		return "(UNKNOWN)";
	}
}
