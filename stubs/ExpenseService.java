/*
 * Replacement for the company's expense web service, which can't be had here: a small working
 * service on 127.0.0.1 for the Expense Recorder's real-login jobs, written from the app's callers
 * (ConnectionStatus.sendRequest, buildSoapEnvelope, receiveHttpResponse, extractPayload,
 * checkForErrors). It answers the two SOAP operations the app sends:
 *   GetSettingsWB (Username, Password, Section 1..9): base64 WBXML of that user's records of
 *     that section, in the document form and token table of the bundled demo files;
 *   SubmitDataWB (Username, Password, OfflineWBXMLBase64Data): reads the items of the document,
 *     prints how many it got and answers a new positive report id.
 * A wrong login gets a SOAP fault whose faultstring says so. Answers go out with status 200:
 * MicroEmulator's HttpConnection throws on a 500 before the app can read the fault.
 * The users and their records are in expense-service-users.txt beside this file.
 *
 * Run from the project root:  java stubs/ExpenseService.java [port]   (8090 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpenseService {
	static final String TOKENS = "src/main/resources/Welvevio/ExpenseReportWizard/ExpenseRecorder/demo/";
	/** The entity of each settings section, numbered as ConnectionStatus sends them. */
	static final List<String> SECTIONS = Arrays.asList("", "Employee", "Company", "ExpenseCategory",
			"Client", "Project", "Location", "Attendee", "CurrencyType", "PaymentMethod");

	private final Map<String, String> passwords = new HashMap<>();
	/** Each user's records: the entity, then "Name=Value" properties. */
	private final Map<String, List<String[]>> records = new HashMap<>();
	private final Map<String, Integer> settingsTokens = tokens("ExpenseReportWizardSettings.xml.tokens");
	private final Map<String, Integer> itemTokens = tokens("ExpenseReportWizardItems.xml.tokens");
	private int nextReportId = 1001;

	public static void main(String[] args) throws IOException {
		ExpenseService service = new ExpenseService();
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
		server.createContext("/", service::handle);
		server.start();
		System.out.println("Expense service at http://127.0.0.1:" + server.getAddress().getPort() + "/ExpenseRecorder.asmx");
	}

	ExpenseService() throws IOException {
		String user = null;
		for (String line : Files.readAllLines(Paths.get("stubs/expense-service-users.txt"))) {
			String[] words = line.split(" ", 2);
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (words[0].equals("user")) {
				user = words[1].split(" ")[0];
				passwords.put(user, words[1].split(" ")[1]);
				records.put(user, new ArrayList<>());
			} else {
				records.get(user).add((words[0] + "|" + words[1]).split("\\|"));
			}
		}
	}

	private static Map<String, Integer> tokens(String file) {
		try {
			Map<String, Integer> tokens = new HashMap<>();
			for (String line : Files.readAllLines(Paths.get(TOKENS + file))) {
				tokens.put(line.split(",")[0], Integer.valueOf(line.split(",")[1].trim()));
			}
			return tokens;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"));
		String user = element(body, "Username");
		String answer;
		if (!passwords.containsKey(user) || !passwords.get(user).equals(element(body, "Password"))) {
			answer = fault("Login failed: unknown username or wrong password.");
		} else if (action.endsWith("/GetSettingsWB")) {
			byte[] wbxml = settings(user, Integer.parseInt(element(body, "Section")));
			answer = result("GetSettingsWB", Base64.getEncoder().encodeToString(wbxml));
		} else if (action.endsWith("/SubmitDataWB")) {
			byte[] wbxml = Base64.getDecoder().decode(element(body, "OfflineWBXMLBase64Data"));
			answer = result("SubmitDataWB", String.valueOf(submit(user, wbxml)));
		} else {
			answer = fault("Unknown operation " + action);
		}
		byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + answer
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, response.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response);
		}
	}

	private static String fault(String text) {
		return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + text + "</faultstring></soap:Fault>";
	}

	private static String result(String operation, String value) {
		return "<" + operation + "Response xmlns=\"http://tempuri.org//ExpenseReportWizard\"><" + operation
				+ "Result>" + value + "</" + operation + "Result></" + operation + "Response>";
	}

	/** The text of the first element of this name, unescaped, or null. */
	private static String element(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		if (start < 0 || end < start) return null;
		return xml.substring(start + name.length() + 2, end)
				.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/** The user's records of one section as a WBXML 1.1 document. */
	private byte[] settings(String user, int section) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 1, 1, 0x6A, 0 });
		out.write(settingsTokens.get("ExpenseReportWizardSettings") | 0x80);
		for (String[] record : records.get(user)) {
			if (!record[0].equals(SECTIONS.get(section))) continue;
			out.write(settingsTokens.get(record[0]) | 0x80);
			for (String property : Arrays.asList(record).subList(1, record.length)) {
				int eq = property.indexOf('=');
				out.write(settingsTokens.get(property.substring(0, eq)) | 0x80);
				out.write(3);
				out.writeBytes(property.substring(eq + 1).getBytes(StandardCharsets.UTF_8));
				out.write(0);
				out.write(1);
			}
			out.write(1);
		}
		out.write(1);
		return out.toByteArray();
	}

	/** Reads the ExpenseItem elements of an items document and answers the new report's id. */
	private int submit(String user, byte[] wbxml) {
		Map<Integer, String> names = new HashMap<>();
		itemTokens.forEach((name, token) -> names.put(token, name));
		Deque<String> open = new ArrayDeque<>();
		List<Map<String, String>> received = new ArrayList<>();
		Map<String, String> item = null;
		for (int i = 4; i < wbxml.length; i++) {
			int token = wbxml[i] & 0xFF;
			if (token == 1) {
				if (open.pop().equals("ExpenseItem")) received.add(item);
				continue;
			}
			String name = names.get(token & 0x3F);
			if ((token & 0x80) == 0) continue;
			open.push(name);
			if (name.equals("ExpenseItem")) {
				item = new LinkedHashMap<>();
			} else if (wbxml[i + 1] == 3) {
				int end = i + 2;
				while (wbxml[end] != 0) end++;
				item.put(name, new String(wbxml, i + 2, end - i - 2, StandardCharsets.UTF_8));
				i = end;
			}
		}
		int reportId = nextReportId++;
		System.out.println("Received " + received.size() + " items from " + user + " as report " + reportId
				+ (received.isEmpty() ? "" : ", amounts " + received.stream().map(m -> m.get("Amount")).toList()));
		return reportId;
	}
}
