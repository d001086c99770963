/*
 * Turns a stream of decoded WBXML tag events into saved reference-data records and keeps the
 * settings' last-update stamps in step. A tag event with no value opens an entity: its tag name
 * picks one of nine entity kinds, and the matching reusable info object is reset. Each valued tag
 * after it is routed by that kind to a setter that copies the value into a field. A closing event
 * with tag ID zero saves the pending entity, stamps its update time in the shared settings and
 * clears the buffer. The caller must send open, values, then close, and the tagIDs table must map
 * every tag ID it sends to a name.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.AttendeesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CategoryInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ClientsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CompanyInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CurrencyTypesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.EmployeeInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.LocationInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.PaymentMethodsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ProjectInfo;

import java.util.Hashtable;

/**
 * Parses a WBXML document and saves results.
 *
 */
public class WBXMLParser {
	/**
	 * Tag ID of the last value-less element; zero means nothing is waiting to be saved.
	 */
	private int pendingElement = 0;
	/**
	 * Current entity kind, one of the byte constants below or zero; zero makes setProperty drop
	 * every value.
	 */
	private int entityType 	= 0;
	
	// Employee	
	private final EmployeeInfo	employeeInfo = new EmployeeInfo();
	// Company	
	private final CompanyInfo	companyInfo = new CompanyInfo();
	// Category
	private final CategoryInfo  categoryInfo = new CategoryInfo();
	// Clients
	private final ClientsInfo 	clientInfo = new ClientsInfo();
	// Attendees
	private final AttendeesInfo attendeeInfo = new AttendeesInfo();
	// Locations
	private final LocationInfo 	locationInfo = new LocationInfo();
	// Project
	private final ProjectInfo	projectInfo = new ProjectInfo();
	// Payments
	private final PaymentMethodsInfo paymentMethodInfo = new PaymentMethodsInfo();
	// Currency
	private final CurrencyTypesInfo currencyTypeInfo = new CurrencyTypesInfo();

	
	public WBXMLParser() {
	}
	
	/**
	 * A null value marks an element start. For example, with tag 5 mapped to "Employee",
	 * currentElement(t, 5, null) sets pendingElement to 5, makes EMPLOYEE current and resets
	 * employeeInfo. A later currentElement(t, 6, "42"), with 6 mapped to "EmployeeID", then sets
	 * employeeID to 42.
	 */
	public void currentElement(Hashtable tagIDs, int tagID, String tagValue) {
		if (tagValue == null) {
			this.pendingElement = tagID;
			startEntity(tagIDs, tagID);
		} else {
			// Tag names are matched case-insensitively by upper-casing them. The lookup boxes the
			// ID because the table is keyed by Integer objects, and an ID missing from the table
			// throws here.
			String key = tagIDs.get(new Integer(tagID)).toString();
			key = key.toUpperCase();
			setProperty(key,tagValue);
		}
	}
	
	/**
	 * Only a zero tag ID closes an entity, and only once: pendingElement is cleared after the
	 * save, so repeated zero events do nothing until another element starts.
	 */
	public void saveCurrentElement(Hashtable tagIDs, int tagID) {
		if ((tagID == 0) && (this.pendingElement != 0)) {
			saveEntity(tagIDs,this.pendingElement);
			this.pendingElement = 0;
		}	
	}	
	
	/**
	 * An unknown tag name yields kind zero and resets nothing, so its values are ignored until a
	 * known entity opens.
	 */
	private void startEntity(Hashtable tagIDs,int tagID) {
		entityType = entityTypeOf(tagIDs.get(new Integer(tagID)).toString().toUpperCase());
		switch (entityType) {
				case EXPENSECATEGORY:
					this.categoryInfo.reset();
					break;
				case EMPLOYEE:
					this.employeeInfo.reset();
					break;
				case COMPANY:
					this.companyInfo.reset();
					break;
				case LOCATION:
					this.locationInfo.reset();
					break;
				case PAYMENTMETHOD:
					this.paymentMethodInfo.reset();
					break;
				case CURRENCYTYPE:
					this.currencyTypeInfo.reset();
					break;
				case ATTENDEE:
					this.attendeeInfo.reset();
					break;
				case CLIENT:
					this.clientInfo.reset();
					break;
				case PROJECT:
					this.projectInfo.reset();
					break;
				default:
		}
	}
	
