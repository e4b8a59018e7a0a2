/*
 * Creates SWT radio buttons and single-line text fields for a parent laid out with a GridLayout.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Util for common GridLayout based widget creation patterns
 */
public class GridLayoutUtil
{

	private GridLayoutUtil()
	{
	}

	public static Button createRadioButton(Composite pParent, String pText)
	{
		Button vRadio = new Button(pParent, SWT.RADIO);
		vRadio.setText(pText);
		// The parent's layout must be a GridLayout or the cast fails. The button spans all of its
		// columns, so each radio button takes a full row.
		vRadio.setLayoutData(
				new GridData(
						SWT.FILL, SWT.LEFT, true, false, ((GridLayout) pParent.getLayout()).numColumns, 1
				)
		);
		return vRadio;
	}

	public static Text createText(Composite pParent, int pColumns)
	{
		Text vText = new Text(pParent, SWT.BORDER | SWT.SINGLE);
		GC vGC = new GC(vText);
		FontMetrics vFontMetrics = vGC.getFontMetrics();
		// The width is the column count times the rounded average character width. For example, 20
		// columns at 6.6 pixels gives 20 * 7 = 140 pixels.
		int vWidth = pColumns * (int) Math.round(vFontMetrics.getAverageCharacterWidth());
		int vHeight = vFontMetrics.getHeight();
		vGC.dispose();
		vText.setSize(vText.computeSize(vWidth, vHeight));
		vText.setLayoutData(new GridData(vWidth, vHeight));
		return vText;
	}

}
