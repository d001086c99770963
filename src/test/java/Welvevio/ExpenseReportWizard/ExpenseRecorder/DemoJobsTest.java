/*
 * Drives the MIDlet through each demo-mode job the way a user would: first start, connecting as
 * demo, entering a new expense across the wizard pages, going back, editing, deleting, submitting,
 * About and Exit. The harness empties the store before each test. Most tests begin with startDemo,
 * so they share the demo data loaded by a single connect. Assertions check both the screens shown
 * and the records read back through the database layer.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.AttendeesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CategoryInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ClientsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CompanyInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.CurrencyTypesInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.EmployeeInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.LocationInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.PaymentMethodsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ProjectInfo;

import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of ../shared/NOTES.md in demo mode, each run as a user runs it. */
public class DemoJobsTest extends MidletHarness {

	@Test
	public void startShowsTheSplashThenNotConfiguredThenOptions() throws Exception {
		// With the store emptied beforehand, the app has no settings, so the Not Configured alert
		// comes first and then Options, with the username field prefilled as demo.
		start();
		assertEquals("Expense Report Wizard Expense Recorder is not configured.", awaitAlert("Not Configured"));
		Options options = await(Options.class);
		assertEquals("demo", ((TextField) find(options, "Username")).getString());
		// Item 0 of the splash form must hold the image, and the form's text must carry the
		// version line that About also shows.
		Form splash = ExpenseReportWizard.splashScreen;
		assertNotNull(((ImageItem) splash.get(0)).getImage());
		assertTrue(describe(splash), describe(splash).contains("Expense Recorder\nVersion 1.2"));
	}

	@Test
	public void connectAsDemoReadsTheNineSectionsAndOpensTheCategories() throws Exception {
		start();
		await(Options.class);
		// Connecting with the prefilled demo username loads the demo settings, and the DONE alert
		// appears before page 1 is shown.
		press("Connect");
		assertEquals("Settings Updated.", awaitAlert("DONE"));
		WPage1 page1 = await(WPage1.class);
		// This is the title of a new item; an item opened from Edit Items shows an E- title
		// instead, as the edit test expects.
		assertEquals("Category (N-1/6)", page1.getTitle());
		assertEquals(4, page1.categoryChoice.size());

		EmployeeInfo employee = records(new EmployeeInfo()).get(0);
		assertEquals("Demo User", employee.firstName + " " + employee.lastName);
		assertEquals(1, records(new CompanyInfo()).size());
		List<CategoryInfo> categories = records(new CategoryInfo());
		assertEquals(4, categories.size());
		for (CategoryInfo c : categories) {
			// Only Mileage may be calculated, and the category name is the failure message so a
			// mismatch names the category; each calculated category must carry rate 0.50.
			assertEquals(c.expenseCategoryName, c.expenseCategoryName.equals("Mileage"), c.calculated);
			if (c.calculated) assertEquals("0.50", c.rate);
		}
		assertEquals(2, records(new ClientsInfo()).size());
		assertEquals(2, records(new ProjectInfo()).size());
		assertEquals(1, records(new LocationInfo()).size());
		assertEquals(1, records(new AttendeesInfo()).size());
		assertEquals(2, records(new CurrencyTypesInfo()).size());
		assertEquals(2, records(new PaymentMethodsInfo()).size());
		// A nonzero lastUpdate_All marks a completed update; the reset test below expects it back
		// at zero.
		assertTrue(ExpenseReportWizard.app.getSettings().lastUpdate_All.getTime() != 0);
	}

	@Test
	public void optionsCancelReturnsToTheWizardAndAnEmptyUsernameResets() throws Exception {
		WPage1 page1 = startDemo();
		press("Options");
		await(Options.class);
		press("Cancel");
		// Cancel must bring back the very page 1 that was showing, not a rebuilt wizard.
		assertEquals(page1, await(WPage1.class));

		press("Options");
		await(Options.class);
		// An empty username makes Connect reset everything instead of connecting, which clears the
		// stored login and update time and returns to the splash form.
		type("Username", "");
		press("Connect");
		assertEquals("All settings have been reset.", awaitAlert("RESET"));
		ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
		assertEquals("", settings.username);
		assertEquals(0, settings.lastUpdate_All.getTime());
		assertEquals(ExpenseReportWizard.splashScreen, await(Form.class));
	}

