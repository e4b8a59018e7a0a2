/*
 * Shows the properties of the service item selected in a service list: a status icon with a
 * top-row warning, link or note, then description, user-data handling, size, file information, app
 * software ARB, sales items and an optional Android version and test-status area. setServiceItem
 * is the entry point. It stores the item, queues UI updates for the basic fields, then loads
 * ServiceProperties from a time-limited cache or from the provider. While it loads, it blocks the
 * calling thread and drops the result if another item was selected meanwhile. Every widget change
 * is posted through Display.asyncExec and checks for disposal first, so the public setters may be
 * called from any thread. A progress list guarded by aProgressLock makes concurrent requests for
 * the same cache key wait for the first fetch instead of all querying the provider.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.domain.security.RollbackCounters;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.ServiceProperties;
import com.velnenor.cs.ma.fc.core.service.ServicePropertiesProvider;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.CopyTextProvider;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.WidgetTextEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Contains most of the properties for a service.
 *
 */
class ServicePropertiesComposite extends Composite {

    /**
     * Shared by all instances; fetch failures go to debug and trace, the server-failure fallback
     * to warn.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * How many milliseconds a cached ServiceProperties entry counts as fresh, read by
     * CacheItem.isOld; the constructor sets it to 300000 or 0.
     */
    private final long aCacheTimeLimit;
    private static final int VERTICAL_MARGIN = 1;
    private static final int HORIZONTAL_MARGIN = 10;
    /**
     * Longest time, in milliseconds, that getCachedItem waits for another thread's fetch of the
     * same key before giving up and returning whatever the cache holds.
     */
    private static final long MAX_WAIT = 3000;
    /**
     * The rollback link, the jump-OS link and the extra-info label share one slot in the top row;
     * updateExtraInfo never leaves more than one of them visible.
     */
    private final Hyperlink aRollbackMessageLink;
    private final Hyperlink aJumpOsMessageLink;
    private final Label aExtraInfoMessageLabel;
    private final Label aDescriptionLabel;
    private final Label aContentLabel;
    private final Label aAppSwARBHeaderLabel;
    private final Label aAppSwARBLabel;
    private final Label aTestStatusHeaderLabel;
    private final Label aSalesItems;
    private final Label aTestStatusLabel;
    private final Label aKeepUserDataLabel;
    private final Label aSizeLabel;
    private final Label aImageLabel;
    private final Label aAndroidVersionHeaderLabel;
    private final Label aAndroidVersion;
    private final ServicePropertiesProvider aServicePropertiesProvider;
    private final Image aInfoImage;
    private final Image aWarnImage;
    /**
     * The item currently shown. It is written by setServiceItem, read by the jump-OS handler and
     * the copy provider, and compared by reference to detect that a newer selection has replaced a
     * pending fetch.
     */
    private ServiceListItem aServiceItem;
    /**
     * Maps the key models + scriptId to fetched properties. It is a concurrent map because
     * getCachedItem reads it outside the lock while fetching threads write to it.
     */
    private Map<String, CacheItem> aCache = new ConcurrentHashMap<String, CacheItem>();
    /**
     * Cache keys whose fetch is currently running. It is only read or changed while holding
     * aProgressLock, so a plain ArrayList suffices.
     */
    private List<String> aCacheProgressList = new ArrayList<String>();
    /**
     * Monitor guarding aCacheProgressList; waiters in getCachedItem sleep on it and
     * setProgressDone wakes them with notifyAll.
     */
    private Object aProgressLock = new Object();
    /**
     * When false, updateExtraInfo hides the top-row link, message and icon for every item.
     */
    private boolean aShowExtraInfo;

    /**
     * Constructor that creates the labels displaying the properties of a service.
     *
     * @param pParent
     *            parent composite
     * @param pPropertiesProvider
     *            provider of the service properties
     * @param pControllerLogic
     *            logic used to suggest an intermediate service
     * @param pShouldUseCacheTimeLimit
     *            True if cache time limit should be used, otherwise false
     * @param pShowExtraInfo
     *            value to be set for the {@link #aShowExtraInfo} instance value.
     */
    protected ServicePropertiesComposite(Composite pParent, ServicePropertiesProvider pPropertiesProvider,
            ServiceListLogic pControllerLogic, boolean pShouldUseCacheTimeLimit, boolean pShowExtraInfo) {
        // The constructor only builds widgets and FormLayout attachments in order; each control
        // must exist before another control's FormData can attach to it.
        super(pParent, SWT.NONE);

        aShowExtraInfo = pShowExtraInfo;
        aServicePropertiesProvider = pPropertiesProvider;
        setLayout(new FormLayout());
        // Key read by the Eclipse 4 CSS engine, letting style sheets target this composite by id.
        setData("org.eclipse.e4.ui.css.id", "ServicePropertiesComposite");

        // With the limit on, entries stay fresh for 5 * 60 * 1000 = 300000 ms. With 0, an entry
        // made at time t is old from t + 1, so cached values are in effect never reused.
        aCacheTimeLimit = pShouldUseCacheTimeLimit ? 5 * 60 * 1000 : 0;
        Font vBoldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        Font vItalicFont = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);

        // The info icon marks neutral notes and the warning icon marks blocking states;
        // updateExtraInfo swaps them or removes the image.
        aInfoImage = EmmaImages.getImage("images/16x16-info-left.png");
        aWarnImage = EmmaImages.getImage("images/16x16-warning.png");

        aImageLabel = new Label(this, SWT.NONE);
        aImageLabel.setImage(aInfoImage);

