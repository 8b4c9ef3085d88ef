/*
 * Checks how Screen reads a screen file into its Text, Actions, ActionsFiles and Image fields, and
 * how ReadString breaks text into lines.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The reading rules that every screen rests on.
 */
public class ScreenTest
{
	@Test
	public void readsCrLfLinesInWindows1251()
	{
		Screen screen = new Screen();
		screen.LoadFromFile("screen.txt");
		// CR LF line ends come back as single newlines in Text.
		assertEquals("Раз\nДва\n", screen.Text);
		assertArrayEquals(new String[]{"Налево", "Направо"}, screen.Actions);
		assertArrayEquals(new String[]{"left.txt", "map.png"}, screen.ActionsFiles);
		assertEquals("pic.png", screen.Image);
	}

	@Test
	public void missingFileLeavesScreenEmpty()
	{
		Screen screen = new Screen();
		screen.LoadFromFile("screen.txt");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures console output to check the error message, and restores it in finally so later
		// tests still print.
		System.setOut(new PrintStream(printed, true));
		try
		{
			// The earlier successful load is followed by a missing file, to show that the old
			// fields are cleared to null.
			screen.LoadFromFile("none.txt");
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Unable to create stream none.txt"));
		assertNull(screen.Text);
		assertNull(screen.Actions);
		assertNull(screen.ActionsFiles);
	}

	@Test
	public void readStringWrapsAtWidth()
	{
		InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream("abcdefgh".getBytes()));
		// The width of 3 gives a first line of 4 characters, then lines of 3, and the leftover
		// single character last.
		assertEquals("abcd\nefg\nh", new Screen().ReadString(isr, 3));
	}
}
