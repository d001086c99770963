package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Provides storage of Displayables together with Display handling.  Pushing a
 * Displayable remembers the current one on the Stack so that popping returns
 * to it.
 */
public class DisplayManager extends Stack {
	private Display display;
	public Displayable mainDisplayable; // Shown when the stack is left or
										// emptied.
	private Alert errorAlert; // Default error message for handling things
							 // that go
							 // wrong with Display.
	private Displayable asked; // The last screen asked of the Display here.
	
	/**
	 * Create a new DisplayManager, store the Display and set up an error Alert.
	 * @param display The MIDlets Display
	 * @param mainDisplayable The main Displayable
	 */
	public DisplayManager(Display display, Displayable mainDisplayable) {
		this.display = display;
		this.mainDisplayable = mainDisplayable;
		errorAlert = new Alert("Displayable Stack Error");
		errorAlert.setTimeout(Alert.FOREVER);		
	} // DisplayManager
	
	/**
	 * Display the given Displayable and add it on top of the Stack.
	 * @param displayable The Displayable to show and add to the Stack
	 */
	public void pushDisplayable(Displayable displayable) {
		// What is showing now is saved so a later pop can come back to it; for a notification
		// that is the screen it goes on to, as the notification itself is gone by then.
		Displayable currentDisplayable = display.getCurrent();
		if (currentDisplayable instanceof Notification)
			currentDisplayable = ((Notification) currentDisplayable).nextScreen;
		
		// Special handling for notifications.
		if (displayable instanceof Notification) {
			// Record existing Item (if not in notification already).
			if (((Notification) displayable).nextScreen
				== null)
				(((Notification) displayable).nextScreen) = currentDisplayable;
			// The alert waits in the display's queue behind any screen change asked for before it,
			// which would otherwise replace it at once.
			final Notification notification = (Notification) displayable;
			display.callSerially(new Runnable() {
				public void run() {
					display.setCurrent(notification, notification.nextScreen);
				}
			});
			asked = notification;
		} else {
			push(currentDisplayable);
			show(displayable);
		}
	} // pushDisplayable
	
	/**
	 * Go to the top of the stack, displaying the mainDisplayable and clearing
	 * out all items on the stack in between.
	 */
	public void top() {
			// Leaves the bottom element on the stack, then shows mainDisplayable whatever is
			// stored there.
			while (elementCount > 1) {
				pop();
			}
			
			show(mainDisplayable);
	}
	
	/**
	 * Pops the top of the stack and displays the new top of stack.
	 */
	public void popDisplayable() {
		if(!empty()) {
			// The screen shown is the one remembered by the matching push.
			show((Displayable)(pop()));
		} else {
			// An alert pops up but doesn't disappear, the mainDisplayable
			// should be displayed
			display.setCurrent(errorAlert, mainDisplayable);
			asked = errorAlert;
		}
	} // popDisplayable
	
	/**
	 * Set the current mini-main Displayable.
	 * @param currentMainDisplayable
	 */
	public void setCurrentMainDisplayable(Displayable currentMainDisplayable) {
		// Switches the display only if the old main screen is showing now, or nothing is shown
		// yet because the splash screen asked for at start is still on its way.
		if (display.getCurrent() == this.mainDisplayable || display.getCurrent() == null) {
			show(currentMainDisplayable);
		}
		this.mainDisplayable = currentMainDisplayable;
	} // setCurrentMainDisplayable

	/**
	 * Asks the Display for a screen unless it was the last one asked for: MicroEmulator hides a
	 * screen that is set again while it shows, and the screen then takes no more keys.
	 */
	private void show(Displayable displayable) {
		if (displayable != asked) display.setCurrent(displayable);
		asked = displayable;
	}
} // class DisplayManager
