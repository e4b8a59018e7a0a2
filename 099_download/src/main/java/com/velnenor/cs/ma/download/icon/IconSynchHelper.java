package com.velnenor.cs.ma.download.icon;

import com.sonyericsson.cs.ma3.common.data.serviceclient.BlobIdTranslator;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIconSynchSecure;
import com.velnenor.cs.ma.download.communication.GetIconCall;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.LocalIconRepo;
import com.velnenor.cs.ma.fc.localdb.SynchResultTables;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Helper methods to synch icons.
 */
public class IconSynchHelper {

    /**
     * Take the downloaded icons from the calls and check if there are missing icons, and store
     * them to local repository.
     * 
     * @param pIconCalls
     *            list of icon calls. One call per icon.
     * @throws Ma3ServerException
     *             if a server error occurred
     * @throws SQLException
     *             if a local database error occurred
     * @throws DownloadFileException
     *             failed to write icon data to disk
     */
    public static void handleSynchedIcons(final List<GetIconCall> pIconCalls) throws Ma3ServerException, SQLException, DownloadFileException {
        // One repository handle is fetched once and reused for every call in the list.
        LocalIconRepo iconRepo = LocalDbRepoAccess.getIconRepo();

        for (GetIconCall icon : pIconCalls) {
            DataIcon responseIcon = icon.getIconData();
            // Calls with no response data are skipped, and an icon already stored with the same id
            // and last-updated value is not written again.
            if (responseIcon != null && !iconRepo.isIconInRepo(responseIcon.aIconId, responseIcon.aIconLastUpdated)) {
                try {
                    iconRepo.storeIcon(responseIcon);
                } catch (IOException e) {
                    // The IOException is rethrown as a DownloadFileException carrying the icon's
                    // blob identifier; the first failing icon ends the loop, so later icons in the
                    // list are not stored.
                    throw new DownloadFileException("Failed to write icon data to disk: " + e.getMessage(), BlobIdTranslator.buildIconBlobIdentifier(responseIcon));
                }
            }
        }
    }

    /**
     * Create list of calls that will be executed.
     * 
     * @param pSynchTables
     *            Hashtable with all SynchResultTables keyed by script ids.
     * 
     * @return List with the calls.
     */
    public static List<GetIconCall> createIconCallList(final Hashtable<Long, SynchResultTables> pSynchTables) {
        // A set is used so that calls for the same icon from several scripts are merged, as far as
        // GetIconCall equality allows.
        Set<GetIconCall> iconCalls = new HashSet<GetIconCall>();
        Enumeration<Long> e = pSynchTables.keys();
        while (e.hasMoreElements()) {
            long scriptId = e.nextElement();
            // Each key comes from this table, so the lookup finds an entry unless the table is
            // changed during the walk.
            SynchResultTables tables = pSynchTables.get(scriptId);
            DataIconSynchSecure[] icons = tables.getIconsToSynch();
            for (DataIconSynchSecure iconSynch : icons) {
                GetIconCall iconCall = new GetIconCall(iconSynch.aIconId, iconSynch.aIconLastUpdated, iconSynch.aSecurePass);
                iconCalls.add(iconCall);
            }
        }
        // The list is copied from a hash set, so its order does not follow the script or icon
        // order of the input.
        ArrayList<GetIconCall> iconCallList = new ArrayList<GetIconCall>();
        iconCallList.addAll(iconCalls);
        return iconCallList;
    }

}
