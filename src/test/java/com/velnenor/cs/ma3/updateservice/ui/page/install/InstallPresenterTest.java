package com.velnenor.cs.ma3.updateservice.ui.page.install;

import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow.FailureReason;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow.FlowResult;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;

import java.net.URL;
import java.util.Collections;
import java.util.Date;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Guards that the update wizard installs the matching service: the install page's presenter
 * downloads the selected service through the device unit session, runs it, and turns the outcome
 * into the wizard's next page and result: finished and successful, finished with a download failure,
 * finished with a failure while installing, or back to the product page when the user cancels the
 * download. The device management is stopped on every outcome.
 */
public class InstallPresenterTest {

    private UpdateFlow aFlow;
    private DeviceUnitSession aSession;
    private EssService aService;
    private DeviceManagement aDeviceManagement;

    @Before
    public void setUp() {
        aFlow = new UpdateFlow(false);
        aFlow.setProduct(new Product(new ProductMetadata("P1", 1L, false), "Aurora X1", null,
                Collections.singletonList(new MarketName("Aurora X1")), Collections.emptySet(), new Date(), FormFactor.Pda,
                (URL) null, null, false, null));
        aService = EasyMock.createNiceMock(EssService.class);
        aFlow.setSelectedService(aService);
        aSession = EasyMock.createMock(DeviceUnitSession.class);
        aFlow.setDeviceUnitSession(aSession);
        aDeviceManagement = EasyMock.createMock(DeviceManagement.class);
        aDeviceManagement.stop();
        EasyMock.expectLastCall();
    }

    @Test
    public void testInstalledServiceFinishesSuccessfully() throws Exception {
        ServiceExecutor vExecutor = EasyMock.createMock(ServiceExecutor.class);
        expectDownload().andReturn(vExecutor);
        EasyMock.expect(vExecutor.executeService(EasyMock.anyObject(ExecutionCallback.class),
                EasyMock.anyObject(ProgressMonitor.class), EasyMock.eq(false), EasyMock.isNull(), EasyMock.eq(false),
                EasyMock.eq(false))).andReturn(null);
        EasyMock.replay(vExecutor);

        Assert.assertEquals(FlowStep.Finished, showStep());
        Assert.assertEquals(FlowResult.UpdateSuccessful, aFlow.getUpdateResult());
        EasyMock.verify(vExecutor, aDeviceManagement);
    }

    @Test
    public void testFailedDownloadFinishesWithDownloadFailure() throws Exception {
        expectDownload().andThrow(new ServiceSynchronizationException("no connection"));

        Assert.assertEquals(FlowStep.Finished, showStep());
        Assert.assertEquals(FlowResult.UpdateFailed, aFlow.getUpdateResult());
        Assert.assertEquals(FailureReason.DOWNLOAD_FAILED, aFlow.getUpdateFailureReason());
        EasyMock.verify(aDeviceManagement);
    }

    @Test
    public void testFailedInstallationFinishesWithUnknownFailure() throws Exception {
        ServiceExecutor vExecutor = EasyMock.createMock(ServiceExecutor.class);
        expectDownload().andReturn(vExecutor);
        EasyMock.expect(vExecutor.executeService(EasyMock.anyObject(ExecutionCallback.class),
                EasyMock.anyObject(ProgressMonitor.class), EasyMock.anyBoolean(), EasyMock.isNull(),
                EasyMock.anyBoolean(), EasyMock.anyBoolean())).andThrow(new ServiceFailedException("flash failed"));
        EasyMock.replay(vExecutor);

        Assert.assertEquals(FlowStep.Finished, showStep());
        Assert.assertEquals(FlowResult.UpdateFailed, aFlow.getUpdateResult());
        Assert.assertEquals(FailureReason.UNKNOWN, aFlow.getUpdateFailureReason());
        EasyMock.verify(aDeviceManagement);
    }

    @Test
    public void testCancelledDownloadGoesBackToTheProducts() throws Exception {
        expectDownload().andThrow(new UserCanceledException());

        Assert.assertEquals(FlowStep.Product, showStep());
        Assert.assertEquals(FlowResult.NoUpdates, aFlow.getUpdateResult());
        EasyMock.verify(aDeviceManagement);
    }

    private org.easymock.IExpectationSetters<ServiceExecutor> expectDownload() throws Exception {
        return EasyMock.expect(aSession.prepareServiceExecution(EasyMock.same(aService), EasyMock.isNull(),
                EasyMock.anyObject(ProgressMonitor.class)));
    }

    private FlowStep showStep() {
        EasyMock.replay(aSession, aDeviceManagement);
        return new InstallPresenter(aDeviceManagement, aFlow, EasyMock.createNiceMock(UsageEventLogger.class))
                .showStep(EasyMock.createNiceMock(USWindowAccess.class));
    }
}
