/*
 * Runs a listener's BackgroundTask with the stored task id on a new thread that the constructor
 * itself starts, so creating one is enough.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

public class BackgroundStarter implements Runnable {

	private BackgroundListener listener = null;
	private int taskId = 0;
	
	public BackgroundStarter(BackgroundListener listener, int taskId) {
		this.listener = listener;
		this.taskId = taskId;
		start();
	}
	
	public void start() {
		Thread thread = new Thread(this);
		thread.start();
	}
	
	public void run() {
		listener.BackgroundTask(taskId);
	}
}