	/**
	 * The same key can mean different fields for different entities, such as NAME for payment
	 * methods, attendees and locations, so the current kind, not the key, picks the setter.
	 */
	private void setProperty(String key,String value) {
		String s = key.toUpperCase();
		switch (entityType) {
			case EMPLOYEE:
				setEmployeeProperty(s,value);
				break;
			case COMPANY:
				setCompanyProperty(s,value);
				break;
			case EXPENSECATEGORY:
				setCategoryProperty(s,value);
				break;
			case CLIENT:
				setClientProperty(s,value);
				break;
			case ATTENDEE:
				setAttendeeProperty(s,value);
				break;
			case LOCATION:
				setLocationProperty(s,value);
				break;
			case PROJECT:
				setProjectProperty(s,value);
				break;
			case PAYMENTMETHOD:
				setPaymentMethodProperty(s,value);
				break;
			case CURRENCYTYPE:
				setCurrencyTypeProperty(s,value);
				break;
			default:
		}
	}

	private void saveEntity(Hashtable tagIDs,int tagID) {
		try
		{
			// The kind is derived again from the pending tag instead of being taken from
			// entityType.
			entityType = entityTypeOf(tagIDs.get(new Integer(tagID)).toString().toUpperCase());
			ExpenseReportWizardSettings set = ExpenseReportWizard.app.getSettings();			
			switch (entityType) {
				case EXPENSECATEGORY:
					categoryInfo.save();
					set.lastUpdate_ExpenseCategories = Utility.getCurrentDateTime();
					break;
				case EMPLOYEE:
					employeeInfo.save();
					set.lastUpdate_Employee = Utility.getCurrentDateTime();
					// Saving an employee also makes that employee's currency the default currency
					// in the settings.
					set.defaultCurrencyTypeID = employeeInfo.CurrencyTypeID;
					break;
				case COMPANY:
					companyInfo.save();
					set.lastUpdate_Company = Utility.getCurrentDateTime();
					break;
				case LOCATION:
					locationInfo.save();
					set.lastUpdate_Locations = Utility.getCurrentDateTime();
					break;
				case PAYMENTMETHOD:
					paymentMethodInfo.save();
					set.lastUpdate_PaymentMethods = Utility.getCurrentDateTime();
					break;
				case CURRENCYTYPE:
					currencyTypeInfo.save();
					set.lastUpdate_CurrencyTypes = Utility.getCurrentDateTime();
					break;
				case ATTENDEE:
					attendeeInfo.save();
					set.lastUpdate_Attendees = Utility.getCurrentDateTime();
					break;
				case CLIENT:
					clientInfo.save();
					set.lastUpdate_Clients = Utility.getCurrentDateTime();
					break;
				case PROJECT:
					projectInfo.save();
					set.lastUpdate_Projects = Utility.getCurrentDateTime();
					break;
				default:
			}
			// The overall stamp is set only once employees, categories, payment methods and
			// currency types all have a non-zero update time; companies, locations, attendees,
			// clients and projects are not required.
			if (
				(set.lastUpdate_Employee.getTime() != 0) &&
				(set.lastUpdate_ExpenseCategories.getTime() != 0) &&
				(set.lastUpdate_PaymentMethods.getTime() != 0) &&
				(set.lastUpdate_CurrencyTypes.getTime() != 0)
				) set.lastUpdate_All = Utility.getCurrentDateTime();			
			// Resetting the just-saved object stops its field values from leaking into the next
			// record of the same kind. entityType is then cleared, so stray values arriving before
			// the next start are dropped.
			this.startEntity(tagIDs,tagID);
			// Settings are persisted after each saved entity, so the stamps survive even if a
			// later entity fails.
			set.save();
			entityType=0;
		} catch (Exception e) {
			// Any failure in the save or stamp steps is reported with the tag name instead of
			// propagating to the caller.
			ExpenseReportWizard.app.reportError("Error saving "+tagIDs.get(new Integer(tagID)).toString()+". "+e.toString());
		}
	}	

