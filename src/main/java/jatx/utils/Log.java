/*
 * Static logger that sends each message to Android logcat and, when enabled, to text files in a
 * logs folder under the app's storage. Each level method checks two thresholds: one decides the
 * direct logcat call, and the other decides whether an entry is queued for a single background
 * thread that appends it to the current file. init must run before the file threshold is raised,
 * because it sets the folder path and creates that thread. The setters change the thresholds, the
 * file size limit and whether each level gets its own files.
 */
package jatx.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Log {
	private static Context appContext;
	
	/**
	 * Higher numbers are more verbose: a message passes when its level is at or below the
	 * threshold, so NONE blocks everything and ALL admits every level. File logging starts
	 * switched off.
	 */
	private static int CAT_LOG_LEVEL = Levels.ALL;
	private static int FILE_LOG_LEVEL = Levels.NONE;
	
	private static int MAX_LINES_FOR_FILE = 500;
	private static boolean SEPARATE_FILE_LOGS = false;
	
	/**
	 * Per-level counters and current file paths, indexed 0 to ALL. Only the ALL slot is used
	 * unless SEPARATE_FILE_LOGS is set.
	 */
	private static volatile int[] linesCount = new int[Levels.ALL + 1];	
	private static volatile String[] currentLogPath = new String[Levels.ALL + 1];
	
	private static volatile String logDirPath;
	
	private static FileLogWorker flw;
	
	public static void init(Context context) {
		appContext = context;
		
		// External app storage comes first, and the internal files directory is used when external
		// storage returns null.
		File dataDir = appContext.getExternalFilesDir(null);
		if (dataDir == null) {
			dataDir = appContext.getFilesDir();
		}
		
		dataDir.mkdirs();
		
		File logsDir = new File(dataDir.getAbsolutePath() + File.separator 
				+ "logs");
		logsDir.mkdirs();
		
		logDirPath = logsDir.getAbsolutePath();
		
		flw = new FileLogWorker();
		flw.start();
	}
	
	public static void setMaxLinesForFile(int maxLines) {
		MAX_LINES_FOR_FILE = maxLines;
	}
	
	public static void setFileLogLevel(int level) {
		FILE_LOG_LEVEL = level;
	}
	
	public static void setCatLogLevel(int level) {
		CAT_LOG_LEVEL = level;
	}
	
	public static void setSeparateFileLog(boolean flag) {
		SEPARATE_FILE_LOGS = flag;
	}
	
	/**
	 * Called only from the worker thread, so the counters and paths are changed by a single
	 * thread.
	 */
	private static void writeLogsToFile(int level, String tag, String msg) {
		
		int realLevel = Levels.ALL;
		
		if (SEPARATE_FILE_LOGS) {
			realLevel = level;
		}
		
		// A zero count starts a new file, named from the level name and the current time to the
		// second, for example ALL_log_<time>.txt.
		if (linesCount[realLevel] == 0) {
		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			
			currentLogPath[realLevel] = logDirPath 	+ File.separator 
					+ Levels.getLevelString(realLevel)
					+ "_log"
					+ "_" 
					+ sdf.format(new Date()) 
					+ ".txt";
		}
		
		if (currentLogPath[realLevel] != null && !currentLogPath[realLevel].equals("")) {
			
			// Each run of CR/LF characters splits the message, so blank lines collapse and every
			// other line becomes its own timestamped record that counts toward the limit.
			String[] msgArr = msg.split("[\\r\\n]+");
			
			for (int i = 0; i < msgArr.length; i++) {
				linesCount[realLevel]++;
				String msgLine = msgArr[i];
				
				StringBuilder data = new StringBuilder();
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				data.append(sdf.format(new Date()));
				data.append("\t\t");
				data.append(Levels.getLevelString(level));
				data.append("\t\t");
				data.append(tag);
				data.append("\t\t");
				data.append(msgLine);
				data.append("\n");
				
				try {
					// The file is opened in append mode and closed again for every line, also when
					// writing fails.
					FileWriter fw = new FileWriter(currentLogPath[realLevel], 
							true);
					try {
						fw.append(data);
						fw.flush();
					} finally {
						fw.close();
					}
				} catch (IOException e) {
					android.util.Log
							.e("log error", Debug.exceptionToString(e));
					Debug.exceptionToFile(e, "log_error_");
				}
			}
		}
		
		// Rollover is checked only after a whole message. With a limit of 500, a 3-line message at
		// count 499 ends at 502 and resets the count to 0, so the next message opens a new file.
		if (linesCount[realLevel] >= MAX_LINES_FOR_FILE) {
			linesCount[realLevel] = 0;
		}
	}
	
	/**
	 * Verbose and debug messages both go to logcat at info priority and are told apart only by the
	 * V: or D: tag prefix.
	 */
	public static void v(String tag, String msg) {
		if (CAT_LOG_LEVEL >= Levels.VERBOSE) {
			android.util.Log.i("V: " + tag, msg);
		}
		if (FILE_LOG_LEVEL >= Levels.VERBOSE) {
			flw.putEntry(new FileLogEntry(Levels.VERBOSE, tag, msg));
		}
	}
	
	public static void d(String tag, String msg) {
		if (CAT_LOG_LEVEL >= Levels.DEBUG) {
			android.util.Log.i("D: " + tag, msg);
		}
		if (FILE_LOG_LEVEL >= Levels.DEBUG) {
			flw.putEntry(new FileLogEntry(Levels.DEBUG, tag, msg));
		}
	}
	
	public static void i(String tag, String msg) {
		if (CAT_LOG_LEVEL >= Levels.INFO) {
			android.util.Log.i("I: " + tag, msg);
		}
		if (FILE_LOG_LEVEL >= Levels.INFO) {
			flw.putEntry(new FileLogEntry(Levels.INFO, tag, msg));
		}
	}
	
	public static void w(String tag, String msg) {
		if (CAT_LOG_LEVEL >= Levels.WARNING) {
			android.util.Log.w("W: " + tag, msg);
		}
		if (FILE_LOG_LEVEL >= Levels.WARNING) {
			flw.putEntry(new FileLogEntry(Levels.WARNING, tag, msg));
		}
	}
	
	public static void e(String tag, String msg) {
		if (CAT_LOG_LEVEL >= Levels.ERROR) {
			android.util.Log.e("E: " + tag, msg);
		}
		if (FILE_LOG_LEVEL >= Levels.ERROR) {
			flw.putEntry(new FileLogEntry(Levels.ERROR, tag, msg));
		}
	}
	
	public static class Levels {
		public static final int NONE = 0;
		public static final int ERROR = 1;
		public static final int WARNING = 2;
		public static final int INFO = 3;
		public static final int DEBUG = 4;
		public static final int VERBOSE = 5;
		public static final int ALL = 6;
		
		/**
		 * Any value outside 0 to 6 maps to an empty string.
		 */
		public static String getLevelString(int level) {
			return level == Levels.NONE ? "NONE" :
				(level == Levels.ERROR ? "ERROR" : 
					(level == Levels.WARNING ? "WARNING" :
					 (level == Levels.INFO ? "INFO" :
						(level == Levels.DEBUG ? "DEBUG" :
							(level == Levels.VERBOSE ? "VERBOSE" :
								(level == Levels.ALL ? "ALL" : ""))))));
		}
	}
	
	private static class FileLogEntry {
		public int logLevel;
		public String tag;
		public String msg;
		
		public FileLogEntry(int logLevel, String tag, String msg) {
			this.logLevel = logLevel;
			this.tag = tag;
			this.msg = msg;
		}
	}
	
	private static class FileLogWorker extends Thread {
		volatile BlockingQueue<FileLogEntry> fifo;
		
		public FileLogWorker() {
			// As a daemon, the thread does not keep the process alive.
			setDaemon(true);
			fifo = new ArrayBlockingQueue<FileLogEntry>(256);
		}
		
		/**
		 * offer does not block: once 256 entries are waiting, the new entry is dropped, so a burst
		 * can lose file lines but never stalls the caller.
		 */
		public void putEntry(FileLogEntry le) {	
			fifo.offer(le);		
		}
		
		@Override
		public void run() {
			try {
				// The loop polls without waiting and sleeps one second when the queue is empty. An
				// interrupt during the sleep ends the thread, and queued entries are no longer
				// written after that.
				while (true) {
					FileLogEntry le = fifo.poll();
					
					if (le != null) {						
						writeLogsToFile(le.logLevel, le.tag, le.msg);
					}
					else {
						sleep(1000);
					}
				}
			} catch (InterruptedException e) {
				android.util.Log.e("log error", Debug.exceptionToString(e));
				Debug.exceptionToFile(e, "log_error_");
			}
		}
	}
}
