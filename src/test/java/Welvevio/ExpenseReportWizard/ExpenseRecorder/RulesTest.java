/*
 * Checks the rules the user jobs rely on: page 4's conversion between typed digits and hundredths,
 * which units a calculated amount uses when start is not below end, the WBXML document built from
 * stored items, how a settings section is parsed, and how the connection status reacts to bad or
 * missing answers. Each test starts from the demo stores and calls page, parser and status methods
 * directly. The decode helper turns the item document back into a flat list of element names,
 * Name=text entries and / ends, so the assertions can search it.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.LocationInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;

/** The rules the jobs rest on: money in hundredths, the calculated amount, the documents. */
public class RulesTest extends MidletHarness {

	@Test
	public void page4KeepsMoneyInHundredths() throws Exception {
		startDemo();
		WPage4 page4 = toPage4("Hotel");
		// Money is held as integer hundredths and addDecimal inserts the point: 1234 gives 12.34,
		// 5 gives 0.05 and 100000 gives 1000.00.
		assertEquals("12.34 0.05 0.00 1000.00", page4.addDecimal(1234) + " " + page4.addDecimal(5) + " "
				+ page4.addDecimal(0) + " " + page4.addDecimal(100000));
		// removeDecimal pads or trims the text to two decimals, so 12.3 gives 1230 and 12.345
		// drops its third digit to give 1234, while text with no point is taken as hundredths
		// already, so 7 stays 7.
		assertEquals(1230, page4.removeDecimal("12.3"));
		assertEquals(1234, page4.removeDecimal("12.345"));
		assertEquals(7, page4.removeDecimal("7"));
		type("Amount:", "5");
		assertEquals("0.05", page4.engine.getExpense().amount);
	}

	@Test
	public void aCalculatedAmountComesFromTypedUnitsWhenStartIsNotBeforeEnd() throws Exception {
		startDemo();
		WPage4 page4 = toPage4("Mileage");
		// Typing only Number: 1000 means 10.00 units, and at rate 0.50 that gives 5.00.
		type("Number:", "1000");
		assertEquals("10.00 X 0.50 = $5.00", page4.summaryItem.getText());
		// With start 2000.00 not below end 1000.00, no units are derived from them, so the typed
		// 1000 and the 5.00 amount stay.
		type("Start:", "200000");
		type("End:", "100000");
		assertEquals("1000", page4.unitsField.getString());
		assertEquals("5.00", page4.engine.getExpense().amount);
	}

	@Test
	public void theItemDocumentCarriesEveryStoredItemInTheItemsTokens() throws Exception {
		startDemo();
		saveExpense("Hotel", "Amount:", "1500");
		saveExpense("Taxi", "Amount:", "700");
		// The document is returned as Base64 text and must be decoded before its tokens can be
		// read.
		String base64 = new ReturnData().generateReturnWBXML();

		List<String> document = decode(java.util.Base64.getDecoder().decode(base64));
		assertEquals("ExpenseReportWizardExpenseItems", document.get(0));
		assertEquals("ExpenseItems", document.get(1));
		assertEquals("/", document.get(document.size() - 1));
		int items = 0;
		for (String e : document) if (e.equals("ExpenseItem")) items++;
		assertEquals(2, items);
		assertTrue(document.toString(), document.contains("Amount=15.00") && document.contains("Amount=7.00"));
		// Both items are non-calculated, yet each still carries CalcUnits 0.00 alongside the IDs
		// checked here.
		assertTrue(document.contains("LastModifiedByID=1") && document.contains("ExpenseItemSourceID=11"));
		assertTrue(document.contains("ExpenseCategoryID=4") && document.contains("CalcUnits=0.00"));
	}

	@Test
	public void aSectionWithAnUnknownElementIsReportedAndLeftToBeFetchedAgain() throws Exception {
		startDemo();
		// A header with one unreadable body must make the parse return false and open the error
		// screen; the section's update time must stay at zero so the next connect fetches it
		// again.
		assertFalse(Utility.parseSettings(new byte[] { 1, 1, 0x6A, 0, (byte) 0xFF, 3, 'x', 0, 1 }, 3));
		assertTrue(describe(await(ErrorScreen.class)).contains("** PARSE ERROR: "));
		assertEquals(0, ExpenseReportWizard.app.getSettings().lastUpdate_ExpenseCategories.getTime());
	}

