package com.velnenor.cs.generic.debug;

import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.Calendar;

/**
 * Various utility methods to aid debugging.
 */
public class DebugUtils {

    /**
     * Cap, in chars, on the text returned by getErrorString.
     */
    private static final int MAX_ERROR_LENGTH = 8000;

    /**
     * Make the constructor private, since this class is intended to be stateless.
     */
    private DebugUtils() {
    }

    /**
     * Returns a formatted timestamp for the current system time.
     *
     * @return The time in format hh.mm.ss:msec
     */
    public static String getTimeStamp() {
        StringBuffer buf = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        String milli = Integer.toString(cal.get(Calendar.MILLISECOND));
        String sec = Integer.toString(cal.get(Calendar.SECOND));
        String min = Integer.toString(cal.get(Calendar.MINUTE));
        String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        // Each field is zero-padded to a fixed width, e.g. 9:05:03 and 7 ms gives "09.05.03:007".
        if (hour.length() < 2) {
            buf.append("0");
        }
        buf.append(hour);
        buf.append(".");
        if (min.length() < 2) {
            buf.append("0");
        }
        buf.append(min);
        buf.append(".");
        if (sec.length() < 2) {
            buf.append("0");
        }
        buf.append(sec);
        buf.append(":");
        // Milliseconds are padded to three digits: "7" becomes "007" and "45" becomes "045".
        for (int i = milli.length(); i < 3; i++) {
            buf.append("0");
        }
        buf.append(milli);
        return buf.toString();
    }

    /**
     * This method prints the meaningful error messages that developers wish to print the
     * the java.lang.Throwable messages and Stack Trace, inorder to enable effective error
     * analysis and debug.
     *
     * @param aThrowable
     *        Java throwable object
     * @return the throwable message and stacktrace in a string
     */
    public static String makeExceptionToString(Throwable aThrowable) {
        // Create a StringWriter to translate to a String
        StringWriter lErrorWriter = new StringWriter();

        // Create a PrintWriter with the target as the StringWriter
        PrintWriter lPrWriter = new PrintWriter(lErrorWriter);

        // Write the output into the PrintWriter
        lPrWriter.println(aThrowable.getMessage());

        // The stack trace's first line usually repeats the message, so the message can appear
        // twice in the result.
        aThrowable.printStackTrace(lPrWriter);

        // return the ErrorString
        return lErrorWriter.toString();
    }

    /**
     * Returns the fully qualified name of the calling method.
     *
     * @return class name and method name of the caller, separated by a dot
     */
    public static String getExecutingMethod() {
        // Index 0 is getExecutingMethod itself, so index 1 is its caller; a JVM that omits stack
        // frames can make this array shorter.
        StackTraceElement[] elt = (new Throwable()).getStackTrace();
        StackTraceElement executingMethod = elt[1];  // [0] is this method
        return (executingMethod.getClassName() + "." + executingMethod.getMethodName());
    }

    /**
     * Reads the given httpUrlConnnection error stream and returns its content as string.
     * Only considers MAX_ERROR_LENGTH as chars from beginning, since all errors are not block
     * on finishing of read.
     *
     * @param httpUrlConnection
     * @return string containing the error stream message
     */
    public static String getErrorString(HttpURLConnection httpUrlConnection) {
        StringBuilder sB = new StringBuilder();
        BufferedReader bR = null;
        InputStream iS = null;
        String msg;

        // A missing connection and a missing error stream both yield "", the same as an empty
        // body.
        if (httpUrlConnection == null)
        {
            return "";
        }
        else if (httpUrlConnection.getErrorStream() == null)
        {
            return "";
        }

        // getErrorString is called a second time here, so the stream read is not the one that was
        // null-checked above.
        iS = httpUrlConnection.getErrorStream();

        // The reader uses the platform default charset, not the charset the response declares.
        bR = new BufferedReader(new InputStreamReader(iS));

        try {
            while ((msg = bR.readLine()) != null)
            {
                // Every line, including the last, ends with "\n" whatever line separator the
                // server used.
                sB.append(msg + "\n");
            }

        } catch (IOException e) {
            // A read failure keeps the text read so far and appends this marker instead of
            // throwing.
            sB.append(" Error reading Http error stream ");
        } finally {
            StreamUtils.closeQuietly(bR);
        }

        // The whole stream is read before truncating, so the cap limits the result but not the
        // memory used while reading.
        if ( sB.length() > MAX_ERROR_LENGTH ) {
            return sB.substring(0, MAX_ERROR_LENGTH);
        } else {
            return sB.toString();
        }
    }

}
