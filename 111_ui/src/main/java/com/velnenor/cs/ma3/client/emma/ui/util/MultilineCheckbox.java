/*
 * Pairs a check button with a separate wrapping Label in a FormLayout, so long text can flow over
 * several lines beside the box. Clicking the label toggles the box and fires its selection
 * listeners. The public methods forward to the button or the label.
 */
package com.velnenor.cs.ma3.client.emma.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A Checkbox with a Label that can have no predefined size. Can have multi-line text in it.
 */
public class MultilineCheckbox extends Composite
{

	private Button aCheckBox;
	private Label aText;

	public MultilineCheckbox(Composite pParent, String pText)
	{
		super(pParent, SWT.NONE);

		setLayout(new FormLayout());

		aCheckBox = new Button(this, SWT.CHECK);
		aText = new Label(this, SWT.WRAP);
		aText.setText(pText);

		FormData vFormData = new FormData();
		vFormData.left = new FormAttachment(0, 10);
		aCheckBox.setLayoutData(vFormData);

		vFormData = new FormData();
		// The label starts 10 pixels to the right of the check box and ends 10 pixels before the
		// composite's right edge, so its width follows the composite and the text wraps inside it.
		vFormData.left = new FormAttachment(aCheckBox, 10);
		vFormData.right = new FormAttachment(100, -10);
		aText.setLayoutData(vFormData);

		Color vBackground = pParent.getBackground();
		setBackground(vBackground);
		aCheckBox.setBackground(vBackground);
		aText.setBackground(vBackground);

		aText.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent pE)
			{
				aCheckBox.setSelection(!aCheckBox.getSelection());
				// Calling setSelection on a button does not fire events, so listeners are notified
				// by hand to make a click on the label behave like a click on the box.
				aCheckBox.notifyListeners(SWT.Selection, null);
			}

			@Override
			public void mouseDown(MouseEvent pE)
			{
				/* not used but required by interface */
			}

			@Override
			public void mouseDoubleClick(MouseEvent pE)
			{
				/* not used but required by interface */
			}

		});
	}

	public void setText(String pCheckboxText)
	{
		// The constructor shows its text as given, but this method passes the text through
		// WidgetTextEncoder.encode first.
		String vEncodedText = WidgetTextEncoder.encode(pCheckboxText);
		aText.setText(vEncodedText);
	}

	public boolean isSelected()
	{
		return aCheckBox.getSelection();
	}

	@Override
	public void setEnabled(boolean pIsEnabled)
	{
		// Only the two children change state. super.setEnabled is not called, so the composite
		// itself stays enabled.
		aCheckBox.setEnabled(pIsEnabled);
		aText.setEnabled(pIsEnabled);
	}

	public void setSelection(boolean pChecked)
	{
		aCheckBox.setSelection(pChecked);
	}

	public void addSelectionListener(SelectionListener pListener)
	{
		aCheckBox.addSelectionListener(pListener);
	}
}
