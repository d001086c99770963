package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.AttendeesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CategoryInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ClientsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CompanyInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CurrencyTypesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.EmployeeInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.LocationInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.PaymentMethodsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ProjectInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * Utility class.
 */
public class Utility {
    public static final String endPointURL = "https://service.example/DesktopModules/ExpenseReport/ExpenseRecorder.asmx";
  
  public static final String APPPATH = "/Welvevio/ExpenseReportWizard/ExpenseRecorder/";
  /**
   * This is the same token file that ReturnData loads.
   */
  public static final String UPLOADTOKENPATH = Utility.APPPATH + "demo/ExpenseReportWizardItems.xml.tokens";

  /*****************************
   * Simple Yes/No Question choices used for controls.
   */
  public static final String[] YesNoChoices = {"No", "Yes"};

  /**********************************
  * Static values used by the clearAllRecords() method.
  */
  public static final int SECTION_UPLOAD           = 0;
  /**
   * These values are also passed to deleteAll as the section argument.
   */
  public static final int SECTION_EMPLOYEE         = 1;
  public static final int SECTION_COMPANY          = 2;
  public static final int SECTION_EXPENSECATEGORY  = 3;
  public static final int SECTION_CLIENT           = 4;
  public static final int SECTION_ATTENDEE         = 5;
  public static final int SECTION_LOCATION         = 6;
  public static final int SECTION_PROJECT          = 7;
  public static final int SECTION_CURRENCYTYPE     = 8;
  public static final int SECTION_PAYMENTMETHOD    = 9;
  
  /**************************************
  * Parse new settings received as WBXML.
  * Existing records of the section are cleared first, then the
  * parser stores the decoded data.
  * <P>
  */
  public static boolean parseSettings(byte[] settings, int section) {
    // Records are cleared before decoding, so a failed decode leaves the section empty with its
    // LastUpdate at 0.
    try {
      //Delete existing records
      clearAllRecords(section);

      WBXMLParser parser = new WBXMLParser();  //It is the parser which creates the wizard nodes.

      WBXMLEncoder encoder;
      encoder = new WBXMLEncoder(WBXMLEncoder.OPERATINGMODE_Decode);
      encoder.SetWBXMLBytes(settings);
      encoder.setDecoderListener(parser);

      // A newly constructed encoder holds no tokens, so the tokens are always loaded from the JAR
      // here.
      if (encoder.getTokens() == null) {  //if no tokens then load them from the JAR
        encoder.SetTokens(new String(Utility.loadResourceFromJAR(Utility.APPPATH + "demo/ExpenseReportWizardSettings.xml.tokens")));
      }
      // The bytes are passed again because DecodeWBXML reads its argument, not the value from
      // SetWBXMLBytes.
      encoder.DecodeWBXML(settings, encoder.getTokens());

      return true;
    } catch (Exception ex) {
      ExpenseReportWizard.app.reportError("** PARSE ERROR: " + ex.toString() + "**");
      return false;
    }
  }  //parseSettings
  
