package com.velnenor.cs.ma3.client.emma.handlers;

import com.velnenor.cs.ma.client.api.AddonService;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.osgi.util.BundleClassLoader;
import com.velnenor.swup.ecs.communication.api.ESSFacade;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guards the identifier editing: the Modify Identifiers item of the Tools menu is enabled only while the
 * user's permissions allow it (the UserPermissions service that the core registers after login), a server facade is
 * in use (the ESSFacade service that the communication manager registers while logged in) and the addons
 * (AddonService of 089) are there. The handler runs in a class loader that stands for its bundle, so it finds these
 * services through OSGi.
 */
public class ModifyIdentifiersHandlerTest {

    @Test
    public void testEnabledOnlyForAnAllowedUserWithServerFacadeAndAddons() throws Exception {
        Assert.assertTrue(canExecute(true, true));
        Assert.assertFalse(canExecute(false, true));
        Assert.assertFalse(canExecute(true, false));
    }

    /**
     * @param pAllowed what the user's permissions answer
     * @param pLoggedIn whether a server facade is registered
     * @return what the handler answers, with the addons there
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean canExecute(boolean pAllowed, boolean pLoggedIn) throws Exception {
        UserPermissions vPermissions = EasyMock.createMock(UserPermissions.class);
        EasyMock.expect(vPermissions.isModifyIdentifiersAllowed()).andReturn(pAllowed).anyTimes();
        BundleContext vContext = EasyMock.createMock(BundleContext.class);
        register(vContext, UserPermissions.class, vPermissions);
        register(vContext, ESSFacade.class, pLoggedIn ? EasyMock.createMock(ESSFacade.class) : null);
        register(vContext, AddonService.class, EasyMock.createMock(AddonService.class));
        Bundle vBundle = EasyMock.createMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andReturn(vContext).anyTimes();
        EasyMock.replay(vPermissions, vContext, vBundle);

        Class<?> vHandler = new BundleClassLoader(ModifyIdentifiersHandler.class, vBundle)
            .loadClass(ModifyIdentifiersHandler.class.getName());
        return (Boolean) vHandler.getMethod("canExecute").invoke(vHandler.getConstructor().newInstance());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void register(BundleContext pContext, Class<?> pType, Object pService) {
        ServiceReference vReference = pService == null ? null : EasyMock.createMock(ServiceReference.class);
        EasyMock.expect(pContext.getServiceReference(pType.getName())).andReturn(vReference).anyTimes();
        if (pService != null) {
            EasyMock.expect(pContext.getService(vReference)).andReturn(pService).anyTimes();
        }
    }
}
