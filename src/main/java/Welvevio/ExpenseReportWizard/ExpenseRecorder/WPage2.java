package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ClientsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Ticker;

public class WPage2 extends WDialog implements ItemStateListener
{
  /**
   * Exclusive list of client names; index i lines up with index i of the client row of myDBIDs,
   * because both come from the same record load order.
   */
  public ChoiceGroup clientChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
  
  private boolean clientsLoaded = false;   
  
  public WPage2()
  {      
  }
  
  public void initDialog()
  {
    this.setTitle("Client (N-2/6)");
  }
  
  // A single client skips this page
  public int onEnter(int direction)
  {
    this.loadData();
        
    // With one client or none there is nothing to choose, so the page advances itself and drops
    // out of the dialog list.
    if(direction == FORWARD)
    {
      if(clientChoice.size()>1)
        return OK;
      
      // The command runs before removal so the engine still finds this page's position when moving
      // on. It calls onLeave, which keeps the client shown as the default.
      engine.commandAction(NEXT_COMMAND, this);
      engine.dialogs.removeElement(this);
      return REJECT;
    }
    
    if(direction == BACKWARD)
    {
      if(clientChoice.size()>1)
        return OK;
      
      engine.commandAction(BACK_COMMAND, this);
      engine.dialogs.removeElement(this);
      return REJECT;
    } 
    
    // OK keeps this page shown; REJECT tells the caller the page has already navigated away.
    return OK;
  }
  
  public int onLeave(int direction)
  {
    // -1 means nothing is selected, so the previous default is kept.
    if(clientChoice.getSelectedIndex() != -1)
      engine.defaultClientID = ExpenseReportWizardDB.myDBIDs[ClientsInfo.RS_CONFIGTYPE]
                                [clientChoice.getSelectedIndex()];
    
    return OK;
  }
  
  /**
   * Runs once per page object; later entries reuse the filled list so items are never appended
   * twice.
   */
  private void populateClients()
  {
    if(clientsLoaded)
      return;
    
    try
    {
      java.util.Vector vectorClients = ExpenseReportWizardDB.loadAllRecords(new ClientsInfo());
      java.util.Enumeration enumClients = vectorClients.elements();
      
      while(enumClients.hasMoreElements())
      {
        ClientsInfo clientItem = (ClientsInfo)enumClients.nextElement();                                        
               
        clientChoice.append(clientItem.clientName, null);
      }
    }
    catch(Exception e)
    {
      // Any clients read before the failure stay in the list, and the list is still appended
      // below.
      ExpenseReportWizard.app.reportError("Error loading Clients.");
    }
    
    this.append(clientChoice);    
    this.setItemStateListener(this);
    clientsLoaded = true;    
  }
  
  /**
   * Also called directly from loadData so the expense gets a client ID even if the user never
   * touches the list.
   */
  public void itemStateChanged(Item item)
  {  
    if(clientChoice.size() > 0)
      engine.getExpense().clientID = ExpenseReportWizardDB.myDBIDs[ClientsInfo.RS_CONFIGTYPE]
                                                                   [clientChoice.getSelectedIndex()];   
  }
  
  public void loadData()
  {
    this.populateClients();
    
    try
    {
      // Title shows the mode and this page's 1-based position, e.g. index 1 of 6 dialogs gives
      // "-2/6".
      this.setTitle("Client (" + engine.mode + "-" + (engine.dialogs.indexOf(this)+1) +
                   "/" + engine.dialogs.size() + ")");
      this.setTicker(new Ticker("Select the client to bill for this expense... " +
                                "Press NEXT to proceed"));
      
      if(clientChoice.size() > 0)
      {
        int index = Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[ClientsInfo.RS_CONFIGTYPE], 
                                            engine.getExpense().clientID);
        
        // An expense whose client ID is not in the list falls back to the first client.
        if(index < 0) index = 0;
        
        clientChoice.setSelectedIndex(index,true);
      }
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage2::loadData::" + e.toString());
    }
    finally
    {
      // Runs even after an error so the expense's clientID matches whatever is selected.
      this.itemStateChanged(this.clientChoice);
    }
  }
}
