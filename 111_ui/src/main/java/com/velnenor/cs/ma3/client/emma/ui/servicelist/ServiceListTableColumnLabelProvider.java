/*
 * Supplies the image, text, tooltip, font and colour for one column of the service table, choosing
 * values by the column index fixed at construction and by the row's ServiceListItem. Column 0
 * shows only an image, either an executing icon or a check-box. Columns 1 to 8 show the item's
 * strings in the same order the comparator sorts them. Blocked services can be drawn struck
 * through and test versions in italic. The strike-out fonts are built in the constructor by
 * setting a platform font field through reflection, and dispose releases only those fonts.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.WidgetTextEncoder;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * This class handles the labels for the individual columns of each service. What's rendered where?
 */
@SuppressWarnings("PMD.DataClass")
class ServiceListTableColumnLabelProvider extends ColumnLabelProvider {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final int aColumnIndex;

    private final Image aCheckedImage;
    private final Image aUncheckedImage;
    private final Image aExecutingImage;
    private final Image aExecutingDarkImage;

    private final Font aNormalFont;
    private final Font aItalicFont;

    /**
     * Not final because the reflective path may fail and replace them with registry fonts.
     */
    private Font aStrikeOutNormalFont;
    private Font aStrikeOutItalicFont;

    /**
     * When false, blocked services keep the normal or italic font.
     */
    private final boolean aStrikeoutBlocked;

    /**
     * Shared by all providers; it is built from the display that is current when the class loads
     * and colours the text of rows in the other state.
     */
    public static final Color DISABLED_GREY = new Color(Display.getCurrent(), new RGB(100, 100, 100));

    ServiceListTableColumnLabelProvider(int pColumnIndex, boolean pStrikeoutBlocked) {
        aStrikeoutBlocked = pStrikeoutBlocked;
        aColumnIndex = pColumnIndex;

        aCheckedImage = EmmaImages.getImage("images/16x16-checkbox-checked.png");
        aUncheckedImage = EmmaImages.getImage("images/16x16-checkbox-unchecked.png");
        aExecutingImage = EmmaImages.getImage("images/16x16-service-icon.png");
        aExecutingDarkImage = EmmaImages.getImage("images/16x16-service-icon_dark.png");

        FontRegistry vFontRegistry = JFaceResources.getFontRegistry();
        aNormalFont = vFontRegistry.get(JFaceResources.DEFAULT_FONT);
        aItalicFont = vFontRegistry.getItalic(JFaceResources.DEFAULT_FONT);

        // Set the font to strike-out.
        try {
            // Reflection reaches the FontData's "data" object and its "lfStrikeOut" flag; where
            // the platform's FontData lacks these fields, NoSuchFieldException leads to the
            // fallback below.
            FontData[] vFontData = vFontRegistry.getFontData(JFaceResources.DEFAULT_FONT);
            Field vDataField = vFontData[0].getClass().getDeclaredField("data");
            Object vDataObject = vDataField.get(vFontData[0]);

            Class<?> clazz = vDataObject.getClass();
            Field vStrikeOutField = clazz.getDeclaredField("lfStrikeOut");

            // First normal font
            vStrikeOutField.set(vDataObject, (byte) 1); // set strike-out font

            // The font is built from the FontData array while the strike-out flag is set, so the
            // new font carries it.
            aStrikeOutNormalFont = new Font(Display.getCurrent(), vFontData);

            // Then italic
            vStrikeOutField.set(vDataObject, (byte) 0); // set non-strike-out font

            vFontData = vFontRegistry.getItalic(JFaceResources.DEFAULT_FONT).getFontData();
            vDataField = vFontData[0].getClass().getDeclaredField("data");
            vDataObject = vDataField.get(vFontData[0]);

            clazz = vDataObject.getClass();
            vStrikeOutField = clazz.getDeclaredField("lfStrikeOut");

            vStrikeOutField.set(vDataObject, (byte) 1); // set strike-out font

            aStrikeOutItalicFont = new Font(Display.getCurrent(), vFontData[0]);

            // Clearing the flag again leaves the italic FontData object as it was before this
            // constructor changed it.
            vStrikeOutField.set(vDataObject, (byte) 0); // set non-strike-out font
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException pEx) {
            // Fall back to the fonts owned by the registry
            aStrikeOutNormalFont = vFontRegistry.get(JFaceResources.DEFAULT_FONT);
            // With these fonts, blocked rows look the same as unblocked ones; dispose skips them
            // when they are the same instances as aNormalFont and aItalicFont.
            aStrikeOutItalicFont = vFontRegistry.getItalic(JFaceResources.DEFAULT_FONT);

            aLogger.error("Strike-through font not supported by SWT on this OS. Using normal font.",
                    pEx);
        }
    }

