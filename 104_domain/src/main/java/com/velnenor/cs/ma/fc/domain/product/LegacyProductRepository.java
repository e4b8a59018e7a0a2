package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;
import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.osgi.framework.FrameworkUtil;

/**
 * The products of a {@link ProductRepository} in their older form, {@link Product}, which the
 * update service shows. The repository's products carry no market names, form factor or
 * connection info: the product name is the market name, and every product is a touch phone that
 * connects over micro USB, as the server's products always were. A product's image, which the
 * product metadata service gives, is kept as its icon file in the application data folder.
 */
public class LegacyProductRepository {

    private final ProductRepository aRepository;
    private final ProductMetadataService aMetadataService =
        new ProductMetadataServiceUtil(FrameworkUtil.getBundle(getClass()).getBundleContext());
    private final File aIconFolder = new File(FileSystemHelper.getInstance().getAppDataPath(), "producticons");

    /**
     * @param pRepository the repository of the products
     */
    public LegacyProductRepository(ProductRepository pRepository) {
        aRepository = pRepository;
    }

    /**
     * Obtain all products of the repository that have models.
     *
     * @return products, in the order of their first model
     */
    public List<Product> getAll() {
        Map<String, Set<Model>> vModelsByProductId = new LinkedHashMap<>();
        for (Model vModel : aRepository.getAllModels()) {
            findProductId(vModel).ifPresent(
                pProductId -> vModelsByProductId.computeIfAbsent(pProductId, pId -> new HashSet<>()).add(vModel));
        }
        List<Product> vProducts = new ArrayList<>();
        for (Map.Entry<String, Set<Model>> vEntry : vModelsByProductId.entrySet()) {
            aRepository.findProductByProductId(vEntry.getKey())
                .ifPresent(pProduct -> vProducts.add(createProduct(pProduct, vEntry.getValue())));
        }
        return vProducts;
    }

    /**
     * Obtain the product of a model name.
     *
     * @param pModelName the model name of the wanted product
     * @return the product with its models, or null when no product has a model of that name
     */
    public Product getProductByModelName(ModelName pModelName) {
        for (Product vProduct : getAll()) {
            for (Model vModel : vProduct.getModels()) {
                if (vModel.getName().equals(pModelName)) {
                    return vProduct;
                }
            }
        }
        return null;
    }

    /**
     * Obtain the repository's own form of a product.
     *
     * @param pProduct a product of this repository
     * @return the repository's product of the same id, or null when it has none
     */
    public com.velnenor.cs.ma.client.api.product.Product getRepositoryProduct(Product pProduct) {
        return aRepository.findProductByProductId(pProduct.getMetadata().getEssProductId()).orElse(null);
    }

    private Optional<String> findProductId(Model pModel) {
        return aRepository.findHardwareVariantById(pModel.getHwVariantId()).map(HardwareVariant::getProductId);
    }

    private Product createProduct(com.velnenor.cs.ma.client.api.product.Product pProduct, Set<Model> pModels) {
        List<MarketName> vMarketNames = new ArrayList<>();
        vMarketNames.add(new MarketName(pProduct.getProductName()));
        ProductMetadata vMetadata = new ProductMetadata(pProduct.getMetadata().getEssProductId(),
            pProduct.getModifiedDate(), pProduct.getMetadata().isIsLegacyBackend());
        ProductConnectionInfo vConnectionInfo = new ProductConnectionInfo(InstructionType.MICRO_USB_VOLUME_DOWN,
            CommunicationMode.USB, PhysicalLayout.PHONE_TOUCH_ROUNDED_3_BUTTONS, SocketType.USB_Micro,
            SocketPlacement.RIGHT_TOP, FlashModeButton.Button_VolDown);
        byte[] vImage = aMetadataService.getImageBytes(pProduct, pModels.isEmpty() ? null : pModels.iterator().next());
        String vIconFileName = null;
        if (vImage != null) {
            vIconFileName = vMetadata.getEssProductId() + ".png";
            try {
                Files.createDirectories(aIconFolder.toPath());
                Files.write(new File(aIconFolder, vIconFileName).toPath(), vImage);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to keep the icon of " + pProduct.getProductName(), e);
            }
        }
        Product vLegacyProduct = new Product(vMetadata, pProduct.getProductName(), null, vMarketNames, pModels,
            pProduct.getSynchDate().getTime(), FormFactor.Pda, vIconFileName, vConnectionInfo, false,
            pProduct.getPlatformKey(), pProduct.getSynchDate());
        vLegacyProduct.updateLocalIconUrl(aIconFolder);
        return vLegacyProduct;
    }
}