  /*******************************************
   * Clears all records from the RecordStore for a particular data type
   * and resets the matching LastUpdate* setting, then saves the settings.
   */
  public static void clearAllRecords(int section) {
    ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();

    if(section == SECTION_UPLOAD) {
      ExpenseReportWizardDB.deleteAll(new EmployeeInfo(), SECTION_UPLOAD);
      // Setting the time to 0 (the epoch) marks the section as never updated.
      settings.lastUpdate_All.setTime(0);
    } else if (section == SECTION_EMPLOYEE) {
      ExpenseReportWizardDB.deleteAll(new EmployeeInfo(), SECTION_EMPLOYEE);
      settings.lastUpdate_Employee.setTime(0);
    } else if (section == SECTION_COMPANY) {
      ExpenseReportWizardDB.deleteAll(new CompanyInfo(), SECTION_COMPANY);
      settings.lastUpdate_Company.setTime(0);
    } else if (section == SECTION_EXPENSECATEGORY) {
      ExpenseReportWizardDB.deleteAll(new CategoryInfo(), SECTION_EXPENSECATEGORY);
      settings.lastUpdate_ExpenseCategories.setTime(0);
    } else if (section == SECTION_CLIENT) {
      ExpenseReportWizardDB.deleteAll(new ClientsInfo(), SECTION_CLIENT);
      settings.lastUpdate_Clients.setTime(0);
    } else if (section == SECTION_ATTENDEE) {  //section 5 holds projects
      ExpenseReportWizardDB.deleteAll(new ProjectInfo(), SECTION_ATTENDEE);
      settings.lastUpdate_Projects.setTime(0);
    } else if (section == SECTION_LOCATION) {
      ExpenseReportWizardDB.deleteAll(new LocationInfo(), SECTION_LOCATION);
      settings.lastUpdate_Locations.setTime(0);
    } else if (section == SECTION_PROJECT) {  //section 7 holds attendees
      ExpenseReportWizardDB.deleteAll(new AttendeesInfo(), SECTION_PROJECT);
      settings.lastUpdate_Attendees.setTime(0);
    } else if (section == SECTION_CURRENCYTYPE) {
      ExpenseReportWizardDB.deleteAll(new CurrencyTypesInfo(), SECTION_CURRENCYTYPE);
      settings.lastUpdate_CurrencyTypes.setTime(0);
    } else if (section == SECTION_PAYMENTMETHOD) {
      ExpenseReportWizardDB.deleteAll(new PaymentMethodsInfo(), SECTION_PAYMENTMETHOD);
      settings.lastUpdate_PaymentMethods.setTime(0);
    }
    // Settings are saved for every section value, including ones that match no branch.
    settings.save(); //save updated setting values.
  }  //public static void clearAllRecords()
  
