/*
 * Application model processor that hides the injected tools menu when the framework executes it.
 */
package com.velnenor.cs.ma3.client.xft.processors;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;

public class ToolsMenuProcessor {

    @Inject
    @Named("menu:cs.ma3.client.emma.menu.tools")
    private MMenu aMenu;

    @Execute
    public void execute() {
        // Hiding the menu leaves it in the model instead of removing it.
        aMenu.setVisible(false);
    }
}
