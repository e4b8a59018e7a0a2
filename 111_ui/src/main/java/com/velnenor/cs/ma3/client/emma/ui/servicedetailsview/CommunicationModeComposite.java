/*
 * Builds a vertical column holding two radio buttons, USB and UART. They share one radio group
 * because SWT groups radio buttons that have the same parent. Each button carries a Boolean in its
 * widget data, so code reading the selected button can tell the modes apart without comparing
 * labels.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Displays the USB and UART buttons. The two buttons will be part of one
 * radio group.
 *
 */
class CommunicationModeComposite extends Composite {

    private final Button aCommunicationUSBButton;
    private final Button aCommunicationUARTButton;

    CommunicationModeComposite(Composite pParent, FormToolkit pToolkit) {
        super(pParent, SWT.NONE);

        setLayout(new RowLayout(SWT.VERTICAL));
        setBackground(pParent.getBackground());

        // The toolkit creates the buttons so they take the form styling, and SWT.RADIO with this
        // composite as parent makes selecting one deselect the other.
        aCommunicationUSBButton = pToolkit.createButton(this, EmmaUIMessages.CommunicationModeComposite_USB, SWT.RADIO);
        aCommunicationUSBButton.setData(Boolean.FALSE);
        aCommunicationUARTButton = pToolkit.createButton(this, EmmaUIMessages.CommunicationModeComposite_UART, SWT.RADIO);
        aCommunicationUARTButton.setData(Boolean.TRUE);

        SelectionListener vRadioListener = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pE) {
            }
        };
        aCommunicationUARTButton.addSelectionListener(vRadioListener);
    }
}
