/*
 * Defines the column indices of the service list table and two arrays indexed by them: header
 * display names and the names sent in column tracking events.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

class ColumnMetaData {

    static final int INDEX_SELECTED = 0;
    static final int INDEX_NAME = 1;
    static final int INDEX_SALES_ITEM = 2;
    static final int INDEX_ANDROID_VERSION = 3;
    static final int INDEX_MODEL = 4;
    static final int INDEX_SERVICE_TYPE = 5;
    static final int INDEX_DOMAIN = 6;
    static final int INDEX_SYNCHRONIZED = 7;
    static final int INDEX_ID = 8;

    /**
     * Index 0 is the selection column, which has an empty header.
     */
    static final String[] COLUMN_NAMES = {"", //$NON-NLS-1$
            EmmaUIMessages.ServiceListTableMetaData_ServiceName, EmmaUIMessages.ColumnMetaData_SalesItem,
            EmmaUIMessages.ColumnMetaData_AndroidVersion, EmmaUIMessages.ServiceListTableMetaData_Model,
            EmmaUIMessages.ServiceListTableMetaData_ServiceType, EmmaUIMessages.ServiceListTableMetaData_Domain,
            EmmaUIMessages.ServiceListTableMetaData_Modified, EmmaUIMessages.ServiceListTableMetaData_ServiceId };

    /**
     * Must keep the same length and order as COLUMN_NAMES, because ColumnMenuFactory reads both
     * arrays with one index.
     */
    static final String[] COLUMN_TRACKING_NAMES = {"", //$NON-NLS-1$
            "service", "sales-item", "android-version", "model", "type", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "distribution", "synched", "service-id" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$


    /**
     * Nine with the arrays as defined, matching indices 0 to 8.
     */
    public static final int NUMBER_OF_COLUMNS = COLUMN_NAMES.length;

}
