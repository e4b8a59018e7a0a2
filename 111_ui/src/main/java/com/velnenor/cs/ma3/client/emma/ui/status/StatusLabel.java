/*
 * Builds a row with an image label and a text label, and refreshes both whenever a StatusEvent
 * arrives on the "STATUS/EVENT" topic. update relies on the two labels that createControls
 * creates.
 */
package com.velnenor.cs.ma3.client.emma.ui.status;

import com.velnenor.cs.ma3.client.emma.ui.events.StatusEvent;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Creates a status line in the SWT window.
 */
public class StatusLabel {
    private Label aImageLabel;
    private Label aTextLabel;

    @PostConstruct
    public void createControls(Composite pParent) {
        Composite vComposite = new Composite(pParent, SWT.NONE);
        vComposite.setLayout(new RowLayout());
        // An empty key leaves the image null, so the row starts blank.
        aImageLabel = createImage(vComposite, "");
        aTextLabel = createLabel(vComposite, "");
        // The CSS id lets the E4 styling engine target this text label.
        aTextLabel.setData("org.eclipse.e4.ui.css.id", "StatusLabel"); // $NON-NLS-1$ //$NON-NLS-2$
    }

    private Label createImage(Composite parent, String pImageKey) {
        Image vImage = null;

        // Both null and empty keys skip the image lookup.
        if (pImageKey != null && !pImageKey.isEmpty()) {
            vImage = EmmaImages.getImage(pImageKey);
        }

        Label vImageLabel = new Label(parent, SWT.LEFT);
        vImageLabel.setImage(vImage);

        return vImageLabel;
    }

    private Label createLabel(Composite parent, String labelText) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(labelText);
        label.setVisible(true);
        return label;
    }

    private void update(final Image pImage, final String pText) {
        aImageLabel.setImage(pImage);
        aTextLabel.setText(pText);
        // Lays out the parents again so the labels get the size of the new image and text.
        aImageLabel.getParent().requestLayout();
    }

    @Inject
    @Optional
    private void subscribeTopicStatusEvent(@UIEventTopic("STATUS/EVENT") final StatusEvent event) {
        // syncExec runs update on the display thread and waits until it has finished.
        Display.getDefault().syncExec(() -> update(event.getImage(), event.getMessage()));
    }
}
