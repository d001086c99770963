/*
 * Wizard page where the expense's description and business reason are typed, each up to 50
 * characters. Entering runs loadData, which adds both fields once, shows the expense's current
 * text and copies each field back to the expense; later edits reach the expense through
 * itemStateChanged.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class WPage5 extends WDialog implements ItemStateListener
{
  public TextField descriptionField = new TextField("Description:","",50,TextField.ANY);
  public TextField reasonField = new TextField("Business Reason:","",50,TextField.ANY);
  
  /**
   * Makes buildForm add the fields and listener only on the first entry.
   */
  private boolean formBuilt = false;    
  
  public WPage5()
  {      
  }
  
  public void initDialog()
  {
    this.setTitle("Desc (N-5/6)");

  }
  
  public int onLeave(int direction)
  {    
    return OK;
  }
  
  public int onEnter(int direction)
  {
    this.loadData();
    
    return OK;
  }
  
  private void buildForm()
  {
    if(formBuilt)
      return;    
    
    this.append(descriptionField);
    this.append(reasonField);
        
    this.setItemStateListener(this);
    
    formBuilt = true;    
  }
  
 public void itemStateChanged(Item item)
  {    
    if(item == descriptionField)
      engine.getExpense().description = descriptionField.getString();
    else if(item == reasonField)
      engine.getExpense().businessReason = reasonField.getString();
  }
  
  
  public void loadData()
  {
    this.buildForm();
    
    try
    {
      this.setTitle("Desc (" + engine.mode + "-" + (engine.dialogs.indexOf(this)+1) +
                    "/" + engine.dialogs.size() + ")");
      this.setTicker(new Ticker("Enter a description and business reason if applicable... " +
                                "Press NEXT to proceed"));
        
      descriptionField.setString(engine.getExpense().description);
      reasonField.setString(engine.getExpense().businessReason);
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage5::loadData::" + e.toString());
    }
    finally
    {
      // Runs even if filling a field failed, such as for text longer than the 50-character limit,
      // so the expense holds what the field actually shows; text set in code does not notify the
      // listener.
      this.itemStateChanged(this.descriptionField);
      this.itemStateChanged(this.reasonField);
    }
  }
}