    @Override
    // Only show images to the first column
    public Image getImage(Object pElement) {
        // Only column 0 has images; the executing icon takes precedence over the check-box, and
        // the dark-mode variant is chosen anew on each call.
        if (pElement instanceof ServiceListItem && aColumnIndex == 0) {
            if (((ServiceListItem) pElement).isCurrentlyExecuting()) {
                return GuiUtil.isDarkMode() ? aExecutingDarkImage : aExecutingImage;
            }
            return ((ServiceListItem) pElement).isSelected() ? aCheckedImage : aUncheckedImage;
        }
        return null;
    }

    @Override
    public String getText(Object pElement) {
        if (pElement instanceof ServiceListItem) {
            ServiceListItem vItem = (ServiceListItem) pElement;
            switch (aColumnIndex) {
                case 1:
                    return vItem.getServiceName();
                case 2:
                    return vItem.getSalesItems();
                case 3:
                    return vItem.getAndroidVersion();
                case 4:
                    return vItem.getModels();
                case 5:
                    return vItem.getServiceType();
                case 6:
                    return vItem.getDomain();
                case 7:
                    return vItem.getSynchronizationStatus();
                case 8:
                    return vItem.getScriptId();
                default:
                    // Column 0 and any unknown index show no text; elements that are not items get
                    // null instead.
                    return "";
            }
        }
        return null;
    }

    @Override
    public String getToolTipText(Object pElement) {
        if (pElement instanceof ServiceListItem) {
            ServiceListItem vItem = (ServiceListItem) pElement;
            switch (aColumnIndex) {
                case 0: // Check-boxes
                    return EmmaUIMessages.ServiceListTableComposite_UseCheckbox;
                case 1:
                    // Name, sales items, Android version and models pass through WidgetTextEncoder
                    // before being shown; type, domain, synchronization and script id are returned
                    // unencoded.
                    return WidgetTextEncoder.encode(vItem.getServiceName());
                case 2:
                    // Sales items and models use the line-break joined variants, so each entry
                    // gets its own tooltip line.
                    return WidgetTextEncoder.encode(vItem.getSalesItemsToolTip());
                case 3:
                    return WidgetTextEncoder.encode(vItem.getAndroidVersion());
                case 4:
                    return WidgetTextEncoder.encode(vItem.getModelsToolTip());
                case 5:
                    return vItem.getServiceType();
                case 6:
                    return vItem.getDomain();
                case 7:
                    String vSynchronizationStatus = vItem.getSynchronizationStatus();
                    // An item that was never synchronized has an empty status, so it gets an empty
                    // tooltip rather than the prefix alone.
                    if (vSynchronizationStatus.isEmpty()) {
                        return "";
                    }
                    return "Last synchronized at " + vSynchronizationStatus;
                case 8:
                    return vItem.getScriptId();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Return the font to use for this cell. Blocked services are shown with strike-through if
     * enabled, and test versions in italic.
     */
    @Override
    public Font getFont(Object pElement) {
        if (pElement instanceof ServiceListItem) {
            ServiceListItem vItem = (ServiceListItem) pElement;
            // Any of the five blockers triggers strike-out, but only when this provider was
            // created with strike-out enabled; italic for test versions applies either way, so a
            // blocked test version gets the struck-through italic font.
            if (aStrikeoutBlocked
                && (vItem.isRollbackServiceNFC() || vItem.isRollbackService()
                        || vItem.isActivationBlocked() || vItem.isExportOnly() || vItem
                        .isAndroidVersionUpdateBlocked())) {
                return vItem.isTestVersion() ? aStrikeOutItalicFont : aStrikeOutNormalFont;
            }
            return vItem.isTestVersion() ? aItalicFont : aNormalFont;
        }
        return null;
    }

    @Override
    public Color getForeground(Object pElement) {
        if (pElement instanceof ServiceListItem) {
            ServiceListItem vItem = (ServiceListItem) pElement;

            // Rows in the other state are greyed; other rows and non-item elements keep the
            // superclass's default colour.
            return vItem.isOtherState() ? ServiceListTableColumnLabelProvider.DISABLED_GREY : super
                    .getForeground(pElement);
        }

        return super.getForeground(pElement);
    }

    @Override
    public void dispose() {
        // Only the strike-out fonts created by this provider are disposed; registry fonts are not.
        if (aStrikeOutNormalFont != null && aStrikeOutNormalFont != aNormalFont) {
            aStrikeOutNormalFont.dispose();
        }
        if (aStrikeOutItalicFont != null && aStrikeOutItalicFont != aItalicFont) {
            aStrikeOutItalicFont.dispose();
        }
        super.dispose();
    }
}
