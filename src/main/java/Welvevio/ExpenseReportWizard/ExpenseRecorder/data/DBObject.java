/*
 * Record-backed object contract: ExpenseReportWizardDB instantiates, loads and groups these
 * objects by record type.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

public interface DBObject {

	public String getRSName();
	public int getRSType();
	public int getDBID();
	
	public void reset();
	public void load(int MyRSID);
	public void save();
	
	
}