	@Test
	public void aSectionIsReadWhetherEmptyOrWithElementsFlaggedForArguments() throws Exception {
		startDemo();
		// A section made of the header alone is accepted as empty.
		assertTrue(Utility.parseSettings(new byte[] { 1, 1, 0x6A, 0 }, 6));
		WBXMLEncoder encoder = new WBXMLEncoder(WBXMLEncoder.OPERATINGMODE_Decode);
		encoder.SetTokens(new String(Utility.loadResourceFromJAR(Utility.APPPATH + "demo/ExpenseReportWizardSettings.xml.tokens")));
		java.util.Hashtable tokens = encoder.getTokens();
		// The tag bytes are built from the settings token table instead of hard-coded values, with
		// the flags set per element, and LocationID carries the inline text 42.
		byte[] section = { 1, 1, 0x6A, 0, (byte) WBXML.setTagTokenIndications((Integer) tokens.get("ExpenseReportWizardSettings"), false, true),
				(byte) WBXML.setTagTokenIndications((Integer) tokens.get("Location"), true, true),
				(byte) WBXML.setTagTokenIndications((Integer) tokens.get("LocationID"), false, true), 3, '4', '2', 0, 1, 1, 1 };
		assertTrue(Utility.parseSettings(section, 6));
		// The lookup tables are reset before reading back, so the location read is the one just
		// parsed, with ID 42.
		ExpenseReportWizardDB.resetLookupTables();
		assertEquals(42, records(new LocationInfo()).get(0).locationID);
	}

	@Test
	public void anAnswerThatSaysErrorOrCantBeReadOrNeverComesEndsTheUpdate() throws Exception {
		startDemo();
		ConnectionStatus status = new ConnectionStatus();
		// An answer whose result starts with ERROR: opens the error screen with SERVER ERROR.
		status.receiveHttpResponse("<SubmitDataWBResult>ERROR: not allowed</SubmitDataWBResult>".getBytes("US-ASCII"));
		assertTrue(describe(await(ErrorScreen.class)).contains("SERVER ERROR"));

		status = new ConnectionStatus();
		// An answer that cannot be read sets the status to ERROR! and relabels the cancel command
		// Close.
		status.receiveHttpResponse("<SubmitDataWBResult>none</SubmitDataWBResult>".getBytes("US-ASCII"));
		assertEquals("ERROR! Close", status.statusItem.getText() + " " + status.cancelCommand.getLabel());

		status = new ConnectionStatus();
		// A failed post also leaves only Close to press.
		status.handleHttpPosterError("httpPoster::IOException: refused");
		assertEquals("Close", status.cancelCommand.getLabel());
	}

	/** Reads a WBXML document of the items tokens as element names, "Name=text" and "/" for ends. */
	private static List<String> decode(byte[] wbxml) throws Exception {
		Map<Integer, String> names = new HashMap<Integer, String>();
		// Each line of the token file is a name and a number separated by a comma, with lines
		// ending in CRLF; the map goes from number to name.
		InputStream tokens = RulesTest.class.getResourceAsStream("demo/ExpenseReportWizardItems.xml.tokens");
		for (String line : new Scanner(tokens, "US-ASCII").useDelimiter("\\A").next().split("\r\n")) {
			names.put(Integer.valueOf(line.split(",")[1]), line.split(",")[0]);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(wbxml);
		// The document must open with the same four header bytes that parseSettings is fed in
		// these tests.
		assertEquals("1 1 106 0", in.read() + " " + in.read() + " " + in.read() + " " + in.read());
		List<String> out = new ArrayList<String>();
		for (int b = in.read(); b != -1; b = in.read()) {
			if (b == WBXML.TAGTOKEN_END) {
				out.add("/");
				continue;
			}
			// The top bit of the tag byte is masked off before lookup, so a byte of 0x85 looks up
			// token 5.
			String name = names.get(b & 0x7F);
			if (name == null) throw new AssertionError("unknown token " + b);
			// The mark lets the helper peek one byte and step back when no inline string follows.
			in.mark(1);
			if (in.read() == WBXML.STR_I) {
				StringBuilder text = new StringBuilder();
				// Each byte becomes one char, which is enough for the ASCII amounts and IDs
				// checked here.
				for (int c = in.read(); c != 0; c = in.read()) text.append((char) c);
				out.add(name + "=" + text);
				// The byte after the string is skipped, so a text element adds one Name=text entry
				// and no / of its own.
				in.read();
			} else {
				in.reset();
				out.add(name);
			}
		}
		return out;
	}
}
