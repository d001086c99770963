/*
 * Callbacks for a queued HTTP post: the response bytes, or an error message.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

public interface HttpPosterListener 
{
	public void receiveHttpResponse(byte[] response);
	public void handleHttpPosterError(String error);
}
