/*
 * Drives the product step of the update flow. showStep resets earlier choices, builds a
 * ProductPage, preselects the product stored in the preferences, shows the page and then blocks in
 * waitForNextStep. The page reports Back or Next through callback, which stores the chosen product
 * and records usage events. It then sets the next step, Connect for Next or Welcome for Back, for
 * the waiting showStep to return.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product;

import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.memento.PreferenceStore;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.SupportedProducts;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.model.UpdateServiceConstants;
import com.velnenor.cs.ma3.updateservice.ui.page.NextStepWaiter;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreator;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreatorWorker;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;

import java.io.IOException;

public class ProductPresenter extends NextStepWaiter implements
PagePresenter, ActionCallback<Navigate> {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final UpdateFlow aUpdateFlow;
    private final UsageEventLogger aUsageLogger;
    private final SupportedProducts aSupportedProducts;
    private final PreferenceStore aPreferenceStore;
    private ProductPage aProductPage;

    @Inject
    ProductPresenter(
            SupportedProducts pSupportedProducts,
            UpdateFlow pUpdateFlow,
            PreferenceStore pPreferenceStore,
            UsageEventLogger pUsageLogger) {
        aSupportedProducts = pSupportedProducts;
        aUpdateFlow = pUpdateFlow;
        aPreferenceStore = pPreferenceStore;
        aUsageLogger = pUsageLogger;
    }

    @Override
    public FlowStep showStep(USWindowAccess pWindow) {
        // Any service selection and storage confirmation from an earlier pass are cleared each
        // time this step is shown.
        aUpdateFlow.setSelectedService(null);
        aUpdateFlow.setUserConfirmedStorage(null);
        aProductPage = createProductPage();
        String vDefaultProduct = aPreferenceStore.get(UpdateServiceConstants.DEFAULT_PRODUCT_SELECTION);

        // Only a stored value that differs from the preference's default is applied, and the page
        // ignores a name it cannot find.
        if (!vDefaultProduct.equals(UpdateServiceConstants.DEFAULT_PRODUCT_SELECTION.getDefault())) {
            aProductPage.setUserChoicePhoneSelection(vDefaultProduct);
        }

        // The pending step is cleared before the page is shown, so the step returned below is one
        // set by callback during this showing.
        clearNextStep();
        pWindow.showPage(aProductPage, true);
        return waitForNextStep();
    }

    ProductPage createProductPage() {
        // The page is built by PageCreatorWorker from a PageCreator, and it gets this presenter as
        // its navigation callback.
        return new PageCreatorWorker<ProductPage>().createPage(
                new PageCreator<ProductPage>() {
            @Override
            public ProductPage newInstance() {
                return new ProductPage(aSupportedProducts, ProductPresenter.this);
            }
        });

    }

    @Override
    public void callback(Navigate pValue) {

        // The product is read from the page's shared model and is saved on Back as well as on
        // Next, so it becomes the preselection the next time the step is shown.
        Product vCurrentlySelectedProduct = aProductPage.getLastSelectedProduct();

        if (vCurrentlySelectedProduct != null) {
            saveSelectedProduct(vCurrentlySelectedProduct);
        }

        if (pValue == Navigate.Next) {
            // Next needs a selected product here, because its product name is read for the usage
            // event.
            aUpdateFlow.setProduct(vCurrentlySelectedProduct);
            aLogger.info("The end-user selected the product: " + vCurrentlySelectedProduct);
            aUsageLogger.logUsage("product_selected", vCurrentlySelectedProduct.getProductName());
            setNextStep(FlowStep.Connect);

        } else {
            aUsageLogger.logUsage("product_back");
            setNextStep(FlowStep.Welcome);
        }
    }

    private void saveSelectedProduct(Product pProduct) {
        // The name is put into the store first. A failed save is only logged at debug level, so
        // navigation goes on even though the preference may not reach the file.
        aPreferenceStore.put(UpdateServiceConstants.DEFAULT_PRODUCT_SELECTION, pProduct.getProductName());

        try {
            aPreferenceStore.save();

        } catch (IOException e) {
            aLogger.debug("Failed to save selected product to file: " + e.getMessage());
        }
    }

}
