/*
 * Tests the file logging of Log and the clock text of TimeFormat under Robolectric. The log test
 * sets a level threshold, one file per level and a line limit, then reads back the files under the
 * app's external "logs" folder. The helper logFiles gathers one level's files in name order.
 */
package jatx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/** The lines of each log file, files in name order (the name holds the time). */
	private static List<List<String>> logFiles(File dir, String level) throws Exception {
		List<List<String>> files = new ArrayList<List<String>>();
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names) {
			if (name.startsWith(level + "_log_")) {
				files.add(Files.readAllLines(new File(dir, name).toPath()));
			}
		}
		return files;
	}

	@Test
	public void logWritesLevelFilesAndStartsNewFileAtLineLimit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Log.init(context);
		// With the WARNING threshold, errors and warnings reach files but the info line does not,
		// as the last two asserts check.
		Log.setFileLogLevel(Log.Levels.WARNING);
		Log.setSeparateFileLog(true);
		Log.setMaxLinesForFile(3);
		Log.e("tag", "one\n\ntwo");
		Log.e("tag", "three");
		Log.w("tag", "warn");
		Log.i("tag", "not in a file");
		// Waits over a second before "four" so that the new file's time-based name differs from
		// the first's and sorts after it.
		Thread.sleep(1100);
		Log.e("tag", "four");
		File dir = new File(context.getExternalFilesDir(null), "logs");
		// Polls for up to 5 seconds, because the files may be written after Log.e returns.
		long end = System.currentTimeMillis() + 5000;
		while (logFiles(dir, "ERROR").size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		List<List<String>> errors = logFiles(dir, "ERROR");
		assertEquals(2, errors.size());
		assertEquals(3, errors.get(0).size());
		// Each line ends with level, tag and text, each separated by two tabs.
		assertTrue(errors.get(0).get(1).endsWith("\t\tERROR\t\ttag\t\ttwo"));
		assertEquals(1, errors.get(1).size());
		assertTrue(errors.get(1).get(0).endsWith("four"));
		assertEquals(1, logFiles(dir, "WARNING").size());
		assertEquals(0, logFiles(dir, "INFO").size());
	}

	@Test
	public void timeFormatShowsHoursOnlyFromAnHour() {
		// Takes seconds: 7 gives "0:07" with no hour part, 725 = 12 min 5 s gives "12:05", 3725 =
		// 1 h 2 min 5 s gives "1:02:05", and 90000 gives "25:00:00", so hours do not wrap at 24.
		assertEquals("0:07", TimeFormat.format(7));
		assertEquals("12:05", TimeFormat.format(725));
		assertEquals("1:02:05", TimeFormat.format(3725));
		assertEquals("25:00:00", TimeFormat.format(90000));
	}
}
