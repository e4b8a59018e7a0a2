/*
 * Pairs a header label with a value label so that a connector detail's caption and value can be
 * read or set through one object; each method passes straight through to the matching SWT label.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectordetailsview;

import org.eclipse.swt.widgets.Label;

/**
 * Class to handle a general connector detail.
 * 
 */
public class Detail {

	private Label aHeaderLabel;
	private Label aValueLabel;

	public Detail(Label pHeaderLabel, Label pValueLabel) {
		aHeaderLabel = pHeaderLabel;
		aValueLabel = pValueLabel;
	}

	public void setText(String pText) {
		aValueLabel.setText(pText);
	}

	public String getText() {
		return aValueLabel.getText();
	}

	public void setHeader(String pText) {
		aHeaderLabel.setText(pText);
	}

	public String getHeader() {
		return aHeaderLabel.getText();
	}

}
