package com.velnenor.cs.ma3.updateservice.ui.page.confirm;

import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.ApplicationName;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JRadioButton;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * Guards that the update wizard offers the matched service on its confirm page: whichever
 * service the page offers and the user picks, Install takes it on to the install step.
 */
public class ConfirmServicePageTest {

    private final UpdateFlow aFlow = new UpdateFlow(false);
    private final List<Navigate> aNavigation = new ArrayList<Navigate>();

    /** An up-to-date phone offered its update, with no repair: Install takes the update. */
    @Test
    public void testUpToDatePhoneWithoutRepairInstallsTheUpdate() {
        EssService vUpdate = service(ServiceType.UPDATE);
        aFlow.setOfferUpdateOnUpToDateRecommendation(true);
        ConfirmServicePage vPage = page(FormFactor.Pda, UpdateRecommendation.PRODUCT_UP_TO_DATE, vUpdate, null);

        pickLastChoiceAndInstall(vPage);
        Assert.assertSame(vUpdate, aFlow.getSelectedService());
    }

    /** A product that is neither phone nor tablet gets its erase repair, alone or picked. */
    @Test
    public void testOtherProductInstallsTheEraseRepair() {
        EssService vRepair = service(ServiceType.UPDATE_CONTENT_ERASE);
        pickLastChoiceAndInstall(page(FormFactor.Accessory, UpdateRecommendation.UPDATE_AVAILABLE, null, vRepair));
        Assert.assertSame(vRepair, aFlow.getSelectedService());

        aNavigation.clear();
        aFlow.setSelectedService(null);
        pickLastChoiceAndInstall(page(FormFactor.Accessory, UpdateRecommendation.UPDATE_AVAILABLE,
                service(ServiceType.UPDATE), vRepair));
        Assert.assertSame(vRepair, aFlow.getSelectedService());
    }

    private ConfirmServicePage page(FormFactor pFormFactor, UpdateRecommendation pRecommendation,
            EssService pUpdate, EssService pRepair) {
        aFlow.setProduct(new Product(new ProductMetadata("P1", 1L, false), "Aurora X1", null,
                Collections.singletonList(new MarketName("Aurora X1")), Collections.emptySet(), new Date(),
                pFormFactor, (URL) null, null, false, null));
        aFlow.setAvailableServices(pUpdate, pRepair, pRecommendation);
        return new ConfirmServicePage(EasyMock.createNiceMock(PopupDialogDisplayer.class), aFlow,
                new ActionCallback<Navigate>() {
                    @Override
                    public void callback(Navigate pValue) {
                        aNavigation.add(pValue);
                    }
                }, EasyMock.createNiceMock(UsageEventLogger.class));
    }

    /** Picks the last offered choice (the repair where there are two) and presses Install. */
    private void pickLastChoiceAndInstall(ConfirmServicePage pPage) {
        List<JRadioButton> vChoices = new ArrayList<JRadioButton>();
        findChoices(pPage, vChoices);
        if (!vChoices.isEmpty()) {
            vChoices.get(vChoices.size() - 1).doClick();
        }
        final List<USButton> vButtons = new ArrayList<USButton>();
        pPage.setDisplayed(new PageContext() {
            @Override
            public ApplicationName getApplicationName() {
                return null;
            }

            @Override
            public void setHeaderInfo(String pTitle, String pSubTitle, FlowStep pCurrentStep) {
            }

            @Override
            public void setFooterButtons(USButton... pButtons) {
                vButtons.addAll(Arrays.asList(pButtons));
            }

            @Override
            public void validateAndRepaint() {
            }
        });
        USButton vInstall = vButtons.get(vButtons.size() - 1);
        Assert.assertTrue("Install is enabled", vInstall.isEnabled());
        vInstall.doClick();
        Assert.assertEquals(Collections.singletonList(Navigate.Next), aNavigation);
    }

    private static void findChoices(Container pContainer, List<JRadioButton> pChoices) {
        for (Component vComponent : pContainer.getComponents()) {
            if (vComponent instanceof JRadioButton) {
                pChoices.add((JRadioButton) vComponent);
            } else if (vComponent instanceof Container) {
                findChoices((Container) vComponent, pChoices);
            }
        }
    }

    private static EssService service(ServiceType pType) {
        EssService vService = EasyMock.createNiceMock(EssService.class);
        EasyMock.expect(vService.getType()).andStubReturn(pType);
        EasyMock.replay(vService);
        return vService;
    }
}