  /**********************************
  * Return a numeric reference formatted as
  * <day of month><month number><minute>.
  */
  public static String getDHM(java.util.Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // The fields are concatenated without padding: March 14 at minute 5 gives "1435", so different
    // dates can give the same string.
    return "" + calendar.get(Calendar.DATE) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.MINUTE);
  }

  /****************************************
  * Retrieve current date/time.
  * @return a Date which is the current date/time.
  */
  public static java.util.Date getCurrentDateTime() {
    Calendar calendar = Calendar.getInstance();
    return calendar.getTime();
  }

  /*****************************
  * Return a receipt serial number.
  * This consists of the first initial of the first name, the first initial of the last name, and then the getDHM() reference of the current date/time.
  */
  public static String getReceiptSerialNumber() {
    EmployeeInfo employeeInfo;                 //loaded employee info
    java.util.Vector records;                //loaded records.
    String ts = "";
    try {
      records = ExpenseReportWizardDB.loadAllRecords(new EmployeeInfo());
      employeeInfo = (EmployeeInfo)records.firstElement();
      // An empty name (charAt on an empty string) or a missing employee record throws, and the
      // result becomes "(ERROR)".
      ts += employeeInfo.firstName.charAt(0);
      ts += employeeInfo.lastName.charAt(0);
      ts += Utility.getDHM(new Date());
    } catch (Exception ex) {
      ts = "(ERROR)";
    }
    return ts;
  }  //public String getReceiptSerialNumber() 


  /*******************************************
  * Format a Date/Time value for display.
  * Returned date/time format will look like "3/14/07 4:45PM".
  */
  public static String formatDateTime(java.util.Date dateTime, boolean firstLineOnly) {
    StringBuffer ts = new StringBuffer("");
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(dateTime);
    // Calendar.MONTH is zero-based, hence the +1.
    ts.append(calendar.get(Calendar.MONTH) + 1);
    ts.append("/");
    ts.append(calendar.get(Calendar.DATE));
    ts.append("/");
    if (firstLineOnly) {
      // Keeps the last two digits of a four-digit year: 2007 gives "07".
      ts.append((String.valueOf(calendar.get(Calendar.YEAR))).substring(2, 4));
    } else {
      ts.append(calendar.get(Calendar.YEAR));
    }
    ts.append(" ");
    // HOUR runs 0 to 11, so 12:30 PM is shown as "0:30PM".
    ts.append(calendar.get(Calendar.HOUR));
    ts.append(":");
    //if minute of time is less than 10 then add a "0".
    if (calendar.get(Calendar.MINUTE) < 10) {
      ts.append("0");
    }

    ts.append(calendar.get(Calendar.MINUTE));
    if (!firstLineOnly) {
      ts.append(":");
      // Seconds are not zero-padded: 7 seconds shows as ":7".
      ts.append(calendar.get(Calendar.SECOND));
    }
    if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
      ts.append("AM");
    } else {
      ts.append("PM");
    }
    return ts.toString();
  }  //public static String formatDateTime(java.util.Date dateTime, boolean firstLineOnly) {

  /**************************************************
  * Method to load a resource from the JAR file and return it as a byte array.
  * Only the first 1024 bytes of the resource are read.
  * @param resourceURL a String which is the URL of the resource.
  * @return a byte array which contains the bytes read from the resource.
  */
  public static byte[] loadResourceFromJAR(String resourceURL) {
    // A resource is read in a single call into 1024 bytes, so larger resources are truncated, and
    // read may return fewer bytes.
    byte[] bytes = new byte[1024]; //read buffer
    try {
      InputStream is = ExpenseReportWizard.app.getClass().getResourceAsStream(resourceURL);
      // An empty resource makes read return -1, and the write below then throws. A missing
      // resource throws as well. Both cases return the zero-filled 1024-byte buffer.
      int maxBytesRead = is.read(bytes); //get all bytes that are available
      is.close();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(bytes, 0, maxBytesRead);
      bytes = null; //free memory
      return out.toByteArray();
    } catch (Exception ex) {
      ExpenseReportWizard.app.reportError("loadResourceFromJAR::" + ex.toString());
    }
    return bytes;
  }  //loadResourceFromJAR
  
  /****************************************************
   * Submit current data to the web service.
   * If there are no items to submit then this pushes a notification that returns to the first wizard page.
   */
  public static void submitData() {
    if(ExpenseReportWizard.getExpenseItemCount() > 0) {
      //push connection status on the navigation stack.
      try {
        ConnectionStatus status = new ConnectionStatus();
        ExpenseReportWizard.displayManager.pushDisplayable( status );

        // submitOnly is set before the background work starts, so the work sees it.
        status.submitOnly = true;
        new BackgroundStarter(status, ConnectionStatus.TASK_START);
      } catch (Exception ex) {
        ExpenseReportWizard.app.reportError("submitData::" + ex.toString());
      }
    } else {
      //push back on navigation stack to give option to start a new item or retrieve settings.
      ExpenseReportWizard.displayManager.pushDisplayable( new Notification("NO ITEMS", "Nothing to submit.", 3000, AlertType.INFO, ExpenseReportWizard.app.getWizardPage1()) );
    }
  }
  
  /**********************************
   * Returns the index of a value in an int array.
   * If not found, returns -1.
   */
  public static int getIndexByValue(int[] list, int valueToLookFor) {
    int retValue = -1;
    for(int index = 0; index < list.length; index++) {
       if(list[index] == valueToLookFor) {
        retValue = index;
        break;
      }
    }
    return retValue;
  }
  
  /*******************************************
   * This void method clears all of the items from a ChoiceGroup.
   */
  public static void clearList(ChoiceGroup choiceGroup) {
    // Deleting from the end keeps the remaining indices valid.
    for( int index = choiceGroup.size(); index > 0; index-- ) {
      choiceGroup.delete(index-1);
    }
  }
  
  /*****************************************
  * (Re-)establish data in the database for valid operation.
  * Resets the settings and deletes the expense item and employee records.
  */
  public static void resetApplication() {
    //Set all settings to original
    ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
    // The reset values are saved before any records are deleted.
    settings.reset();
    settings.save();
    
    //delete all employee and Wizard item records.
    settings = ExpenseReportWizard.app.getSettings();
    // Both deletions pass SECTION_UPLOAD.
    ExpenseReportWizardDB.deleteAll(new ExpenseItemsInfo(), SECTION_UPLOAD);  //delete upload item records
    ExpenseReportWizardDB.deleteAll(new EmployeeInfo(), SECTION_UPLOAD);  //delete employee records
  }  
}
