package com.velnenor.cs.ma3.client.emma.ui.servicelist.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the finding and choosing of a service: an entry picked from the filter combo of the service selection applies
 * the filter text that it shows, also after a text was added to the shared filter history (a service chosen for
 * another phone) while the combo was open.
 */
public class FreeTextFilterCompositeFactoryTest {

    @Test
    public void testThePickedHistoryEntryIsApplied() {
        Shell vShell = new Shell(Display.getDefault());
        try {
            FreeTextFilterHistory vHistory = new FreeTextFilterHistory(null);
            vHistory.add("xperia 1");
            vHistory.add("xperia 5");
            String[] vApplied = new String[1];
            CCombo vCombo = FreeTextFilterCompositeFactory.createFilterComboBox(vShell,
                pText -> vApplied[0] = pText, vHistory);
            vHistory.add("xperia 10");
            vCombo.select(1);
            vCombo.notifyListeners(SWT.Selection, new Event());
            Assert.assertEquals("xperia 1", vApplied[0]);
        } finally {
            vShell.dispose();
        }
    }
}
