/*
 * Form that brings the recorder up to date with the server: it uploads stored expense items and
 * fetches settings sections as SOAP requests over an HttpPoster, or reads the sections from demo
 * files in the JAR for the demo login. The sectionPending flags, one per entry in SECTION_NAMES,
 * are the shared state: each answered section clears its flag, and nextPendingSection picks the
 * lowest one still set. startConnection first checks for stored items, then queues the requests;
 * each response comes back through receiveHttpResponse, which decodes and applies it, and
 * updateProgressLabel then either labels the next pending section or calls finishUpdate once none
 * remain. Errors go through cancelUpdate, which stops the poster and the animation and leaves a
 * Close command. A separate thread swaps two images about once a second while work is in progress.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseItemsInfo;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardSettings;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class ConnectionStatus extends Form implements Runnable,
		CommandListener, HttpPosterListener, BackgroundListener {
	
	/**
	 * Task ids passed to BackgroundTask: TASK_START runs startConnection, and TASK_LOADDEMO loads
	 * the demo sections one after another.
	 */
	public static final int TASK_START = 0;
	public static final int TASK_LOADDEMO = 1;

	// GUI stuff
	public final StringItem statusItem = new StringItem(null, "");
	/**
	 * Created during field initialisation, so endpoint reads the Endpoint-URL attribute once for
	 * each form.
	 */
	private HttpPoster poster = new HttpPoster(endpoint(
			"https://soap-service.example/Modules/Recorder.asmx"));
	public ImageItem imageItem;
	public Image image0, image1;
	public Command cancelCommand;
	public Gauge gauge;
	public boolean aborted;
	/**
	 * Set by stopAnimation, and so also by finishUpdate and cancelUpdate; it ends the animation
	 * loop and makes receiveHttpResponse drop late answers. It is volatile because several threads
	 * read it.
	 */
	private volatile boolean stopped = false;
	private volatile boolean animating = false;
	private Thread animThread = null;
	private boolean showImage0 = false;
	private boolean demoMode = false;
	/**
	 * Index i here is section i: 0 is the upload of stored items, and 1 to 9 are the settings
	 * sections sent as the Section element and used to name the demo files.
	 */
	private static final String[] SECTION_NAMES = new String[] { "Upload",
			"Employee", "Company", "Categories", "Clients", "Projects",
			"Locations", "Attendees", "Currencies", "Payments" };
	/**
	 * True while a section still awaits its answer; every entry starts pending, and loadData
	 * clears entry 0 when no items are stored.
	 */
	private boolean[] sectionPending = new boolean[] { true, true, true, true,
			true, true, true, true, true, true };
	/**
	 * When true, only the upload is sent, and finishUpdate reports a submission rather than
	 * updated settings.
	 */
	public boolean submitOnly = false;

	/**
	 * Base64's methods are static; this instance only gives extractPayload a reference to call
	 * decodeFast through.
	 */
	private static Base64 base64 = new Base64();

	public ConnectionStatus() {
		super("UPDATE STATUS");
		buildUi();
	}

	/**
	 * The MIDlet attribute Endpoint-URL (JAD or manifest), where it is set, replaces the given
	 * service address.
	 */
	private static String endpoint(String url) {
		String setting = ExpenseReportWizard.app.getAppProperty("Endpoint-URL");
		return (setting == null) ? url : setting;
	}

	/**
	 * Called once from outside to kick start the communications with the server
	 */
	public void startConnection() {
		// loadData must run first, because queueRequests reads sectionPending[0] to decide whether
		// to upload.
		loadData();
		queueRequests();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			// The update is torn down only while work remains; once nothing is pending, the
			// command just restarts the app.
			if (hasPendingSections()) {
				cancelUpdate();
			}
			ExpenseReportWizard.app.restartApp(true);
		}
	}

	private void buildUi() {
		try {
			this.setCommandListener(this);
			// The gauge runs from 0 to 10 sections, and progress is set to the index of the next
			// pending section.
			gauge = new Gauge("", false, SECTION_NAMES.length, 0);
			cancelCommand = new Command("Cancel", Command.SCREEN, 1);
			this.addCommand(cancelCommand);
			this.append(gauge);
			this.append(statusItem);
			image0 = ExpenseReportWizard
					.makeImage("/Welvevio/ExpenseReportWizard/ExpenseRecorder/res/active0.png");
			image1 = ExpenseReportWizard
					.makeImage("/Welvevio/ExpenseReportWizard/ExpenseRecorder/res/active1.png");

			// The item is not appended here; startAnimation inserts it at index 0 while the form
			// holds only the gauge and status item, which brings the form to three items.
			imageItem = new ImageItem("", image0, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, "");
			startAnimation();
		} catch (Exception ex) {
			// Any exception while building is only reported, and the form keeps whatever items
			// were already added.
			ExpenseReportWizard.app
					.reportError("setupUI::" + ex.toString());
		}
	}

	private void loadData() {
		try {
			// Section 0, the upload, stays pending only if at least one expense item is stored; on
			// an exception it keeps its starting value of true.
			sectionPending[0] = ExpenseReportWizardDB.loadAllRecords(new ExpenseItemsInfo()).size() != 0;
		} catch (Exception ex) {

			ExpenseReportWizard.app.reportError("loadData::"
					+ ex.toString());
		}
	}

	private void cancelUpdate() {
		// Set first so that any response still arriving is ignored by receiveHttpResponse.
		stopped = true;
		aborted = true;
		abortHttpPoster();
		stopAnimation();
		// The gauge is filled even though sections remain, since no further progress will come.
		gauge.setValue(gauge.getMaxValue());
		setStatus("Aborted.");
		ExpenseReportWizardSettings ers = ExpenseReportWizard.app
				.getSettings();
		// When lastUpdate_All is at time zero the application is reset; ers still holds the
		// settings read before the reset, so its login can be copied into the fresh settings.
		if (ers.lastUpdate_All.getTime() == 0) {
			Utility.resetApplication();
			// keep the login across the reset
			ExpenseReportWizardSettings resetSettings = ExpenseReportWizard.app
					.getSettings();
			resetSettings.username = ers.username;
			resetSettings.password = ers.password;
			resetSettings.save();
		}
		setCancelLabel("Close");
		ExpenseReportWizard.setExpenseItemCount(-1);
	}

	private void finishUpdate() {
		stopAnimation();
		ExpenseReportWizard.setExpenseItemCount(-1);

		// if there are no sections pending return to the main screen
		if (nextPendingSection() == -1) {
			setStatus("Done.");
			gauge.setValue(gauge.getMaxValue());

			// restartApp gets true unless only items were submitted and the engine mode is not
			// "E".
			ExpenseReportWizard.app.restartApp(!submitOnly || ExpenseReportWizard.app.getEngine().mode.equals("E"));

			String notificationMessage = "Settings Updated.";
			if (submitOnly) {
				notificationMessage = "Items have been submitted.";
			}
			// A demo submit also ends here through checkDemo, which deleted the stored items
			// instead of sending them.
			if (submitOnly && demoMode) {
				notificationMessage = "You are currently running the Expense Recorder in Demo mode.\n\nThe entries that were stored have been cleared.";
			}
			
			// Show notification
			ExpenseReportWizard.displayManager
					.pushDisplayable(new Notification("DONE",
							notificationMessage, 3000,
							AlertType.INFO,
							ExpenseReportWizard.displayManager.mainDisplayable));
		}
		setCancelLabel("Close");
	}

	public void receiveHttpResponse(byte[] response) {
		if (stopped) {
			return;
		}
		// A response carries no section number; it is taken as the answer to the lowest pending
		// section, so answers must arrive in the order the requests were queued, section 0 first.
		int section = this.nextPendingSection();
		// The gauge shows how many leading sections are done; for example, it shows 3 once
		// sections 0 to 2 are answered.
		gauge.setValue(nextPendingSection());
		setStatus("Received " + response.length + " bytes");

		String serverStatus;
		try {
			setStatus("Processing " + response.length + " bytes");
			// parse responses, which are UTF-8 like the requests
			String result = new String(response, 0, response.length, "UTF-8");

			setStatus("Analyzing " + result.length() + " bytes");

			// Check for errors from the server
			serverStatus = extractTag(result, "<faultstring>");

			// Section 0 answers with the new id as plain text, while settings sections answer in
			// Base64, which extractPayload decodes into bytes for Utility.parseSettings.
			byte[] payload = extractPayload(section, result);
			setStatus("Parsing " + payload.length + " bytes");

			// On a fault or ERROR text, checkForErrors has already cancelled and reported, so
			// nothing more happens here when it returns false.
			if (checkForErrors(new String(payload), serverStatus)) {
				if (section == 0) {
					// A non-numeric answer, such as the empty string that extractTag gives when
					// the result tag is missing, throws NumberFormatException, and the catch below
					// turns that into a cancelled update.
					Integer id = Integer.valueOf(new String(payload));

					// submitted successfully, so this section is done
					if (id.intValue() > 0) {
						sectionPending[section] = false;
						// The stored items are deleted only after the server returned a positive
						// id.
						ExpenseReportWizardDB
								.deleteAll(new ExpenseItemsInfo(), 0);
					} else {
						ExpenseReportWizard.app
								.reportError("Failed to submit data.");
						cancelUpdate();
					}
				} else {
					if (Utility.parseSettings(payload, section)) {
						sectionPending[section] = false;
					} else {
						ExpenseReportWizard.app
								.reportError("Failed to parse response. "
										+ payload.toString());
						cancelUpdate();
					}
				}
			}
		} catch (Exception ex) {
			// The section can't be taken as answered, so the update ends here.
			cancelUpdate();
			setStatus("ERROR!");
			ExpenseReportWizard.app
					.reportError("Error Processing Response: " + ex.toString());
		}
		// This runs even after an error: with sections left it only relabels when not stopped, and
		// with none left it finishes the update.
		updateProgressLabel();
	}

	public void handleHttpPosterError(String reason) {
		// The failed section stays unanswered, so the update ends here.
		cancelUpdate();
		setStatus("ERROR: " + reason);
		ExpenseReportWizard.app.reportError(reason);
		updateProgressLabel();
	}

	public void abortHttpPoster() {
		// Only aborts when the poster exists and is not stopped yet.
		if ((this.poster != null) && (!this.poster.stopped)) {
			this.poster.stop();
		}
	}

	/**
	 * Animation loop: while this thread is still animThread and nothing has stopped, it flips
	 * between image0 and image1 on each one-second tick.
	 */
	public void run() {
		while ((Thread.currentThread() == animThread) && !stopped) {
			if (animating) {
				Image image = showImage0 ? image0 : image1;
				imageItem.setImage(image);
				showImage0 = !showImage0;
			}

			try {
				synchronized (this) {
					// wait needs this form's monitor, which BackgroundTask holds for its whole
					// run, so a tick can be delayed until that task returns.
					this.wait(1000);
				}
			} catch (InterruptedException ie) {
			}
		}
	}

	private void startAnimation() {
		// A size of 2 means the image item is not on the form yet; the check keeps the second
		// call, made by buildUi and then queueRequests, from inserting it twice.
		if (this.size() == 2) {
			this.insert(0, imageItem);
		}
		stopped = false;
		animating = true;
		// Each call starts a new thread, and replacing animThread makes any earlier loop exit at
		// its next check.
		animThread = new Thread(this);
		animThread.start();
	}

	private void stopAnimation() {
		stopped = true;
		animating = false;
		// The image item is removed only when present, that is, when the form holds three items.
		if (this.size() == 3) {
			this.delete(0);
		}
	}

	/**
	 * A Command's label cannot be changed, so the old command is swapped for a new one;
	 * commandAction compares against the field, which now refers to the new command.
	 */
	private void setCancelLabel(String str) {
		this.removeCommand(cancelCommand);
		cancelCommand = new Command(str, Command.SCREEN, 0);
		this.addCommand(cancelCommand);
	}

	private boolean checkDemo(String username, String password) {
		// Demo mode is the username DEMO in any letter case with an empty password; it skips the
		// upload and never contacts the server.
		demoMode = username.toUpperCase().equals("DEMO")
				&& password.length() == 0;
		if (demoMode) {
			sectionPending[0] = false;
			if (submitOnly) {
				ExpenseReportWizardDB.deleteAll(new ExpenseItemsInfo(), 0);
				// Clearing every section lets finishUpdate reach its done branch at once.
				setAllSections(false);
				finishUpdate();
			} else {
				setStatus("Loading Demo settings...");
				// Loading runs on a BackgroundStarter thread, so queueRequests returns
				// immediately.
				this.startDemoLoader();
			}
			return true;
		}
		return false;
	}

	private void startDemoLoader() {
		setStatus("Starting demo settings loader...");
		new BackgroundStarter(this, TASK_LOADDEMO);
	}

	private void loadDemoSection(int section) {
		try {
			gauge.setValue(nextPendingSection());
			statusItem.setLabel("Demo Settings: ");
			setStatus("Reading...");
			// The file name is built from the section name; for example, section 3 reads
			// demo_categories.xml.wbxml.
			byte[] serverResponse = Utility
					.loadResourceFromJAR("/Welvevio/ExpenseReportWizard/ExpenseRecorder/demo/demo_"
							+ SECTION_NAMES[section].toLowerCase() + ".xml.wbxml");

			// An empty result is treated as the file missing from the JAR, and the update is
			// cancelled.
			if (serverResponse.length == 0) {
				setStatus("ERROR!");
				ExpenseReportWizard.app.reportError("The requested demo data ("
						+ SECTION_NAMES[section] + ") is not included in this JAR file.");
				cancelUpdate();
				return;
			}

			// parse file
			setStatus("Parsing " + serverResponse.length + " bytes");
			// A parse failure is reported but does not cancel; the section is still marked done
			// below, so loading moves on.
			if (!Utility.parseSettings(serverResponse, section)) {
				ExpenseReportWizard.app
						.reportError("Failed to load demo settings.");
			}
			setStatus("Loaded.");
			sectionPending[section] = false;
			updateProgressLabel();
		} catch (Exception ex) {
			ExpenseReportWizard.app.reportError("Error Loading Demo Settings: "
					+ section + " " + ex.toString());
			cancelUpdate();
			setStatus("ERROR!");
		}
	}

	/**
	 * Loads whichever section is lowest pending; BackgroundTask calls this nine times, once for
	 * each of sections 1 to 9, since checkDemo already cleared section 0.
	 */
	public void loadDemo() {
		if (stopped || aborted) {
			return;
		}
		loadDemoSection(nextPendingSection());
	}
	
	private void setAllSections(boolean mode) {
		// Replaces the array with ten entries, all set to mode.
		sectionPending = new boolean[] { mode, mode, mode, mode, mode, mode,
				mode, mode, mode, mode };
	}

	/**
	 * Retrieve all the settings (employee, company, clients, etc) using
	 * HttpPoster. Each response is applied to the settings in
	 * receiveHttpResponse.
	 */
	private void sendRequest(String username, String password, int section) {

		Hashtable headers = new Hashtable();
		headers.put("Content-Type", "text/xml; charset=\"UTF-8\"");
		byte[] soapEnvelope = null;

		// Section 0 posts the stored items through SubmitDataWB, and passing section -1 makes
		// buildSoapEnvelope build that body.
		if (section == 0) {
			soapEnvelope = buildSoapEnvelope(username, password, -1);
			headers.put("SOAPAction",
					"http://tempuri.org//ExpenseReportWizard/SubmitDataWB");
		} else {
			soapEnvelope = buildSoapEnvelope(username, password, section);
			headers.put("SOAPAction",
					"http://tempuri.org//ExpenseReportWizard/GetSettingsWB");
		}
		// The length is the byte count of the envelope, which buildSoapEnvelope has already
		// encoded as UTF-8.
		headers.put("Content-Length",
				Integer.toString(soapEnvelope.length));

		try {
			// will receive responses in receiveHttpResponse
			poster.post(soapEnvelope, headers, this);
		} catch (Exception ex) {
			// A failure to post is handled like a poster error and cancels the whole update.
			handleHttpPosterError(ex.toString());
		}
	}

	/**
	 * Returns the lowest index whose flag is set; for example, with 0 and 1 cleared it returns 2.
	 */
	private int nextPendingSection() {
		for (int i = 0; i < sectionPending.length; i++) {
			if (sectionPending[i]) {
				return i;
			}
		}
		// no section pending
		return -1;
	}

	private void queueRequests() {
		startAnimation();
		ExpenseReportWizardSettings settings = ExpenseReportWizard.app
				.getSettings();
		String username = settings.username;
		String password = settings.password;
		// The demo login takes its own path and sends nothing.
		if (checkDemo(username, password)) {
			return;
		}
		setStatus("Queueing Requests...");
		// Submit-only mode clears every settings section, so only the upload is sent; otherwise
		// stored items are uploaded before the settings sections.
		if (sectionPending[0] && submitOnly) {
			setAllSections(false);
			sectionPending[0] = true;
		}
		if (sectionPending[0]) {
			// Requests are queued in section order, 0 first, which matches how receiveHttpResponse
			// assigns the answers.
			sendRequest(username, password, 0);
		}

		if (!submitOnly) {
			for (int i = 1; i < SECTION_NAMES.length; i++) {
				sendRequest(username, password, i);
			}
		}
		updateProgressLabel();
	}

	private boolean hasPendingSections() {
		if (nextPendingSection() > -1) {
			return true;
		}
		return false;
	}

	private static void appendElement(StringBuffer envelope, String eName, String eValue) {
		// A null value comes through escapeXml as null and is written as the text "null" by string
		// concatenation.
		envelope.append("<" + eName + ">" + escapeXml(eValue) + "</" + eName + ">");
	}

	// Escapes XML markup characters in element text
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Only &, < and > are replaced; quotes pass through unchanged, since values here go
			// only into element text.
			switch (ch) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			default:
				out.append(ch);
			}
		}
		return out.toString();
	}

	private byte[] buildSoapEnvelope(String username, String password, int section) {
		StringBuffer envelope = new StringBuffer();
		envelope.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<SOAP-ENV:Body SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");

		// Section -1 builds a SubmitDataWB body carrying the string from ReturnData; any other
		// value builds GetSettingsWB with the section number as text.
		if (section == -1) {
			envelope.append("<SubmitDataWB xmlns=\"http://tempuri.org//ExpenseReportWizard\">");
		} else {
			envelope.append("<GetSettingsWB xmlns=\"http://tempuri.org//ExpenseReportWizard\">");
		}
		appendElement(envelope, "Username", username);
		appendElement(envelope, "Password", password);
		if (section == -1) {
			ReturnData returnDataProcessor = new ReturnData();
			appendElement(
					envelope,
					"OfflineWBXMLBase64Data",
					returnDataProcessor.generateReturnWBXML());
			envelope.append("</SubmitDataWB>");
		} else {
			appendElement(envelope, "Section", "" + section);
			envelope.append("</GetSettingsWB>");
		}

		envelope.append("</SOAP-ENV:Body></SOAP-ENV:Envelope>");

		// UTF-8, as the XML declaration and the Content-Type header say.
		try {
			return envelope.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			return envelope.toString().getBytes();
		}
	}

	/**
	 * For section 0, the result text is returned as platform-encoded bytes; for the other sections
	 * it is Base64-decoded, and a missing tag gives an empty array.
	 */
	private byte[] extractPayload(int section, String result) {
		if (section == 0) {
			return extractTag(result, "<SubmitDataWBResult>").getBytes();
		} else {
			return base64.decodeFast(extractTag(result,
					"<GetSettingsWBResult>"));
		}
	}

	private void updateProgressLabel() {
		if (!hasPendingSections()) {
			finishUpdate();
		} else {
			// After a cancel, the error status text is left in place.
			if (!stopped) {
				statusItem
						.setLabel(SECTION_NAMES[nextPendingSection()] + ": ");
				setStatus("Pending...");
			}
		}
	}

	/**
	 * Returns the text between the first opening tag and the first closing tag, which is made by
	 * inserting / after the first character; for example, "<a>5</a>" with "<a>" gives "5". It
	 * returns the empty string when either tag is missing or the closing tag comes first.
	 */
	private static String extractTag(String source, String tagName) {
		String retVal = "";

		int p0 = source.indexOf(tagName);
		if (p0 != -1) {
			String closingTag = tagName.substring(0, 1) + "/"
					+ tagName.substring(1);
			int p1 = source.indexOf(closingTag);
			if (p1 > p0) {
				retVal = source.substring(p0 + tagName.length(), p1);
			}
		}
		return retVal;
	}

	private void setStatus(String text) {
		statusItem.setText(text);
	}

	public void BackgroundTask(int taskId) {
		// Both tasks hold this form's monitor, so a demo load started from within TASK_START waits
		// here until that task returns.
		synchronized(this) {
			if (taskId == TASK_START) {
				startConnection();
			} else if (taskId == TASK_LOADDEMO) {
				for(int i = 1; i < SECTION_NAMES.length; i++) {
					loadDemo();
				}
			}
		}
	}
	
	public boolean checkForErrors(String payload, String serverStatus) {
		// Check for a SOAP fault first, then for server errors in the payload
		if (serverStatus != "") {
			cancelUpdate();
			setStatus("ERROR!");
			ExpenseReportWizard.app.reportError(serverStatus);
			return false;
		} else if (payload.indexOf("ERROR") != -1) {
			cancelUpdate();
			setStatus("ERROR!");
			ExpenseReportWizard.app
					.reportError("SERVER ERROR\n"
							+ "Please verify that "
							+ "your username and "
							+ "password are correct.\n"
							+ "\nNOTE:\nYour password IS case sensitive.");
			return false;
		}
		return true;
	}
}
