/*
 * Wizard page for an expense's amount, date, payment method and currency, or, for a calculated
 * category, its start and end readings, units and derived total. Entering runs loadData, which
 * builds the form once, copies each stored value into its field and then calls itemStateChanged
 * per field so the expense holds the normalized values. Money and readings are kept on the expense
 * as strings with two decimals and handled here as integer hundredths, converted by removeDecimal
 * and addDecimal. For calculated categories recalculate derives units and amount from start, end
 * and the category rate, and the payment method is cleared.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CategoryInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CurrencyTypesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.EmployeeInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.PaymentMethodsInfo;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class WPage4 extends WDialog implements ItemStateListener
{
  public DateField dateField = new DateField("Date:", DateField.DATE);
  public TextField amountField = new TextField("Amount:", "", 10, TextField.NUMERIC);
  public TextField startField = new TextField("Start:", "", 10, TextField.NUMERIC);
  public StringItem startDisplay = new StringItem("", "0.00");
  public TextField endField = new TextField("End:", "", 10, TextField.NUMERIC);
  public StringItem endDisplay = new StringItem("", "0.00");  
  public TextField unitsField = new TextField("Number:", "0", 10, TextField.NUMERIC);
  public ChoiceGroup currencyChoice = new ChoiceGroup("Currency Type:", Choice.EXCLUSIVE);
  public ChoiceGroup paymentChoice = new ChoiceGroup("Payment Method:", Choice.EXCLUSIVE);
  public StringItem summaryItem = new StringItem("", "$0.00");
  
  /**
   * Set by buildForm; the layout is chosen from the category in force at the first entry and is
   * not rebuilt on later entries.
   */
  private boolean formBuilt = false;  
  /**
   * Cached names for the summary line, refreshed whenever a currency or payment entry is selected.
   */
  private String currencyAbbr = "USD";
  private String paymentName = "Cash";
  
  public WPage4()
  {      
  }

  public void initDialog()
  {  
    this.setTitle("Payment (N-4/6)");
  }
  
  public int onEnter(int direction)
  {
    this.loadData();
    
    return OK;
  }
  
  public int onLeave(int direction)
  {
    // Stores the selected payment and currency database IDs as engine defaults; each is skipped
    // when its list has no selection.
    if(paymentChoice.getSelectedIndex() != -1)
      engine.defaultPaymentMethodID = ExpenseReportWizardDB.myDBIDs[PaymentMethodsInfo.RS_CONFIGTYPE][paymentChoice.getSelectedIndex()];
    if(currencyChoice.getSelectedIndex() != -1)
      engine.defaultCurrencyTypeID = ExpenseReportWizardDB.myDBIDs[CurrencyTypesInfo.RS_CONFIGTYPE][currencyChoice.getSelectedIndex()];    
      
    return OK;
  }
  
  private void buildForm()
  {
    if(formBuilt)
      return;
    
    try
    {
      java.util.Vector vectorPaymentMethods = ExpenseReportWizardDB.loadAllRecords(new PaymentMethodsInfo());
      ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
      boolean suggestedPayment = false;
      
      // With a stored default of zero, the loop below picks one from the loaded methods.
      if(settings.defaultPaymentMethodID == 0)
        suggestedPayment = true;
      
      java.util.Enumeration enumPaymentMethods = vectorPaymentMethods.elements();
      while(enumPaymentMethods.hasMoreElements())
      {
          PaymentMethodsInfo paymentItem = (PaymentMethodsInfo)enumPaymentMethods.nextElement();                                        
          
          // Each method with orderID below 9999 overwrites the suggestion, so the last such method
          // in load order wins; if none qualifies the default stays 0, but settings are still
          // saved.
          if(suggestedPayment && paymentItem.orderID < 9999)
          {
            settings.defaultPaymentMethodID = paymentItem.paymentMethodID;
          }
          
          paymentChoice.append(paymentItem.name, null);
      }
      
      if(suggestedPayment)
      {
        settings.save();
      }
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Error loading payment methods. " + e.toString());
    }
    
    try
    {
      java.util.Vector vectorCurrencyTypes = ExpenseReportWizardDB.loadAllRecords(new CurrencyTypesInfo());
    
      java.util.Enumeration enumCurrencyTypes = vectorCurrencyTypes.elements();
      while(enumCurrencyTypes.hasMoreElements())
      {
        CurrencyTypesInfo currencyItem = (CurrencyTypesInfo)enumCurrencyTypes.nextElement();                                        

        // Entries read as abbreviation and denomination joined by a dash; list index follows load
        // order, matching the currency row of myDBIDs.
        currencyChoice.append(currencyItem.abbreviation + " - " + currencyItem.denomination, null);
      }
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Error loading currency types.");
    }       
    
    CategoryInfo ci = this.loadCategory();
    
    // Plain categories get a typed amount plus payment and currency lists; calculated ones show
    // readings and units instead, with no payment or currency list.
    if(!ci.calculated)
    {
      this.append(this.amountField);
      this.append(this.summaryItem);      
      this.append(this.dateField);
      this.append(this.paymentChoice);
      this.append(this.currencyChoice);
    }
    else
    {
      this.append(this.startField);
      this.append(this.startDisplay);
      this.append(this.endField);
      this.append(this.endDisplay);
      this.append(this.unitsField);
      this.append(this.summaryItem);      
      this.append(this.dateField);
    }
    
    this.setItemStateListener(this);
    
    formBuilt = true;
  }

  public void itemStateChanged(Item item)
  {
    String convertedNumber;
    
    try
    {
      if(item == dateField)
        engine.getExpense().createDate = dateField.getDate();
      else if (item == startField)
      {
        // Numeric fields hold hundredths; the leading 0 lets an empty field parse as 0, so
        // clearing Start stores 0.00.
        convertedNumber = "0" + startField.getString();
        int startnum = Integer.parseInt(convertedNumber);
        engine.getExpense().calcStart = this.addDecimal(startnum);       
        recalculate();
      }
      else if (item == endField)
      {
        convertedNumber = "0" + endField.getString();
        int endnum = Integer.parseInt(convertedNumber);
        engine.getExpense().calcEnd = this.addDecimal(endnum);        
        recalculate();
      }
      else if (item == unitsField)
      {
        convertedNumber = "0" + unitsField.getString();        
        int unitsnum = Integer.parseInt(convertedNumber);
        engine.getExpense().calcUnits = this.addDecimal(unitsnum);        
        recalculate();
      }
      else if (item == amountField)
      {
        convertedNumber = "0" + amountField.getString();
        int amountnum = Integer.parseInt(convertedNumber);
        String decimalNumber =  addDecimal(amountnum);
        
        if(decimalNumber == "")
          engine.getExpense().amount = "0.00";
        else
          engine.getExpense().amount = decimalNumber;
        
        // The summary reads, for example, $12.34 USD Cash, using the last cached currency and
        // payment names.
        summaryItem.setText("$" + engine.getExpense().amount + " " + this.currencyAbbr + " " + this.paymentName);
      }
      else
      {
        // Any other item, such as either list, refreshes both the currency and payment IDs and
        // names, so one call covers both lists.
        if(currencyChoice.size() > 0) 
        {   
          engine.getExpense().currencyTypeID = ExpenseReportWizardDB.myDBIDs[CurrencyTypesInfo.RS_CONFIGTYPE]
                                                         [currencyChoice.getSelectedIndex()];
        
          if(currencyChoice.getSelectedIndex() != -1)       
          {
            CurrencyTypesInfo currencyItem = new CurrencyTypesInfo();
            // The currency row of myRSIDs shares the list's indexing with that of myDBIDs.
            currencyItem.load(ExpenseReportWizardDB.myRSIDs[CurrencyTypesInfo.RS_CONFIGTYPE]
                                                           [currencyChoice.getSelectedIndex()]);
            currencyAbbr = currencyItem.abbreviation;
          }
        }
      
        if(paymentChoice.getSelectedIndex() >-1)
        {        
          engine.getExpense().paymentMethodID = ExpenseReportWizardDB.myDBIDs[PaymentMethodsInfo.RS_CONFIGTYPE]
                                                               [paymentChoice.getSelectedIndex()];
      
          if(paymentChoice.getSelectedIndex() != -1)
          {
            PaymentMethodsInfo paymentItem = new PaymentMethodsInfo();
            paymentItem.load(ExpenseReportWizardDB.myRSIDs[PaymentMethodsInfo.RS_CONFIGTYPE]
                                               [paymentChoice.getSelectedIndex()]);
            paymentName = paymentItem.name;
          }
        }
        
        summaryItem.setText("$" + engine.getExpense().amount + " " + this.currencyAbbr + " " + this.paymentName);
      }
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::itemStateChanged::" + e.toString());
    }        
  }

  /**
   * Does nothing for plain categories, leaving the typed amount as it is.
   */
  private void recalculate()
  {
    CategoryInfo ci = this.loadCategory();
    
    if(ci.calculated)
    {
      // All four values become hundredths, e.g. 112.50 becomes 11250.
      int start = this.removeDecimal(this.engine.getExpense().calcStart);
      int end = this.removeDecimal(this.engine.getExpense().calcEnd);
      int rate = this.removeDecimal(this.engine.getExpense().calcRate);
      int units = this.removeDecimal(this.engine.getExpense().calcUnits);
      
      // Units come from the readings only when both are nonzero and end is not below start;
      // otherwise the stored units are kept.
      if(start != 0 && end != 0)
        if(start <= end)
        {
          units = end - start;
          this.engine.getExpense().calcUnits = this.addDecimal(units);
          // Raw hundredths go into the field; setting it in code does not fire itemStateChanged,
          // so calcUnits is assigned just above.
          this.unitsField.setString(String.valueOf(units));
        }
      
      // Both factors are hundredths, so dividing by 100 keeps the product in hundredths,
      // truncated: 12.50 units at 0.55 gives 1250*55/100 = 687, shown as 6.87.
      if(units * rate != 0)
        this.engine.getExpense().amount = addDecimal(units*rate/100);
      else
        this.engine.getExpense().amount = "0.00";
      
      int amount = this.removeDecimal(this.engine.getExpense().amount);
      
      this.amountField.setString("" + amount);
      
      this.startDisplay.setText(this.engine.getExpense().calcStart);
      this.endDisplay.setText(this.engine.getExpense().calcEnd);
      // With the numbers above this reads 12.50 X 0.55 = $6.87.
      this.summaryItem.setText(this.addDecimal(units) + " X " + this.addDecimal(this.removeDecimal(this.engine.getExpense().calcRate)) + 
                               " = $" + this.engine.getExpense().amount);
    }
  }
  
  /**
   * Converts a decimal string to hundredths: 12.5 gives 1250, .5 gives 50, and 1.239 gives 123, as
   * digits past two are dropped; a string without a point is parsed unchanged, so 12 gives 12.
   */
  public int removeDecimal(String number)
  {
    int middle = 0;
    
    if(number.indexOf(".") > -1)
    {
      String front = number.substring(0,number.indexOf("."));
      String back = number.substring(number.indexOf(".") + 1,number.length());
      back += "00";
      middle = Integer.parseInt(front + back.substring(0,2));
    }
    else
    {
      middle = Integer.parseInt(number);
    }
    
    return middle;
  }
  
  /**
   * Puts a point before the last two digits. Short values are padded to at least four digits, then
   * leading zeros are stripped while more than one digit precedes the point: 5 goes 0005, 00.05,
   * 0.05; 0 gives 0.00; 100 gives 1.00; 1234 gives 12.34.
   */
  public String addDecimal(int number)
  {
    String numberStr = String.valueOf(number);
    String returnValue;
    
    if(numberStr.length() < 3)
      numberStr = "000" + numberStr;
    
    returnValue = numberStr.substring(0,numberStr.length() - 2) + "." + 
                  numberStr.substring(numberStr.length() - 2,numberStr.length());

    while(returnValue.length() > 3 && returnValue.indexOf("0") == 0 && returnValue.indexOf(".") > 1)
    {
      returnValue = returnValue.substring(1);
    }    
    return returnValue;
  }
  
  public void loadData()
  {
    this.buildForm();
    
    try
    {
      this.setTitle("Payment (" + engine.mode + "-" + (engine.dialogs.indexOf(this)+1) +
                    "/" + engine.dialogs.size() + ")");
      this.setTicker(new Ticker("Enter the amount and payment type... " +
                                "Press NEXT to proceed"));
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::title::" + e.toString());
    }
    
    try
    {
      this.dateField.setDate(engine.getExpense().createDate);
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::Date::" + e.toString());
    }
    finally
    {
      // In finally so the expense's date is read back from the field even if setting it failed;
      // values set in code do not notify the listener.
      this.itemStateChanged(dateField);
    }

    try
    {
      // This round trip normalizes the stored amount: 12.5 goes into the field as 1250, and the
      // call below stores it back as 12.50.
      this.amountField.setString(String.valueOf(this.removeDecimal(engine.getExpense().amount)));
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::Amount::" + e.toString());
    }
    finally
    {
      this.itemStateChanged(this.amountField);
    }
    
    try
    {
      this.startField.setString(String.valueOf(this.removeDecimal(engine.getExpense().calcStart)));
    
      // A zero reading is shown as an empty field rather than 0.
      if("0".equals(this.startField.getString()))
        this.startField.setString("");    
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::Start::" + e.toString());
    }
    finally
    {
      this.itemStateChanged(this.startField);
    }
    
    try
    {
      this.endField.setString(String.valueOf(this.removeDecimal(engine.getExpense().calcEnd)));
    
      if("0".equals(this.endField.getString()))
        this.endField.setString("");
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::End::" + e.toString());
    }
    finally
    {
      this.itemStateChanged(this.endField);
    }    
    
    try
    {
      this.unitsField.setString(String.valueOf(this.removeDecimal(engine.getExpense().calcUnits)));
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::Units::" + e.toString());
    }
    finally
    {
      this.itemStateChanged(this.unitsField);
    }
    
    CategoryInfo ci = this.loadCategory();
    
    if(ci.calculated)
    {
      // Calculated expenses take the category rate and the currency of the first stored employee
      // record, and have no payment method.
      java.util.Vector vectorEmployee = ExpenseReportWizardDB.loadAllRecords(new EmployeeInfo());
      EmployeeInfo ei = (EmployeeInfo)vectorEmployee.firstElement();
      engine.getExpense().calcRate = ci.rate;
      engine.getExpense().currencyTypeID = ei.CurrencyTypeID; 
      engine.getExpense().paymentMethodID = -1;
    }

    
    try
    {
      if(paymentChoice.size() > 0)
      {
        int index = Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[PaymentMethodsInfo.RS_CONFIGTYPE], 
                                            engine.getExpense().paymentMethodID);
        
        // An ID the list does not contain falls back to the first entry.
        if(index < 0) index = 0;
        
        paymentChoice.setSelectedIndex(index,true);
      }
    }
    catch(Exception e)
    {
      ExpenseReportWizard.app.reportError("Wpage4::loadData::PaymentMethod" + e.toString());
    }
    finally
    {
      // Nested in finally so the currency is selected even when the payment step fails; both
      // itemStateChanged calls then store both lists' IDs and refresh the summary.
      try
      {
        if(currencyChoice.size() > 0)
        {
          int index = Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[CurrencyTypesInfo.RS_CONFIGTYPE], 
                                              engine.getExpense().currencyTypeID);
          
          if(index < 0) index = 0;
          
          currencyChoice.setSelectedIndex(index,true);
        }
      }
      catch(Exception e)
      {
        ExpenseReportWizard.app.reportError("Wpage4::loadData::Currency::" + e.toString());
      }
      finally
      {
        this.itemStateChanged(this.currencyChoice);
      }
    
      this.itemStateChanged(paymentChoice);
    }
    
    // Run last so the totals use the rate and units set above; the payment list's fallback entry,
    // stored by the calls above, is taken back, as a calculated expense has no payment method.
    if(ci.calculated)
    {
      engine.getExpense().paymentMethodID = -1;
      this.recalculate();
    }
  }
  
  /**
   * Finds the position of the expense's category ID in the category ID row, then loads the record
   * at the same position in myRSIDs; called on every recalculation, so the record is read again
   * each time.
   */
  private CategoryInfo loadCategory()
  {
    CategoryInfo ci = new CategoryInfo();
    int category = Utility.getIndexByValue(ExpenseReportWizardDB.myDBIDs[CategoryInfo.RS_CONFIGTYPE],
       engine.getExpense().expenseCategoryID);
    ci.load(ExpenseReportWizardDB.myRSIDs[CategoryInfo.RS_CONFIGTYPE][category]);
    return ci;
  }
}