	/**
	 * Unrecognised keys fall through every branch and are ignored. ID fields go through
	 * getIntValue, so a non-numeric ID becomes 0.
	 */
	private void setEmployeeProperty(String key,String val) {
		if (key.equals("EMPLOYEEID"))
			this.employeeInfo.employeeID = getIntValue(val);
		else if (key.equals("TERRITORYID"))
			this.employeeInfo.territoryID = getIntValue(val);
		else if (key.equals("USERNAME"))
			this.employeeInfo.userName = val;
		else if (key.equals("PASSWORD"))
			this.employeeInfo.password = val;
		else if (key.equals("FIRSTNAME"))
			this.employeeInfo.firstName = val;
		else if (key.equals("MIDDLEINITIAL"))
			this.employeeInfo.middleInitial = val;
		else if (key.equals("LASTNAME"))
			this.employeeInfo.lastName = val;
		else if (key.equals("PHONENUMBER"))
			this.employeeInfo.phoneNumber = val;
		else if (key.equals("COMPANYID"))
			this.employeeInfo.CompanyID = getIntValue(val);
		else if (key.equals("TERRITORY"))
			this.employeeInfo.Territory = val;
		else if (key.equals("REGION"))
			this.employeeInfo.Region = val;
		else if (key.equals("CURRENCYTYPEID"))
			this.employeeInfo.CurrencyTypeID = getIntValue(val);		
	}
	
	public void setCompanyProperty(String key, String val) {
	}	

	public void setCategoryProperty(String key, String val) {
		if (key.equals("EXPENSECATEGORYID"))
			this.categoryInfo.expenseCategoryID = getIntValue(val);
		else if (key.equals("EXPENSECATEGORYNAME"))
			this.categoryInfo.expenseCategoryName = val;
		else if (key.equals("ORDERID"))
			this.categoryInfo.orderID = getIntValue(val);
		else if (key.equals("CALCULATED"))
			{
				// Any value other than "true" in any letter case, such as "yes" or "1", sets
				// calculated to false.
				if (val.toUpperCase().equals("TRUE"))
					this.categoryInfo.calculated = true;
				else 
					this.categoryInfo.calculated = false;
			}
		else if (key.equals("RATE"))
			this.categoryInfo.rate = val;
	}
	
	public void setClientProperty(String key, String val) {
		if (key.equals("CLIENTID"))
			this.clientInfo.clientID = getIntValue(val);
		else if (key.equals("CLIENTNAME"))
			this.clientInfo.clientName = val;
		else if (key.equals("STREET"))
			this.clientInfo.street = val;
		else if (key.equals("CITY"))
			this.clientInfo.city = val;
		else if (key.equals("REGION"))
			this.clientInfo.region = val;
		else if (key.equals("POSTALCODE"))
			this.clientInfo.postalCode = val;
		else if (key.equals("COUNTRY"))
			this.clientInfo.country = val;
		else if (key.equals("UNIT"))
			this.clientInfo.unit = val;
		else if (key.equals("TELEPHONE"))
			this.clientInfo.telephone = val;
		else if (key.equals("CLIENTCONTACT"))
			this.clientInfo.clientContact = val;
	}
	
