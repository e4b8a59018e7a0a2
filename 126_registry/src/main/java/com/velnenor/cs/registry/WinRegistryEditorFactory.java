/*
 * Hands out one shared registry editor, and only when osgi.os is win32; on other platforms it logs
 * and returns an empty Optional without touching the cache. On Windows the first call creates the
 * editor under a lock on SYNCH_OBJECT, so concurrent first calls create just one, and later calls
 * return that same instance.
 */
package com.velnenor.cs.registry;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.Optional;

/**
 * Provides the registry editor, which is only available on Windows.
 */
public class WinRegistryEditorFactory
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final Object SYNCH_OBJECT = new Object();
    /**
     * Stays empty until the first call made on Windows, then holds the single cached editor.
     */
    private static Optional<WinRegistryEditor> aEditor = Optional.empty();

    private WinRegistryEditorFactory()
    {
    }

    /**
     * @return the editor
     */
    public static Optional<WinRegistryEditor> getRegistryEditor()
    {
        String vOsProperty = System.getProperty("osgi.os");
        if (!"win32".equals(vOsProperty))
        {
            aLogger.info("Not on Windows. No registry editor available");
            return Optional.empty();
        }

        synchronized (SYNCH_OBJECT)
        {
            if (! aEditor.isPresent())
            {
                aEditor = Optional.of(new WinRegistryEditorImplementation());
            }
        }
        return aEditor;
    }
}
