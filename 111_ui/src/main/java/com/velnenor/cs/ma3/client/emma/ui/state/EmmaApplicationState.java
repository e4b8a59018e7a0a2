/*
 * Persists UI state to settings/ui_state.xml under the application data path as an Eclipse XML
 * memento, and leaves the content to StoredFilterAccess and OverrideConfigHistory. load reads the
 * file and hands the root memento to both. save builds a fresh root tagged uiState, lets both
 * write into it and then writes the file. All members are static, and the private constructor
 * prevents instances.
 */
package com.velnenor.cs.ma3.client.emma.ui.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.configure.OverrideConfigHistory;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.StoredFilterAccess;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * {@link EmmaApplicationState}
 */
public final class EmmaApplicationState
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public static final String UI_STATE_TAG = "uiState";

    private static final File UI_STATE = new File(FileSystemHelper.getInstance().getAppDataPath() +
            File.separator + "settings" + File.separator + "ui_state.xml");

    /**
     * Built from a null memento until load succeeds, so getOverrideConfigHistory never returns
     * null and save has a history to write even when no state file exists.
     */
    private static OverrideConfigHistory aOverrideConfigHistory = new OverrideConfigHistory(null);

    private EmmaApplicationState()
    {

    }

    /**
     * Loads application state from the ui state file.
     */
    public static void load()
    {
        // A missing file is not an error and the defaults stay in place. A parse or open failure
        // is logged and leaves the previous history unchanged.
        if (UI_STATE.exists())
        {
            try
            {
                IMemento vRootMemento = XMLMemento.createReadRoot(new FileReader(UI_STATE));
                StoredFilterAccess.load(vRootMemento);
                // Replaces the history object, so a reference fetched from
                // getOverrideConfigHistory before load keeps pointing at the old instance.
                aOverrideConfigHistory = new OverrideConfigHistory(vRootMemento);
            }
            catch (WorkbenchException | FileNotFoundException pEx)
            {
                aLogger.error(EmmaUIErrorCodes.EC_B1_014, "Could not load persisted UI state", pEx);
            }
        }
    }

    /**
     * saves application ui state to file.
     */
    public static void save()
    {
        XMLMemento vRootMemento = XMLMemento.createWriteRoot(UI_STATE_TAG);

        StoredFilterAccess.save(vRootMemento);
        aOverrideConfigHistory.save(vRootMemento);

        try
        {
            // Overwrites the whole file with the new root. A write failure is logged rather than
            // thrown.
            vRootMemento.save(new FileWriter(UI_STATE));
        }
        catch (IOException pEx)
        {
            aLogger.error(EmmaUIErrorCodes.EC_B1_015, "Failed to save UI state", pEx);
        }
    }

    /**
     * gives access to {@link OverrideConfigHistory}
     * @return {@link OverrideConfigHistory}
     */
    public static OverrideConfigHistory getOverrideConfigHistory()
    {
        return aOverrideConfigHistory;
    }

}
