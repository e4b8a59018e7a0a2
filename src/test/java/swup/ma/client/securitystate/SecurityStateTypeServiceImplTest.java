package swup.ma.client.securitystate;

import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;
import com.velnenor.cs.ma.domain.security.SecurityState;
import com.velnenor.cs.ma.fc.domain.securitystate.SecurityStateContainerImpl;
import com.velnenor.cs.osgi.util.BundleClassLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guards the choice of services for an identified phone: the security state that a phone reports gives the
 * security state type of the synchronized security state of that name, which the phone's services are matched by; a
 * phone that reports none gets no type. The service runs in a class loader that stands for its bundle, so it finds the
 * security state storage through OSGi.
 */
public class SecurityStateTypeServiceImplTest {

    @Test
    public void testThePhonesSecurityStateGivesTheTypeOfTheSynchronizedState() throws Exception {
        SecurityStateTypeService vService = service();

        Assert.assertEquals(Optional.of(SecurityStateType.COMMERCIAL),
            vService.findSecurityStateType(identifiers(new KeyValuePair("SecurityState", "COMMERCIAL"))));
        Assert.assertEquals(Optional.empty(), vService.findSecurityStateType(identifiers()));
    }

    private static Collection<KeyValuePair> identifiers(KeyValuePair... pIdentifiers) {
        return Arrays.asList(pIdentifiers);
    }

    /**
     * @return the service, whose bundle holds the storage of the security states that the ESS stand-in gives
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static SecurityStateTypeService service() throws Exception {
        SecurityStateStorage vStorage = EasyMock.createMock(SecurityStateStorage.class);
        EasyMock.expect(vStorage.getSecurityStateContainer()).andReturn(new SecurityStateContainerImpl("1.0", null,
            Arrays.asList(new SecurityState("COMMERCIAL", "COMMERCIAL"), new SecurityState("TEST", "DEVELOPMENT"))))
            .anyTimes();
        ServiceReference vReference = EasyMock.createMock(ServiceReference.class);
        BundleContext vContext = EasyMock.createMock(BundleContext.class);
        EasyMock.expect(vContext.getServiceReference(SecurityStateStorage.class.getName())).andReturn(vReference)
            .anyTimes();
        EasyMock.expect(vContext.getService(vReference)).andReturn(vStorage).anyTimes();
        Bundle vBundle = EasyMock.createMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andReturn(vContext).anyTimes();
        EasyMock.replay(vStorage, vContext, vBundle);

        Class<?> vImpl = new BundleClassLoader(SecurityStateTypeServiceImpl.class, vBundle)
            .loadClass(SecurityStateTypeServiceImpl.class.getName());
        return (SecurityStateTypeService) vImpl.getConstructor().newInstance();
    }
}
