/*
 * Serves as the base form for the wizard pages: it holds the shared command set, wires each page
 * into a WizardEngine and dispatches commands. initByEngine calls the page's initDialog and then
 * adds NEXT or SAVE, and BACK, based on the page's position in the engine's list. commandAction
 * hands navigation to the engine, runs the menu actions itself, and turns on edit mode by putting
 * an EditItems page first.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A modified Form class
 *
 */
public abstract class WDialog extends Form implements CommandListener {

	  /**
	   * Result codes for onEnter and onLeave; the default implementations return OK.
	   */
	  public static final int NEXT     = -1;
	  public static final int BACK     = -2;
	  public static final int FORWARD  = -3;
	  public static final int BACKWARD = -4;
	  public static final int OK       = -5;
	  public static final int REJECT   = -6;

	  public static final Command NEW_COMMAND  = new Command("NEW"  , Command.SCREEN, 0);
	  public static final Command NEXT_COMMAND = new Command("NEXT" , Command.OK, 0);
	  public static final Command SAVE_COMMAND = new Command("SAVE" , Command.OK, 0);	  
	  public static final Command BACK_COMMAND = new Command("BACK" , Command.BACK, 0);
	  public static final Command EDIT_COMMAND = new Command("Edit" , Command.SCREEN, 1);
	  public static final Command DELETE_COMMAND = new Command("Delete" , Command.SCREEN, 1);
	  /**
	   * This command is not final: its label holds the pending item count from when it was built,
	   * and resetSubmitButton swaps in a new command with the current count.
	   */
	  public static Command SUBMIT_COMMAND = new Command("Submit " + "(" + ExpenseReportWizard.getExpenseItemCount()+ ")", Command.SCREEN, 2);
	  public static final Command OPTIONS_COMMAND = new Command("Options", Command.SCREEN, 3);
	  public static final Command ABOUT_COMMAND = new Command("About", Command.SCREEN, 4);
	  public static final Command EXIT_COMMAND = new Command("Exit", Command.SCREEN, 5);	  	  
	  
	  public CommandListener commandListener = null;
	  public WizardEngine engine = null;

	  public WDialog() 
	  {
	    super(null);
	  }

	  public abstract void initDialog();
	  public abstract void loadData();
	  
	  public void initByEngine(WizardEngine engine) 
	  {   
		// In edit mode an EditItems page is inserted at index 0, which pushes the last page from
		// index 5 to 6.
		int lastIndex = 5;
		this.engine = engine;
	    this.initDialog();	    	    
	    if (this.engine.mode == "E") lastIndex = 6;	    
	    // The last page gets SAVE in place of NEXT, and every page except the first gets BACK.
	    if (this.engine.dialogs.indexOf(this)!=lastIndex) this.addCommand(NEXT_COMMAND);
	    else {
	    	this.addCommand(SAVE_COMMAND);
	    }
	    if (this.engine.dialogs.indexOf(this)!=0) this.addCommand(BACK_COMMAND);
	    super.setCommandListener(this);
	  }

	  public int onEnter(int which){
	    return OK;
	  }

	  public int onLeave(int where) {
	    return OK;
	  }
	  
	  public void resetSubmitButton() {
		  try { 
			  this.removeCommand(SUBMIT_COMMAND);
			  // Removal must come before the reassignment, because afterwards the old command can
			  // no longer be named.
			  SUBMIT_COMMAND = new Command("Submit " + "(" + ExpenseReportWizard.getExpenseItemCount()+ ")", Command.SCREEN, 1);
			  this.addCommand(SUBMIT_COMMAND);
		  } catch (Exception e) {
			  ExpenseReportWizard.app.reportError("WDialog::resetSubmitButton::"+e.toString());
		  }
	  }

	  public void commandAction(Command c, Displayable d) {
		  if (c == NEXT_COMMAND || c == BACK_COMMAND || c==SAVE_COMMAND) {
	    	engine.commandAction(c, d);
	      } else if (c == EXIT_COMMAND) {
	    	ExpenseReportWizard.app.exitMIDlet();
	      } else if (c == SUBMIT_COMMAND) {	    	  
	    	  Utility.submitData();
	      } else if (c == OPTIONS_COMMAND) {
	    	ExpenseReportWizard.displayManager.pushDisplayable(new Options());
	      } else if (c == ABOUT_COMMAND) {
	    	ExpenseReportWizard.showAbout(this);
	      } else 
	      if (c == EDIT_COMMAND) {
	    	// With no items, a notice is shown for 3000 ms and nothing else changes.
	    	if (ExpenseReportWizard.getExpenseItemCount()==0) {
	    	  ExpenseReportWizard.displayManager.pushDisplayable(new Notification("NO ITEMS","There are no items to edit.",3000,AlertType.INFO,this));
	        } else {	  
	        	WDialog d2 = null;
	        	engine.mode = "E";
	        	EditItems ei = new EditItems();
	        	engine.insertDialogAt(ei, 0);
	        	ei.loadData();
	        	ExpenseReportWizard.displayManager.setCurrentMainDisplayable((WDialog) engine.dialogs.elementAt(0));
	        	d2 = new WPage1();
	        	// Inserting EditItems shifted the old first category page to index 1. It is
	        	// replaced by a fresh WPage1 so that its commands are rebuilt for edit mode, with
	        	// BACK and without the main-menu commands.
	        	engine.dialogs.setElementAt(d2,1);
	        	d2.initByEngine(ExpenseReportWizard.app.getEngine());
	        	ExpenseReportWizard.displayManager.top();	        	
	        	
	    	  }
	      } else if (commandListener != null) {
	    	  // Commands not handled here go to the optional extra listener, if one was set.
	    	  commandListener.commandAction(c, d);
	      }
	    }
	}
