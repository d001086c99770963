/*
 * Runs the jobs that need a real login against a stub expense service started as a separate Java
 * process. Class setup reads the service's first output line to get its URL, writes that URL into
 * a JAD file as Endpoint-URL, and collects the rest of the output on a daemon thread. Tests can
 * then wait for the lines the service prints when it receives items. Each test connects through
 * Options with a JAD and a login, then checks the wizard, the stored records and the service
 * output.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.EmployeeInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs with a real login, against the replacement service of stubs/ on 127.0.0.1. */
public class ServiceJobsTest extends MidletHarness {
	private static Process service;
	/**
	 * The reader thread adds lines while the tests read the list, so a copy-on-write list is used.
	 */
	private static final List<String> serviceOutput = new CopyOnWriteArrayList<String>();
	private static String jad;

	@BeforeClass
	public static void startService() throws Exception {
		// The java launcher runs the stub straight from its source file; errors share the output
		// stream, and the URL comes from the first line instead of being fixed here.
		service = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/ExpenseService.java", "0").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		// The read blocks until the service prints its address line, so no test can run before the
		// service is listening.
		String first = out.readLine();
		assertTrue(first, first.startsWith("Expense service at http://127.0.0.1:"));
		jad = settingJad(first.substring(first.indexOf("http")));
		Thread reader = new Thread() {
			public void run() {
				try {
					// The loop ends when the output stream closes or the read fails, for example
					// after the process is destroyed.
					for (String line = out.readLine(); line != null; line = out.readLine()) serviceOutput.add(line);
				} catch (Exception e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stopService() {
		service.destroy();
	}

	private static String settingJad(String endpoint) throws Exception {
		// The JAD holds only the endpoint and is passed to the host with --propertiesjad.
		File file = File.createTempFile("endpoint", ".jad");
		Files.write(file.toPath(), ("Endpoint-URL: " + endpoint + "\n").getBytes("US-ASCII"));
		return file.getPath();
	}

	private void connect(String jadFile, String username, String password) throws Exception {
		start("--propertiesjad", jadFile);
		await(Options.class);
		type("Username", username);
		type("Password", password);
		press("Connect");
	}

	private void awaitServiceLine(String start) throws Exception {
		// The loop polls at most 500 times 20 ms, about 10 seconds, searching the joined output
		// for the text anywhere.
		for (int i = 0; i < 500 && !serviceOutput.toString().contains(start); i++) Thread.sleep(20);
		assertTrue(serviceOutput.toString(), serviceOutput.toString().contains(start));
	}

	@Test
	public void connectWithAValidLoginFillsTheWizardFromTheService() throws Exception {
		connect(jad, "alice", "secret");
		assertEquals("Settings Updated.", awaitAlert("DONE"));
		WPage1 page1 = await(WPage1.class);
		assertTrue(describe(page1), describe(page1).contains("Car Mileage") && describe(page1).contains("Lodging"));
		EmployeeInfo employee = records(new EmployeeInfo()).get(0);
		assertEquals("Alice Archer", employee.firstName + " " + employee.lastName);
		WPage4 shown = toPage4("Lodging");
		// A client whose record is long, in UTF-8 text.
		String page2 = describe((WPage2) shown.engine.dialogs.elementAt(1));
		assertTrue(page2, page2.contains("Société Générale Équipements et Services Industriels"));
		String page4 = describe(shown);
		assertTrue(page4, page4.contains("Corporate Card") && page4.contains("CAD - Canadian Dollar"));
	}

	@Test
	public void aWrongLoginShowsTheServiceFaultAndDoneReturnsToTheScreenBefore() throws Exception {
		connect(jad, "alice", "guess");
		ErrorScreen error = await(ErrorScreen.class);
		assertTrue(describe(error), describe(error).contains("Login failed: unknown username or wrong password."));
		// Done goes back to the status screen, which reads ERROR!, and the failed login leaves no
		// update time.
		press("Done");
		assertEquals("ERROR!", await(ConnectionStatus.class).statusItem.getText());
		assertEquals(0, ExpenseReportWizard.app.getSettings().lastUpdate_All.getTime());
	}

	@Test
	public void submitSendsTheStoredItemsAndEmptiesTheStore() throws Exception {
		connect(jad, "alice", "secret");
		await(WPage1.class);
		saveExpense("Lodging", "Amount:", "12000");
		// Lodging at 12000 gives 120.00; the mileage amount comes from the service's rate applied
		// to 10.00 through 50.00, and the amounts may arrive in either order.
		saveExpense("Car Mileage", "Start:", "1000", "End:", "5000");
		press("Submit (2)");
		assertEquals("Items have been submitted.", awaitAlert("DONE"));
		awaitServiceLine("Received 2 items from alice as report ");
		assertTrue(serviceOutput.toString(), serviceOutput.toString().contains("amounts [18.00, 120.00]")
				|| serviceOutput.toString().contains("amounts [120.00, 18.00]"));
		assertEquals(0, records(new ExpenseItemsInfo()).size());
		await(WPage1.class);
		assertEquals("Submit (0)", WDialog.SUBMIT_COMMAND.getLabel());
	}

	@Test
	public void connectWithAStoredItemUploadsItThenUpdates() throws Exception {
		connect(jad, "alice", "secret");
		await(WPage1.class);
		saveExpense("Airfare", "Amount:", "45000");
		press("Options");
		await(Options.class);
		// A connect with one item stored uploads it before updating, so the store is empty
		// afterwards and page 1 shows the service's three categories.
		press("Connect");
		assertEquals("Settings Updated.", awaitAlert("DONE"));
		awaitServiceLine("Received 1 items from alice as report ");
		assertEquals(0, records(new ExpenseItemsInfo()).size());
		assertEquals(3, await(WPage1.class).categoryChoice.size());
	}

	@Test
	public void aSingleClientAndProjectOrNoneSkipPagesTwoAndThree() throws Exception {
		connect(jad, "bob", "secret");
		await(WPage1.class);
		choose("Taxi");
		press("NEXT");
		// With one client and one project, NEXT skips pages 2 and 3 and fills in their IDs, 24 and
		// 33.
		WPage4 page4 = await(WPage4.class);
		assertEquals(24, page4.engine.getExpense().clientID);
		assertEquals(33, page4.engine.getExpense().projectID);
		type("Amount:", "2500");
		saveFromPage4();
		ExpenseItemsInfo item = records(new ExpenseItemsInfo()).get(0);
		assertEquals("24 33 25.00", item.clientID + " " + item.projectID + " " + item.amount);

		// The store is emptied so the next login starts unconfigured; with no clients, the
		// expense's client ID stays 0.
		emptyStore();
		connect(jad, "carol", "secret");
		await(WPage1.class);
		press("NEXT");
		assertEquals(0, await(WPage4.class).engine.getExpense().clientID);
	}

	@Test
	public void cancelOnUpdateStatusAbortsTheUpdateAndKeepsTheLogin() throws Exception {
		// The socket accepts connections through its backlog but never answers, so the update
		// waits on the status screen until Cancel.
		ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		try {
			connect(settingJad("http://127.0.0.1:" + silent.getLocalPort() + "/"), "alice", "secret");
			ConnectionStatus status = await(ConnectionStatus.class);
			press("Cancel");
			assertEquals("Aborted.", status.statusItem.getText());
			assertEquals(ExpenseReportWizard.splashScreen, await(Form.class));
			ExpenseReportWizardSettings settings = ExpenseReportWizard.app.getSettings();
			// Cancel aborts before any data arrives, so the login stays stored while the update
			// time and the employee records stay empty.
			assertEquals("alice secret 0", settings.username + " " + settings.password + " " + settings.lastUpdate_All.getTime());
			assertEquals(0, records(new EmployeeInfo()).size());
		} finally {
			silent.close();
		}
	}
}
