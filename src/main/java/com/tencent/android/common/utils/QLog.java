package com.tencent.android.common.utils;

import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Api for sending log output of different levels.<br/> 
 * WARN and ERROR messages are also written to a local crash file.<br/>
 * This class can provide an approach to disable getting the log.<br/>
 *
 */
public class QLog {
	/**
	 * While false, no crash file is opened and ps stays null; every method below checks this flag
	 * before touching ps.
	 */
	private static boolean LOGGING = false;
	private static PrintStream ps;
	private static final String FORMAT_STR = "[yyyy-MM-dd hh:mm:ss a] ";
	private QLog() {
	}
	static {
		// Runs once on class load, so ps is fixed before any WARN or ERROR call can write to it.
		initCrashLogFile();
	}
 
	private static void initCrashLogFile() {
		if (LOGGING) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File crash = new File(
						Environment.getExternalStorageDirectory(),
						"/android/data/log/crash.txt");
				try {
					// A directory at the crash path is removed so a file can be created in its
					// place; File.delete only succeeds on an empty directory.
					if (crash.isDirectory()) {
						crash.delete();
					}
					if (!crash.exists()) {
						StatFs stat_info = new StatFs(Environment
								.getExternalStorageDirectory().getPath());
						int block_size = stat_info.getBlockSize();
						int block_count = stat_info.getAvailableBlocks();
						// The long cast keeps the product from overflowing int: 4096-byte blocks
						// times 600000 blocks is 2,457,600,000, above the int maximum. A new file
						// is made only when more than 1 MiB is free.
						if ((long) block_size * block_count > 1024 * 1024) { // 1M
							crash.getParentFile().mkdirs();
							crash.createNewFile();
						}
					} else {
						FileInputStream fin = new FileInputStream(crash);
						// For a file stream this is the file size; a crash file over 1 MiB is
						// replaced by an empty one.
						if (fin.available() > 1024 * 1024) {
							crash.delete();
							crash.getParentFile().mkdirs();
							crash.createNewFile();

						}
					}
					// The file may still be missing if space was short; then logging is turned off
					// and ps points at stdout.
					if (crash.exists()) {

						// Appends to the existing file, with autoflush so each println reaches the
						// file.
						ps = new PrintStream(
								new FileOutputStream(crash, true), true);

					} else {
						ps = System.out;
						LOGGING = false;
					}

				} catch (IOException e) {
					// Any I/O failure falls back the same way as missing storage.
					Log.e("Instrumentation", "", e);

					ps = System.out;
					LOGGING = false;
				}
			} else {
				ps = System.out;
				LOGGING = false;
			}
		}
	}
 
	public static int v(String tag, String msg) {
		if (LOGGING) {
			// Android's Log rejects a null message, so null becomes an empty string.
			if (msg == null)
				msg = ""; 
			return Log.v(tag, msg);
		}
		return 0;
	}
 
	public static int v(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			if (msg == null)
				msg = ""; 
			return Log.v(tag, msg, tr);
		}
		return 0;
	}

	/**
	 * Send a DEBUG log message if logining is allowed.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @return 0 if not logging otherwise result of {@link Log#d(String, String)}
	 */
	public static int d(String tag, String msg) {
		if (LOGGING) {
			if (msg == null)
				msg = ""; 
			return Log.d(tag, msg);
		}
		return 0;
	}

	/**
	 * Send a DEBUG log message and log the exception if logining is allowed.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @param tr An exception to log
	 * @return 0 if not logging otherwise result of {@link Log#d(String, String, Throwable)}
	 */
	public static int d(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			if (msg == null)
				msg = ""; 
			return Log.d(tag, msg, tr);
		}
		return 0;
	}

	/**
	 * Send an INFO log message if logining is allowed.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @return 0 if not logging otherwise result of {@link Log#i(String, String)}
	 */
	public static int i(String tag, String msg) {
		if (LOGGING) {
			if (msg == null)
				msg = ""; 
			return Log.i(tag, msg);
		}
		return 0;
	}

	/**
	 * Send an INFO log message and log the exception if logining is allowed.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @param tr An exception to log
	 * @return 0 if not logging otherwise result of {@link Log#i(String, String, Throwable)}
	 */
	public static int i(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			if (msg == null)
				msg = ""; 
			return Log.i(tag, msg, tr);
		}
		return 0;
	}
	
	/**
	 * Send a WARN log message if logining is allowed. Logging this level of message will write to local file.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @return 0 if not logging otherwise result of {@link Log#w(String, String)}
	 */
	public static int w(String tag, String msg) { 
		if (LOGGING) {
			if (msg == null)
				msg = "";
			
			// WARN and ERROR lines go to the crash file first, prefixed with a 12-hour timestamp
			// and AM/PM marker.
			ps.print(DateFormat.format(FORMAT_STR, System.currentTimeMillis()));
			ps.println("WARN: " + tag + " \t " + msg);
			
			return Log.w(tag, msg);
		}
		return 0;
	}
	
	/**
	 * Send a WARN log message and log the exception if logining is allowed. Logging this level of message will write to local file.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @param tr An exception to log
	 * @return 0 if not logging otherwise result of {@link Log#w(String, String, Throwable)}
	 */
	public static int w(String tag, String msg, Throwable tr) {
		
		if (LOGGING) {
			if (msg == null)
				msg = "";
			
			ps.print(DateFormat.format(FORMAT_STR, System.currentTimeMillis()));
			ps.println("WARN: " + tag + " \t " + msg);
			// tr must not be null here, or printStackTrace throws.
			tr.printStackTrace(ps);
			ps.println();
			
			return Log.w(tag, msg, tr);
		}
		return 0;
	}
	
	/**
	 * Send a WARN log message and investigate the cause of an exception if logining is allowed. Logging this level of message will write to local file.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param tr An exception to investigate
	 * @return 0 if not logging otherwise result of {@link Log#w(String, Throwable)}
	 */
	public static int w(String tag, Throwable tr) {
		
		// There is no message here, so only the tag and the stack trace are written.
		if (LOGGING) {
			ps.print(DateFormat.format(FORMAT_STR, System.currentTimeMillis()));
			ps.println("WARN: " + tag );
			tr.printStackTrace(ps);
			ps.println();
			
			return Log.w(tag, tr);
		}
		return 0;
	}

	/**
	 * Send an ERROR log message if logining is allowed. Logging this level of message will write to local file.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @return 0 if not logging otherwise result of {@link Log#e(String, String)}
	 */
	public static int e(String tag, String msg) {
		if (LOGGING) {
			if (msg == null)
				msg = "";
			ps.print(DateFormat.format(FORMAT_STR, System.currentTimeMillis()));
			ps.println("ERROR: " + tag + " \t " + msg);
		 
			return Log.e(tag, msg);
		}
		
		return 0; 
		
	}
	
	/**
	 * Send an ERROR log message and investigate the exception into String if logining is allowed. Logging this level of message will write to local file.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param tr An {@link java.lang.Throwable}
	 * @return 0 if not logging otherwise result of {@link Log#e(String, String, Throwable)}
	 */
	public static int e(String tag, Throwable tr) {
		 
		// getMessage() may be null; the three-argument overload turns that into an empty string.
		// tr itself must not be null.
		return e(tag, tr.getMessage(), tr);
	}

	/**
	 * Send an ERROR log message and log the exception if logining is allowed. Logging this level of message will write to local file.
	 * @param tag Used to identify the location that the message 
	 * was come from and ease of finding out the place.
	 * @param msg The messages to insert into the log.
	 * @param tr An {@link java.lang.Throwable}
	 * @return 0 if not logging otherwise result of {@link Log#e(String, String, Throwable)}
	 */
	public static int e(String tag, String msg, Throwable tr) {
		 
		if (LOGGING) {
			if (msg == null)
				msg = ""; 
			
			ps.print(DateFormat.format(FORMAT_STR, System.currentTimeMillis()));
			ps.println("ERROR: " + tag + " \t " + msg);
			
			tr.printStackTrace(ps);
			ps.println();
			
			return Log.e(tag, msg, tr);
		}
		
		return 0; 
		
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * @param tr An exception to investigate
	 */
	public static String getStackTraceString(Throwable tr) {
        // Null input gives an empty string rather than "null".
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }
	
	/**
	 * Writes uncaught exceptions to the crash file, then always passes them on to the handler that
	 * was the default before this one.
	 */
	public static class ExceptionHandle implements
			Thread.UncaughtExceptionHandler { 
		 
		public static void initDefaultUncaughtExceptionHandler() {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandle());
		}

		/**
		 * Set when the instance is built, before initDefaultUncaughtExceptionHandler installs it, so
		 * this holds the earlier handler, not this one.
		 */
		Thread.UncaughtExceptionHandler old = Thread
				.getDefaultUncaughtExceptionHandler();

		private ExceptionHandle() {

		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (LOGGING) {
				if (ex instanceof OutOfMemoryError) {
					try {
						// A heap dump is taken only for OutOfMemoryError, before the trace is
						// written.
						Debug.dumpHprofData("/sdcard/dump.hprof");
					} catch (IOException e) {

						e.printStackTrace(ps);
					}
				}
				ps.print(DateFormat.format(FORMAT_STR,
						System.currentTimeMillis()));
				ps.println("Un Caught Exception.");
				ex.printStackTrace(ps);
				ps.println();
				// Flushed before passing on, as the next handler may end the process.
				ps.flush();
			}
			old.uncaughtException(thread, ex);
		}
	}
}
