package com.bralevio.api.util;

import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of the program. Lines go to the printer set by {@link #setLogPrinter} (System.out when
 * there is none) and, when the log setting says so, to the log file.
 * All methods lock Log.class, so a caller can keep several lines together by locking it too.
 */
public final class Log {

    /** Item mark for a heading item. */
    public static final String ITEM_STAR = "* "; //$NON-NLS-1$
    /** Item mark for a list item. */
    public static final String ITEM_POINT = "- "; //$NON-NLS-1$
    /** Indentation for data lines under an item. */
    public static final String ITEM_DATA = "    "; //$NON-NLS-1$
    /** A separator line. */
    public static final String LINE_SEPARATOR =
        "------------------------------------------------------------"; //$NON-NLS-1$
    /** Header for title lines. */
    public static final String LINE_HEADER = "## "; //$NON-NLS-1$

    private static final String HDR_WARNING = "WARNING: "; //$NON-NLS-1$
    private static final String HDR_ERROR = "ERROR: "; //$NON-NLS-1$
    private static final String HDR_DEBUG = "DEBUG: "; //$NON-NLS-1$

    private static final String FMT_CURRENT_TIME = "HH:mm:ss.SSS "; //$NON-NLS-1$
    private static final String FMT_ELAPSED_TIME = "%8.3f "; //$NON-NLS-1$

    private static LogPrinter printer = null;
    private static boolean useCurrentTime = true;
    private static String lineHeader = null;
    private static boolean debug = false;
    /**
     * Set when Log is first used; the elapsed-time format counts from here.
     */
    private static final long startTime = System.currentTimeMillis();

    private static String logFileName = null;
    private static PrintWriter logFile = null;

    private Log() {
    }

    // settings ----------------------------------------------------------------

    /** Sets where the lines go; null prints to System.out. */
    public static synchronized void setLogPrinter(LogPrinter prn) {
        printer = prn;
    }

    /** true: each line starts with the time of day; false: with the seconds since start. */
    public static synchronized void setUseCurrentTime(boolean use) {
        useCurrentTime = use;
    }

    /** Sets a header put before each line (after the time); null for none. */
    public static synchronized void setLineHeader(String header) {
        lineHeader = header;
    }

    /** Turns debug lines on regardless of the log setting (the -dbg switch). */
    public static synchronized void setDebug(boolean dbg) {
        debug = dbg;
    }

    /** Tells whether debug lines are printed. */
    public static synchronized boolean isDebug() {
        // The setting is read on every call, so changing it takes effect without a restart.
        return debug || SystemProperty.getCurrentProperty().isSysLogDebug();
    }

    // message -----------------------------------------------------------------

    /** Prints an empty line. */
    public static synchronized void message() {
        print(""); //$NON-NLS-1$
    }

    public static synchronized void message(String text) {
        print(text);
    }

    /** Prints a text after an item mark such as {@link #ITEM_POINT}. */
    public static synchronized void message(String item, String text) {
        print(item + text);
    }

    /** Prints a MessageFormat pattern ({0}, {1}...) filled with the arguments. */
    public static synchronized void message(String fmt, Object[] args) {
        // MessageFormat treats a single quote as an escape, so a literal apostrophe in the pattern
        // must be written ''.
        print(MessageFormat.format(fmt, args));
    }

    public static synchronized void message(Throwable ex) {
        print(describe(ex));
    }

    // warning, error, debug ---------------------------------------------------

    public static synchronized void warning(String text) {
        print(HDR_WARNING + text);
    }

    public static synchronized void warning(Throwable ex) {
        print(HDR_WARNING + describe(ex));
        printStackTraceIfDebug(ex);
    }

    public static synchronized void error(String text) {
        print(HDR_ERROR + text);
    }

    public static synchronized void error(Throwable ex) {
        print(HDR_ERROR + describe(ex));
        printStackTraceIfDebug(ex);
    }

    public static synchronized void debug(String text) {
        if (isDebug()) {
            print(HDR_DEBUG + text);
        }
    }

    public static synchronized void debug(Throwable ex) {
        if (isDebug()) {
            print(HDR_DEBUG + describe(ex));
            printStackTraceIfDebug(ex);
        }
    }

    public static synchronized void debug(String text, Throwable ex) {
        if (isDebug()) {
            print(HDR_DEBUG + text + ": " + describe(ex)); //$NON-NLS-1$
            printStackTraceIfDebug(ex);
        }
    }

    // private -----------------------------------------------------------------

    private static String describe(Throwable ex) {
        if (ex == null) {
            // A null throwable is printed as "null" rather than failing.
            return String.valueOf((Object) null);
        }
        if (ex instanceof Exception) {
            return SystemException.getMessageWithCause((Exception) ex);
        }
        return ex.toString();
    }

    private static void printStackTraceIfDebug(Throwable ex) {
        // warning and error print the stack trace only in debug mode. Without it, only the message
        // with its causes is shown.
        if (ex == null || !isDebug()) {
            return;
        }
        for (StackTraceElement ste : ex.getStackTrace()) {
            print(ITEM_DATA + "at " + ste); //$NON-NLS-1$
        }
    }

    private static void print(String text) {
        StringBuilder sb = new StringBuilder();
        if (useCurrentTime) {
            // Time of day, e.g. "14:03:07.250 ".
            sb.append(new SimpleDateFormat(FMT_CURRENT_TIME).format(new Date()));
        } else {
            // Seconds since start, padded to 8 characters: 12345 ms gives "  12.345 ".
            sb.append(String.format(FMT_ELAPSED_TIME,
                (System.currentTimeMillis() - startTime) / 1000.0));
        }
        if (lineHeader != null) {
            sb.append(lineHeader);
        }
        sb.append(text);
        String line = sb.toString();

        if (printer != null) {
            printer.println(line);
        } else {
            System.out.println(line);
        }
        // The file gets the same line as the printer, time and header included.
        printToFile(line);
    }

    /** Appends the line to the log file when the log setting asks for it. */
    private static void printToFile(String line) {
        SystemProperty prop = SystemProperty.getCurrentProperty();
        String fileName = prop.isSysLogOutput() ? prop.getSysLogFileName() : null;
        // An empty file name counts as no log file.
        if (fileName != null && fileName.isEmpty()) {
            fileName = null;
        }
        // The file is reopened only when the configured name changes; a change to none just closes
        // the old one.
        if (fileName == null ? logFileName != null : !fileName.equals(logFileName)) {
            if (logFile != null) {
                logFile.close();
                logFile = null;
            }
            // The name is recorded before opening, so a file that fails to open is not retried
            // until the name changes again; until then lines go to the printer only.
            logFileName = fileName;
            if (fileName != null) {
                try {
                    // Appends to an existing file. Autoflush writes each line out at once, so
                    // lines already logged are kept if the program stops abruptly.
                    logFile = new PrintWriter(new FileWriter(fileName, true), true);
                } catch (IOException ex) {
                    // Not logged through Log, to keep away from recursion.
                    System.err.println(HDR_ERROR + ex);
                }
            }
        }
        if (logFile != null) {
            logFile.println(line);
        }
    }
}