	@Test
	public void aNewExpenseGoesThroughTheSixPagesAndIsSaved() throws Exception {
		startDemo();
		choose("Hotel");
		press("NEXT");
		WPage2 page2 = await(WPage2.class);
		// Real keypad events through the emulator, instead of choose, exercise the page's own key
		// handling; one DOWN and one SELECT must leave Acme Corp selected.
		key(DOWN);
		key(SELECT);
		assertEquals("Acme Corp", page2.clientChoice.getString(page2.clientChoice.getSelectedIndex()));
		press("NEXT");
		await(WPage3.class);
		choose("Audit");
		press("NEXT");
		WPage4 page4 = await(WPage4.class);
		// Amounts are typed in hundredths, so 1500 shows as $15.00, followed by the chosen
		// currency code and payment method.
		type("Amount:", "1500");
		choose("Currency Type:", "EUR - Euro");
		choose("Payment Method:", "Cash");
		assertEquals("$15.00 EUR Cash", page4.summaryItem.getText());
		// The phone resumes the MIDlet, which keeps the item being entered.
		ExpenseReportWizard.app.startApp();
		// The pause gives the resumed MIDlet time to act before the test checks that the same page
		// 4 object is still current.
		Thread.sleep(500);
		assertEquals(page4, await(WPage4.class));
		press("NEXT");
		await(WPage5.class);
		// Texts of the fields' full length in a script of two bytes a letter make a long record.
		type("Description:", "Гостиница на две ночи, встреча с клиентом в Москве");
		type("Business Reason:", "Ежегодная проверка отчётности и переговоры о цене");
		press("NEXT");
		WPage6 page6 = await(WPage6.class);
		choose("Reciept:", "Yes");
		choose("Billable:", "Yes");
		// Choosing a receipt makes page 6 generate a serial starting with #DU; the stored item
		// keeps it without the leading #.
		assertTrue(page6.receiptSerialItem.getText(), page6.receiptSerialItem.getText().startsWith("#DU"));
		press("SAVE");
		assertEquals("The item has been saved.", awaitAlert("Saved"));
		await(WPage1.class);
		// The Submit command is shared by the pages, and its label counts the stored items, so one
		// save makes it Submit (1).
		assertEquals("Submit (1)", WDialog.SUBMIT_COMMAND.getLabel());

		ExpenseItemsInfo item = records(new ExpenseItemsInfo()).get(0);
		// The IDs of the chosen Hotel, Acme Corp, Audit, EUR and Cash are joined with the amount,
		// so any change to the demo records' IDs shows up here.
		assertEquals("1 1 2 15.00 2 1", item.expenseCategoryID + " " + item.clientID + " " + item.projectID + " "
				+ item.amount + " " + item.currencyTypeID + " " + item.paymentMethodID);
		assertEquals("Гостиница на две ночи, встреча с клиентом в Москве / Ежегодная проверка отчётности и переговоры о цене", item.description + " / " + item.businessReason);
		assertTrue(item.receiptProvidedInd && item.billable);
		assertEquals(page6.receiptSerialItem.getText(), "#" + item.receiptSerialNumber);
	}

	@Test
	public void aCalculatedCategoryTakesUnitsFromStartAndEndAndTheAmountFromTheRate() throws Exception {
		startDemo();
		WPage4 page4 = toPage4("Mileage");
		// Start and End are typed in hundredths, 1000.50 and 1020.75, so the units are 20.25,
		// shown as 2025; at rate 0.50 that is 10.125, which comes out as $10.12.
		type("Start:", "100050");
		type("End:", "102075");
		assertEquals("2025", page4.unitsField.getString());
		assertEquals("20.25 X 0.50 = $10.12", page4.summaryItem.getText());
		saveFromPage4();

		ExpenseItemsInfo item = records(new ExpenseItemsInfo()).get(0);
		assertEquals("1000.50 1020.75 20.25 0.50 10.12",
				item.calcStart + " " + item.calcEnd + " " + item.calcUnits + " " + item.calcRate + " " + item.amount);
	}

	@Test
	public void backReturnsToThePreviousPageKeepingWhatWasChosen() throws Exception {
		startDemo();
		choose("Meals");
		press("NEXT");
		await(WPage2.class);
		choose("Globex");
		press("NEXT");
		await(WPage3.class);
		// Going BACK must restore each earlier page with its selection intact, and the engine's
		// expense must still hold Globex's client ID 2.
		press("BACK");
		WPage2 page2 = await(WPage2.class);
		assertEquals("Globex", page2.clientChoice.getString(page2.clientChoice.getSelectedIndex()));
		press("BACK");
		WPage1 page1 = await(WPage1.class);
		assertEquals("Meals", page1.categoryChoice.getString(page1.categoryChoice.getSelectedIndex()));
		assertEquals(2, page1.engine.getExpense().clientID);
	}

	@Test
	public void aRestartWithStoredItemsShowsItemsReady() throws Exception {
		startDemo();
		saveExpense("Hotel", "Amount:", "1500");
		// A restart with one saved item and the store kept shows the ITEMS READY alert with the
		// item count.
		start();
		assertTrue(awaitAlert("ITEMS READY").startsWith("There are 1 items in storage waiting to be submitted."));
	}

