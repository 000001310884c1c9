package com.bralevio.api.util;

/**
 * Receives the lines written through {@link Log}.
 */
public interface LogPrinter {

    /**
     * Prints one line. May be called from any thread.
     * @param line the line, without line terminator.
     */
    void println(String line);
}
