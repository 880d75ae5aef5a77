package jatx.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for the logs, and keeps that text in files.
 */
public class Debug {
	
	public static String exceptionToString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
	
	/**
	 * Writes the stack trace to a new file in the temporary dir (the app's cache dir on a device),
	 * named by prefix plus a unique part. A failed write is only printed.
	 */
	public static void exceptionToFile(Throwable e, String prefix) {
		try {
			FileWriter fw = new FileWriter(File.createTempFile(prefix, ".txt"));
			try {
				fw.write(exceptionToString(e));
			} finally {
				fw.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
