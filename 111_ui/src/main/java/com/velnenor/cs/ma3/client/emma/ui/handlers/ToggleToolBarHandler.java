/*
 * Toggles the Emma toolbar of the command's window and keeps the menu item's check mark in step
 * with it. execute flips the visibility reported by EmmaToolBarManager and refreshes this
 * command's elements, which makes the workbench call updateElement to show the new state.
 */
package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.velnenor.cs.ma3.client.emma.ui.toolbar.EmmaToolBarManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Handler responsible for setting the visibility of the Emma Tool bar.
 */
public class ToggleToolBarHandler extends AbstractHandler implements IElementUpdater {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        // The new value is the negation of the current one, so each run alternates between shown
        // and hidden.
        EmmaToolBarManager.setVisible(window, !EmmaToolBarManager.isVisible());
        // NOTE
        // We fire command refresh so that the menu-items in the toolbar menu change (check/uncheck-images)
        ICommandService cmdService = window.getService(ICommandService.class);
        Map<String, IWorkbenchWindow> params = new HashMap<>();
        // The window is passed under the IWorkbenchWindow key so the refresh targets elements that
        // belong to this window.
        params.put("org.eclipse.ui.IWorkbenchWindow", window);
        cmdService.refreshElements(event.getCommand().getId(), params);
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void updateElement(UIElement element, Map parameters) {
        // The check state mirrors the single visibility flag from EmmaToolBarManager and ignores
        // the parameters.
        element.setChecked(EmmaToolBarManager.isVisible());
    }

}
