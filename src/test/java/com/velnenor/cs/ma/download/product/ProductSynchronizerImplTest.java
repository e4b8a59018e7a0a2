package com.velnenor.cs.ma.download.product;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.fc.domain.product.ProductContainerFactory;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.EssStandInRule;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.easymock.Capture;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Guards the post-login sync: after a login, the products of the ESS stand-in are stored with
 * their Last-Modified time; the periodic sync that sends that time back gets "not modified" and
 * leaves the storage as it is.
 */
public class ProductSynchronizerImplTest {

    @Rule
    public EssStandInRule aStandIn = new EssStandInRule();

    @Test
    public void testProductsAreStoredThenLeftWhenUnchanged() throws Exception {
        CommunicationManager vManager = aStandIn.getCommunicationManager();
        vManager.createServerFacade("operator", "Operator-Pass-1", "/restricted", true);

        ProductStorage vStorage = EasyMock.createMock(ProductStorage.class);
        Capture<ProductContainer> vStored = Capture.newInstance();
        EasyMock.expect(vStorage.getProductContainer()).andReturn(ProductContainerFactory.createProductContainer());
        vStorage.set(EasyMock.capture(vStored));
        vStorage.save();
        EasyMock.expect(vStorage.getProductContainer()).andAnswer(vStored::getValue);
        EasyMock.replay(vStorage);

        ProductSynchronizerImpl vSynchronizer = new ProductSynchronizerImpl(vStorage, vManager);
        vSynchronizer.synchronize(EasyMock.niceMock(ProgressMonitor.class));
        Assert.assertEquals(Arrays.asList("Aurora X1", "Borealis M2", "Cirrus S1", "Stratus FX"),
            vStored.getValue().getProducts().stream().map(Product::getProductName).sorted().collect(Collectors.toList()));
        Assert.assertFalse(vStored.getValue().getLastModified().isEmpty());

        Assert.assertTrue(vSynchronizer.synchronizeProducts());
        EasyMock.verify(vStorage);
    }
}
