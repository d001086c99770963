package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Displays a form that allows the user to set various input options.
 */
public class Options extends Form
    implements CommandListener
{// ---------------------------------------------------
	private TextField usernameField = new TextField("Username", "", 50, TextField.ANY);
	private TextField passwordField = new TextField("Password", "", 50, TextField.PASSWORD);
	private Command connectCommand;
  private Command cancelCommand;
  private StringItem infoItem;

	/*****************************
	 * Construct an Options form.
	 */
	public Options() {
		// The superclass constructor call must stay first; the title is fixed as "Options".
		super("Options");
    
    //set up data values
		ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
		usernameField.setString(settings.username);
		passwordField.setString(settings.password);
    
    //Check the username setting.
    //If no username, then it is assumed that we are launching for the first time, so set to DEMO.
    if(settings.username.length() == 0) {
      usernameField.setString("demo");
      infoItem = new StringItem("service.example ", "Visit the website for your username and password, or use the username 'demo' with no password for demo mode.");
    } else {
      infoItem = new StringItem("service.example ", "Visit the website to change account settings.");
    }
    
    //add controls to form
    this.append(infoItem);
		this.append(usernameField);
		this.append(passwordField);

    //setup commands
    try {
	    //set up listeners
      this.setCommandListener(this);

      // In MIDP a lower priority value means more important, so Connect is placed ahead of Cancel
      // in the command menu.
      connectCommand = new Command("Connect", Command.SCREEN, 1);	//index for this command
      this.addCommand(connectCommand);
			
      cancelCommand = new Command("Cancel", Command.SCREEN, 2);	//index for this command
      this.addCommand(cancelCommand);
    } catch (Exception ex) {
        ex.printStackTrace();
    }

  }

  /*****************************
   * Handle commands from form.
   */
  public void commandAction(Command c, Displayable s) {
    // Commands are compared by identity because the listener receives the same instances the
    // constructor added.
    if (c == connectCommand) {
      if (confirmChanges()) {
        ConnectionStatus status = null;
        // The status screen is pushed before saving so that the saved-settings notification can
        // return to it and the background work can report into it.
        try {
          status = new ConnectionStatus();
          ExpenseReportWizard.displayManager.pushDisplayable( status );
        } catch (Exception ex) {
          ExpenseReportWizard.app.reportError("There was a problem loading the connection status: " + ex.toString());
        }

        // Save errors are caught and reported inside saveSettings, which still returns true
        // afterwards.
        if(saveSettings()) {
          //reflect changes to settings dependent on username and password
          ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
          
          //if username not blank then download.
          if(!settings.username.equals("")) {
            // The notification shows for 3000 ms and then returns to the status screen that the
            // background work updates.
            ExpenseReportWizard.displayManager.pushDisplayable(  new Notification("SAVED", "Settings Saved.", 3000, AlertType.INFO, status)  );
            startBackground(status);
          } else {
            //we removed the username so reset all elements on the interface
            ExpenseReportWizard.app.restartApp(true);
            ExpenseReportWizard.displayManager.pushDisplayable( new Notification("RESET", "All settings have been reset.", 3000, AlertType.INFO, ExpenseReportWizard.displayManager.mainDisplayable) );
          }
        } else {
          //problem saving data, so let the user try again.
          ExpenseReportWizard.displayManager.popDisplayable();  //remove connection status
          ExpenseReportWizard.displayManager.pushDisplayable( this );
        }
      }
      
    } else if (c == cancelCommand) {
      // Nothing is saved on Cancel; field edits are discarded.
      ExpenseReportWizard.displayManager.top(); // back to main menu
    }

  }

  /*************************************
   * Confirm changes.
   * Called when user presses Connection button.
   * If changes are not allowed, then reset application.
   */
  private boolean confirmChanges() {
    // The comparison uses the stored values, so it must run before saveSettings overwrites them.
    ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();

    boolean changeDenied = false;

    changeDenied = !settings.username.equals(usernameField.getString());

    // "DEMO" is matched in any case, as demo mode does. A reset clears the settings and deletes
    // employee and expense item records before the new values are saved.
    if( changeDenied || ( usernameField.getString().toUpperCase().equals("DEMO") && !settings.password.equals(passwordField.getString()) ) ) {
      Utility.resetApplication();
    }
    
    // The caller always proceeds to connect, whether or not a reset happened.
    return true;
  }

	/*****************************
	 * Save settings.
	 */
	private boolean saveSettings() {
		ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
		// The values go into the shared settings object before save, so they stay in memory even
		// if save fails.
		settings.username = usernameField.getString();
		settings.password = passwordField.getString();
		try {
			// Save errors are reported here and not propagated; the user is sent to the main menu
			// first.
			settings.save();
		} catch (Exception ex) {
			ExpenseReportWizard.displayManager.top(); // back to main menu
			ExpenseReportWizard.app.reportError("There was a problem saving your settings: " + ex.toString());
		}
		return true;
	}
  
  /******************************************
  * Start background thread.
  */
  private static void startBackground(ConnectionStatus status) {
    // The constructed object is not kept; starting the work is left to the BackgroundStarter
    // constructor.
    new BackgroundStarter(status, ConnectionStatus.TASK_START);
  }
}
