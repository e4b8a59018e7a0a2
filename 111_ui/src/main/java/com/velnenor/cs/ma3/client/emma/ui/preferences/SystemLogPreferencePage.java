/*
 * Lets the user choose between DEBUG and TRACE as the logging level through two radio buttons.
 * createContents builds the header, the buttons and a note with a bold title, then setInitialValue
 * marks the button for LoggingHandler's current level. performOk applies the chosen level at once
 * through setAndSaveLogLevel, which also stores it in configuration-scope preferences under the
 * startup-level key.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.sonyericsson.cs.logging.LogPreferences;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.apache.logging.log4j.Level;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class SystemLogPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String LOG_PROPERTY_QUALIFIER = "logging";

    private Button aDebugLevelButton;
    private Button aTraceLevelButton;

    public SystemLogPreferencePage()
    {
        super();
    }

    public SystemLogPreferencePage(String pTitle)
    {
        super(pTitle);
    }

    public SystemLogPreferencePage(String pTitle, ImageDescriptor pImage)
    {
        super(pTitle, pImage);
    }

    @Override
    protected Control createContents(Composite pParent)
    {
        Composite vComposite = new Composite(pParent, SWT.NONE);
        vComposite.setLayout(new RowLayout(SWT.VERTICAL));

        noDefaultAndApplyButton();
        // This text is shown in the note at the bottom, not under the header.
        String vHeaderNoteText = EmmaUIMessages.SystemLogPreferencePage_ChooseLogLevelInfo;

        Label vHeader = new Label(vComposite, SWT.LEFT | SWT.WRAP);
        vHeader.setText(EmmaUIMessages.SystemLogPreferencePage_ChooseLogLevel);

        aDebugLevelButton = new Button(vComposite, SWT.RADIO);
        aDebugLevelButton.setText(EmmaUIMessages.SystemLogPreferencePage_DebugDesc);

        aTraceLevelButton = new Button(vComposite, SWT.RADIO);
        aTraceLevelButton.setText(EmmaUIMessages.SystemLogPreferencePage_TraceDesc);

        // empty spacer row
        new Label(vComposite, SWT.NONE);
        // The note follows the spacer label, below the radio buttons.
        createNoteComposite(vComposite, EmmaUIMessages.SystemLogPreferencePage_Note, vHeaderNoteText);

        setInitialValue();

        return vComposite;

    }

    private void setInitialValue()
    {
        Level vLoggingLevel = LoggingHandler.getLoggingLevel();

        // Any level other than TRACE, such as INFO or WARN, shows as DEBUG, so pressing OK then
        // sets DEBUG.
        if (vLoggingLevel.equals(Level.TRACE))
            aTraceLevelButton.setSelection(true);
        else
            aDebugLevelButton.setSelection(true);
    }

    protected Composite createNoteComposite(Composite pParent, String pTitle, String pMessage)
    {
        Composite vNoteComposite = new Composite(pParent, SWT.NONE);
        // Horizontal row: bold title first, then the wrapping message beside it.
        vNoteComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
        Label vNoteLabel = new Label(vNoteComposite, 1);
        vNoteLabel.setText(pTitle);
        vNoteLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Label vMessageLabel = new Label(vNoteComposite, SWT.WRAP);
        vMessageLabel.setText(pMessage);

        return vNoteComposite;
    }

    @Override
    public boolean performOk()
    {
        // The two radio buttons share one parent, so DEBUG being off means TRACE is selected.
        if (aDebugLevelButton.getSelection())
            setAndSaveLogLevel(Level.DEBUG);
        else
            setAndSaveLogLevel(Level.TRACE);

        return super.performOk();
    }

    private void setAndSaveLogLevel(Level pLevel)
    {

        // The running level changes first; a failed flush below only logs an error, so the running
        // and stored levels can then differ.
        LoggingHandler.setLoggingLevel(pLevel);
        String vLogValue = pLevel.toString();
        // Stored in the configuration scope under the "logging" node and written to disk at once,
        // so the level is the one of the next start.
        Preferences vPrefs = ConfigurationScope.INSTANCE.getNode(SystemLogPreferencePage.LOG_PROPERTY_QUALIFIER);
        // The stored value is the level's name, e.g. "DEBUG".
        vPrefs.put(LogPreferences.LOG_LEVEL_AT_STARTUP.toString(), vLogValue);
        try
        {
            vPrefs.flush();
        }
        catch (BackingStoreException pEx)
        {
            aLogger.error("Failed to save the log level.", pEx);
        }
    }

    @Override
    public void init(IWorkbench pWorkbench)
    {
        // Nothing.
    }
}
