package com.norratro.purchase.billing;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.norratro.utils.android.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log-class
 * 
 */
public final class BillingLog {
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS ");

	/**
	 * Set once by initLogFile; until then writeToFile does nothing. The name uses the date of
	 * initialization, so a process running past midnight keeps writing to the first day's file.
	 */
	private static File logFile = null;

	private static boolean enabled = true;

	private static boolean verbose = true;

	/**
	 * Builds <external storage>/Android/data/<package>/files/log/yyyyMMdd.txt. A failure to create
	 * the directory is only logged; the File is still assigned, and later writes then fail inside
	 * writeToFile and are logged there.
	 */
	public static void initLogFile(Context context) {
		if ( logFile == null ) {

			String logDirName = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
							+ context.getPackageName() + "/files/log";
			
			Date date = new Date();
			
	    	try {
				ensureDirectoryPath(logDirName);
			} catch (IOException e) {
				Logger.logErrorException("mkdir Error:" + logDirName, e);
			}

			logFile = new File(logDirName + File.separator + dateFormat.format(date) + ".txt"); 
		}
	}

	/**
	 * Opens in append mode and closes after every message, so each line is written out before
	 * returning. An entry is "HH:mm:ss.SSS message\n" in UTF-8. If the file cannot be opened, the
	 * message is dropped after logging the error.
	 */
	public static void writeToFile(String message){
		if(logFile != null){

			Date date = new Date();
	        BufferedWriter writer = null;
	
	        try {
	        	FileOutputStream oStream;
				oStream = new FileOutputStream(logFile, true);
	            writer = new BufferedWriter(new OutputStreamWriter(oStream, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Logger.logErrorException("FileOutput:", e);
			} catch (FileNotFoundException e) {
				Logger.logErrorException("FileOutput:", e);
			}
	
	        if(writer != null){
	        	try{
		            writer.write(timeFormat.format(date));
		            writer.write(message);
		            writer.write("\n");
	        	}catch(IOException e){
					Logger.logErrorException("FileOutput:", e);
	        	}
	
	        	try{
		            writer.close();
	        	}catch(IOException e){
					Logger.logErrorException("FileOutput:", e);
	        	}
	        }
		}
	}

	/**
	 * Output "Debug" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logDebugWithThrowable(String message, Throwable tr) {
		if (isLoggable(Log.DEBUG)) {
			message = BillingLog.formatMessage(message);
			Log.d("VIVIDRuntime", message, tr);
			writeToFile( message );
		}
	}

	/**
	 * Output "Verbose" level log.
	 * 
	 * @param message message for the log
	 * @param args param list
	 */
	public static void logVerboseWithArgs(String message, Object... args) {
		if (!verbose)
		    return;
		
		if (isLoggable(Log.VERBOSE)) {
			StringBuffer formatString = new StringBuffer(256);
			
			formatString.append(BillingLog.formatMessage(message));
			
			// Each argument is appended as " SimpleClassName:value" or " null", e.g. args (5, "x")
			// give " Integer:5 String:x".
			for ( Object obj : args ) {
				if ( obj == null ) {
					formatString.append(" null");
				} else {
					formatString.append(" ");
					formatString.append(obj.getClass().getSimpleName());
					formatString.append(":");
					formatString.append(obj.toString());
				}
			}
			
			Log.v("VIVIDRuntime", formatString.toString());
		}
	}
	
	/**
	 * Queries the system property "log.tag.VIVIDRuntime" but always returns false,
	 * so no billing log is output.
	 * 
	 * @param logLevel log-level
	 * @return result
	 */
	private static final boolean isLoggable(int logLevel) {
		if (Log.isLoggable("VIVIDRuntime", logLevel)) {
		}
		return false;
	}

	/**
	 * Checks a location for the existence of a directory and attempts to create the structure
	 * if not present.
	 * 
	 * @param dir The directory to check.
	 * @return true if the Directory was created, false otherwise.
	 * @throws IOException if the directory cannot be created.
	 */
	public static boolean ensureDirectory(File dir) throws IOException {
		// Returns true only when the directories were created by this call; an existing directory
		// gives false, and an existing non-directory throws.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("File.mkdirs() failed.");
			}
			return true;
		} else if (!dir.isDirectory()) {
			throw new IOException("Cannot create path. " + dir.toString()
					+ " already exists and is not a directory.");
		}
		return false;
	}

	/**
	 * Convenience method to checks a location for the existence of a directory and attempts to
	 * create the structure if not present.
	 * 
	 * @param dirname The directory to check.
	 * @return true if the Directory was created, false otherwise.
	 * @throws IOException if the directory cannot be created.
	 */
	public static boolean ensureDirectoryPath(String dirname) throws IOException {
		return ensureDirectory(new File(dirname));
	}

	/**
	 * Output "Debug" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logDebug(String message) {
		if (isLoggable(Log.DEBUG)) {
			message = BillingLog.formatMessage(message);
			Log.d("VIVIDRuntime", message);
			writeToFile( message );
		}
	}

	/**
	 * Output "Error" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logError(String message) {
		if (isLoggable(Log.ERROR)) {
			message = BillingLog.formatMessage(message);
			Log.e("VIVIDRuntime", message);
			writeToFile( message );
		}
	}

	/**
	 * Output "Error" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logErrorWithThrowable(String message, Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			message = BillingLog.formatMessage(message);
			Log.e("VIVIDRuntime", message, tr);
			writeToFile( message );
		}
	}

	/**
	 * Output "Warn" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logWarning(String message) {
		if (isLoggable(Log.WARN)) {
			message = BillingLog.formatMessage(message);
			Log.w("VIVIDRuntime", message);
			writeToFile( message );
		}
	}

	/**
	 * Output "Verbose" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logVerbose(String message) {
		if (isLoggable(Log.VERBOSE)) {
			message = BillingLog.formatMessage(message);
			Log.v("VIVIDRuntime", message);
		}
	}

	/**
	 * Output "Verbose" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logVerboseIfDebug(String message) {
		if (enabled && isLoggable(Log.VERBOSE)) {
			message = BillingLog.formatMessage(message);
			Log.v("VIVIDRuntime", message);
		}
	}

	/**
	 * Output "Verbose" level log.
	 * 
	 * @param message message for the log
	 */
	public static void logVerboseIfVerbose(String message) {
		if (verbose && isLoggable(Log.VERBOSE)) {
			message = BillingLog.formatMessage(message);
			Log.v("VIVIDRuntime", message);
		}
	}

	/**
	 * Format messages for log.
	 * 
	 * @param message message for the log
	 * 
	 * @return formatted string
	 */
	private static final String formatMessage(String message) {
		// Index 2 skips formatMessage and the log method that called it, so the tag names that
		// method's caller. This holds only while formatMessage is called directly from a public
		// log method; one more helper in between would shift the frame.
		final StackTraceElement traceElement = new Throwable().getStackTrace()[2];

		StringBuffer format = new StringBuffer(256);
		format.append("Billing");

		format.append("[");
		String className = traceElement.getClassName();
		int i = className.lastIndexOf('.');
		if (i != -1) {
			// Keeps the simple class name, e.g. "a.b.Foo" becomes "Foo", giving a prefix like
			// "Billing[Foo:Foo.java:42] ".
			className = className.substring(i + 1);
		}
		format.append(className);
		if (traceElement.getFileName() != null) {
			format.append(":");
			format.append(traceElement.getFileName());
		}
		if (traceElement.getLineNumber() != -1) {
			format.append(":");
			format.append(traceElement.getLineNumber());
		}
		format.append("] ");
		format.append(message);

		return format.toString();
	}

}
