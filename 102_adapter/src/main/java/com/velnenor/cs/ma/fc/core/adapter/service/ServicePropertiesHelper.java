package com.velnenor.cs.ma.fc.core.adapter.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePresentation;
import com.velnenor.cs.ma.fc.core.service.ServiceProperties;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma3.serviceclient.core.file.FilePresentationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to get the service properties for a script.
 * It will fetch the service and file info from the given script using the
 * {@link ServiceFileInfoRetriever} and presents it as a {@link ServiceProperties}.
 */
class ServicePropertiesHelper {
    private static LoggerInterface aLogger =  LoggingHandler.createLogger();
    private final ServiceFileInfoRetriever aServiceFileInfoRetriever;
    private Map<String, Integer> aFileTypeSortOrder;

    /**
     * Constructor
     */
    public ServicePropertiesHelper() {
        LocalDbFacadeImpl localDb = LocalDbFacadeImpl.getInstance();
        aServiceFileInfoRetriever = new ServiceFileInfoRetriever(localDb);

        // aFileTypeSortOrder defines which fileTypeTags are considered "more information" than another
        // and will get higher sort orders than those.
        aFileTypeSortOrder = new HashMap<String, Integer>();
        // A higher value sorts earlier. Tags not listed default to 0, so SOFTWARE comes before FSP
        // and FILE_SET, which come before everything else.
        aFileTypeSortOrder.put("SOFTWARE", 2);
        aFileTypeSortOrder.put("FSP", 1);
        aFileTypeSortOrder.put("FILE_SET", 1);
    }


    /**
     * Returns the service properties for the service represented by a {@link DataScriptWrapper}.
     * @param aDataScript The data script to fetch properties for
     * @return The service properties for the service represented by a {@link DataScriptWrapper}
     */
    ServiceProperties getServiceProperties(final DataScriptWrapper aDataScript) throws CoreCallException {
        DataFilePresentation[] filePresentations =
            aServiceFileInfoRetriever.getAdditionalServiceInfo(aDataScript);
        Collection<String> fileInfoTexts = new ArrayList<String>();
        long serviceSize = 0;

        // Sort the files before extracting info to show "more information" before "less information"
        List<DataFilePresentation> dataFilePresentations = getSuccessfulFiles(filePresentations);
        sortDataFilePresentations(dataFilePresentations);
        for (DataFilePresentation fp : dataFilePresentations) {
            // Empty presentations add no text but still count toward the total size.
            if (!fp.aFilePresentation.equals("")) {
                String filePresentationText = FilePresentationHandler.createFilePresentationText(fp);
                if (filePresentationText != null && filePresentationText.length() > 0) {
                    fileInfoTexts.add(filePresentationText);
                }
            }
            serviceSize += fp.aFileContentLength;
        }

        return new ServiceProperties(serviceSize, fileInfoTexts.toArray(new String[fileInfoTexts.size()]));
    }

    /**
     * Only strings contained in successfully fetched files can be used for service information.
     * This method returns only those for which aResultCode is 1 (success).
     *
     * @param aInput unfiltered array
     * @return list of successful file presentations
     */
    protected List<DataFilePresentation> getSuccessfulFiles(final DataFilePresentation[] aInput) {
        // Only entries with result code 1 are kept; all other codes are dropped.
        ArrayList<DataFilePresentation> result = new ArrayList<DataFilePresentation>(aInput.length);
        for (DataFilePresentation presentation : aInput) {
            if (presentation.aResultCode  == 1) {
                result.add(presentation);
            }
        }
        return result;
    }

    /**
     * Sort list of file presentations, so the ones for most important file types are first in the list.
     * @param aDataFilePresentations data file presentations to sort
     */
    protected void sortDataFilePresentations(final List<DataFilePresentation> aDataFilePresentations) {
        Collections.sort(aDataFilePresentations, new DataFilePresentationComparator());
    }

    private int getFileTypeSortOrder(final String aFileTypeTag) {
        Integer value = aFileTypeSortOrder.get(aFileTypeTag);
        return (value != null) ? value : 0;
    }

    private class DataFilePresentationComparator implements Comparator<DataFilePresentation> {
        /**
         * Compares two DataFilePresentations
         * File presentations for a higher file type priority is prioritized before files with a lower file type prio.
         * File presentations of the same type are sorted after size.
         * @param aDfp1 first
         * @param aDfp2 second
         * @return comparance value
         */
        @Override
        public int compare(final DataFilePresentation aDfp1, final DataFilePresentation aDfp2) {
            // The order is by tag priority descending, then content length descending, then
            // presentation text ascending. For example, SOFTWARE of 5 bytes sorts before FSP of
            // 900 bytes.
            int explicitSort1 = getFileTypeSortOrder(aDfp1.aFileTypeTag);
            int explicitSort2 = getFileTypeSortOrder(aDfp2.aFileTypeTag);
            if (explicitSort1 == explicitSort2) {
                if (aDfp1.aFileContentLength == aDfp2.aFileContentLength) {
                    return aDfp1.aFilePresentation.compareTo(aDfp2.aFilePresentation);
                } else  {
                    // Written as a comparison instead of a subtraction, so large long lengths
                    // cannot overflow an int result.
                    return aDfp2.aFileContentLength > aDfp1.aFileContentLength ? 1 : -1;
                }
            } else {
                // Safe to subtract because the priorities are small values from 0 to 2.
                return explicitSort2 - explicitSort1;
            }
        }
    }
}