	@Test
	public void editListsTheStoredItemsAndSaveRewritesTheChosenOneInPlace() throws Exception {
		startDemo();
		saveExpense("Hotel", "Amount:", "1500");
		saveExpense("Taxi", "Amount:", "700");
		press("Edit");
		EditItems list = await(EditItems.class);
		// Each entry in the edit list reads as the category name followed by the amount.
		assertTrue(describe(list), describe(list).contains("Hotel $15.00") && describe(list).contains("Taxi $7.00"));
		choose("Taxi $7.00");
		press("NEXT");
		// Editing the second stored item titles page 1 E-2/7, and toPage4 with null keeps the
		// stored category.
		assertEquals("Category (E-2/7)", await(WPage1.class).getTitle());
		toPage4(null);
		// 950 in hundredths changes the Taxi item from 7.00 to 9.50.
		type("Amount:", "950");
		press("NEXT");
		await(WPage5.class);
		press("NEXT");
		WPage6 page6 = await(WPage6.class);
		// The stored item has no receipt serial yet, so a receipt gets a new one.
		choose("Reciept:", "Yes");
		assertTrue(page6.receiptSerialItem.getText(), page6.receiptSerialItem.getText().startsWith("#DU"));
		press("SAVE");
		awaitAlert("Saved");

		List<ExpenseItemsInfo> items = records(new ExpenseItemsInfo());
		// The store still holds two items after saving, so the edited one was rewritten in place
		// rather than added.
		assertEquals(2, items.size());
		String amounts = items.get(0).amount + " " + items.get(1).amount;
		assertTrue(amounts, amounts.contains("15.00") && amounts.contains("9.50"));
	}

	@Test
	public void newFromTheListStartsANewItemAndEditWithNoneSaysSo() throws Exception {
		startDemo();
		press("Edit");
		// Edit with an empty store only shows the NO ITEMS alert and then returns to page 1.
		assertEquals("There are no items to edit.", awaitAlert("NO ITEMS"));
		await(WPage1.class);
		saveExpense("Hotel", "Amount:", "1500");
		press("Edit");
		await(EditItems.class);
		press("NEW");
		WPage1 page1 = await(WPage1.class);
		assertEquals("Category (N-1/6)", page1.getTitle());
		// NEW starts an expense with MyRSID 0, so its save adds a record instead of rewriting the
		// listed one.
		assertEquals(0, page1.engine.getExpense().MyRSID);
		saveExpense("Meals", "Amount:", "800");
		assertEquals(2, records(new ExpenseItemsInfo()).size());
	}

	@Test
	public void deleteListsTheOtherItemsWithTheirCategoriesAndTheLastOpensANewItem() throws Exception {
		startDemo();
		saveExpense("Hotel", "Amount:", "1500");
		saveExpense("Mileage", "Start:", "100050", "End:", "102075");
		press("Edit");
		await(EditItems.class);
		choose("Mileage $10.12");
		press("Delete");
		assertEquals("Item deleted.", awaitAlert("DONE"));
		EditItems list = await(EditItems.class);
		// The describe output marks the selected entry in brackets and ends each entry with |, so
		// after Mileage is deleted, Hotel is the only entry left and it is selected.
		assertTrue(describe(list), describe(list).endsWith("\nHotel $15.00]|"));
		assertEquals(1, records(new ExpenseItemsInfo()).size());

		// Deleting the last remaining item leaves nothing to list, so the wizard opens a new item
		// on page 1.
		press("Delete");
		assertEquals("Item deleted.", awaitAlert("DONE"));
		assertEquals("Category (N-1/6)", await(WPage1.class).getTitle());
		assertEquals(0, records(new ExpenseItemsInfo()).size());
	}

	@Test
	public void submitInDemoModeClearsTheItemsAndWithNoneSaysNothingToSubmit() throws Exception {
		startDemo();
		saveExpense("Hotel", "Amount:", "1500");
		// In demo mode, submitting sends nothing and only clears the stored items.
		press("Submit (1)");
		assertTrue(awaitAlert("DONE").endsWith("The entries that were stored have been cleared."));
		await(WPage1.class);
		assertEquals(0, records(new ExpenseItemsInfo()).size());
		// Once the store is empty, the label has become Submit (0), and pressing it only reports
		// that there is nothing to submit.
		press("Submit (0)");
		assertEquals("Nothing to submit.", awaitAlert("NO ITEMS"));

		// Submit from Edit Items rebuilds the wizard, whose page 1 counts what is left.
		saveExpense("Meals", "Amount:", "800");
		press("Edit");
		await(EditItems.class);
		press("Submit (1)");
		awaitAlert("DONE");
		// The rebuilt page 1 carries the pending count in its ticker, and it must read 0 after the
		// submit.
		String ticker = await(WPage1.class).getTicker().getString();
		assertTrue(ticker, ticker.endsWith(" You have 0 items waiting to be submitted..."));
	}

	@Test
	public void aboutShowsTheVersionMemoryAndStore() throws Exception {
		startDemo();
		press("About");
		// A null title matches an alert whose title is also null, because both sides pass through
		// String.valueOf.
		String about = awaitAlert(null);
		assertTrue(about, about.contains("Version 1.2\n") && about.contains("Memory: ") && about.contains("Store: "));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		startDemo();
		press("Exit");
		// After Exit, the emulator bridge must no longer report this app as the current MIDlet.
		assertTrue(MIDletBridge.getCurrentMIDlet() != ExpenseReportWizard.app);
	}
}
