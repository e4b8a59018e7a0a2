/*
 * Adds one mouse listener to a control and to every control nested under it at any depth, going
 * depth-first through Composite children. The same listener instance is shared by all of them.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Util for some utility methods on SWT listeners
 */
public class ListenerUtil
{

	private ListenerUtil()
	{
	}

	public static void addMouseListenerRecursively(MouseListener pListener, Control pControl)
	{
		pControl.addMouseListener(pListener);
		if (pControl instanceof Composite) {
			Composite vComp = (Composite) pControl;
			for (Control vControl : vComp.getChildren()) {
				addMouseListenerRecursively(pListener, vControl);
			}
		}
	}

}
