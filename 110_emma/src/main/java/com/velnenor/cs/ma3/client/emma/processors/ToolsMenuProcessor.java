/*
 * Shows or hides the injected tools menu when the processor runs: it is hidden for a flash tool
 * client and shown otherwise.
 */
package com.velnenor.cs.ma3.client.emma.processors;

import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;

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
        boolean vIsDeveloperWorld = ClientInfoHelper.getClientInfo().isFlashTool();
        
        // Visibility is set in both cases, so a previously hidden menu becomes visible again for
        // non-flash clients.
        aMenu.setVisible(!vIsDeveloperWorld);
    }
}
