package com.velnenor.swup.network.httpclient;

import com.velnenor.cs.osgi.util.ClassBundleHelper;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

import org.easymock.EasyMock;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The HTTP client that the factory builds for a configuration: a configuration with the default
 * port (0) keeps its scheme, so a secure server is reached over https at its default port.
 */
public class CommunicationClientFactoryTest {

    @After
    public void clearBundle() {
        ClassBundleHelper.setBundle(null);
    }

    @Test
    public void testTheDefaultPortKeepsTheScheme() {
        BundleContext vContext = EasyMock.niceMock(BundleContext.class);
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andStubReturn(vContext);
        CommunicationConfiguration vConfig = EasyMock.niceMock(CommunicationConfiguration.class);
        EasyMock.expect(vConfig.getHost()).andStubReturn("127.0.0.1");
        EasyMock.expect(vConfig.getScheme()).andStubReturn("https");
        EasyMock.expect(vConfig.getMaxNbrConnections()).andStubReturn(1);
        EasyMock.replay(vContext, vBundle, vConfig);
        ClassBundleHelper.setBundle(vBundle);

        CommunicationClient vClient = CommunicationClientFactory.getInstance().createCommunicationClient(vConfig);
        try {
            Assert.assertEquals("https://127.0.0.1", vClient.getHttpHost().toURI());
        } finally {
            vClient.shutdown();
        }
    }
}
