/*
 * Lets the user pick the application's display language and saves the choice as a "-nl" option in
 * an ini file that IniFileParser reads and writes. The static block fixes the supported codes and
 * their display names, and LANGUAGE_NAMES gives their order, which is also the combo's item order,
 * so a combo index maps straight to a code. createContents builds the combo and calls
 * setInitialValue, which reads the file through readOptions and picks the entry to show. performOk
 * later compares the selection with what was shown on opening and rewrites the file only when it
 * differs. The option list, the -nl option and aSetAutoLangAtStart carry the state between these
 * steps.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.serviceclient.core.inifile.IniFileParser;
import com.velnenor.cs.ma3.serviceclient.core.inifile.Option;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LanguagePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    static final String NL_OPTION = "-nl";
    static final String ENGLISH = "en";
    /**
     * Maps each supported language code to the name shown in the combo; a new language needs an
     * entry here in the static block.
     */
    public static final Map<String, String> LANGUAGE_MAP = new HashMap<>();
    /**
     * Language codes in display order, filled and sorted once in the static block; combo item i
     * shows the name for LANGUAGE_NAMES.get(i), so the two must keep the same order.
     */
    public static final List<String> LANGUAGE_NAMES = new ArrayList<>();

    private Combo aLanguagesCombo;
    /**
     * Kept from the last readOptions call so performOk writes through the same parser and can name
     * its file path in the error message.
     */
    private IniFileParser aIniParser;
    /**
     * All options read from the file; null until a read succeeds, which is how performOk tells
     * that the first read failed.
     */
    private List<Option> aOptionList;
    /**
     * The -nl option found in aOptionList, or null when there is none or when setInitialValue
     * removed an unknown value.
     */
    private Option aLanguageOption;

    /**
     * Combo index chosen automatically because the file held no usable -nl value (English or the
     * JVM's user.language); -1 means the selection came from the file's own -nl value, and
     * performOk picks its comparison by this sign.
     */
    private int aSetAutoLangAtStart = -1;

    static
    {
        LANGUAGE_MAP.put(ENGLISH, "English");
        LANGUAGE_MAP.put("zh", "\u7b80\u4f53\u4e2d\u6587 (Simplified)");
        // as new language files appear, add them here

        // load languages list from map
        for (String vLang : LANGUAGE_MAP.keySet())
        LANGUAGE_NAMES.add(vLang);
        // sort languages by code, except Portuguese needs to be displayed after Portuguese-Brazil
        Collections.sort(LANGUAGE_NAMES, new Comparator<String>()
        {
            @Override
            public int compare(String pString1, String pString2)
            {
                // Nulls sort first and identical references give 0; otherwise plain code order,
                // except that "pt" sorts after any code starting with "pt_": comparing "pt" with
                // "pt_BR" returns 1, giving pt_BR, pt. With the current two entries the order is
                // en, zh.
                if (pString1 == pString2)
                    return 0;
                if (pString1 == null)
                    return -1;
                if (pString2 == null)
                    return 1;

                if (pString1.equals("pt") && pString2.startsWith(pString1 + "_"))
                    return 1;
                if (pString2.equals("pt") && pString1.startsWith(pString2 + "_"))
                    return -1;

                return pString1.compareTo(pString2);
            }
        });
    }

    public LanguagePreferencePage()
    {
        super();
    }

    /**
     * Constructor.
     */
    public LanguagePreferencePage(String pTitle)
    {
        super(pTitle);
    }

    /**
     * Constructor.
     */
    public LanguagePreferencePage(String pTitle, ImageDescriptor pImage)
    {
        super(pTitle, pImage);
    }

    @Override
    protected Control createContents(Composite pParent)
    {
        Composite vComposite = new Composite(pParent, SWT.NONE);
        vComposite.setLayout(new RowLayout(SWT.VERTICAL));

        // Hides the Restore Defaults and Apply buttons, leaving OK as the way the choice is saved.
        noDefaultAndApplyButton();

        aLanguagesCombo = new Combo(vComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        aLanguagesCombo.setData("name", "Language_Combo");

        // Names are built in LANGUAGE_NAMES order so a combo index equals the position of its code
        // in LANGUAGE_NAMES, which setInitialValue and performOk rely on.
        String[] vLanguageList = new String[LANGUAGE_NAMES.size()];
        for (int i = 0; i < LANGUAGE_NAMES.size(); i++)
        {
            vLanguageList[i] = LANGUAGE_MAP.get(LANGUAGE_NAMES.get(i));
        }

        aLanguagesCombo.setItems(vLanguageList);
        aLanguagesCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent pEvent)
            {
            // nothing at present
            }
        });

        // Runs after setItems because it selects by index.
        setInitialValue();

        return vComposite;
    }

    void readOptions() throws IOException
    {
        // Reset first so a value from an earlier read does not survive a file without -nl.
        aLanguageOption = null;
        // The parser is created before readFile, so if the read throws, aIniParser is set while
        // aOptionList keeps its earlier value.
        aIniParser = new IniFileParser();
        aOptionList = aIniParser.readFile();
        for (Option vOption : aOptionList)
        {
            if (vOption.getName().equals(NL_OPTION))
                aLanguageOption = vOption; // more than one will get overwritten here, take last item
        }
    }

    void setInitialValue()
    {
        // Always found, since the static block puts English in the map; used as the fallback
        // selection.
        int vIndexEng = LANGUAGE_NAMES.indexOf(ENGLISH);
        try
        {
            readOptions();
            if (aLanguageOption != null)
            {
                String vOptionValue = aLanguageOption.getValue();
                int vIndex = LANGUAGE_NAMES.indexOf(vOptionValue);

                // A known code from the file is shown as is and aSetAutoLangAtStart stays -1, so
                // performOk compares codes against this value.
                if (vIndex >= 0)
                {
                    aLanguagesCombo.select(vIndex);
                }
                else
                {
                    // Unknown code, for example "fr": English is shown as an automatic choice and
                    // the -nl entry is removed from the in-memory list, so any later write drops
                    // it and puts a new -nl at the front.
                    aLanguagesCombo.select(vIndexEng);
                    aSetAutoLangAtStart = vIndexEng;

                    aOptionList.remove(aLanguageOption);
                    aLanguageOption = null;
                }
            }
            else
            {
                // No -nl in the file: fall back to the JVM default language, e.g. user.language
                // "zh" selects index 1 and records 1 as the automatic choice; a language not in
                // the list, or no property, gives English.
                String vUserLanguage = System.getProperty("user.language");
                if (vUserLanguage != null)
                {
                    int vIndex = LANGUAGE_NAMES.indexOf(vUserLanguage);
                    if (vIndex >= 0)
                    {
                        aLanguagesCombo.select(vIndex);
                        aSetAutoLangAtStart = vIndex;
                    }
                    else
                    {
                        aLanguagesCombo.select(vIndexEng);
                        aSetAutoLangAtStart = vIndexEng;
                    }
                }
                else
                {
                    aLanguagesCombo.select(vIndexEng);
                    aSetAutoLangAtStart = vIndexEng;
                }
            }
        }
        catch(IOException pIoException)
        {

            // aOptionList keeps its earlier value, null on a fresh page, which makes performOk try
            // the read again.
            aLanguagesCombo.select(vIndexEng);
            aSetAutoLangAtStart = vIndexEng;
            // Emma.ini could not be read, the auto language must be set
            System.out.println(pIoException.getLocalizedMessage());
        }
    }

    @Override
    public boolean performOk()
    {
        if (aOptionList == null)
        {
            // Emma.ini could not be read when the page opened; read it again so its other options
            // are kept
            try
            {
                readOptions();
            }
            catch(IOException pIoException)
            {
                System.out.println(pIoException.getLocalizedMessage());
            }
        }

        if (aOptionList != null)
        {
            // Normal case: the file is rewritten only when the selection differs from what the
            // page opened with.
            boolean vUpdateFile = false;
            String vOldValue = null;

            if (aLanguageOption != null)
                vOldValue = aLanguageOption.getValue();

            int vSelectedIndex = aLanguagesCombo.getSelectionIndex();

            if (vSelectedIndex >= 0)
            {
                // The file had a valid -nl: write when the selected code differs from it, e.g.
                // file "en" and selection "zh" set the option to "zh".
                if (aSetAutoLangAtStart < 0 && (!LANGUAGE_NAMES.get(vSelectedIndex).equals(vOldValue)))
                {
                    String vSelectedLang = LANGUAGE_NAMES.get(vSelectedIndex);

                    // Reusing the existing option keeps its place in the list; without one, -nl
                    // becomes the first option.
                    if (aLanguageOption != null)
                        aLanguageOption.setValue(vSelectedLang);
                    else
                        aOptionList.add(0, new Option(NL_OPTION, vSelectedLang));
                    vUpdateFile = true;
                }

                // The language was chosen automatically: write only if the user moved away from
                // that index, e.g. automatic index 0 (English) and selection 1 add -nl zh at the
                // front.
                if (aSetAutoLangAtStart >= 0 && (vSelectedIndex != aSetAutoLangAtStart))
                {
                    String vSelectedLang = LANGUAGE_NAMES.get(vSelectedIndex);

                    if (aLanguageOption != null)
                        aLanguageOption.setValue(vSelectedLang);
                    else
                        aOptionList.add(0, new Option(NL_OPTION, vSelectedLang));
                    vUpdateFile = true;
                }
            }

            if (vUpdateFile == true)
            {
                // save options in Emma.ini
                try
                {
                    // Writes the whole option list back, then tells the user the language changed.
                    aIniParser.writeFile(aOptionList, Collections.emptyList());
                    EmmaMessageDialog.openInformation(getShell(),
                        EmmaUIMessages.LanguagePreferencePage_ChangedLanguageTitle,
                        EmmaUIMessages.LanguagePreferencePage_ChangedLanguageInfo);
                }
                catch(IOException pIoException)
                {
                    // couldn't write Emma.ini
                    aLogger.error(EmmaUIErrorCodes.EC_B1_028,
                        "Failed to save Emma.ini: " + pIoException.getMessage(), pIoException);

                    String vErrMsg = MessageFormat.format(EmmaUIMessages.LanguagePreferencePage_FailedToSaveMessage,
                        aIniParser.getFilePath());
                    EmmaMessageDialog.openError(getShell(),
                        EmmaUIMessages.LanguagePreferencePage_FailedToSaveTitle, vErrMsg);

                    // Returning false keeps the preference dialog open after the error is shown.
                    return false;
                }
            }
        }
        else
        {
            // The file still could not be read: start from an empty list, so the write holds only
            // the new -nl option.
            if (aOptionList == null)
            {
                aOptionList = new LinkedList<>();
            }

            // Same rule as the automatic case above: nothing is written while the selection equals
            // the automatic index.
            int vSelectedIndex = aLanguagesCombo.getSelectionIndex();

            // Nothing was changed, so Emma.ini is left as it is.
            if (vSelectedIndex < 0 || aSetAutoLangAtStart == vSelectedIndex)
                return super.performOk();

            if (vSelectedIndex >= 0 && aSetAutoLangAtStart != vSelectedIndex)
            {
                String vSelectedLang = LANGUAGE_NAMES.get(vSelectedIndex);
                aOptionList.add(0, new Option(NL_OPTION, vSelectedLang));
            }

            // save options in Emma.ini
            try
            {
                // aIniParser exists here because readOptions created it before its read failed.
                aIniParser.writeFile(aOptionList, Collections.emptyList());
                EmmaMessageDialog.openInformation(getShell(),
                    EmmaUIMessages.LanguagePreferencePage_ChangedLanguageTitle,
                    EmmaUIMessages.LanguagePreferencePage_ChangedLanguageInfo);
            }
            catch(IOException pIoException)
            {
                // couldn't write Emma.ini
                aLogger.error(EmmaUIErrorCodes.EC_B1_028,
                    "Failed to save Emma.ini: " + pIoException.getMessage(), pIoException);

                String vErrMsg = MessageFormat.format(EmmaUIMessages.LanguagePreferencePage_FailedToSaveMessage,
                    aIniParser.getFilePath());
                EmmaMessageDialog.openError(getShell(),
                    EmmaUIMessages.LanguagePreferencePage_FailedToSaveTitle, vErrMsg);
                return false;
            }
        }

        // Reached after a successful write or when nothing needed writing.
        return super.performOk();
    }

    @Override
    public void init(IWorkbench pWorkbench)
    {
        // Nothing.
    }
}
