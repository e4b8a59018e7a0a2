/*
 * Switches the workbench between layouts named by a command parameter and keeps radio-style menu
 * items checked for the active layout. execute stores the choice through Perspective and resets
 * the active perspective. It then refreshes elements, so the workbench calls updateElement, which
 * checks the item whose parameter equals the stored value.
 */
package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.velnenor.cs.ma3.client.emma.ui.Perspective;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Handler responsible for switching between different UI layouts.
 */
public class LayoutHandler extends AbstractHandler implements IElementUpdater {
    /**
     * Starts from the saved setting, so items are checked correctly before the first execute.
     */
    private String aCurrentValue = Perspective.getLayoutSetting();

    static final String COMMAND_PARAM = "cs.ma3.client.emma.ui.layoutHandler.selection";

    @Override
    public Object execute(ExecutionEvent event) {
        // Every view in the page is created if needed and set to the restored state before the
        // perspective is reset.
        restoreAllViewParts();
        String selection = event.getParameter(COMMAND_PARAM);
        Perspective.saveLayoutSetting(selection);
        aCurrentValue = selection;
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        activeWorkbenchWindow.getActivePage().resetPerspective();

        ICommandService cmdService = activeWorkbenchWindow.getService(ICommandService.class);
        // Refreshes the connector-details toggle too, then this command's own items, so
        // updateElement checks them against the new value.
        cmdService.refreshElements("cs.ma3.client.emma.ui.toggleConnectorDetails", null);
        cmdService.refreshElements(event.getCommand().getId(), null);
        return null;
    }

    private void restoreAllViewParts() {
        for (IViewReference viewRef : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getViewReferences()) {
            viewRef.getView(true);
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .setPartState(viewRef, IWorkbenchPage.STATE_RESTORED);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void updateElement(UIElement element, Map parameters) {
        String requested = (String) parameters.get(COMMAND_PARAM);
        // Elements without the parameter are left as they are; when the current value is null,
        // every item with the parameter is unchecked.
        if (requested != null) {
            if (aCurrentValue != null && aCurrentValue.equals(requested)) {
                element.setChecked(true);
            } else {
                element.setChecked(false);
            }
        }
    }
}
