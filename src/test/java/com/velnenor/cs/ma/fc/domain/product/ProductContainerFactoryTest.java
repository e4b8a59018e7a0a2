package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.StorageVersion;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.product.TAC8;
import com.velnenor.cs.ma.localstorage.factory.LocalStorageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the products stored by an older client: a product file of storage version 1.0, loaded as the login loads
 * it, is brought to the current version with its end-of-support model identifiers and its last-modified value.
 */
public class ProductContainerFactoryTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testVersionOneProductsKeepEndOfSupportAndLastModified() throws Exception {
        File vDir = aTmp.newFolder("localstorage");
        List<ModelIdentifier> vEndOfSupport = Arrays.asList(new TAC8("35999999"));
        LocalStorageFactory vFirst = new LocalStorageFactory(vDir);
        vFirst.getProductStorage().set(new ProductContainerImpl(new StorageVersion("1.0"),
            "Wed, 16 Dec 2026 23:40:13 GMT",
            new ArrayList<>(Arrays.asList(new ProductImpl(new ProductMetadata("P1", false), "Product One", "UP-1", null,
                null, null))),
            new ArrayList<>(Arrays.asList(new HardwareVariant("HW1", "P1", new ArrayList<>(), null))),
            new ArrayList<>(Arrays.asList(new ModelImpl("M1", "Model One", "HW1", new ArrayList<>(), null, null, false))),
            new ArrayList<>(vEndOfSupport)));
        vFirst.shutdown();

        LocalStorageFactory vStorage = new LocalStorageFactory(vDir);
        vStorage.getProductStorage().load();
        ProductContainer vLoaded = vStorage.getProductStorage().getProductContainer();
        Assert.assertEquals(ProductContainerFactory.CURRENT_VERSION, vLoaded.getStorageVersion().getVersion());
        Assert.assertEquals(vEndOfSupport, vLoaded.getEndOfSupportModelIdentifiers());
        Assert.assertEquals("Wed, 16 Dec 2026 23:40:13 GMT", vLoaded.getLastModified());
        vStorage.shutdown();
    }
}
