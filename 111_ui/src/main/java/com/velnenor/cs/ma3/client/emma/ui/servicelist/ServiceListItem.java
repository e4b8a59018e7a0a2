/*
 * Holds the display values of one row in the service list, computed once in the constructor from a
 * service info and the sales items chosen for that row. The model and sales item lists are each
 * joined twice: with commas for the cell text and with line breaks for the tooltip. A lowercased
 * filter string is built from the same values. After construction only the check-box flag changes,
 * through setSelected, while execution state and blocker checks are read live from the wrapped
 * info and service on every call.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceBlocker;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Contains all the information shown in the service list. This object is the backend for the visual
 * service list item.
 */
class ServiceListItem {

    /**
     * Shared by every item; the pattern comes from the message bundle, so the synchronization
     * column follows the localized date format.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
        EmmaUIMessages.ServiceListItem_DateFormat);

    private final EssService aService;

    private final ServiceListInfo aServiceInfo;

    private final String aSalesItems;

    private final String aSalesItemsToolTip;

    private final String aAndroidVersion;

    private final String aModels;

    private final String aModelsToolTip;

    private final String aIdStr;

    /**
     * Set only when the row was built with exactly one sales item; it is null for zero or several.
     */
    private final SalesItem aUniqueSalesItem;

    /**
     * Pipe-separated, lowercased text of the visible column values, built once, so later changes
     * to the service are not reflected in it.
     */
    private final String aFilterText;

    /**
     * The row's check-box state and its only mutable display state; it starts unchecked.
     */
    private boolean aIsChecked;

    /**
     * Formatted synchronization date, or an empty string when the info has none.
     */
    private final String aSynchStatus;

    ServiceListItem(ServiceListInfo pServiceInfo, List<SalesItem> pSalesItems) {

        aServiceInfo = pServiceInfo;

        aService = pServiceInfo.getService();
        aIsChecked = false;

        aIdStr = aService.getId().getIdWithoutPrefix();

        aAndroidVersion = aService.getAndroidVersion();

        List<String> vModelList = aService.getModels();
        // For models ["A", "B"] this gives "A, B" for the cell and "A" and "B" on separate lines
        // for the tooltip.
        aModels = createString(vModelList, ", ");
        aModelsToolTip = createString(vModelList, StringUtility.NEW_LINE);

        // Sales items are shown through their toString; the passed list is only read here and not
        // stored, so a caller may reuse it after construction.
        List<String> vSalesItemStrings = new ArrayList<>();
        for (SalesItem vSalesItem : pSalesItems) {
            vSalesItemStrings.add(vSalesItem.toString());
        }

        aSalesItems = createString(vSalesItemStrings, ", ");
        aSalesItemsToolTip = createString(vSalesItemStrings, StringUtility.NEW_LINE);
        if (pSalesItems.size() == 1) {
            aUniqueSalesItem = pSalesItems.get(0);
        } else {
            aUniqueSalesItem = null;
        }
        // Must stay after the fields above are assigned, because createFilterText reads them back
        // through the getters.
        aFilterText = createFilterText(aService);
        aSynchStatus = createSynchStatusText(pServiceInfo.getSynchronizationDate());
    }

    /**
     * A null date becomes an empty string, so the column text, tooltip and sorting all receive a
     * non-null value.
     */
    static String createSynchStatusText(Date pSynchronizationDate) {
        if (pSynchronizationDate == null) {
            return "";
        }

        return DATE_FORMAT.format(pSynchronizationDate);
    }

    /**
     * Places the separator only between rows: ["x", "y", "z"] with ", " becomes "x, y, z", a
     * single row gives just that row, and an empty list gives an empty string.
     */
    static String createString(List<String> pRows, String pSeparator) {
        boolean vFirst = pSeparator != null;
        StringBuilder vStrBldr = new StringBuilder();
        for (String vRow : pRows) {
            if (!vFirst) {
                vStrBldr.append(pSeparator);
            } else {
                vFirst = false;
            }
            vStrBldr.append(vRow);
        }
        return vStrBldr.toString();
    }

    /**
     * Creates a text used when filtering.
     * 
     * @param pService
     *            The service to filter on.
     * @return The filter text.
     */
    private final String createFilterText(EssService pService) {
        // For name "Foo", sales items "S1, S2" and models "M1", the result starts "foo|s1, s2|m1|"
        // and continues with type, domain and Android version, all lowercased.
        StringBuilder vText = new StringBuilder();
        vText.append(getServiceName());
        vText.append("|");
        vText.append(getSalesItems());
        vText.append("|");
        vText.append(getModels());
        vText.append("|");
        vText.append(getServiceType());
        vText.append("|");
        vText.append(getDomain());

        if (getAndroidVersion() != null) { // Add Android version if there is one
            vText.append("|");
            vText.append(getAndroidVersion());
        }
        return vText.toString().toLowerCase();
    }

    public void setSelected(boolean pSelected) {
        aIsChecked = pSelected;
    }

    boolean isSelected() {
        return aIsChecked;
    }

    String getServiceName() {
        return aService.getName();
    }

    String getModels() {
        return aModels;
    }

    String getModelsToolTip() {
        return aModelsToolTip;
    }

    /**
     * Maps a missing version to an empty string, so the cell, the tooltip encoder and the filter
     * text get "" instead of null.
     */
    public String getAndroidVersion() {
        if (aAndroidVersion == null) {
            return "";
        }

        return aAndroidVersion;
    }

    String getSalesItems() {
        return aSalesItems;
    }

    SalesItem getUniqueSalesItem() {
        return aUniqueSalesItem;
    }

    String getSalesItemsToolTip() {
        return aSalesItemsToolTip;
    }

    String getServiceType() {
        return aService.getType().toString();
    }

    String getDomain() {
        return aService.getDomain();
    }

    String getFilterText() {
        return aFilterText;
    }

    EssService getService() {
        return aService;
    }

    String getScriptId() {
        return aIdStr;
    }

    public boolean isCurrentlyExecuting() {
        return aServiceInfo.isCurrentlyExecuting();
    }

    String getSynchronizationStatus() {
        return aSynchStatus;
    }

    boolean isTestVersion() {
        return aService.isTestOnly();
    }

    boolean isRollbackService() {
        // Each blocker check scans the service's blocker collection again on every call; the label
        // provider runs these checks each time it picks a cell font.
        return aService.getBlockers().stream().anyMatch(ServiceBlocker.ROLLBACK_SERVICE::equals);
    }

    boolean isRollbackServiceNFC() {
        return aService.getBlockers().stream().anyMatch(ServiceBlocker.ROLLBACK_SERVICE_NFC::equals);
    }

    boolean isActivationBlocked() {
        return aService.getBlockers().stream().anyMatch(ServiceBlocker.ALREADY_ACTIVATED::equals);
    }

    boolean isExportOnly() {
        return aService.getBlockers().stream().anyMatch(ServiceBlocker.EXPORT_ONLY::equals);
    }

    boolean isAndroidVersionUpdateBlocked() {
        return aService.getBlockers().stream()
                .anyMatch(ServiceBlocker.ANDROID_VERSION_BLOCKED::equals);
    }

    Optional<Boolean> isSubsequentActivationRequired() {
        return aService.isSubsequentActivationRequired();
    }

    @Override
    public String toString() {
        return "ServiceListItem [aService=" + aService + ", aSalesItems=" + aSalesItems + "]";
    }

    public boolean isOtherState() {
        return aService.isOtherState();
    }

}
