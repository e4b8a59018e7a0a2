/*
 * Converts ECS product, model and hardware variant representations into domain objects, and
 * rebuilds existing products. Product creation derives an internal update platform key from the
 * platform key through UpdatePlatformRetriever. Every product or model created here gets the
 * current time as its sync date. The class has only static methods and a private constructor.
 */
package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.device.io.hw.platform.updateplatform.UpdatePlatformRetriever;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductConnectionInfo;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;

import java.util.Date;
import java.util.List;

public class ProductFactory
{
    public static Product createProduct(final ECSProduct pProductRep)
    {
        ProductMetadata vMetaData = createMetaData(pProductRep);
        String vName = pProductRep.getName();
        String vESSUpdatePlatformKey = pProductRep.getUpdatePlatformKey();
        // The representation's update platform key is stored as the platform key and is also
        // translated into the internal key.
        String vIntenalUpdatePlatformKey = UpdatePlatformRetriever.getInternalPlaformKey(vESSUpdatePlatformKey);

        // The last-modified value goes through Long.valueOf. The sync date is the creation time,
        // not a value from the representation.
        return new ProductImpl(vMetaData, vName,vESSUpdatePlatformKey, vIntenalUpdatePlatformKey,
                               new Date(), Long.valueOf(pProductRep.getLastModified()));
    }

    /**
     * Keeps the metadata, name, platform key and modified date of the given product, but
     * recomputes the internal key and resets the sync date to now. The container migrations use
     * this method.
     */
    public static Product createProduct(final Product pProduct)
    {
        String vESSUpdatePlatformKey = pProduct.getPlatformKey();
        String vIntenalUpdatePlatformKey = UpdatePlatformRetriever.getInternalPlaformKey(vESSUpdatePlatformKey);

        return new ProductImpl(pProduct.getMetadata(), pProduct.getProductName(), vESSUpdatePlatformKey,
                               vIntenalUpdatePlatformKey, new Date(), pProduct.getModifiedDate());
    }

    public static Model createModel(final ECSModel pModelRepresentation)
    {
        String vModelId = pModelRepresentation.getModelId();
        String vName = pModelRepresentation.getName();
        String vHwVariantId = pModelRepresentation.getHardwareVariantId();
        List<String> vAliases = pModelRepresentation.getAliases();
        // Validation happens in ModelImpl: a null name or variant id from the representation
        // throws IllegalArgumentException.
        return new ModelImpl(vModelId, vName, vHwVariantId, vAliases, new Date(),
                             Long.valueOf(pModelRepresentation.getLastModified()),
                             Boolean.valueOf(pModelRepresentation.isEos()));
    }

    static ProductMetadata createMetaData(final ECSProduct pProductRep)
    {
        // The metadata gets only the representation's id and a fixed false flag.
        return new ProductMetadata(pProductRep.getId(), false);
    }

    /**
     * Takes no input and always builds the same fixed combination of instruction, mode, layout,
     * socket and button values.
     */
    static ProductConnectionInfo createConnectionInfo()
    {
        InstructionType vType = InstructionType.MICRO_USB_VOLUME_DOWN;
        CommunicationMode vMode = CommunicationMode.USB;
        PhysicalLayout vLayout = PhysicalLayout.PHONE_TOUCH_ROUNDED_3_BUTTONS;
        SocketType vSockeType = SocketType.USB_Micro;
        SocketPlacement vPlacement = SocketPlacement.RIGHT_TOP;
        FlashModeButton vFlashButton = FlashModeButton.Button_VolDown;

        return new ProductConnectionInfo(vType, vMode, vLayout, vSockeType, vPlacement, vFlashButton);
    }

    private ProductFactory()
    {
    }

    public static HardwareVariant createHardwareVariant(final ECSHardwareVariant pHwVariantRepresentation)
    {
        String vHardwareVariantId = pHwVariantRepresentation.getHwVariantId();
        String vProductId = pHwVariantRepresentation.getProductId();
        List<ModelIdentifier> vModelIdentifiers = pHwVariantRepresentation.getModelIdentifiers();

        // The identifier list and the last-modified value are handed to HardwareVariant unchanged.
        return new HardwareVariant(vHardwareVariantId, vProductId, vModelIdentifiers,
                                   pHwVariantRepresentation.getLastModified());
    }

}
