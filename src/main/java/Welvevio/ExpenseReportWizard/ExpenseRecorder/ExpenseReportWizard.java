/*
 * MIDlet entry point that shows a splash screen and then starts the expense wizard through
 * BackgroundStarter, which calls BackgroundTask and then startExpenseReportWizard. That path
 * resets lookup tables and checks the stored settings. It then builds a WizardEngine with six
 * pages, shows page one and warns about items still waiting to be submitted. The static app,
 * display and displayManager fields are shared by every screen. expenseItemCount caches the stored
 * item count, with -1 meaning not yet counted. When settings are incomplete, the splash screen
 * gets OPTIONS and EXIT commands, which commandAction handles.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ExpenseReportWizard extends MIDlet implements Runnable, BackgroundListener, CommandListener
{

	/**
	 * Set in initialize; other classes reach the running MIDlet, its engine and its settings
	 * through this field.
	 */
	public static ExpenseReportWizard app = null;
	public static Display display = null;
	public static DisplayManager displayManager = null;
	private static WizardEngine engine = null;
	/**
	 * -1 marks the count as unknown; getExpenseItemCount fills it from the store on demand.
	 */
	private static int expenseItemCount = -1;
	public static Form splashScreen = null;
	/**
	 * Keeps the two splash commands from being added more than once across restarts and error
	 * paths.
	 */
	private static boolean optionsAdded = false;	
		
	public final void startApp() throws MIDletStateChangeException
	{
		// initialize reads display.getCurrent, so the display must be fetched first.
		display = Display.getDisplay(this);
		initialize();
	}

	public final void pauseApp(){}
	
	public void exitMIDlet()
	{
		notifyDestroyed();
	}
	
	public void destroyApp(boolean unconditional)
	{
		//Code to handle resource release can go here.
		exitMIDlet();
	}
	
	public final void initialize()
	{
		try
		{
					app = this;
					Displayable d = display.getCurrent();

					// Splash and wizard are built only when nothing is shown yet, so a resume
					// keeps the current screen and the item being entered.
					if (d == null)
					{
						//This is the splash screen.
						Image ersLogo = makeImage("/Welvevio/ExpenseReportWizard/ExpenseRecorder/res/ExpenseReportWizardLogo.png");

						StringBuffer splashBody = new StringBuffer();
						splashBody.append("\nExpense Recorder\n");
						splashBody.append("Version 1.2\n");
						
						splashBody.append("(c)2004-2006 Welvevio");

						splashScreen = new Form(null);
						splashScreen.append(ersLogo);
						splashScreen.append(splashBody.toString());

						display.setCurrent(splashScreen);
			
						//Start the wizard in the background.
						displayManager = new DisplayManager(display, splashScreen);
						// Id 0 is passed through; BackgroundTask ignores it and always starts the
						// wizard.
						new BackgroundStarter(this, 0);
					}
			}
			catch (Exception e)
			{
				//set the current display to the error screen
				Form errorMsg = new Form("ERROR");

				StringBuffer errorText = new StringBuffer("There was a problem starting the application. ");
				errorText.append(e.toString());
				
				errorMsg.append(errorText.toString());
				
				display.setCurrent(errorMsg);
				// The error form is shown, while the OPTIONS and EXIT commands are attached to the
				// splash screen for later use.
				addOptionsToSplashScreen();
			}
	}
	
	public static Image makeImage(String filename)
	{
		try
		{
			//Try to load the image.
			return Image.createImage (filename);
		}
		catch (Exception e)
		{
			//If all else fails just return null and live with it;
			return null;
		}
	}
		
	public static void showAbout(Displayable d)
	{
		Runtime runtime = Runtime.getRuntime();
		// Collecting garbage first makes the free-memory figure below include memory that can be
		// reclaimed.
		System.gc();
		
		Image ersLogo = makeImage("/Welvevio/ExpenseReportWizard/ExpenseRecorder/res/ExpenseReportWizardLogo.png");
		StringBuffer scrText = new StringBuffer("Expense Recorder for ");

		scrText.append("Symbian\n");
		
		scrText.append("Version 1.2\n");
		scrText.append("(c)2004-2006 Welvevio\n");

		scrText.append("Memory: " + runtime.totalMemory() + "\n");
		scrText.append("Free: " + runtime.freeMemory() + "\n");
		scrText.append("Store: " + ExpenseReportWizardDB.getUsedSpace() + "\n");
		scrText.append("Free: " + ExpenseReportWizardDB.getFreeSpace());
		
		Alert a = new Alert(null, scrText.toString(), ersLogo, AlertType.INFO);
		// FOREVER keeps the alert up until the user dismisses it.
		a.setTimeout(Alert.FOREVER);
		displayManager.pushDisplayable(a);
	}
	
	private boolean checkSettings(ExpenseReportWizardSettings settings)
	{
		StringBuffer missingSettings = new StringBuffer("");
		
		// A zero timestamp means that table was never updated; for example, zero times for
		// employee and categories give "User Info\nCategories\n".
		if (settings.lastUpdate_Employee.getTime() == 0) missingSettings.append("User Info\n");
		if (settings.lastUpdate_CurrencyTypes.getTime() == 0) missingSettings.append("Currency Types\n");
		if (settings.lastUpdate_ExpenseCategories.getTime() == 0) missingSettings.append("Categories\n");
		if (settings.lastUpdate_PaymentMethods.getTime() == 0) missingSettings.append("Payment Methods\n");
		
		String msg = missingSettings.toString();
		
		if (!msg.equals(""))
		{
			//Just set the error text directly.
			app.reportError("The following settings are not current:\n" + msg);
			
			// On missing settings the splash screen becomes the main screen with its OPTIONS and
			// EXIT commands, under the error screen.
			displayManager.setCurrentMainDisplayable(splashScreen);
			addOptionsToSplashScreen();
			
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public void reportError(String message)
	{
		ErrorScreen errorScr = new ErrorScreen(message, null);
		displayManager.pushDisplayable(errorScr);
	}
	
	public static int getExpenseItemCount()
	{
		// If the store read throws, the count stays -1 and is returned as -1, so the next call
		// tries again.
		if (expenseItemCount == -1)
		{
			try
			{
				Vector saved = ExpenseReportWizardDB.loadAllRecords(new ExpenseItemsInfo());
				expenseItemCount = saved.size();
			}
			catch (Exception e){}
		}
		
		return expenseItemCount;
	}
	
	public static void setExpenseItemCount(int count)
	{
		// EditItems passes -1 here to force a recount; page one's submit button is refreshed only
		// once an engine exists.
		expenseItemCount = count;
		
		if (app.getWizardPage1() != null) app.getWizardPage1().resetSubmitButton();
	}

	public void startExpenseReportWizard()
	{
		// Serializes restarts on this instance so two wizard builds cannot interleave.
		synchronized(this)
		{
			//Reset all the cached lookup tables in case there has been any changes.
			ExpenseReportWizardDB.resetLookupTables();
			
			// When not configured, checkConfigured has already put the options page and a notice
			// on screen, so nothing else happens here.
			if (checkConfigured())
			{
				//Build the wizard pages.
				startWizard();

				//Check the expense items stored and subsequently need to be sent in.
				if (getExpenseItemCount() > 0)
				{
					displayManager.pushDisplayable(new Notification("ITEMS READY", "There are " + getExpenseItemCount()
																			 + " items in storage waiting to be submitted.\n\n"
																			 + "It is recommended that you submit these items as soon as possible.",
																			 Alert.FOREVER, AlertType.INFO, displayManager.mainDisplayable));
				}
			}
		}
	}

	public WizardEngine getEngine()
	{
		return engine;
	}
	
	public WDialog getWizardPage1()
	{
		if(engine != null)
		{
			// Page one is always added first in startWizard, so it sits at index 0.
			return (WDialog)engine.dialogs.elementAt(0);
		}
		else
		{
			return null;
		}
	}
	
	public ExpenseReportWizardSettings getSettings()
	{
		// If the store holds no settings record, firstElement throws, and the catch resets this
		// default object instead.
		ExpenseReportWizardSettings res = new ExpenseReportWizardSettings();
		//Load the settings. If fail, reset them.
		try
		{
			Vector tmp = ExpenseReportWizardDB.loadAllRecords(new ExpenseReportWizardSettings());
	        res = (ExpenseReportWizardSettings)tmp.firstElement();
		}
		catch(Exception e)
		{
			res.reset();
		}
		
		return res;
	}
	
	public void addOptionsToSplashScreen()
	{
		if(!optionsAdded)
		{
			splashScreen.addCommand(new Command("OPTIONS", Command.SCREEN, 1));
			splashScreen.addCommand(new Command("EXIT", Command.SCREEN, 2));
			splashScreen.setCommandListener(this);
			
			optionsAdded = true;
		}
	}
	
	private boolean checkConfigured()
	{
		//Check to see if the app is configured
		ExpenseReportWizardSettings settings = getSettings();
		
        boolean configured = false;
        // Configured requires a non-empty username and a nonzero overall update time, and then
        // checkSettings must find every lookup table updated too.
        boolean configuredByUser = !settings.username.equals("") && settings.lastUpdate_All.getTime() != 0;
        
        if(configuredByUser)
        {
        	configured = checkSettings(settings);
        }
        
        if (!configured)
		{
        	addOptionsToSplashScreen();
        	displayManager.setCurrentMainDisplayable(splashScreen);
			
			Options optionsPage = new Options();
			
			displayManager.pushDisplayable(optionsPage);
			// The notice is pushed last so it shows first, and names the options page as the
			// screen to follow it.
			displayManager.pushDisplayable(new Notification("Not Configured", "Expense Report Wizard Expense Recorder is not configured.", 3000, AlertType.INFO, optionsPage));
		}
        
        return configured;
	}
	
	private void startWizard()
	{
		try
		{
			// The engine survives restarts; its dialogs are cleared so the pages are not appended
			// a second time.
			if(engine == null)
			{
				engine = new WizardEngine();
			}
			else
			{
				if(engine.dialogs.size() > 0)
					engine.dialogs.removeAllElements();
			}
					
			engine.initialize();
			engine.mode = "N";
			engine.setExpense(new ExpenseItemsInfo());
			
			WDialog firstDialog = new WPage1();
			// Insertion order fixes the indexes: WPage1 at 0, which getWizardPage1 reads, and
			// WPage2 at 1.
			engine.addDialog(firstDialog);
			
			engine.addDialog(new WPage2());
			engine.addDialog(new WPage3());
			engine.addDialog(new WPage4());
			engine.addDialog(new WPage5());
			engine.addDialog(new WPage6());
			
			// Only the first page loads its data here; the others are left as constructed.
			firstDialog.loadData();
			
			displayManager.setCurrentMainDisplayable(firstDialog);
			app.addOptionsToSplashScreen();
		}
		catch(Exception e)
		{
			// Any failure building the pages leaves the splash screen as main, with the error
			// screen over it.
			app.reportError("There was a problem starting the New Expense Wizard: " + e.toString());
			displayManager.setCurrentMainDisplayable(splashScreen);
			addOptionsToSplashScreen();
		}		
	}
	
	public void BackgroundTask(int id)
	{
		startExpenseReportWizard();
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// Only the two splash commands are handled by label; any other command does nothing.
		if(c.getLabel() == "OPTIONS")
		{
			Options optionsPage = new Options();
			displayManager.pushDisplayable(optionsPage);		
		}
		else if(c.getLabel() == "EXIT")
		{
			app.exitMIDlet();
		}
	}
	
	public void restartApp(boolean reset)
	{
		// With reset true the whole wizard is rebuilt before the screen is chosen.
		if(reset)
			app.startExpenseReportWizard();
			
		// If the wizard is the main screen, page one is shown again; otherwise the splash screen
		// stays and the stack returns to its top.
		if(!displayManager.mainDisplayable.equals(splashScreen))
		{
			displayManager.setCurrentMainDisplayable(app.getWizardPage1());
		}
		else
		{
			displayManager.top();
		}
	}

	public void run(){}
}
