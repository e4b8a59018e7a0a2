/*
 * A modal About box that shows a product logo beside a scrollable, read-only block of
 * caller-supplied text, with a single OK button under a separator. JFace calls configureShell
 * first, then createDialogArea, then createButtonBar, which calls createButtonsForButtonBar. The
 * logo and the window icon are both picked by the same client-type check,
 * ClientInfo.isFlashTool(). Callers normally use the static open method, which builds the dialog
 * and blocks until it is closed.
 */
package com.velnenor.cs.ma3.client.emma.dialogs;

import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.utils.GuiUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AboutDialog extends Dialog
{
    /**
     * Text shown verbatim in the read-only Text widget; SWT's Text.setText rejects null, so
     * callers must pass a non-null string.
     */
    private String aboutText;

    public AboutDialog(Shell parentShell, String text)
    {
        super(parentShell);
        aboutText = text;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite)super.createDialogArea(parent);

        // The cast relies on JFace's default dialog area, which comes with a GridLayout; two
        // columns put the logo on the left and the text on the right.
        GridLayout gridLayout = (GridLayout)container.getLayout();
        gridLayout.verticalSpacing = 0;
        // Zero margins and spacing let the logo sit flush against the dialog edges; the inner
        // composite adds its own 4-pixel padding.
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.numColumns = 2;

        // Set ID to lookup styling in css
        parent.setData("org.eclipse.e4.ui.css.id", "AboutDialogCSS");

        // Create image
        Label lblImage = new Label(container, SWT.NONE);
        // The logo column is fixed at 109 pixels wide and does not take spare width, so any extra
        // width goes to the text column.
        GridData gd_lblImage = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
        gd_lblImage.widthHint = 109;
        lblImage.setLayoutData(gd_lblImage);
        ClientInfo clientInfo = ClientInfoHelper.getClientInfo();
        // The same isFlashTool check chooses the window icon in configureShell, so the logo and
        // the icon always come from the same image family.
        if (clientInfo.isFlashTool())
        {
            lblImage.setImage(EmmaImages.getImage("images/Logo-F-75_dw.png"));
        } else
        {
            lblImage.setImage(EmmaImages.getImage("images/Logo-F-75.png"));
        }

        Composite c = new Composite(container, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        c.setLayout(layout);
        c.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));

        // The text has WRAP and V_SCROLL but no H_SCROLL, so long lines wrap and long license text
        // scrolls vertically within the 500 by 350 hint.
        Text text = new Text(c, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        GridData gd_text = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1);
        gd_text.heightHint = 350;
        gd_text.widthHint = 500;
        text.setLayoutData(gd_text);
        text.setText(aboutText);

        return container;
    }

    @Override
    // overriding this method allows you to set the layout of the dialog
    // button bar
    protected Control createButtonBar(Composite parent)
    {
        Label titleBarSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        // Starts at zero columns because JFace's createButton adds one column for each button it
        // creates, so with one OK button the layout ends up with a single column.
        layout.numColumns = 0;
        layout.makeColumnsEqualWidth = true;
        layout.marginWidth = 4;
        layout.marginHeight = 4 ;
        layout.horizontalSpacing = 4;
        layout.verticalSpacing = 4;
        composite.setLayout(layout);
        // HORIZONTAL_ALIGN_END right-aligns the button group under the separator.
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());
        createButtonsForButtonBar(composite);

        // Runs after the dialog area and the buttons exist, since JFace builds the button bar
        // last, so pack measures the complete content before the shell is centred over the parent.
        Shell shell = getShell();
        shell.pack();
        GuiUtil.placeDialogInCenter(getParentShell(), getShell());

        return composite;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        ClientInfo clientInfo = ClientInfoHelper.getClientInfo();
        if (clientInfo.isFlashTool())
        {
            shell.setImage(EmmaImages.getImage("images/16x16-dw-logo.png"));
        } else
        {
            shell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
        }

        shell.setText(Messages.AboutEmmaDialog_DialogTitle);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Passing true makes OK the default button, so Enter closes the dialog; OK_ID goes through
        // the standard okPressed path.
        createButton(parent, IDialogConstants.OK_ID, Messages.AboutEmmaDialog_OkButton, true);
    }

    /**
     * Returns a fixed 467 by 510 pixels rather than a size computed from the content; JFace's
     * Window uses this value when it sets the shell's initial bounds.
     */
    protected Point getInitialSize()
    {
        return new Point(467, 510);
    }

    public static void open(Shell parentShell, String text)
    {
        // open About Emma Dialog
        AboutDialog dlg = new AboutDialog(parentShell, text);
        // A JFace Dialog blocks on open by default, so this returns only after the dialog closes;
        // the return code is discarded.
        dlg.open();
    }
}
