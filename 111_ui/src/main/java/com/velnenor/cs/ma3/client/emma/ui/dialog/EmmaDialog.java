package com.velnenor.cs.ma3.client.emma.ui.dialog;

import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Super class for all emma dialogs
 *
 */
public class EmmaDialog extends Dialog {

    private final String aTitle;
    private static final int VERTICAL_MARGIN = 20;
    private static final int HORIZONTAL_MARGIN = 20;

    /**
     * Public constructor for the EmmaDialog
     *
     * @param pParentShell The parent shell
     * @param pTitle The dialog title
     */
    public EmmaDialog(Shell pParentShell, String pTitle) {
        super(pParentShell);
        aTitle = pTitle;
    }

    @Override
    protected void configureShell(Shell pNewShell) {
        super.configureShell(pNewShell);
        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        // The shell icon depends on the client type reported by ClientInfoHelper.
        if (vClientInfo.isFlashTool()) {
            pNewShell.setImage(EmmaImages.getImage("images/16x16-dw-logo.png"));
        } else {
            pNewShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
        }
        pNewShell.setText(aTitle);
        // This CSS id lets the e4 CSS engine style every dialog from this class.
        pNewShell.setData("org.eclipse.e4.ui.css.id", "EmmaDialogCSS");
    }

    /**
     * Wrapper to create a button for CSS.
     * @param pParent Parent element
     * @param pId Button id
     * @param pLabel Label to display
     * @param pDefaultButton True if this should be the default button
     * @return The button added
     */
    @Override
    protected Button createButton(Composite pParent, int pId, String pLabel, boolean pDefaultButton) {
        // Overridden only so subclasses can call it; behavior is the same as the superclass.
        return super.createButton(pParent, pId, pLabel, pDefaultButton);
    }

    /**
     * Create the button bar for CSS.
     * @param parent Parent element
     * @return The control created
     */
    @Override
    protected Control createButtonBar(Composite parent) {

        // create parent with 0 margin width and height
        final Composite vBackgroundComposite = new Composite(parent, SWT.NONE);
        GridLayout vBackgroundLayout = new GridLayout(1, true);
        // Only the height margin is zeroed, so the gradient background reaches the top and bottom
        // edges; the width margin keeps its default.
        vBackgroundLayout.marginHeight = 0;
        vBackgroundComposite.setLayout(vBackgroundLayout);
        GridData vBackgroundGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        vBackgroundComposite.setLayoutData(vBackgroundGridData);

        // create button bar
        final Composite vButtonBarComposite = new Composite(vBackgroundComposite, SWT.NONE);
        GridLayout vButtonGridLayout = new GridLayout();
        // Zero columns to start with, because createButton in the JFace Dialog adds one column per
        // button.
        vButtonGridLayout.numColumns = 0;
        vButtonGridLayout.makeColumnsEqualWidth = true;
        vButtonGridLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        vButtonGridLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        vButtonGridLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        vButtonGridLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        vButtonBarComposite.setLayout(vButtonGridLayout);
        GridData vButtonGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        vButtonBarComposite.setLayoutData(vButtonGridData);
        vButtonBarComposite.setFont(parent.getFont());

        // create Listener for Background
        final Color vStartColor = getColor("GRAY");
        final Color vEndColor = getColor("WHITE");

        Listener vBackgroundListener = new Listener() {
            Image aOldImage;

            @Override
            public void handleEvent(Event event) {
                // The same listener handles Dispose, releasing the last image; without it the
                // final gradient image would leak.
                if (event.type == SWT.Dispose) {
                    if (aOldImage != null) {
                        aOldImage.dispose();
                    }
                    return;
                }

                Rectangle vRect = vBackgroundComposite.getClientArea();

                // The image is one pixel wide and is tiled across the composite; the height is at
                // least 1 because an SWT image cannot have zero height, e.g. a 0 px client area
                // still yields a 1x1 image.
                final Image vNewImage = new Image(getShell().getDisplay(), 1, Math.max(1, vRect.height));
                // With a missing registry color the image is left unpainted but is still swapped
                // in below, so the old one is still released.
                if (vStartColor != null && vEndColor != null) {
                    GC vGc = new GC(vNewImage);
                    vGc.setForeground(vStartColor);
                    vGc.setBackground(vEndColor);
                    vGc.fillGradientRectangle(vRect.x, vRect.y, 1, vRect.height, true);
                    vGc.dispose();
                }

                // In dark mode the image is created and tracked but never set, so it still has to
                // be kept and disposed.
                if (!GuiUtil.isDarkMode()) {
                    vBackgroundComposite.setBackgroundImage(vNewImage);
                    vButtonBarComposite.setBackgroundImage(vNewImage);
                }

                // required order in order to delete images
                if (aOldImage != null) {
                    aOldImage.dispose();
                }
                aOldImage = vNewImage;
            }
        };

        // The gradient is rebuilt on every resize, since its height must match the client area.
        vBackgroundComposite.addListener(SWT.Resize, vBackgroundListener);
        vBackgroundComposite.addListener(SWT.Dispose, vBackgroundListener);

        // Add the button to the parent class
        createButtonsForButtonBar(vButtonBarComposite);

        // The inner bar is returned, not the background composite, so callers get the composite
        // holding the buttons.
        return vButtonBarComposite;
    }

    /**
     * Wrapper to create a dialog for CSS.
     * @param pParent The parent element
     * @return The composite created
     */
    @Override
    protected Control createDialogArea(Composite pParent) {
        final Composite vComp = new Composite(pParent, SWT.NONE);
        // INHERIT_FORCE makes every child draw with this composite's background, so labels match
        // the white area.
        vComp.setBackgroundMode(SWT.INHERIT_FORCE);
        Color vBgColor = getColor("WHITE");
        // The white background is skipped in dark mode or when the registry has no WHITE entry,
        // leaving the theme color in place.
        if (!GuiUtil.isDarkMode() && vBgColor != null) {
            vComp.setBackground(vBgColor);
        }
        final GridLayout vLayout = new GridLayout();
        // These margins are fixed pixels, unlike the spacing below, which scales with the dialog
        // font through DLUs.
        vLayout.marginHeight = VERTICAL_MARGIN;
        vLayout.marginWidth = HORIZONTAL_MARGIN;
        vLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        vLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        vComp.setLayout(vLayout);
        vComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        applyDialogFont(vComp);
        return vComp;
    }

    /**
     * Retrieves a color from the color registry.
     *
     * @param pColorKey The color key
     * @return A color
     */
    protected Color getColor(String pColorKey) {
        // get the colors from the registries
        return ColorCreator.getColorRegistry().get(pColorKey);
    }
}
