/*
 * Builds a right-click menu whose single copy entry puts text from a CopyTextProvider on the
 * system clipboard as plain text. createCopyMenu wraps the action from createCopyAction in a
 * MenuManager and attaches the menu to a control, and optionally to its nested labels and
 * composites. The one Clipboard is shared by every action this object makes, and only dispose
 * releases it.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * Help class for creating a "Copy to Clipboard" menu for a given control
 */
public class CopyToClipBoard
{

	private final Clipboard aClipboard;

	/**
	 * Constructor
	 *
	 * @param pDisplay the display that uses this clipboard, that is where the texts to copy will be originating from.
	 */
	public CopyToClipBoard(Display pDisplay)
	{
		aClipboard = new Clipboard(pDisplay);
	}

	IAction createCopyAction(final CopyTextProvider pTextProvider)
	{
		IAction vCopyAction = new Action(EmmaUIMessages.CopyToClipBoard_Copy,
				EmmaImages.getImageDescriptor("images/16x16-copy.png"))
		{
			@Override
			public void run()
			{
				String vText = pTextProvider.getText();
				// A null text leaves whatever is already on the clipboard untouched.
				if (vText != null) {
					aClipboard.setContents(new Object[] { pTextProvider.getText() },
					                       new Transfer[] { TextTransfer.getInstance() });
				}
			}
		};

		return vCopyAction;
	}

	public Menu createCopyMenu(final Control pControl, final CopyTextProvider pTextProvider,
	        boolean pApplyToChildLabels)
	{
		IAction vCopyAction = createCopyAction(pTextProvider);
		MenuManager vMenuMgr = new MenuManager();
		vMenuMgr.add(vCopyAction);
		// Runs each time the menu is about to open, so the provider's isEnabled is asked again on
		// every opening rather than once at creation.
		vMenuMgr.addMenuListener(manager -> vCopyAction.setEnabled(pTextProvider.isEnabled()));

		Menu vMenu = vMenuMgr.createContextMenu(pControl);
		pControl.setMenu(vMenu);
		if (pApplyToChildLabels) {
			setMenuOnChildLabels(vMenu, pControl);
		}

		return vMenu;
	}

	public void dispose()
	{
		aClipboard.dispose();
	}

	Clipboard getClipBoard()
	{
		return aClipboard;
	}

	void setMenuOnChildLabels(Menu pMenu, Control pParentControl)
	{
		if (pParentControl instanceof Composite) {
			// Recursion descends into every child, not just the matching ones, so a Label inside a
			// plain Composite inside pParentControl still gets the menu. The same Menu instance is
			// shared by all of them.
			for (Control vChild : ((Composite) pParentControl).getChildren()) {
				if ((vChild instanceof Label) || (vChild instanceof Composite)) {
					vChild.setMenu(pMenu);
				}
				setMenuOnChildLabels(pMenu, vChild);
			}
		}
	}

}
