/*
 * Runs the FalloutQuest MIDlet headlessly in MicroEmulator with an in-memory record store, then
 * checks the forms it shows. The emulator is started again before each test, and start waits for
 * the first screen. Tests then act only through the display: press fires commands by label,
 * chooseMap sends key events, and loadTestScreen writes a record before pressing load. Contents
 * are checked by item position: assertText reads the second-to-last form item, and the actions
 * come from a ChoiceGroup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs, played on the shipped screens in MicroEmulator as the phone would.
 */
public class FalloutQuestTest
{
	static final String BEGIN_TEXT = "Дверь убежища открылась.\nПеред вами пустошь.\n";
	static final String TOWN_TEXT = "Город пуст и тих.\n";
	static final String MAP_LABEL = "Посмотреть на карту пустоши";
	private DisplayAccess display;

	@Before
	public void start() throws Exception
	{
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "FalloutQuest"});
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Polls up to 100 times at 50 ms, about 5 seconds, because the MIDlet may not have set its
		// first screen when main returns.
		for (int i = 0; i < 100 && display.getCurrent() == null; i++)
			Thread.sleep(50);
	}

	private Form form()
	{
		return (Form) display.getCurrent();
	}

	private void press(String label)
	{
		// Fires every command whose label matches, so an unknown label does nothing and the test
		// fails later on its assertion instead.
		for (Object ui : display.getCurrentUI().getCommandsUI())
		{
			Command cmd = ((CommandUI) ui).getCommand();
			if (cmd.getLabel().equals(label))
				display.commandAction(cmd, form());
		}
	}

	/** Down, down and select on begin.txt picks its second action, the picture. */
	private void chooseMap() throws Exception
	{
		int[] keys = {-2, -2, -5};
		for (int i = 0; i < keys.length; i++)
		{
			display.keyPressed(keys[i]);
			display.keyReleased(keys[i]);
		}
		ChoiceGroup actions = (ChoiceGroup) form().get(2);
		// Key events are handled apart from the test thread, so this polls for up to about 5
		// seconds until the selection reaches index 1.
		for (int i = 0; i < 100 && actions.getSelectedIndex() != 1; i++)
			Thread.sleep(50);
		assertEquals(1, actions.getSelectedIndex());
	}

	/**
	 * Saves screen.txt of the test resources as record 1 and loads it: no picture, Налево to
	 * left.txt, which lists no actions, and Направо to map.png.
	 */
	private void loadTestScreen() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("FalloutQuest", true);
		// Length 10 is the byte count of "screen.txt", so the record holds exactly the file name.
		store.addRecord("screen.txt".getBytes(), 0, 10);
		store.closeRecordStore();
		press("Загрузить");
	}

	private void assertText(String text)
	{
		Form form = form();
		// With a picture the form is [image, text, actions] and size 3 gives index 1; without one
		// it is [text, actions] and size 2 gives index 0.
		assertEquals(text, ((StringItem) form.get(form.size() - 2)).getText());
	}

	@Test
	public void startShowsBegin() throws Exception
	{
		Form form = form();
		assertEquals(32, ((ImageItem) form.get(0)).getImage().getWidth());
		assertText(BEGIN_TEXT);
		ChoiceGroup actions = (ChoiceGroup) form.get(2);
		assertEquals(2, actions.size());
		assertEquals("Идти в город", actions.getString(0));
		assertEquals(MAP_LABEL, actions.getString(1));
		// The phone calls startApp again when it resumes after a pause.
		press("Далее");
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		// Pausing and starting again must keep the town screen rather than go back to the begin
		// screen.
		midlet.pauseApp();
		midlet.startApp();
		assertText(TOWN_TEXT);
	}

	@Test
	public void nextOnTextOpensThatScreen() throws Exception
	{
		press("Далее");
		assertEquals(2, form().size());
		assertText(TOWN_TEXT);
		assertEquals("Вернуться", ((ChoiceGroup) form().get(1)).getString(0));
		// The loaded screen starts with Налево selected, so the first Далее opens left.txt and the
		// second gives the end text.
		loadTestScreen();
		press("Далее");
		press("Далее");
		assertText("Конец.\n");
	}

	@Test
	public void nextOnPictureReplacesSlotZero() throws Exception
	{
		chooseMap();
		press("Далее");
		// The form keeps 3 items, showing that the new image replaced slot 0 and did not add an
		// item.
		assertEquals(48, ((ImageItem) form().get(0)).getImage().getWidth());
		assertEquals(3, form().size());
		assertText(BEGIN_TEXT);
		// On a screen without a picture, the text stays.
		loadTestScreen();
		((ChoiceGroup) form().get(1)).setSelectedIndex(1, true);
		press("Далее");
		assertEquals(48, ((ImageItem) form().get(0)).getImage().getWidth());
		assertText("Раз\nДва\n");
	}

	@Test
	public void longLabelShowsTickerUntilNextScreen() throws Exception
	{
		chooseMap();
		// The listener runs just after the selection changes.
		for (int i = 0; i < 100 && form().getTicker() == null; i++)
			Thread.sleep(50);
		assertEquals(MAP_LABEL, form().getTicker().getString());
		press("Сначала");
		assertNull(form().getTicker());
	}

	@Test
	public void loadOpensSavedScreenOrBegin()
	{
		press("Далее");
		// No record has been saved yet, so loading falls back to the begin screen.
		press("Загрузить");
		assertText(BEGIN_TEXT);
		press("Далее");
		press("Сохранить");
		press("Сначала");
		press("Загрузить");
		assertText(TOWN_TEXT);
	}

	@Test
	public void startOverOpensBegin()
	{
		press("Далее");
		press("Сначала");
		assertText(BEGIN_TEXT);
	}

	@Test
	public void exitEndsMidlet()
	{
		press("Выход");
		// After exit the bridge no longer reports a FalloutQuest instance as the current MIDlet.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof FalloutQuest);
	}
}
