package com.velnenor.swup.ma.client.uiresources;

import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.replay;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * Tests for {@link UIResourceServiceImpl}.
 */
public class UIResourceServiceImplTest {

    /**
     * The configuration cannot be parsed (the bundle context gives no bundle class loader for its
     * classes): a lookup returns nothing instead of throwing a NullPointerException.
     */
    @Test
    public void testLookupWithUnreadableConfigurationReturnsNothing() {
        BundleContext vContext = createNiceMock(BundleContext.class);
        replay(vContext);

        assertNull(new UIResourceServiceImpl(vContext).getInstructionsFromProdId("1234"));
    }
}
