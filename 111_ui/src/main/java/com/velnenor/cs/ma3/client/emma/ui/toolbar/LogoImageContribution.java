/*
 * Contributes an empty SWT composite to a workbench window's toolbar, using a grid layout with the
 * same small margin on every side.
 */
package com.velnenor.cs.ma3.client.emma.ui.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * LogoImageContribution is a control contributed to the toolbar.
 */
public class LogoImageContribution extends WorkbenchWindowControlContribution
{

    /**
     * Used for both the width and height margins of the grid layout.
     */
    static final int MARGIN = 3;

    @Override
    protected Control createControl(final Composite pParent)
    {
        // No child controls are added here, so the composite's size comes from these margins
        // alone.
        Composite vComposite = new Composite(pParent, SWT.NONE);
        GridLayout vGridLayout = new GridLayout();
        vGridLayout.marginWidth = MARGIN;
        vGridLayout.marginHeight = MARGIN;
        vComposite.setLayout(vGridLayout);

        return vComposite;
    }

}
