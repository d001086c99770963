/*
 * Wizard page where the expense's project is picked from an exclusive list of stored project
 * names. Entering runs loadData, which fills the list once, selects the expense's current project
 * and writes that choice back to the expense. When the page is entered moving forward or back with
 * one project or none, it moves on in the same direction and drops itself from engine.dialogs.
 * Each user selection is written to the expense's projectID through itemStateChanged, and leaving
 * stores the selection as engine.defaultProjectID.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ProjectInfo;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Ticker;

public class WPage3 extends WDialog implements ItemStateListener
{
  /**
   * Exclusive list of project names; index i matches index i of the project row of myDBIDs, since
   * both follow the same record load order.
   */
  public ChoiceGroup projectChoice= new ChoiceGroup("", Choice.EXCLUSIVE);
  
  /**
   * Guards populateProjects so the records are read and the list appended to the form only on the
   * first entry.
   */
  private boolean projectsLoaded = false;     
  
  public WPage3()
  {      
  }
  
  public void initDialog()
  {
    this.setTitle("Project (N-3/6)");
  }
  
  // A single project skips this page
  public int onEnter(int direction)
  {
    this.loadData();
        
    if(direction == FORWARD)
    {
      if(projectChoice.size()>1)
        return OK;
      
      // Navigation runs before removal so the engine can still locate this page. It calls onLeave,
      // which keeps the project shown as the default.
      engine.commandAction(NEXT_COMMAND, this);
      engine.dialogs.removeElement(this);
      return REJECT;
    }
    
    if(direction == BACKWARD)
    {
      if(projectChoice.size()>1)
        return OK;
      
      engine.commandAction(BACK_COMMAND, this);
      engine.dialogs.removeElement(this);
      return REJECT;
    } 
    
    // OK keeps this page; REJECT means it has already navigated away.
    return OK;
  }
  
    /**
     * Remembers the chosen project's database ID as the engine default; skipped when nothing is
     * selected, as with an empty list.
     */
    public int onLeave(int direction)
    {
      if(projectChoice.getSelectedIndex() != -1)
        engine.defaultProjectID = ExpenseReportWizardDB.myDBIDs[ProjectInfo.RS_CONFIGTYPE]
                                  [projectChoice.getSelectedIndex()];
      
      return OK;
    }
  
    private void populateProjects()
    {
      if(projectsLoaded)
        return;
      
      try
      {
        java.util.Vector vectorProjects = ExpenseReportWizardDB.loadAllRecords(new ProjectInfo());
        java.util.Enumeration enumProjects = vectorProjects.elements();

        while(enumProjects.hasMoreElements())
        {
          ProjectInfo projectItem = (ProjectInfo)enumProjects.nextElement();                                        

          projectChoice.append(projectItem.projectName, null);
        }
      }
      catch(Exception e)
      {
        ExpenseReportWizard.app.reportError("Error loading Projects.");
      }
      
      // Appended even when loading failed, so the page still shows the list, possibly empty, and
      // the flag below stops a retry.
      this.append(projectChoice);

      this.setItemStateListener(this);
      
      projectsLoaded = true;    
    }
    
  public void itemStateChanged(Item item)
  {  
    // Maps the selected row to its database ID; an empty list leaves projectID untouched.
    if(projectChoice.size() > 0)
      engine.getExpense().projectID = ExpenseReportWizardDB.myDBIDs[ProjectInfo.RS_CONFIGTYPE]
                                                                    [projectChoice.getSelectedIndex()];   
  }
  
  public void loadData()
  {
    this.populateProjects();
    
    try
    {
      // The position is 1-based, so the third of six pages reads 3/6 after the mode.
      this.setTitle("Project (" + engine.mode + "-" + (engine.dialogs.indexOf(this)+1) +
                    "/" + engine.dialogs.size() + ")");
      this.setTicker(new Ticker("Select a project if applicable... " +
                                "Press NEXT to proceed"));
      
      if(projectChoice.size() > 0)
      {
        int index = Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[ProjectInfo.RS_CONFIGTYPE], 
                                            engine.getExpense().projectID);
        
        // An ID not found in the list falls back to the first project.
        if(index < 0) index = 0;
        
        projectChoice.setSelectedIndex(index,true);
      }
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage3::loadData::" + e.toString());
    }
    finally
    {
      // Runs even after an error. Setting a selection in code does not notify the listener, so
      // this call writes the shown project to the expense, e.g. the first one after the fallback
      // above.
      this.itemStateChanged(this.projectChoice);
    }
  }
}
