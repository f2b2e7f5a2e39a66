/*
 * Converts a throwable's full printed stack trace to a String, optionally cut to a maximum length.
 */
package com.cyvotia.app520845.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public final class ErrorUtils {

    public final static String stackTraceToString(final Throwable e, final int maxLength) {
       String s = stackTraceToString(e);
       // Example: a 250-character trace with maxLength 100 returns the first 100 characters;
       // shorter traces are returned whole.
       if (s != null && s.length() > maxLength) {
          s = s.substring(0, maxLength);
       }
       return s;
    }
    
    public final static String stackTraceToString(final Throwable e) {
        // The message is kept only as the fallback if flushing throws.
        String s = e.getMessage();
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result, true);
        // The PrintWriter writes into the StringWriter, so result then holds the whole trace text.
        e.printStackTrace(printWriter);

        try {
            printWriter.flush();
            result.flush();

            final StringBuilder sb = new StringBuilder();

            // convert the stack traces to string
            sb.append(result.toString());
            s = sb.toString();
        } catch (final IOException ex) {
            // do nothing
        }
        return s;
    }
}