	public void setCurrencyTypeProperty(String key, String val) {
		if (key.equals("CURRENCYTYPEID"))
			this.currencyTypeInfo.currencyTypeID = getIntValue(val);
		else if (key.equals("DENOMINATION"))
			this.currencyTypeInfo.denomination = val;
		else if (key.equals("ABBREVIATION"))
			this.currencyTypeInfo.abbreviation = val;
	}
	
	private void setPaymentMethodProperty(String key, String val) {
		if (key.equals("PAYMENTMETHODID"))
			this.paymentMethodInfo.paymentMethodID = getIntValue(val);
		else if (key.equals("NAME"))
			this.paymentMethodInfo.name = val;
		else if (key.equals("DESCRIPTION"))
			this.paymentMethodInfo.description = val;
		else if (key.equals("ORDERID"))
			this.paymentMethodInfo.orderID = getIntValue(val);
	}

	public void setAttendeeProperty(String key, String val) {
		if (key.equals("ATTENDEEID"))
			this.attendeeInfo.attendeeID = getIntValue(val);
		else if (key.equals("NAME"))
			this.attendeeInfo.name = val;
		else if (key.equals("TITLE"))
			this.attendeeInfo.title = val;
		else if (key.equals("COMPANYNAME"))
			this.attendeeInfo.companyName = val;
	}
	
	public void setLocationProperty(String key, String val) {
		if (key.equals("LOCATIONID"))
			this.locationInfo.locationID = getIntValue(val);
		else if (key.equals("NAME"))
			this.locationInfo.name = val;
		else if (key.equals("CITY"))
			this.locationInfo.city = val;
		else if (key.equals("REGION"))
			this.locationInfo.region = val;
		else if (key.equals("COUNTRYID"))
			this.locationInfo.countryID = getIntValue(val);
	}
	
	public void setProjectProperty(String key, String val) {
		if (key.equals("PROJECTID"))
			this.projectInfo.projectID = getIntValue(val);
		else if (key.equals("PROJECTNAME"))
			this.projectInfo.projectName = val;
	}
	
	/**
	 * Parses a signed decimal integer. Anything Integer.valueOf rejects, such as "abc", " 42" with
	 * a space, or "3000000000", which overflows int, yields 0 instead of throwing, while "-7"
	 * gives -7.
	 */
	public int getIntValue(String valueString)
	{
		try {
			return Integer.valueOf(valueString).intValue();
		} catch (Exception e)	{
			return 0;
		}
	}
	
	/**
	 * Expects an already upper-cased name. It returns 0 for any other name, which the switches
	 * treat as no entity.
	 */
	private static byte entityTypeOf(String entityType)
	{
		if (entityType.equals("EMPLOYEE"))
			return EMPLOYEE;
		else if (entityType.equals("COMPANY"))
			return COMPANY;
		else if (entityType.equals("EXPENSECATEGORY"))
			return EXPENSECATEGORY;
		else if (entityType.equals("CLIENT"))
			return CLIENT;
		else if (entityType.equals("ATTENDEE"))
			return ATTENDEE;
		else if (entityType.equals("LOCATION"))
			return LOCATION;
		else if (entityType.equals("PROJECT"))
			return PROJECT;
		else if (entityType.equals("PAYMENTMETHOD"))
			return PAYMENTMETHOD;
		else if (entityType.equals("CURRENCYTYPE"))
			return CURRENCYTYPE;
		return 0;
	}
	
	/**
	 * Entity kinds start at 1 because 0 is reserved for no entity.
	 */
	private final static byte EMPLOYEE     		= 0x01;
	private final static byte COMPANY      		= 0x02;
	private final static byte EXPENSECATEGORY   = 0x03;
	private final static byte CLIENT	= 0x04;
	private final static byte ATTENDEE 	= 0x05;
	private final static byte LOCATION 	= 0x06;
	private final static byte PROJECT 	= 0x07;
	private final static byte PAYMENTMETHOD = 0x08;
	private final static byte CURRENCYTYPE = 0x09;

}
