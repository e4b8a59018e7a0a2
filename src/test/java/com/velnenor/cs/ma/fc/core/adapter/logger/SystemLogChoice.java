package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.velnenor.cs.ma3.client.emma.ui.preferences.SystemLogPreferencePage;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs in the program's bundles (FrameworkRunner): chooses a level on the System Log page, by the text that its
 * button starts with, and presses OK. Gives nothing.
 */
public class SystemLogChoice implements Function<String, String> {

    @Override
    public String apply(String pLevel) {
        Display vDisplay = Display.getDefault();
        Shell vShell = new Shell(vDisplay);
        try {
            SystemLogPreferencePage vPage = new SystemLogPreferencePage();
            vPage.createControl(vShell);
            choose(vPage.getControl(), pLevel);
            vPage.performOk();
        } finally {
            vShell.dispose();
            vDisplay.dispose();
        }
        return null;
    }

    private static void choose(Control pControl, String pLevel) {
        if (pControl instanceof Button && (pControl.getStyle() & SWT.RADIO) != 0) {
            ((Button) pControl).setSelection(((Button) pControl).getText().startsWith(pLevel));
        } else if (pControl instanceof Composite) {
            for (Control vChild : ((Composite) pControl).getChildren()) {
                choose(vChild, pLevel);
            }
        }
    }
}
