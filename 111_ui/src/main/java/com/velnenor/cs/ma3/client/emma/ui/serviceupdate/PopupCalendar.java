/*
 * Shows a calendar in a popup that starts at a given time and keeps the chosen date in
 * milliseconds. The time is copied into the calendar widget in createDialogArea and read back in
 * close, so getTimeInMillis returns the initial time until the popup has been closed. Pressing
 * Enter in the calendar, or double-clicking below a fixed y position, closes it.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.Calendar;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

/**
 * A popup containing a SWT Calendar.
 */
@SuppressWarnings("restriction")
public class PopupCalendar extends PopupDialog
{

    /** Y coordinate value. Only allow user to close date selection for y values > this. */
    private static final int DATE_FIELD_Y_LOC = 42;

    /**
     * Holds the initial time until close, and the selected date after that.
     */
    private long aDateTimeInMillis;

    private DateTime aDateTime;

    /**
     * Constructor.
     *
     * @param pParent the parent shell
     * @param pInitialTime the initial date/time
     */
    public PopupCalendar(Shell pParent, long pInitialTime)
    {
        // A plain popup that takes focus when it opens, with no saved size or location, no dialog
        // menu and no title or info text.
        super(pParent, SWT.NONE, true, false, false, false, false, null, null);
        aDateTimeInMillis = pInitialTime;
    }

    /**
     * Get the date time.
     *
     * @return the date/time
     */
    public DateTime getDateTime()
    {
        return aDateTime;
    }

    /**
     * Returns the selected date in milliseconds.
     *
     * @return the selected date in milliseconds
     */
    public long getTimeInMillis()
    {
        return aDateTimeInMillis;
    }

    @Override
    protected Control createDialogArea(Composite pDialogParent)
    {
        aDateTime = new DateTime(pDialogParent, SWT.CALENDAR);
        aDateTime.setToolTipText(EmmaUIMessages.PopupCalendar_SelectADateAndPressEnter);
        Calendar vCalendar = Calendar.getInstance();
        vCalendar.setTimeInMillis(aDateTimeInMillis);
        // SWT DateTime months and Calendar.MONTH both count from 0, so the values pass through
        // unchanged.
        aDateTime.setYear(vCalendar.get(Calendar.YEAR));
        aDateTime.setMonth(vCalendar.get(Calendar.MONTH));
        aDateTime.setDay(vCalendar.get(Calendar.DATE));
        aDateTime.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent pE)
            {
                super.keyPressed(pE);
                if (pE.keyCode == SWT.CR)
                {
                    close();
                }
            }
        });
        aDateTime.addMouseListener(new MouseAdapter()
        {
            // Only close when user double clicks OUTSIDE of date field
            @Override
            public void mouseDown(MouseEvent pE)
            {
                super.mouseDown(pE);
                // Either the press or the release of a double click can close the popup, as long
                // as the pointer is below DATE_FIELD_Y_LOC.
                if (pE.button == 1 && pE.count > 1 && pE.y > DATE_FIELD_Y_LOC)
                {
                    close();
                }
            }

            @Override
            public void mouseUp(MouseEvent pE)
            {
                super.mouseUp(pE);
                if (pE.button == 1 && pE.count > 1 && pE.y > DATE_FIELD_Y_LOC)
                {
                    close();
                }
            }
        });
        // Returns the parent itself, since the calendar is its only content.
        return pDialogParent;
    }

    @Override
    public boolean close()
    {
        // The new Calendar starts at the current time and set replaces only the year, month and
        // day, so the stored value keeps the time of day at which the popup was closed. aDateTime
        // is read here, so this expects createDialogArea to have run.
        Calendar vCalendar = Calendar.getInstance();
        vCalendar.set(aDateTime.getYear(), aDateTime.getMonth(), aDateTime.getDay());
        aDateTimeInMillis = vCalendar.getTimeInMillis();
        return super.close();
    }

}
