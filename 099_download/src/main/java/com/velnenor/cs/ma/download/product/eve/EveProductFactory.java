/*
 * Turns an EVE server product description (a ProductRepresentation) into a local Product domain
 * object. createProduct drives the conversion by calling the other static helpers for metadata,
 * market names, models and connection info. Form factor, connection info and deprecation flag are
 * the same for every EVE product, and only the product data that differs is taken from the
 * representation. When the Product constructor rejects the data, the failure is logged and null is
 * returned, so callers must check for null.
 */
package com.velnenor.cs.ma.download.product.eve;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.product.MarketNameRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ModelNumberRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ModelRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductRepresentation;
import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.domain.product.TAC8;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Model;
import com.velnenor.cs.ma.fc.domain.product.ModelName;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.product.ProductConnectionInfo;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EveProductFactory
{
    /**
     * Shared by all static methods: errors from createProduct and warnings for skipped model
     * numbers in createModels go here.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    
    /**
     * Every member is static, so the constructor is private and the class is never instantiated.
     */
    private EveProductFactory()
    {
        /* This should not be instantiated. */
    }

    /**
     * Create a {@link Product} from a {@link ProductRepresentation}.
     * 
     * @param productRep the product representation.
     * @return the created {@link Product}, else null if creation fails.
     * @throws IOException
     */
    static Product createProduct(ProductRepresentation productRep)
        throws IOException
    {
        // These helper calls sit outside the try, so any exception they throw reaches the caller.
        // Only an IllegalArgumentException from the Product constructor is turned into a null
        // result.
        ProductMetadata metadata = createMetaData(productRep);
        String productName = productRep.getName();
        List<MarketName> marketNames = createMarketNames(productRep.getMarketNames(), productRep.getName());
        Set<Model> models = createModels(productRep.getModels());
        // The profile is the current time in milliseconds, so two calls for the same
        // representation give different values.
        long productProfile = new Date().getTime();
        FormFactor formFactor = FormFactor.Pda;
        ProductConnectionInfo connectionInfo = createConnectionInfo();
        String updatePlatformKey = productRep.getUpdatePlatformKey();
        String projectName = productRep.getProjectName();
        boolean deprecationFlag = false;
        Date lastUpdated = new Date();
        
        try
        {
            return new Product(metadata, productName, projectName, marketNames, models, productProfile, formFactor, null,
                connectionInfo, deprecationFlag, updatePlatformKey, lastUpdated);
        }
        catch (IllegalArgumentException e)
        {
            // The whole representation is logged through toString so the rejected data can be
            // inspected.
            aLogger.error(DownloadErrorCodes.EC_A6_009, "Incorrect product data for EVE product: "
                + productRep.toString());
        }
        
        // Reached only when the constructor rejected the data. EveProductSynchronizer skips null
        // results instead of storing them.
        return null;
    }
    
    /**
     * Create a {@link Set} of {@link Model}s from a {@link List} of {@link ModelRepresentation}s.
     * 
     * @param modelRepresentations the list of models.
     * @return the created {@link Set} of {@link Model}s.
     */
    static Set<Model> createModels(List<ModelRepresentation> modelRepresentations)
    {
        // Models are collected in a HashSet, so two models that are equal under Model's equals and
        // hashCode are kept only once.
        Set<Model> models = new HashSet<Model>();

        for (ModelRepresentation modelRepresentation : modelRepresentations)
        {
            // Raw set because it holds both TAC8 and ManufacturerCode values.
            Set modelNumbers = new HashSet();
            
            for (ModelNumberRepresentation modelNumberRepresentation : modelRepresentation.getModelNumbers())
            {
                // The type is matched by its string form. Only "TAC" and "MC" are kept; any other
                // type is logged and skipped, so a model whose numbers are all of unknown types
                // gets an empty set.
                String type = modelNumberRepresentation.getType().toString();
                String modelNumber = modelNumberRepresentation.getNumber();

                if ("TAC".equals(type))
                {
                    modelNumbers.add(new TAC8(modelNumber));
                }
                else if ("MC".equals(type))
                {
                    modelNumbers.add(new ManufacturerCode(modelNumber));
                }
                else
                {
                    aLogger.warn(DownloadErrorCodes.EC_A6_00A, "Ignoring unknown modelnumber type: " + type);
                }
            }
            
            ModelName modelName = new ModelName(modelRepresentation.getName());

            models.add(new Model(modelName, modelNumbers, modelRepresentation.getModelId()));
        }

        return models;
    }

    /**
     * Create a {@link List} of {@link MarketName}s from a {@link List} of {@link MarketNameRepresentation}s.
     * 
     * @param marketNamesRepresentations the list of market names representations.
     * @param productName the product name.
     * @return the created {@link List} of {@link MarketName}s.
     */
    static List<MarketName> createMarketNames(List<MarketNameRepresentation> marketNamesRepresentations, String productName)
    {
        List<MarketName> marketNames = new ArrayList<MarketName>();
        for (MarketNameRepresentation marketNameRep : marketNamesRepresentations)
        {
            marketNames.add(new MarketName(marketNameRep.getName()));
        }
        
        // A product with no market names gets one built from its own name, for example "Alpha"
        // becomes "< Alpha >", so the list is never empty.
        if (marketNames.isEmpty())
        {
            marketNames.add(new MarketName("< " + productName + " >"));
        }
        return marketNames;
    }

    /**
     * Creates a {@link ProductMetadata} from a {@link ProductRepresentation}.
     * 
     * @param productRep the {@link ProductRepresentation}.
     * @return the created {@link ProductMetadata}.
     */
    static ProductMetadata createMetaData(ProductRepresentation productRep)
    {
        // The ESS product id and version kept here are what EveProductSynchronizer later compares
        // against the server's version to decide whether to fetch the product again.
        return new ProductMetadata(productRep.getId(), productRep.getVersion(), false);
    }

    /**
     * Each call returns a new instance with the same fixed micro-USB, volume-down values.
     */
    static ProductConnectionInfo createConnectionInfo()
    {
        return new ProductConnectionInfo(InstructionType.MICRO_USB_VOLUME_DOWN, CommunicationMode.USB,
            PhysicalLayout.PHONE_TOUCH_ROUNDED_3_BUTTONS, SocketType.USB_Micro, SocketPlacement.RIGHT_TOP,
            FlashModeButton.Button_VolDown);
    }

}
