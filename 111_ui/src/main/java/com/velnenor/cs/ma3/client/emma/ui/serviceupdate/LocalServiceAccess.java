package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.synchronization.ServiceUpdateResult;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Interface for accessing local service information and actions from
 * other parts of EMMA.
 *
 */
interface LocalServiceAccess {

    /**
     * Check and Update selected services.
     *
     * @param pShell a shell to use.
     * @param pServices the services to update.
     * @return the result of the update.
     */
    ServiceUpdateResult updateServices(
            Shell pShell,
            List<EssService> pServices);

    /**
     * Get a snapshot of all currently selected services or all
     * services if none are selected.
     *
     * @return the selected (or all) services, or an empty list if
     * no services are available.
     */
    List<EssService> getServiceSelection();

    /**
     * Starts exporting the currently selected service while popping up save dialog.
     *
     * @param pShell a view shell
     */
    void exportSelectedServices(Shell pShell);

    /**
     * Starts extracting {@link EssService}s from selected archive.
     *
     * @param pShell a view shell
     * @param pArchive {@link File} archive from where {@link EssService}s are extracted
     * @param pExtractDir  Directory, where Servicedirectories are stored
     */
    void extractSelectedServices(Shell pShell, File pArchive, String pExtractDir);

    /**
     * Opening and showing of Dialog of MA3 Archive(s)
     * @param pShell a view shell
     */
    void importServiceArchive(Shell pShell);

    /**
     * Checks whether any of the services are running and prompts user with a confirm dialog.
     * If services are running, user is asked whether to delete anyway,
     * if not: no services are deleted. If services are not running or user chooses to delete
     * the services given in the arguments are deleted.
     *
     * @param pShell the shell to use.
     * @param pSelections services to be deleted.
     * @return true if the services were deleted, false if user canceled deletion or deletion failed.
     */
    boolean deleteServices(final Shell pShell, final List<EssService> pSelections);

    /**
     * Refreshes the list of local services.
     */
    void refreshList();

    /**
     * Lists the contents of the given archive without extracting it.
     */
    List<String> extractPreview(Shell pShell, File pFile, String pPassword);


}
