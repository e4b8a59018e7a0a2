package com.velnenor.cs.ma3.client.emma.ui.handlers;

import com.velnenor.cs.ma3.client.emma.ClientWorkbench;
import com.velnenor.cs.ma3.client.emma.ui.Perspective;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the layout: a choice of Tools > Layout runs LayoutHandler, which restores the views (the client's
 * views are e4 views), saves the choice and resets the perspective, which lays the views out anew: Compact puts the
 * connector details below the connector list, where Side by Side has them beside it.
 */
public class LayoutHandlerTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testACompactLayoutChoiceIsSavedAndApplied() throws Exception {
        Assert.assertEquals("Compact, details below the list", ClientWorkbench.run(aTmp, CompactChoice.class));
    }

    /**
     * Chooses Compact as the Layout menu's item does, and tells where the connector details are.
     */
    public static class CompactChoice extends ClientWorkbench {
        @Override
        protected String doJob(IWorkbenchWindow pWindow) throws Exception {
            ICommandService vCommands = pWindow.getService(ICommandService.class);
            pWindow.getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
                vCommands.getCommand("cs.ma3.client.emma.ui.command.layout"),
                Collections.singletonMap(LayoutHandler.COMMAND_PARAM, Perspective.COMPACT)), null);
            while (Display.getCurrent().readAndDispatch()) {
                // Lays the reset perspective out.
            }
            Point vList = location(pWindow, "com.velnenor.cs.ma3.client.emma.ui.connectoroverviewview");
            Point vDetails = location(pWindow, "com.velnenor.cs.ma3.client.emma.ui.connectordetailsview");
            return Perspective.getLayoutSetting() + ", details " + (vDetails.x == vList.x && vDetails.y > vList.y
                ? "below" : "beside") + " the list";
        }

        private static Point location(IWorkbenchWindow pWindow, String pView) {
            MUIElement vView = pWindow.getService(EModelService.class).find(pView, pWindow.getService(MWindow.class));
            return ((Control) vView.getWidget()).toDisplay(0, 0);
        }
    }
}
