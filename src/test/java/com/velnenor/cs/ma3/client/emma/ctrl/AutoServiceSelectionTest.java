package com.velnenor.cs.ma3.client.emma.ctrl;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceIdFactory;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.model.AutoServiceSelectionConfig;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult;

import java.util.Arrays;
import java.util.Collections;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the automatic service selection: once the user has chosen to run a service automatically on a
 * connector, a session of a phone on that connector runs the service of that id among the services matched for the
 * phone, with the chosen sales item or, without one, the service's only sales item; a service of that id that does not
 * hold the chosen sales item is not run.
 */
public class AutoServiceSelectionTest {

    private static final SalesItem OPEN_MARKET = new SalesItem("1303-1111", "SPC-8974-OM", "Cirrus S1 open market");

    @Test
    public void testTheChosenServiceIsSelectedAmongTheMatchedServices() throws Exception {
        EssService vUpdate = service("EveId:S4001", OPEN_MARKET);
        EssService vContentErase = service("EveId:S4002", OPEN_MARKET);

        ServiceSelectionResult vResult = new AutoServiceSelection(config("EveId:S4001", null), null)
            .selectServiceAutomatically(Arrays.asList(vContentErase, vUpdate), false, "23", null, null);

        Assert.assertEquals(ServiceSelectionResult.SelectionResult.SELECTION_RESULT_SELECTED, vResult.getAction());
        Assert.assertSame(vUpdate, vResult.getSelectedService());
        Assert.assertEquals(OPEN_MARKET, vResult.getSalesItem());
    }

    @Test
    public void testAServiceWithoutTheChosenSalesItemIsNotSelected() {
        SalesItem vOperator = new SalesItem("1303-2222", "SPC-8974-OP", "Cirrus S1 operator");

        Assert.assertNull(new AutoServiceSelection(config("EveId:S4001", vOperator), null)
            .findMatchingService(Collections.singletonList(service("EveId:S4001", OPEN_MARKET))));
    }

    private static EssService service(String pId, SalesItem pSalesItem) {
        EssService vService = EasyMock.createMock(EssService.class);
        EasyMock.expect(vService.getId()).andReturn(ServiceIdFactory.parse(pId)).anyTimes();
        EasyMock.expect(vService.getSalesItems()).andReturn(Collections.singletonList(pSalesItem)).anyTimes();
        EasyMock.expect(vService.getAndroidVersionUpdateType()).andReturn(AndroidVersionUpdateType.NA).anyTimes();
        EasyMock.replay(vService);
        return vService;
    }

    private static AutoServiceSelectionConfig config(String pId, SalesItem pSalesItem) {
        AutoServiceSelectionConfig vConfig = EasyMock.createMock(AutoServiceSelectionConfig.class);
        EasyMock.expect(vConfig.getServiceId()).andReturn(ServiceIdFactory.parse(pId)).anyTimes();
        EasyMock.expect(vConfig.getSalesItem()).andReturn(pSalesItem).anyTimes();
        EasyMock.replay(vConfig);
        return vConfig;
    }
}
