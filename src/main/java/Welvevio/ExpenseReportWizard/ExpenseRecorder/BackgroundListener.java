/*
 * Callback through which a worker thread runs a numbered task.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

public interface BackgroundListener {
    public void BackgroundTask(int taskId);
}
