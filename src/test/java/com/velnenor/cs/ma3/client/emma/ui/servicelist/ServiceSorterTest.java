package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.service.ServiceIdImpl;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the finding and choosing of a service: the service list sorted on its Domain column hands rows of the same domain
 * to the column sorted before it, also when the services have no domain (no owner).
 */
public class ServiceSorterTest {

    @Test
    public void testRowsWithoutDomainAreSortedByTheColumnSortedBefore() {
        ServiceSorter vSorter = new ServiceSorter();
        vSorter.setPrimarySortOrder(1, SWT.UP);
        vSorter.setPrimarySortOrder(6, SWT.UP);
        List<ServiceListItem> vRows = new ArrayList<>(Arrays.asList(row("Repair"), row("Activation")));
        vRows.sort((pRow1, pRow2) -> vSorter.compare(null, pRow1, pRow2));
        Assert.assertEquals("Activation", vRows.get(0).getServiceName());
    }

    private static ServiceListItem row(String pName) {
        return new ServiceListItem(new ServiceListInfo(new LocalSoftwareEssService(new ServiceIdImpl("4711"), pName,
            ServiceType.UPDATE, "M1", new ModelName("Model One"), LogicType.SOFTWARE_UPDATE_CONTENT_ERASE, null, null,
            null, "1.2.3", "cat", new ArrayList<>(), new ArrayList<>(), "PRE_RELEASE_SUCE_GEN2", new HashSet<>(),
            new Date(), null, null, null, null, "COMMERCIAL", ReleaseState.RELEASED, null, null, null, null), null),
            Collections.emptyList());
    }
}
