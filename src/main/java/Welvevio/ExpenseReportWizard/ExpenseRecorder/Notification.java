/*
 * Alert set up from title, body, timeout and type in one call, and it also carries the screen to
 * show after it in the public nextScreen field.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class Notification extends Alert
{
	public Displayable nextScreen = null;
	
	public Notification(String title, String body, int timeout, AlertType type, Displayable nextScreen)
	{
		super(title);
		setString(body);
		setTimeout(timeout);
		setType(type);
		this.nextScreen = nextScreen;
	}
}
