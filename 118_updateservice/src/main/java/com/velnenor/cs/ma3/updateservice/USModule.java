/*
 * Guice module that builds the object graph for the update service. configure binds ready-made
 * instances that come from the constructor arguments, the core services and the OSGi service
 * registry. It binds six named PagePresenter keys to their implementations, and the names match
 * the @Named parameters that PagePresenterProvider injects. The @Provides methods supply a single
 * preference store and a single SupportedProducts per injector. SupportedProducts holds the
 * products from the legacy repository that pass every configured filter.
 */
package com.velnenor.cs.ma3.updateservice;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotesService;
import com.velnenor.cs.ma.fc.core.adapter.clientevent.log.UsageEventLoggerUtil;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.domain.product.LegacyProductRepository;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.memento.PreferenceStore;
import com.velnenor.cs.ma3.updateservice.memento.PreferenceStoreFactory;
import com.velnenor.cs.ma3.updateservice.model.ProductFilter;
import com.velnenor.cs.ma3.updateservice.model.SupportedProducts;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.cs.ma3.updateservice.ui.page.confirm.ConfirmPresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.connect.ConnectInstructionPresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.finished.FinishedPresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.install.InstallPresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.product.ProductPresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.welcome.WelcomePresenter;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Guice module.
 */
public class USModule extends AbstractModule {
    private final CoreServices aCoreServices;
    /**
     * May be null, in which case getSupportedProduct returns an empty list rather than every
     * product.
     */
    private final ProductFilter[] aProductFilters;
    private final USWindowAccess aMainWindowAccess;
    /**
     * Passed unchanged into the one UpdateFlow that configure creates.
     */
    private final boolean aMultipleUpdates;
    private final OSGiServiceLookUp aServiceUtil;

    /**
     * Creates a Guice module.
     * 
     * @param aCoreServices
     *            core services for fc.
     * @param aProductFilters
     *            filters deciding which products are supported.
     * @param aMainWindowAccess
     *            access to main window.
     * @param aMultipleUpdates
     *            if the flow should support multiple update sessions.
     * @param aServiceUtil
     *            utility for looking up services.
     */
    public USModule(final CoreServices aCoreServices, final USWindowAccess aMainWindowAccess,
            final ProductFilter[] aProductFilters, final boolean aMultipleUpdates,
            final OSGiServiceLookUp aServiceUtil) {
        this.aCoreServices = aCoreServices;
        this.aMainWindowAccess = aMainWindowAccess;
        this.aProductFilters = aProductFilters;
        this.aMultipleUpdates = aMultipleUpdates;
        this.aServiceUtil = aServiceUtil;
    }

    private void addGuiceLogging() {
        // Add a logging handler that prints anything we get from Guice to standard out.
        final Logger guiceLogger = Logger.getLogger("com.google.inject");
        final StreamHandler handler = new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(final LogRecord record) {
                return String.format("[Guice %s] %s%n", record.getLevel().getName(), record.getMessage());
            }
        });

        handler.setLevel(Level.ALL);
        guiceLogger.addHandler(handler);
        guiceLogger.setLevel(Level.ALL);
        guiceLogger.log(Level.INFO, "Guice logging to standard out");
    }

    @Override
    protected void configure() {
        // One logger instance is bound, so every class that injects UsageEventLogger shares it.
        UsageEventLoggerUtil usageLoggerUtil = new UsageEventLoggerUtil("com.velnenor.cs.ma3.updateservice");
        bind(UsageEventLogger.class).toInstance(usageLoggerUtil);
        bind(CoreServices.class).toInstance(aCoreServices);

        // Looked up once while the module is configured, and the result is bound as an instance
        // instead of being looked up on each injection.
        DeviceManagement deviceManagement = getDeviceManagement();
        bind(DeviceManagement.class).toInstance(deviceManagement);
        bind(ProductRepository.class).toInstance(aCoreServices.getProductRepository());

        // Fetched through the lookup utility given to the constructor and bound as a fixed
        // instance.
        ReleaseNotesService releaseNotesService = aServiceUtil
                .getService(ReleaseNotesService.class);
        bind(ReleaseNotesService.class).toInstance(releaseNotesService);

        // Bound as a single instance, so ApplicationPagePlayer and the presenters read and set the
        // current step on the same object.
        bind(UpdateFlow.class).toInstance(new UpdateFlow(aMultipleUpdates));
        bind(USWindowAccess.class).toInstance(aMainWindowAccess);
        // The dialog displayer is taken from the main window once, when the module is configured.
        bind(PopupDialogDisplayer.class).toInstance(aMainWindowAccess.getDialogDisplayer());

        // Each name here must match a @Named parameter of PagePresenterProvider's constructor; if
        // a name is missing, that parameter cannot be injected.
        bind(PagePresenter.class).annotatedWith(Names.named("Welcome")).to(WelcomePresenter.class);
        bind(PagePresenter.class).annotatedWith(Names.named("Product")).to(ProductPresenter.class);
        bind(PagePresenter.class).annotatedWith(Names.named("Connect"))
                .to(ConnectInstructionPresenter.class);
        bind(PagePresenter.class).annotatedWith(Names.named("Confirm")).to(ConfirmPresenter.class);
        bind(PagePresenter.class).annotatedWith(Names.named("Install")).to(InstallPresenter.class);
        bind(PagePresenter.class).annotatedWith(Names.named("Finished")).to(FinishedPresenter.class);

    }

    @Provides
    @Singleton
    PreferenceStore providePreferenceStore() {
        return PreferenceStoreFactory.getInstance().getStore();
    }

    @Provides
    @Singleton
    public SupportedProducts provideSupportedProducts() {
        // Wraps the core product repository so that getAll returns the full product list before
        // any filtering.
        List<Product> allProducts = new LegacyProductRepository(aCoreServices.getProductRepository()).getAll();
        List<Product> allSupportedProducts = getSupportedProduct(allProducts, aProductFilters);
        return new SupportedProducts(allSupportedProducts);
    }

    /**
     * A product is kept only if every filter accepts it. For example, with a single
     * Usb21ProductFilter, a listed product is kept on "Windows 7" and dropped on any other system,
     * while an unlisted product is always kept. An empty filter array keeps every product.
     */
    List<Product> getSupportedProduct(final List<Product> allProducts, final ProductFilter[] productFilters) {
        final List<Product> allSupportedProducts = new ArrayList<Product>();

        if (productFilters != null) {
            for (Product product : allProducts) {
                boolean isSupported = true;
                // The loop keeps calling the remaining filters after one rejects the product; the
                // result is the same, since the flag is never set back to true.
                for (ProductFilter productFilter : productFilters) {
                    if (!productFilter.isSupported(product)) {
                        isSupported = false;
                    }
                }
                if (isSupported) {
                    allSupportedProducts.add(product);
                }
            }
        }
        return allSupportedProducts;
    }

    private DeviceManagement getDeviceManagement() {
        // Uses the context of the bundle that contains this class to ask the OSGi registry for the
        // DeviceManagement service, then casts the returned object.
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ServiceReference reference = context.getServiceReference(DeviceManagement.class);
        return (DeviceManagement) context.getService(reference);
    }
}
