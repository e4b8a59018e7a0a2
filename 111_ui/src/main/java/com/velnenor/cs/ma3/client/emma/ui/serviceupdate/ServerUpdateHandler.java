/*
 * Menu handler that opens the service download dialog and serves its server searches. On execution
 * it posts a menu-click event carrying the command's description. It then opens
 * DownloadServiceDialog, passing itself and a ServiceListLogic so the dialog can call
 * findServices. findServices shows a non-cancelable progress dialog and queries the inherited
 * remote repository. It pairs each remote hit with the stored local service of the same id to get
 * a sync date. The resulting list is pushed into the shared ServiceListLogic.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.core.service.ServiceSearchQuery;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListInfo;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListLogic;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceSynchInfoUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;

import jakarta.inject.Inject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ServerUpdateHandler extends AbstractServiceSynchronizationHandler {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    @Inject
    private ECommandService commandService;

    private final ServiceListLogic aServiceListLogic;
    /**
     * Reused for every search: it is cleared and refilled, then the same instance is handed to
     * ServiceListLogic each time.
     */
    private final List<ServiceListInfo> aFoundServices = new Vector<>();

    public ServerUpdateHandler() {
        aServiceListLogic = new ServiceListLogic();
    }

    @Execute
    public void execute(Shell shell) {
        final Command vCommand = commandService.getCommand(
                "cs.ma3.client.emma.ui.command.downloadServices");

        //Generate event
        try {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        } catch (NotDefinedException pEx) {
            aLogger.error("Failed to get the command description.", pEx);
        }

        final FormToolkit vToolkit = Activator.getInstance().getFormToolkit(shell.getDisplay());
        final DownloadServiceDialog vDialog =
                new DownloadServiceDialog(shell, vToolkit, aServiceListLogic, this, getCommunicationManager());
        vDialog.create();
        vDialog.open();
    }

    public void findServices(Shell pShell, ServiceSearchQuery pQuery) throws EmmaException {
        EmmaProgressDialog vDialog = new EmmaProgressDialog(pShell,
                EmmaUIMessages.ServerUpdateHandler_SearchingForServices,
                EmmaUIMessages.ServerUpdateHandler_SearchingForMatchingServices,
                false);
        vDialog.setCancelable(false);

        try {
            // syncExec opens the dialog on the display thread and waits, so this method can run
            // off the UI thread.
            pShell.getDisplay().syncExec(vDialog::open);
            List<EssService> vRemoteServices = aRemoteServiceRepo.findServices(pQuery);
            updateFoundServices(vRemoteServices);
        } finally {
            // Closes the progress dialog even when the repository throws; the EmmaException still
            // reaches the caller.
            vDialog.closeDialog();
        }
    }

    private void updateFoundServices(List<EssService> pNewServices) {
        aFoundServices.clear();
        // If the local database read fails, the loop never runs, so ServiceListLogic is given an
        // empty list.
        try {
            Map<ServiceId, EssService> vLocalServices = getLocalServiceMap();

            for (EssService vRemoteService : pNewServices) {
                Date vSynchDate = null;
                EssService vLocalService = vLocalServices.get(vRemoteService.getId());
                // A remote service with no local copy gets a null sync date.
                if (vLocalService != null) {
                    vSynchDate = ServiceSynchInfoUtil.getSynchDate(vLocalService);
                }
                ServiceListInfo vServiceInfo = new ServiceListInfo(vRemoteService, vSynchDate);
                aFoundServices.add(vServiceInfo);
            }
        } catch (DataAccessException pEx) {
            aLogger.warn(EmmaUIErrorCodes.EC_B1_01F, "Failed to read local scripts from database: " + pEx.getMessage(), pEx);
        }

        aServiceListLogic.setServices(aFoundServices, false);
    }

    private Map<ServiceId, EssService> getLocalServiceMap() throws DataAccessException {
        Map<ServiceId, EssService> vLocalServiceMap = new HashMap<>();
        List<EssService> vLocalServices = aLocalServiceRepo.getAllLocalServices();
        for (EssService vService : vLocalServices) {
            // If two local services share an id, the later one replaces the earlier.
            vLocalServiceMap.put(vService.getId(), vService);
        }
        return vLocalServiceMap;
    }

    private CommunicationManager getCommunicationManager() {
        // Looked up again on each call, through the bundle that loaded this class.
        return LookupServices
                .getServiceFromBundle(getClass(), CommunicationManager.class);
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(),
                EventService.class);
    }

}
