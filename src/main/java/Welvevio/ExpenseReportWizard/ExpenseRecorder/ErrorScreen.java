/*
 * Full-screen form titled ERROR that shows one message; its single Done command, or any command,
 * pops it off the display manager's stack to return to the previous screen.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class ErrorScreen extends Form implements CommandListener
{
	private Command doneCommand = new Command("Done", Command.OK, 0);
	
	public ErrorScreen(String errorString, Image image)
	{
		super("ERROR");
		
		//The image parameter is not used; only the string is shown.
		
		append(errorString);
		addCommand(doneCommand);
		
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		ExpenseReportWizard.displayManager.popDisplayable();
	}
}