        // Only styled here; click behaviour comes from listeners that callers add through
        // addRollbackLinkAdapter.
        aRollbackMessageLink = new Hyperlink(this, SWT.WRAP);
        aRollbackMessageLink.setFont(vBoldFont);
        aRollbackMessageLink.setForeground(ColorCreator.getColorRegistry().get("ORANGE"));
        aRollbackMessageLink.setUnderlined(true);
        aRollbackMessageLink.setText(EmmaUIMessages.ServiceProperties_RollbackMessage);
        aRollbackMessageLink.setToolTipText(EmmaUIMessages.ServiceProperties_RollbackMessageToolTip);

        aJumpOsMessageLink = new Hyperlink(this, SWT.WRAP);
        aJumpOsMessageLink.setFont(vBoldFont);
        aJumpOsMessageLink.setForeground(ColorCreator.getColorRegistry().get("ORANGE"));
        aJumpOsMessageLink.setUnderlined(true);
        aJumpOsMessageLink.setText(EmmaUIMessages.ServiceProperties_JumpOsMessage);
        aJumpOsMessageLink.setToolTipText(EmmaUIMessages.ServiceProperties_JumpOsMessageToolTip);

        // On a jump-OS click, asks the controller to suggest an intermediate service for the shown
        // item and shows an error dialog if nothing was selected.
        addJumpOsLinkAdapter(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent pE)
            {
                EssService vService = aServiceItem.getService();
                if (vService != null) {
                    String vSpc = null;
                    // The SPC of the first sales item is used; with no sales items the controller
                    // is called with a null SPC.
                    if(vService.getSalesItems().size() > 0){
                        vSpc = vService.getSalesItems().get(0).getSpc();
                    }
                    // pControllerLogic is captured by the listener, so the controller passed to
                    // the constructor is the one used for every later click.
                    boolean vSelected = pControllerLogic.suggestIntermediateService(vSpc, vService.getType());
                    if (!vSelected) {
                        Display vDisplay = Display.getDefault();
                        EmmaMessageDialog.openError(vDisplay.getActiveShell(),
                                EmmaUIMessages.ServiceProperties_JumpOsSuggestionErrorTitle,
                                EmmaUIMessages.ServiceProperties_JumpOsSuggestionErrorMessage);
                    }
                }
            }
        });

        aExtraInfoMessageLabel = new Label(this, SWT.WRAP);
        aExtraInfoMessageLabel.setData("org.eclipse.e4.ui.css.disabled", Boolean.TRUE);
        aExtraInfoMessageLabel.setFont(vBoldFont);

        aKeepUserDataLabel = new Label(this, SWT.WRAP);
        aKeepUserDataLabel.setFont(vItalicFont);
        aKeepUserDataLabel.setText("");

        Label vDescriptionHeader = new Label(this, SWT.NONE);
        vDescriptionHeader.setText(EmmaUIMessages.ServiceProperties_Description);
        vDescriptionHeader.setFont(vBoldFont);

        aDescriptionLabel = new Label(this, SWT.WRAP);

        Label vSizeHeader = new Label(this, SWT.NONE);
        vSizeHeader.setText(EmmaUIMessages.ServiceProperties_Size);
        vSizeHeader.setFont(vBoldFont);

        aSizeLabel = new Label(this, SWT.WRAP);

        Label vFileInfoHeader = new Label(this, SWT.NONE);
        vFileInfoHeader.setText(EmmaUIMessages.ServiceProperties_FileInformation);
        vFileInfoHeader.setFont(vBoldFont);

        aContentLabel = new Label(this, SWT.WRAP);

        aAppSwARBHeaderLabel = new Label(this, SWT.NONE);
        aAppSwARBHeaderLabel.setText(EmmaUIMessages.ServiceProperties_AppSw_ARB);
        aAppSwARBHeaderLabel.setFont(vBoldFont);

        aAppSwARBLabel = new Label(this, SWT.NONE);

        // Two-column grid holding the Android version and test status rows. A row can be dropped
        // from the layout through GridData.exclude without disturbing the FormLayout chain above
        // it.
        final int optionalNumberOfColumns = 2;
        GridLayout vGridLayout = new GridLayout(optionalNumberOfColumns, false);
        vGridLayout.marginLeft = 0;
        vGridLayout.marginTop = -2;
        vGridLayout.horizontalSpacing = 8;
        vGridLayout.verticalSpacing = 0;
        Composite vOptionalArea = new Composite(this, SWT.NONE);
        vOptionalArea.setLayout(vGridLayout);

        aAndroidVersionHeaderLabel = new Label(vOptionalArea, SWT.NONE);
        aAndroidVersionHeaderLabel.setText(EmmaUIMessages.ServiceProperties_AndroidVersion);
        aAndroidVersionHeaderLabel.setFont(vBoldFont);

        aAndroidVersion = new Label(vOptionalArea, SWT.NONE);

        aTestStatusHeaderLabel = new Label(vOptionalArea, SWT.NONE);
        aTestStatusHeaderLabel.setText(EmmaUIMessages.ServiceProperties_TestVersion);
        aTestStatusHeaderLabel.setFont(vBoldFont);

        aTestStatusLabel = new Label(vOptionalArea, SWT.NONE);

        Label vSalesItemsHeader = new Label(this, SWT.NONE);
        vSalesItemsHeader.setFont(vBoldFont);
        vSalesItemsHeader.setText(EmmaUIMessages.ServiceProperties_SalesItems);

        aSalesItems = new Label(this, SWT.WRAP);

        // Widest preferred header width plus 20 px of gap. For example, headers measuring 70, 90
        // and 85 px give 110, which places every value column 110 px right of the image.
        int vMaxWidth = getMaxPreferredWidth(vDescriptionHeader, vFileInfoHeader, aAppSwARBHeaderLabel,
                aTestStatusHeaderLabel, vSalesItemsHeader, aAndroidVersionHeaderLabel);
        vMaxWidth += 20;

        // Zero-width spacer stretched from top to bottom at the value-column edge. Headers attach
        // their right side to it and values attach their left side to it, so all values start at
        // the same x.
        Composite vHAlginComp = new Composite(this, SWT.NONE);
        FormData vHAlignFormData = new FormData();
        vHAlignFormData.top = new FormAttachment(0, 0);
        vHAlignFormData.bottom = new FormAttachment(100, 0);
        vHAlignFormData.width = 0;
        vHAlignFormData.left = new FormAttachment(aImageLabel, vMaxWidth);
        vHAlginComp.setLayoutData(vHAlignFormData);

        // Image
        FormData vImageFormData = new FormData();
        vImageFormData.top = new FormAttachment(0, 2);
        vImageFormData.left = new FormAttachment(0, 2);
        // -1 is SWT.DEFAULT, so the image label takes its preferred size.
        vImageFormData.height = -1;
        vImageFormData.width = -1;
        aImageLabel.setLayoutData(vImageFormData);

        FormData vRollbackLabelFormData = new FormData();
        // All three top-row controls attach at the same top and left, so they overlap; visibility,
        // not position, decides which one shows.
        vRollbackLabelFormData.top = new FormAttachment(0, 0);
        vRollbackLabelFormData.left = new FormAttachment(aImageLabel, HORIZONTAL_MARGIN);
        vRollbackLabelFormData.right = new FormAttachment(
                aRollbackMessageLink.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, -HORIZONTAL_MARGIN);
        aRollbackMessageLink.setLayoutData(vRollbackLabelFormData);

        FormData vJumpOsLabelFormData = new FormData();
        vJumpOsLabelFormData.top = new FormAttachment(0, 0);
        vJumpOsLabelFormData.left = new FormAttachment(aImageLabel, HORIZONTAL_MARGIN);
        vJumpOsLabelFormData.right = new FormAttachment(
                aRollbackMessageLink.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, -HORIZONTAL_MARGIN);
        aJumpOsMessageLink.setLayoutData(vJumpOsLabelFormData);

        FormData vExtraInfoFormData = new FormData();
        vExtraInfoFormData.top = new FormAttachment(0, 0);
        vExtraInfoFormData.left = new FormAttachment(aImageLabel, HORIZONTAL_MARGIN);
        vExtraInfoFormData.right = new FormAttachment(
                aJumpOsMessageLink.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, -HORIZONTAL_MARGIN);
        aExtraInfoMessageLabel.setLayoutData(vExtraInfoFormData);

        // Description
        vDescriptionHeader.setLayoutData(buildFormData(aJumpOsMessageLink, aImageLabel, vHAlginComp));
        // Each later row attaches its top to the control above plus VERTICAL_MARGIN, so a wrapped
        // multi-line value pushes every following row down.
        aDescriptionLabel.setLayoutData(buildFormData(aExtraInfoMessageLabel, vHAlginComp, null));

        // User Data
        aKeepUserDataLabel.setLayoutData(buildFormData(aJumpOsMessageLink, vHAlginComp, null));

        // Size
        vSizeHeader.setLayoutData(buildFormData(vDescriptionHeader, aImageLabel, vHAlginComp));
        aSizeLabel.setLayoutData(buildFormData(aKeepUserDataLabel, vHAlginComp, null));

        // File info
        vFileInfoHeader.setLayoutData(buildFormData(vSizeHeader, aImageLabel, vHAlginComp));
        aContentLabel.setLayoutData(buildFormData(aSizeLabel, vHAlginComp, null));

        // App SW ARB
        aAppSwARBHeaderLabel.setLayoutData(buildFormData(aContentLabel, aImageLabel, vHAlginComp));
        aAppSwARBLabel.setLayoutData(buildFormData(aContentLabel, vHAlginComp, null));

        // Sales Items
        vSalesItemsHeader.setLayoutData(buildFormData(aAppSwARBLabel, aImageLabel, vHAlginComp));
        aSalesItems.setLayoutData(buildFormData(aAppSwARBLabel, vHAlginComp, null));

        // Android Version
        GridData vAndroidGridHeaderData = new GridData(SWT.DEFAULT);
        vAndroidGridHeaderData.verticalAlignment = SWT.BEGINNING;
        // Gives the optional-area headers a minimum width near the value-column offset. For
        // example, vMaxWidth 110 gives 100.
        vAndroidGridHeaderData.minimumWidth = vMaxWidth - HORIZONTAL_MARGIN;

        // Optional container
        FormData vOptionalFormData = new FormData();
        // Placed below the sales items; the left offset is 5 px from the image, not the 10 px
        // margin used by the other headers.
        vOptionalFormData.top = new FormAttachment(aSalesItems, 0);
        vOptionalFormData.left = new FormAttachment(aImageLabel, 5);
        vOptionalArea.setLayoutData(vOptionalFormData);

        aAndroidVersionHeaderLabel.setLayoutData(vAndroidGridHeaderData);

        // Test version
        GridData vTestGridHeaderData = new GridData(SWT.DEFAULT);
        vTestGridHeaderData.verticalAlignment = SWT.BEGINNING;
        vTestGridHeaderData.minimumWidth = vMaxWidth - HORIZONTAL_MARGIN;
        aTestStatusHeaderLabel.setLayoutData(vTestGridHeaderData);

        // Start state: empty ARB, test status hidden and, through setExtraInfo(null), no top-row
        // link, message or icon. All three changes run later on the UI thread.
        setAppSwARB("");
        setShowTestStatus(false);
        setExtraInfo(null);
    }

    /**
     * Adds an HyperlinkAdapter to the Link part of the ServicePropertiesComposite
     *
     * @param pHyperlinkAdapter the HyperlinkAdapter to be added
     */
    void addRollbackLinkAdapter(final HyperlinkAdapter pHyperlinkAdapter) {
        // Listeners run when the rollback link is clicked; the composite itself adds none for this
        // link.
        aRollbackMessageLink.addHyperlinkListener(pHyperlinkAdapter);
    }
    
    /**
     * Adds an HyperlinkAdapter to the Link part of the ServicePropertiesComposite
     *
     * @param pHyperlinkAdapter the HyperlinkAdapter to be added
     */
    void addJumpOsLinkAdapter(final HyperlinkAdapter pHyperlinkAdapter) {
        aJumpOsMessageLink.addHyperlinkListener(pHyperlinkAdapter);
    }

    /**
     * With no top control the row sticks to the composite's top edge. With no right control it
     * stretches to the right edge minus HORIZONTAL_MARGIN. The left side always follows pLeft plus
     * HORIZONTAL_MARGIN.
     */
    private static FormData buildFormData(Control pTop, Control pLeft, Control pRight) {
        FormData vFormData = new FormData();
        if (pTop != null) {
            vFormData.top = new FormAttachment(pTop, VERTICAL_MARGIN);
        } else {
            vFormData.top = new FormAttachment(0, 0);
        }
        vFormData.left = new FormAttachment(pLeft, HORIZONTAL_MARGIN);
        if (pRight != null) {
            vFormData.right = new FormAttachment(pRight, -HORIZONTAL_MARGIN);
        } else {
            vFormData.right = new FormAttachment(100, -HORIZONTAL_MARGIN);
        }

        return vFormData;
    }

    /**
     * Method that will fill all properties with empty data
     */
    void clear() {
        // Empties every field for a null selection. The work runs asynchronously, so it takes
        // effect after any UI updates queued earlier.
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!aImageLabel.isDisposed() && !aInfoImage.isDisposed())
            {
                aImageLabel.setImage(null);
            }
            if (!aRollbackMessageLink.isDisposed())
            {
                aRollbackMessageLink.setVisible(false);
            }

            if (!aJumpOsMessageLink.isDisposed())
            {
                aJumpOsMessageLink.setVisible(false);
            }

            if (!aExtraInfoMessageLabel.isDisposed())
            {
                aExtraInfoMessageLabel.setVisible(false);
            }

            if (!aDescriptionLabel.isDisposed()) {
                aDescriptionLabel.setText("");
            }

            if (!aKeepUserDataLabel.isDisposed()) {
                aKeepUserDataLabel.setText("");
            }

            if (!aContentLabel.isDisposed()) {
                aContentLabel.setText("");
                // Leaves the content label visible even when empty, reversing the hiding done by
                // clearServiceContentAndSize.
                aContentLabel.setVisible(true);
            }

            if (!aAppSwARBLabel.isDisposed()) {
                aAppSwARBLabel.setText("");
            }

            if (!aTestStatusLabel.isDisposed()) {
                aTestStatusLabel.setText("");
            }

            if (!aSizeLabel.isDisposed()) {
                aSizeLabel.setText("");
            }

            if (!aSalesItems.isDisposed()) {
                aSalesItems.setText("");
            }

            if (!aAndroidVersion.isDisposed())
            {
                aAndroidVersion.setText("");
            }
            updateComponentSize();
        });
    }

    /**
     * Sets the extra info associated with the given service item.
     *
     * @param pServiceItem
     *            item clicked in the service list
     */
    private void setExtraInfo(final ServiceListItem pServiceItem)
    {
        // The null passed from the constructor, or a non-null item, is applied on the UI thread.
        // The update is skipped if this composite or any of the top-row controls it checks is
        // disposed.
        getDisplay().asyncExec(() -> {
            if (!isExtraInfoDisposed())
            {
                updateExtraInfo(pServiceItem);
            }
        });
    }

    private void updateExtraInfo(ServiceListItem pServiceItem) {
        // Checks run in a fixed order: export-only, NFC rollback, rollback, activation blocked,
        // Android version update blocked, then subsequent-activation status. The first match wins
        // and every warning case shows the warning icon.
        if (pServiceItem != null && aShowExtraInfo) {
            if (pServiceItem.isExportOnly())
            {
                aExtraInfoMessageLabel.setText(EmmaUIMessages.ServiceProperties_ExportServiceOnly);
                aExtraInfoMessageLabel.setForeground(ColorCreator.getColorRegistry().get("ORANGE"));

                aExtraInfoMessageLabel.setVisible(true);
                aRollbackMessageLink.setVisible(false);
                aJumpOsMessageLink.setVisible(false);
                aImageLabel.setImage(aWarnImage);
            }
            else if (pServiceItem.isRollbackServiceNFC()) {
                aExtraInfoMessageLabel.setText(EmmaUIMessages.ServiceProperties_RollbackMessageNFC);
                aExtraInfoMessageLabel.setForeground(ColorCreator.getColorRegistry().get("ORANGE"));

                aExtraInfoMessageLabel.setVisible(true);
                aRollbackMessageLink.setVisible(false);
                aJumpOsMessageLink.setVisible(false);
                aImageLabel.setImage(aWarnImage);
            }
            else if (pServiceItem.isRollbackService()) {
                aExtraInfoMessageLabel.setVisible(false);
                aRollbackMessageLink.setVisible(true);
                aJumpOsMessageLink.setVisible(false);
                aImageLabel.setImage(aWarnImage);


            }
            else if (pServiceItem.isActivationBlocked()) {
                aExtraInfoMessageLabel.setText(EmmaUIMessages.ServiceProperties_AlreadyActivated);
                aExtraInfoMessageLabel.setForeground(ColorCreator.getColorRegistry().get("ORANGE"));

                aExtraInfoMessageLabel.setVisible(true);
                aRollbackMessageLink.setVisible(false);
                aJumpOsMessageLink.setVisible(false);
                aImageLabel.setImage(aWarnImage);

            }
            else if (pServiceItem.isAndroidVersionUpdateBlocked()){
                aExtraInfoMessageLabel.setVisible(false);
                aRollbackMessageLink.setVisible(false);
                aJumpOsMessageLink.setVisible(true);
                aImageLabel.setImage(aWarnImage);

            } else {
                // Resets the top row before reading the Optional, so a previous warning never
                // carries over to an item without one.
                ServiceType vType = pServiceItem.getService().getType();
                aExtraInfoMessageLabel.setVisible(false);
                aRollbackMessageLink.setVisible(false);
                aJumpOsMessageLink.setVisible(false);
                aImageLabel.setImage(null);
                // When the Optional is empty, the message, links and icon stay hidden.
                pServiceItem.isSubsequentActivationRequired().ifPresent(pRequired -> {
                    // Example: required true on a non-ACTIVATION service shows the 'required'
                    // note. Required true on an ACTIVATION service falls through to the next
                    // branch and, outside the flash tool, shows the green 'not required' note.
                    if (pRequired && !ServiceType.ACTIVATION.equals(vType))
                    {
                        aExtraInfoMessageLabel.setText(EmmaUIMessages.ServiceProperties_SubsequentActivationRequired);
                        aExtraInfoMessageLabel.setForeground(GuiUtil.isDarkMode() ? ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND") : ColorCreator.getColorRegistry().get("BLACK"));
                        aExtraInfoMessageLabel.setVisible(true);
                    }
                    else if (!ClientInfoHelper.getClientInfo().isFlashTool())
                    {
                        aExtraInfoMessageLabel.setText(EmmaUIMessages.ServiceProperties_SubsequentActivationNotRequired);
                        aExtraInfoMessageLabel.setForeground(ColorCreator.getColorRegistry().get("GREEN"));
                        aExtraInfoMessageLabel.setVisible(true);
                    }
                    aRollbackMessageLink.setVisible(false);
                    aJumpOsMessageLink.setVisible(false);
                    aImageLabel.setImage(aInfoImage);
                });
            }
        }
        else {
            // A null item, or extra info switched off, hides the whole top row and removes the
            // icon.
            aRollbackMessageLink.setVisible(false);
            aJumpOsMessageLink.setVisible(false);
            aExtraInfoMessageLabel.setVisible(false);
            aImageLabel.setImage(null);

        }
    }

    private boolean isExtraInfoDisposed()
    {
        // Only the composite, the two links and the image label are checked; updateExtraInfo still
        // writes to aExtraInfoMessageLabel.
        if (isDisposed() || aRollbackMessageLink.isDisposed() || aJumpOsMessageLink.isDisposed()
                || aImageLabel.isDisposed())
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Method to set the ARB for the application software
     *
     * @param pAppSwARB
     *            the ARB
     */
    private void setAppSwARB(final String pAppSwARB) {
        // Each call queues its own runnable, so of two calls made in a row the later value is the
        // one left showing.
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (aAppSwARBLabel.isDisposed()) {
                return;
            }
            aAppSwARBLabel.setText(pAppSwARB);
        });
    }

    /**
     * Is test status shown or not.
     *
     * @param pShowTestStatus show test status or not
     */
    public final void setShowTestStatus(final boolean pShowTestStatus) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            // Only visibility changes here, not GridData.exclude, so the hidden test-status row
            // keeps its space in the grid.
            if (aTestStatusHeaderLabel.isDisposed() || aTestStatusLabel.isDisposed()) {
                return;
            }
            aTestStatusHeaderLabel.setVisible(pShowTestStatus);
            aTestStatusLabel.setVisible(pShowTestStatus);
        });
    }

    /**
     * Method to set the android version label.
     *
     * @param pShowAndroidVersion  value.
     */
    public final void setShowAndroidVersion(final boolean pShowAndroidVersion) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (aAndroidVersionHeaderLabel.isDisposed() || aAndroidVersion.isDisposed()) {
                return;
            }
            // Reuses the header's existing GridData so its minimumWidth is kept; the value label
            // gets a fresh GridData. Excluding both removes the row from the grid entirely instead
            // of leaving a blank gap.
            GridData vHeaderGridData = (GridData) aAndroidVersionHeaderLabel.getLayoutData();
            vHeaderGridData.exclude = !pShowAndroidVersion;
            GridData vVersionGridData = new GridData();
            vVersionGridData.exclude = !pShowAndroidVersion;
            aAndroidVersionHeaderLabel.setLayoutData(vHeaderGridData);
            aAndroidVersionHeaderLabel.setVisible(pShowAndroidVersion);

            aAndroidVersion.setLayoutData(vVersionGridData);
            aAndroidVersion.setVisible(pShowAndroidVersion);

            // need to call pack on the last parent composite.
            // aAndroidVersion - > 'optional container' (the composite the include the Label ->(Android Version and text) -(Test Version and text))
            aAndroidVersionHeaderLabel.getParent().pack();

            updateComponentSize();
        });
    }

    /**
     * Collects and joins the properties in a string, made it easy to put it to clipboard.
     *
     * @return the properties to clipboard
     */
    String getPropertiesToClipBoard() {

        // Builds blocks of newline, heading, newline and value, one for each label whose text is
        // non-null and that is visible with all its ancestors. It reads widget state, so it must
        // run on the UI thread.
        StringBuilder vStrBldr = new StringBuilder();

        // The heading used for this block is the description heading, but the text appended is the
        // user-data label's; the description label itself is not copied.
        if (aKeepUserDataLabel.getText() != null && aKeepUserDataLabel.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardDescription);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aKeepUserDataLabel.getText());
        }

        if (aSizeLabel.getText() != null && aSizeLabel.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardSize);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aSizeLabel.getText());
        }

        if (aContentLabel.getText() != null && aContentLabel.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardFileInformation);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aContentLabel.getText());
        }

        if (aAppSwARBLabel.getText() != null && aAppSwARBLabel.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardAppSw_ARB);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aAppSwARBLabel.getText());
        }

        if (aSalesItems.getText() != null && aSalesItems.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardSalesItems);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aSalesItems.getText());
        }

        if (aAndroidVersion.getText() != null && aAndroidVersion.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardAndroidVersion);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aAndroidVersion.getText());
        }

        // Test status is hidden from construction, so it is copied only after
        // setShowTestStatus(true) has taken effect.
        if (aTestStatusLabel.getText() != null && aTestStatusLabel.isVisible()) {
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(EmmaUIMessages.ServiceProperties_ToClipBoardTestVersion);
            vStrBldr.append(StringUtility.NEW_LINE);
            vStrBldr.append(aTestStatusLabel.getText());
        }

        // The result starts with a newline whenever any block was added; the copy provider trims
        // it.
        return vStrBldr.toString();
    }

    /**
     * Runs in the UI thread, shows the size of a service.
     *
     * @param pSize
     *            the size
     */
    private void setServiceSize(final long pSize) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (aSizeLabel.isDisposed()) {
                return;
            }
            // FileUtils.formatSize turns the raw byte count into display text.
            aSizeLabel.setText(FileUtils.formatSize(pSize));
        });
    }

    /**
     * Runs in the UI thread, set the file information of the service.
     *
     * @param pServiceInfo
     *            the service file information
     */
    private void setServiceContent(final String pServiceInfo) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            // An empty description shows a 'no file information' message instead of a blank, which
            // is how setServiceItem reports a failed or skipped fetch.
            if (pServiceInfo.isEmpty()) {
                aContentLabel.setText(EmmaUIMessages.ServiceProperties_NoFileInformation);
            } else {
                aContentLabel.setText(WidgetTextEncoder.encode(pServiceInfo));
            }
            aContentLabel.setVisible(true);
            updateComponentSize();
        });
    }

    private void setAndroidVersion(final String pAndroidVersion) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            // A null version leaves any text already set by setBasicInfo in place.
            if (!aAndroidVersion.isDisposed() && pAndroidVersion != null) {
                aAndroidVersion.setText(WidgetTextEncoder.encode(pAndroidVersion));
            }
        });
    }

    /**
     * Will display the correct information of if the User data should be kept or removed.
     *
     * @param pServiceType the service type.
     */
    private void setUserDataInfo(final ServiceType pServiceType) {
        if (isDisposed()) {
            return;
        }

        // The text is chosen on the UI thread from the service type.
        getDisplay().asyncExec(() -> {
            String vInfo = "";
            // Erasing takes precedence over keeping; a type that reports neither leaves the label
            // blank.
            if (pServiceType.isUserDataErased()) {
                vInfo = EmmaUIMessages.ServiceProperties_EraseUserData;
            } else if (pServiceType.isUserDataKept()) {
                vInfo = EmmaUIMessages.ServiceProperties_KeepUserData;
            }

            aKeepUserDataLabel.setText(vInfo);
            updateComponentSize();
        });
    }

    /**
     * Will update service content and size based on respective 'setter-methods' to proper labels
     *
     * @param pServiceProperties
     *            the service properties
     */
    public void setServiceContentAndSize(final ServiceProperties pServiceProperties) {
        // Queues size, file information and Android version from the fetched properties. A null
        // argument empties content and size and then goes through setPropertiesFailure.
        if (pServiceProperties != null) {
            setServiceSize(pServiceProperties.getSize());
            setServiceContent(pServiceProperties.getFileDescription());
            setAndroidVersion(pServiceProperties.getAndroidVersion());
        }
        else {
            // setPropertiesFailure calls back into this method with a non-null placeholder, so the
            // recursion stops after one level.
            clearServiceContentAndSize();
            setPropertiesFailure();
        }
    }

    /**
     * Will clear the service content and the size of the service.
     */
    private void clearServiceContentAndSize()
    {
        if (isDisposed())
        {
            return;
        }
        // Hides the content label after the size recalculation, and getPropertiesToClipBoard skips
        // it while hidden. setWaitingForDownloadStatus queued next by setServiceItem makes it
        // visible again.
        getDisplay().asyncExec(() -> {
            if (aContentLabel.isDisposed()) {
                return;
            }
            aContentLabel.setText("");
            updateComponentSize();
            aContentLabel.setVisible(false);

            if (!aSizeLabel.isDisposed()) {
                aSizeLabel.setText("");
            }
        });
    }

    /**
     * Sets the basic data from the {@link ServiceListItem}.
     *
     * @param pServiceItem
     *            the {@link ServiceListItem}
     */
    void setBasicInfo(ServiceListItem pServiceItem) {
        // The description is encoded on the calling thread; the widget writes happen later on the
        // UI thread.
        final EssService vService = pServiceItem.getService();

        String vDescription;

        if (vService.getDescription() != null) {
            vDescription = WidgetTextEncoder.encode(vService.getDescription());
        } else {
            vDescription = "";
        }
        if (isDisposed()) {
            return;
        }
        final String vSalesItems = WidgetTextEncoder.encode(pServiceItem.getSalesItemsToolTip());
        final String vAndroidVersion = vService.getAndroidVersion();
        getDisplay().asyncExec(() -> {
            // Only the test-status label's disposal is checked before writing to the other labels
            // as well.
            if (!aTestStatusLabel.isDisposed()) {
                aDescriptionLabel.setText(vDescription);
                setAppSwARBLabel(vService);
                aSalesItems.setText(vSalesItems);
                if (vAndroidVersion != null && !vAndroidVersion.isEmpty()) {
                    aAndroidVersion.setText(vAndroidVersion);
                    // Called from inside a UI runnable, so the show or hide is queued again and
                    // runs after this runnable finishes.
                    setShowAndroidVersion(true);
                } else {
                    setShowAndroidVersion(false);
                }
                if (pServiceItem.isTestVersion()) {
                    aTestStatusLabel.setText(EmmaUIMessages.Yes);
                } else {
                    aTestStatusLabel.setText(EmmaUIMessages.No);
                }
                updateComponentSize();
            }
        });
    }
    
    private void setAppSwARBLabel(EssService pService)
    {
        // Queues 'N/A' first and then, if a rollback counter with the VBMETA key exists, its
        // value. Both run in order, so the counter value replaces 'N/A'.
        setAppSwARB("N/A");
        pService.getRollbackCounters().stream().filter(pRollbackCounter -> RollbackCounters.VBMETA.getKey().equals(pRollbackCounter.getKey()))
            .findAny().ifPresent(pRollbackCounter -> setAppSwARB(String.valueOf(pRollbackCounter.getValue())));
    }

    /**
     * Sets the status if the service content has been fetched from the server or not
     *
     * @param pDownloadStatus the status
     */
    public void setWaitingForDownloadStatus(final boolean pDownloadStatus)
    {
        // true shows the 'retrieving file information' text and false blanks it; in both cases the
        // label is made visible.
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {

            if (!aContentLabel.isDisposed()) {
                aContentLabel.setText(pDownloadStatus ? EmmaUIMessages.ServiceProperties_RetreivingFileInfo : "");
                aContentLabel.setVisible(true);
            }
            updateComponentSize(); // must be done always.
        });
    }

    /**
     * Updates the size of the ServicePropertiesComposite to fit the width of its parent.
     */
    private void updateComponentSize() {
        // Compose immediately, then set size
        layout(true);
        // The height is computed for a width 20 px narrower than the parent and the width is
        // forced to match. For example, a 600 px parent gives 580 px, with wrapped labels making
        // it taller.
        Point vSize = computeSize(getParent().getSize().x - 20, SWT.DEFAULT);
        vSize.x = getParent().getSize().x - 20;
        setSize(vSize);
        getParent().layout();
    }

    /**
     * Gets the preferred width of the given control components, and returns the highest number.
     *
     * @param pControls
     *            the controls
     *
     * @return the preferred width
     */
    static int getMaxPreferredWidth(final Control... pControls)
    {
        // Returns 0 for no controls. Passing true to computeSize discards cached sizes so the
        // current text is measured.
        int vMax = 0;
        for (Control vComposite : pControls) {
            Point vSize = vComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            vMax = Math.max(vSize.x, vMax);
        }
        return vMax;
    }

    /**
     * Method to handle the basic status and label setup.
     *
     * @param pServiceItem
     *            the serviceItem
     * @param pSynchronize
     *            passed on to the properties provider when fetching the ServiceProperties
     */
    void setServiceItem(final ServiceListItem pServiceItem, final boolean pSynchronize)
    {
        // Blocking call: it may sleep 500 ms, wait up to MAX_WAIT for another fetch, and call the
        // provider, so it holds up the calling thread.
        aServiceItem = pServiceItem;
        if (pServiceItem != null) {
            // These calls each queue UI runnables in this order: empty content, 'retrieving' text,
            // top row, basic fields and user-data text.
            clearServiceContentAndSize();
            setWaitingForDownloadStatus(true);
            setExtraInfo(aServiceItem);
            setBasicInfo(pServiceItem);
            EssService vService = pServiceItem.getService();
            ServiceProperties vProperties = null;
            setUserDataInfo(vService.getType());

            // Items with the same models and script id share one cache entry.
            String vCacheId = pServiceItem.getModels() + pServiceItem.getScriptId();

            // Returns a cached entry if there is one. Otherwise it marks this key as in progress
            // or waits for whoever already has.
            CacheItem vCacheItem = getCachedItem(vCacheId);
            // A stale entry is not used; vProperties stays null and a fresh fetch follows.
            if (vCacheItem != null && !vCacheItem.isOld()) {
                vProperties = vCacheItem.getServiceProperties();
                setProgressDone(vCacheId);
            }

            if (vProperties == null) {
                try {
                    // Reference comparison: if another item was selected since this call began,
                    // the fetch is abandoned and the key released so waiters can go on.
                    if (pServiceItem != aServiceItem)
                    {
                        setProgressDone(vCacheId);
                        return;
                    }
                    // For ServiceIdImpl ids this pause means that if the user moves to another
                    // item within 500 ms, this call returns without asking the provider.
                    if (pServiceItem.getService().getId() instanceof ServiceIdImpl) {
                        Thread.sleep(500);
                        if (pServiceItem != aServiceItem)
                        {
                            setProgressDone(vCacheId);
                            return;
                        }
                    }
                    // Always requests with the second flag set to true; pSynchronize is passed
                    // through unchanged.
                    vProperties = aServicePropertiesProvider.getServiceProperties(vService, true, pSynchronize);
                    if (vProperties != null)
                    {
                        // Only non-null results are cached, so a provider returning null is asked
                        // again on the next selection.
                        aCache.put(vCacheId, new CacheItem(vProperties));
                    }
                    setProgressDone(vCacheId);
                }
                catch (ServiceSynchronizationException | IOException pIOEx)
                {
                    // Fetch errors are logged and leave vProperties null, so the item ends with
                    // the 'no file information' text.
                    aLogger.debug("Failed to get ServiceProperties: " + pIOEx.getMessage());
                    aLogger.trace(pIOEx);
                }
                catch (InterruptedException pIgnored)
                {
                    aLogger.debug("Interrupted sleep in ServiceProperties.");
                }
            }

            // Even after a successful fetch, results are not shown if the selection changed
            // meanwhile; they stay in the cache for later.
            if (pServiceItem != aServiceItem)
            {
                return;
            }

            if (vProperties != null)
            {
                setServiceContentAndSize(vProperties);
            }
            else {
                // Replaces the 'retrieving' text with the 'no file information' message.
                setServiceContent("");
            }
        } else {
            // A null selection clears the fields; aServiceItem is already null, so copying is
            // disabled too.
            clear();
        }
    }

    @SuppressWarnings("boxing")
    private CacheItem getCachedItem(String pCacheId)
    {
        // A present entry is returned without checking its age; the caller decides whether it is
        // old.
        CacheItem vCacheItem = aCache.get(pCacheId);
        if (vCacheItem != null)
        {
            return vCacheItem;
        }

        long vTime = System.currentTimeMillis();
        synchronized (aProgressLock)
        {
            // The first caller for a key registers it and returns at once with no entry, making it
            // the one that fetches.
            if (!aCacheProgressList.contains(pCacheId))
            {
                setInProgress(pCacheId);
            }
            else {
                // Later callers wait in 500 ms slices until the key is released or 3000 ms have
                // passed. For example, a fetch ending after 1200 ms wakes them through notifyAll,
                // and they read the fresh entry.
                while (aCacheProgressList.contains(pCacheId) && vTime + MAX_WAIT > System.currentTimeMillis())
                {
                    try
                    {
                        aProgressLock.wait(500);
                    }
                    catch (InterruptedException pIgnored)
                    {
                        aLogger.debug("Interrupted progress wait");
                    }
                }
            }
        }
        // May still be null after a timeout; the caller then fetches on its own without
        // registering the key.
        return aCache.get(pCacheId);
    }

    /**
     * Only called while holding aProgressLock; the contains check keeps the key in the list once.
     */
    private void setInProgress(String pCacheId)
    {
        if (!aCacheProgressList.contains(pCacheId))
        {
            aCacheProgressList.add(pCacheId);
        }
    }

    private void setProgressDone(String pCacheId)
    {
        // Removes the key under the lock, then wakes every waiter so it can re-check the list
        // and the cache.
        synchronized (aProgressLock)
        {
            aCacheProgressList.remove(pCacheId);
            aProgressLock.notifyAll();
        }
    }

    private void setPropertiesFailure() {
        // Builds properties carrying only an error message and displays them as a failure
        // placeholder.
        aLogger.warn("Failed to get service properties");
        setServiceContentAndSize(new ServiceProperties.Builder().withErrorMessage("Failed to communicate with server").build());
        if (isDisposed()) {
            return;
        }
        // Queued after the placeholder's size update, so the size label ends up blank.
        getDisplay().asyncExec(() -> {
            if (aSizeLabel.isDisposed()) {
                return;
            }
            aSizeLabel.setText("");
        });
    }

    CopyTextProvider createCopyTextProvider() {
        return new CopyTextProvider() {

            @Override
            public boolean isEnabled() {
                // Copying is possible only while an item is selected.
                if (aServiceItem != null) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getText() {
                if (aServiceItem != null) {
                    // Name, type and domain come first, followed directly by the trimmed property
                    // blocks from getPropertiesToClipBoard.
                    String vBasicServiceInfo = StringUtility.concatenateWithNewLine(false, 
                            EmmaUIMessages.ServiceListLogic_ServiceName, aServiceItem.getServiceName(),
                            EmmaUIMessages.ServiceListLogic_ServiceType, aServiceItem.getServiceType(),
                            EmmaUIMessages.ServiceListLogic_Domain, aServiceItem.getDomain());
                    String vServiceProperties = getPropertiesToClipBoard();
                    return vBasicServiceInfo + vServiceProperties.trim();
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * Class for keeping service properties and when they was cached.
     */
    class CacheItem
    {
        /**
         * Time the entry was created, in milliseconds since the epoch.
         */
        private final long aTimeStamp;
        private final ServiceProperties aServiceProperties;

        public CacheItem(ServiceProperties pServiceProperties)
        {
            aServiceProperties = pServiceProperties;
            aTimeStamp = System.currentTimeMillis();
        }
        public ServiceProperties getServiceProperties() {
            return aServiceProperties;
        }
        public boolean isOld()
        {
            // Example: an entry created at t with the 300000 ms limit becomes old at t + 300001.
            if (aTimeStamp + aCacheTimeLimit < System.currentTimeMillis())
            {
                return true;
            }
            else {
                return false;
            }
        }
    }
}
