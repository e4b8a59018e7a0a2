/*
 * Keeps one visibility flag per column of a service list table, loaded at construction from the
 * preference stored under the given key and written back on every change. The stored form is the
 * version tag, a colon, then one '1' or '0' per column. A value with another tag or length is
 * ignored, and a default array picked by the key is cloned instead. setVisible stores the change
 * and then notifies the single registered listener.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma3.client.emma.ui.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This is the column visibility setup for EmmaUIs Service List tables
 */
public class StoredColumnVisibility implements ColumnVisibility
{

    private static final Boolean[] DOWNLOAD_DEFAULT =
    {
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.FALSE,
      Boolean.FALSE
    };

    private static final Boolean[] MANAGE_DEFAULT =
    {
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.FALSE,
      Boolean.FALSE
    };

    private static final Boolean[] SELECT_SERVICE_DEFAULT =
    {
      Boolean.FALSE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.FALSE,
      Boolean.TRUE,
      Boolean.TRUE,
      Boolean.FALSE,
      Boolean.FALSE
    };

    private static final char HIDE = '0';
    private static final char SHOW = '1';
    private static final String VERSION = "VER3";

    private final String aPropertyKey;
    private final Boolean[] aConfig;
    private ColumnVisibilityListener aListener;
    private IPreferenceStore aPreferences;

    /**
     * @param pPropertyKey the property key used to read saved state.
     */
    public StoredColumnVisibility(final String pPropertyKey)
    {
        aPropertyKey = pPropertyKey;

        final Activator vActivator = Activator.getInstance();
        if (vActivator != null)
        {
            aPreferences = vActivator.getPreferenceStore();
        }
        final String vSavedValue = aPreferences.getString(aPropertyKey);

        // The offset skips the tag and the colon, so with "VER3" the flags start at index 5 and n
        // columns need a string of 5 + n characters; a saved value for a different column count
        // falls back to the defaults.
        final int vDataOffset = VERSION.length() + 1;
        final int vExpectedLength = vDataOffset + ColumnMetaData.NUMBER_OF_COLUMNS;

        if (vSavedValue != null && vSavedValue.startsWith(VERSION + ':') &&
            vSavedValue.length() == vExpectedLength)
        {
            aConfig = new Boolean[ColumnMetaData.NUMBER_OF_COLUMNS];
            for (int vI = 0; vI < aConfig.length; vI++)
            {
                // Any character other than SHOW reads as hidden.
                aConfig[vI] = Boolean.valueOf(vSavedValue.charAt(vI + vDataOffset) == SHOW);
            }
        }
        else if ("ServiceListColumns".equals(pPropertyKey))
        {
            // Cloned so that setVisible changes only this instance's copy and never the shared
            // default array.
            aConfig = SELECT_SERVICE_DEFAULT.clone();
        }
        else if ("ManageLocalServicesColumns".equals(pPropertyKey))
        {
            aConfig = MANAGE_DEFAULT.clone();
        }
        else
        {
            aConfig = DOWNLOAD_DEFAULT.clone();
        }
    }

    void save()
    {
        final StringBuilder vValue = new StringBuilder();

        vValue.append(VERSION);
        vValue.append(':');

        // For example, the flags visible, visible, hidden are written as "VER3:110".
        for (int vI = 0; vI < aConfig.length; vI++)
        {
            final boolean vVisible = aConfig[vI].booleanValue();
            if (vVisible)
            {
                vValue.append(SHOW);
            }
            else
            {
                vValue.append(HIDE);
            }
        }
        aPreferences.setValue(aPropertyKey, vValue.toString());
    }

    @Override
    public boolean isVisible(final int pColumnNbr)
    {
        return aConfig[pColumnNbr].booleanValue();
    }

    @Override
    public void setVisible(final int pColumnNbr, final boolean pVisible)
    {
        aConfig[pColumnNbr] = Boolean.valueOf(pVisible);
        // Saved before the listener runs, so anything reading the preference store during the
        // callback finds the new value.
        save();
        if (aListener != null)
        {
            // A null argument makes ServiceListTableResizeAdapter keep the ColumnVisibility it
            // already holds.
            aListener.columnVisibilityChanged(null);
        }
    }

    @Override
    public void setVisibilityChangeListener(final ColumnVisibilityListener pListener)
    {
        aListener = pListener;
    }
}
