package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.DBObject;
import Welvevio.ExpenseReportWizard.ExpenseRecorder.data.ExpenseReportWizardDB;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host (file RMS under the test's user.home) and drives
 * the screens it shows through their own commandAction and itemStateChanged, as key presses would.
 */
public abstract class MidletHarness {
	/**
	 * Screens are changed by the emulator's own threads, so every wait allows this much time.
	 */
	private static final long WAIT_MS = 20000;
	/** Keys of MicroEmulator's keypad. */
	protected static final int DOWN = -2, SELECT = -5;
	/**
	 * A static, so it is made once per JVM and then shared by every test class.
	 */
	private static File demoSnapshot;

	static File storeFolder() {
		return new File(System.getProperty("user.home"), ".microemulator");
	}

	@Before
	public void emptyStore() throws Exception {
		// Each test starts with no record stores, so a first start finds the program unconfigured.
		delete(storeFolder());
	}

	/** Starts the MIDlet as a new run of the program: the class statics fresh, the stores kept. */
	protected void start(String... hostArgs) throws Exception {
		// The MIDlet runs in this JVM, so its statics outlive a test. They are set back here so
		// start behaves as a new run.
		setStatic("engine", null);
		setStatic("optionsAdded", false);
		setStatic("expenseItemCount", -1);
		// Until the new run sets a display, current() returns nothing, so no wait can match a
		// screen of the previous run.
		ExpenseReportWizard.display = null;
		// --usesystemclassloader makes the MIDlet share the test's classes, so the statics read
		// and set here are the running ones. --rms file keeps the stores as files under
		// storeFolder().
		List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "file"));
		args.addAll(Arrays.asList(hostArgs));
		args.add(ExpenseReportWizard.class.getName());
		Headless.main(args.toArray(new String[0]));
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = ExpenseReportWizard.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Connects as demo once per test JVM, then starts later tests from a copy of those stores. */
	protected WPage1 startDemo() throws Exception {
		// Later calls copy the stored demo settings instead of connecting again.
		if (demoSnapshot != null) {
			copy(demoSnapshot, storeFolder());
			start();
			return await(WPage1.class);
		}
		start();
		await(Options.class);
		press("Connect");
		WPage1 page1 = await(WPage1.class);
		// The snapshot is taken only once page 1 shows, after the settings have been stored.
		demoSnapshot = Files.createTempDirectory("demo-store").toFile();
		copy(storeFolder(), demoSnapshot);
		return page1;
	}

	protected Displayable current() {
		return ExpenseReportWizard.display == null ? null : ExpenseReportWizard.display.getCurrent();
	}

	/** Waits until the display has settled on a screen of the given type. */
	protected <T extends Displayable> T await(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			// The type is checked again after settling and a pause, so a screen shown only on the
			// way to another is not taken.
			if (type.isInstance(current())) {
				settle();
				Thread.sleep(100);
				if (type.isInstance(current())) return type.cast(current());
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown; showing " + describe(current()));
	}

	/** Waits for the alert with this title and, unless it stays until dismissed, for its end. */
	protected String awaitAlert(String title) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d instanceof Alert && String.valueOf(title).equals(String.valueOf(d.getTitle()))) {
				Alert alert = (Alert) d;
				while (alert.getTimeout() != Alert.FOREVER && current() == alert) Thread.sleep(10);
				return alert.getString();
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no alert '" + title + "'; showing " + describe(current()));
	}

	/** Presses the command with this label on the screen shown. */
	protected void press(String label) throws Exception {
		Displayable d = current();
		// The command list and listener of a Displayable are not public, so they are reached by
		// reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d)) {
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
				return;
			}
		}
		throw new AssertionError("no command '" + label + "' on " + describe(d));
	}

	/** Selects the entry whose (last line of) text this is in the screen's choice groups, as the user would. */
	protected void choose(String entry) {
		choose(null, entry);
	}

	/** Selects the entry with this text in the choice group with this label (any, if null). */
	protected void choose(String label, String entry) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof ChoiceGroup && (label == null || label.equals(item.getLabel()))) {
				ChoiceGroup group = (ChoiceGroup) item;
				for (int j = 0; j < group.size(); j++) {
					String text = group.getString(j);
					// Only the last line of an entry is compared, so multi-line entries match by
					// their last line.
					if (text.substring(text.lastIndexOf('\n') + 1).equals(entry)) {
						group.setSelectedIndex(j, true);
						// setSelectedIndex does not notify the item state listener, so the form is
						// told here, as a key press would tell it.
						if (form instanceof ItemStateListener) ((ItemStateListener) form).itemStateChanged(group);
						return;
					}
				}
			}
		}
		throw new AssertionError("no choice '" + entry + "' on " + describe(form));
	}

	/** Presses and releases a key of the phone's keypad. */
	protected void key(int keyCode) throws Exception {
		// Keys go through the emulator's display, so the shown screen's own key handling runs.
		DisplayAccess keypad = MIDletBridge.getMIDletAccess(ExpenseReportWizard.app).getDisplayAccess();
		keypad.keyPressed(keyCode);
		keypad.keyReleased(keyCode);
		settle();
	}

	/** Types into the text field with this label, as the user would. */
	protected void type(String label, String text) {
		Form form = (Form) current();
		TextField field = (TextField) find(form, label);
		field.setString(text);
		// setString does not notify the listener either.
		if (form instanceof ItemStateListener) ((ItemStateListener) form).itemStateChanged(field);
	}

	protected static Item find(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			if (label.equals(form.get(i).getLabel())) return form.get(i);
		}
		throw new AssertionError("no item '" + label + "' on " + describe(form));
	}

	/** The texts of a form's items, one a line, with the selected entry of each choice group. */
	protected static String describe(Displayable d) {
		if (d == null) return "nothing";
		StringBuilder s = new StringBuilder(d.getClass().getSimpleName() + " '" + d.getTitle() + "'");
		if (d instanceof Alert) s.append(": ").append(((Alert) d).getString());
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				s.append('\n').append(item.getLabel()).append(' ');
				if (item instanceof StringItem) s.append(((StringItem) item).getText());
				if (item instanceof TextField) s.append(((TextField) item).getString());
				if (item instanceof Choice) {
					Choice c = (Choice) item;
					for (int j = 0; j < c.size(); j++) s.append(c.isSelected(j) ? "[" + c.getString(j) + "]" : c.getString(j)).append('|');
				}
			}
		}
		return s.toString();
	}

	/** Goes from page 1 to page 4, choosing this category (unless null) and keeping the rest. */
	protected WPage4 toPage4(String category) throws Exception {
		if (category != null) choose(category);
		press("NEXT");
		await(WPage2.class);
		press("NEXT");
		await(WPage3.class);
		press("NEXT");
		return await(WPage4.class);
	}

	/** Goes on from page 4 to SAVE on page 6, and back to page 1. */
	protected void saveFromPage4() throws Exception {
		press("NEXT");
		await(WPage5.class);
		press("NEXT");
		await(WPage6.class);
		press("SAVE");
		awaitAlert("Saved");
		await(WPage1.class);
	}

	/** Saves an expense of this category with these page 4 entries (label, text, ...). */
	protected void saveExpense(String category, String... page4Entries) throws Exception {
		toPage4(category);
		// The entries are label and text pairs. An odd count runs past the array.
		for (int i = 0; i < page4Entries.length; i += 2) type(page4Entries[i], page4Entries[i + 1]);
		saveFromPage4();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends DBObject> List<T> records(T type) {
		// This reads the record stores directly, not the screens.
		return new ArrayList<T>((Vector<T>) ExpenseReportWizardDB.loadAllRecords(type));
	}

	/** Waits until the display has handled every screen change asked for so far. */
	private static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so once it has run, earlier screen
		// changes have been handled.
		ExpenseReportWizard.display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(WAIT_MS, TimeUnit.MILLISECONDS)) throw new AssertionError("the display stopped handling events");
	}

	private static void copy(File from, File to) throws Exception {
		// The target is emptied first, so no file from an earlier test remains.
		delete(to);
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) copy(f, new File(to, f.getName()));
			else Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// listFiles is null for a plain file or a missing path, so both end in a plain delete.
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
