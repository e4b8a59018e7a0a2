/*
 * Gives callers one lazily created registry editor on Windows and an empty Optional on other
 * platforms. After the first Windows call, every caller receives the same cached editor instance.
 */
package com.velnenor.cs.registry;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.Optional;

public class WinRegistryEditorFactory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final Object SYNCH_OBJECT = new Object();
    private static Optional<WinRegistryEditor> aEditor = Optional.empty();

    private WinRegistryEditorFactory() {
    }

    public static Optional<WinRegistryEditor> getRegistryEditor() {
        if (!"win32".equals(System.getProperty("osgi.os"))) {
            aLogger.info("Not on Windows. No registry editor available");
            return Optional.empty();
        }
        // The presence check and the assignment share this lock, so simultaneous first calls
        // create only one editor.
        synchronized (SYNCH_OBJECT) {
            if (!aEditor.isPresent()) {
                aEditor = Optional.of(new WinRegistryEditorImplementation());
            }
        }
        return aEditor;
    }
}
