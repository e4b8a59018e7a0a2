/*
 * Resolves a device's identity into a DeviceMatchResult, using a product repository for every
 * lookup. The match method first asks the repository whether the identifier and name are end of
 * support. Otherwise it looks up a hardware variant by identifier and takes one of two paths. With
 * a variant, it narrows the variant's models by exact name and then by alias. Without one, it
 * searches all models by name and alias and derives the variant and product from the chosen model.
 * When no single model is certain, the result holds candidate models instead, and the static
 * overrideMatch reruns this by name alone and stores the result on a descriptor.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class DeviceMatcher
{

    /**
     * Set once in the constructor and used for every lookup, including the end-of-support
     * decision.
     */
    private ProductRepository aProductRepo;

    private static LoggerInterface aLogger = LoggingHandler.createLogger(DeviceMatcher.class);

    public DeviceMatcher(ProductRepository pProductRepo)
    {
        aProductRepo = pProductRepo;
    }

    public DeviceMatchResult match(ModelIdentifier pModelIdentifier, ModelName pModelName)
    {
        // This label is used only in log text and falls back to a generic phrase when the
        // identifier or its type name is null, as happens when overrideMatch calls in.
        String vModelTypeName = (pModelIdentifier != null && pModelIdentifier.getTypeName() != null)
                ? pModelIdentifier.getTypeName()
                : "model identifier";
        if (isEndOfSupport(pModelIdentifier, pModelName))
        {
            aLogger.info("Device with following " + vModelTypeName + " has reached end of support: " + pModelIdentifier);
            // The builder gets true only on this path and false on every other, so the flag marks
            // the end-of-support outcome, which carries no model, variant or product.
            DeviceMatchResult.DeviceMatchResultBuilder vBuilder = new DeviceMatchResult.DeviceMatchResultBuilder(true);
            return vBuilder.build();
        }

        Optional<HardwareVariant> vHwVariantOptional = aProductRepo.findHardwareVariant(pModelIdentifier);
        if (vHwVariantOptional.isPresent())
        {
            aLogger.info("Found hardware variant for the following " + vModelTypeName + ": " + pModelIdentifier);
            return handleDeviceWithHardwarVariant(vHwVariantOptional.get(), pModelName);
        }

        aLogger.info("No hardware variant found for the " + vModelTypeName + ": " + pModelIdentifier + ". Device can "
                + "be an prototype or is not yet handled by ESS");
        return handleDeviceWithoutHardwareVariant(pModelName);
    }

    private DeviceMatchResult handleDeviceWithHardwarVariant(HardwareVariant pHardwareVariant, ModelName pModelName)
    {
        // The variant is always set, and the product whenever the repository has one, before any
        // model is chosen, so every return below keeps both.
        DeviceMatchResult.DeviceMatchResultBuilder vBuilder = new DeviceMatchResult.DeviceMatchResultBuilder(false);
        vBuilder.withHardwareVariant(pHardwareVariant);
        aProductRepo.findProductByProductId(pHardwareVariant.getProductId()).ifPresent(vBuilder::withProduct);
        Collection<Model> vHwVariantModels = aProductRepo.findModels(pHardwareVariant);
        // A variant with exactly one model decides the match without consulting the name.
        if (vHwVariantModels.size() == 1)
        {
            vBuilder.withModel(vHwVariantModels.iterator().next());
            return vBuilder.build();
        }

        Optional<Model> vModelOptional = getModelByModelName(pModelName);
        if (vModelOptional.isPresent())
        {
            // If the named model exists but is not one of this variant's models, it is logged as a
            // possible cross flash and the variant's own models become the candidates rather than
            // the named model.
            if (vHwVariantModels.contains(vModelOptional.get()))
            {
                vBuilder.withModel(vModelOptional.get());
            }
            else
            {
                logPossibleCrossFlash(vModelOptional.get(), pHardwareVariant, vHwVariantModels);
                vBuilder.withPossibleModels(vHwVariantModels);
            }
            return vBuilder.build();
        }

        Collection<Model> vCommonCollection = getModelByModelAlias(pModelName);
        // retainAll trims the alias result in place to models of this variant, e.g. aliases
        // {A,B,C} and variant models {B,C,D} leave {B,C}, size 2, which falls through to
        // candidates.
        vCommonCollection.retainAll(vHwVariantModels);

        if (vCommonCollection.size() == 1)
        {
            vBuilder.withModel(vCommonCollection.iterator().next());
            return vBuilder.build();
        }

        // did not find any model with certainty, ...
        // but we do know about the results for the handled hww variant
        vBuilder.withPossibleModels(vHwVariantModels);
        return vBuilder.build();

    }

    private DeviceMatchResult handleDeviceWithoutHardwareVariant(ModelName pModelName)
    {
        DeviceMatchResult.DeviceMatchResultBuilder vBuilder = new DeviceMatchResult.DeviceMatchResultBuilder(false);

        Optional<Model> vResultModelOptional = getModelByModelName(pModelName);
        if (!vResultModelOptional.isPresent())
        {
            Collection<Model> vModelCollection = getModelByModelAlias(pModelName);
            // An empty alias result leaves the model unset, so the result holds only the full
            // model list as candidates.
            if (vModelCollection.isEmpty())
            {
                // Since we found no results at all we suggest all existing models
                vBuilder.withPossibleModels(aProductRepo.getAllModels());
            }
            else if (vModelCollection.size() == 1)
            {
                // A single alias hit is treated like an exact name match and goes on to the
                // variant and product lookup below.
                vResultModelOptional = Optional.of(vModelCollection.iterator().next());
            }
            else
            {
                // Several alias hits return early as candidates, with no variant or product
                // attached.
                vBuilder.withPossibleModels(vModelCollection);
                return vBuilder.build();
            }
        }
        // Variant and product come from the chosen model's variant id; if the variant is not
        // found, the product is not looked up either.
        vResultModelOptional.ifPresent(m -> {
            vBuilder.withModel(m);
            aProductRepo.findHardwareVariantById(m.getHwVariantId()).ifPresent(h -> {
                vBuilder.withHardwareVariant(h);
                aProductRepo.findProductByProductId(h.getProductId()).ifPresent(vBuilder::withProduct);
            });
        });
        return vBuilder.build();
    }

    private boolean isEndOfSupport(ModelIdentifier pModelIdentifier, ModelName pModelName)
    {
        // Both values are passed through even when the identifier is null, so the repository alone
        // decides how a missing identifier counts.
        return aProductRepo.isEndOfSupport(pModelIdentifier, pModelName);
    }

    private Optional<Model> getModelByModelName(ModelName pModelName)
    {
        Optional<Model> vModelOptional = aProductRepo.findModelByName(pModelName);
        aLogger.debug("The search for model by model name {} generated the following result: {}",
                pModelName,
                vModelOptional);
        return vModelOptional;
    }

    private Collection<Model> getModelByModelAlias(ModelName pModelName)
    {
        // A null name skips the alias search; the empty list makes callers treat it as no alias
        // match.
        if (pModelName == null)
        {
            aLogger.info("Skipping the model alias search since the modelname was null");
            return Collections.emptyList();
        }
        Collection<Model> vModels = aProductRepo.findModelsByAlias(pModelName.getValue());
        aLogger.debug("The search for model by model alias {} generated the following result: {}", 
                pModelName, 
                vModels);
        return vModels;
    }

    private void logPossibleCrossFlash(Model pModel,
            HardwareVariant pHardwareVariant,
            Collection<Model> pHardwareVariantModels)
    {
        // The three placeholders are filled in order with the named model, the variant and the
        // variant's models.
        aLogger.warn(CoreErrorCodes.EC_A3_110,
                "Possible Cross flash. The model could not be found in the hardware variant"
                        + System.lineSeparator() + "--The incorrect Model that was found :{}"
                        + System.lineSeparator() + "--The HardwareVariant: {}" + System.lineSeparator() + "--The "
                        + "Hardware variant models: {}",
                pModel,
                pHardwareVariant,
                pHardwareVariantModels);
    }

    public static void overrideMatch(ProductRepository pProductRepository,
            DeviceUnitDescriptor pDeviceUnitDescriptor,
            Model pModel)
    {
        DeviceMatcher vDeviceMatcher = new DeviceMatcher(pProductRepository);
        // A null identifier means only the name drives matching, and the descriptor must be a
        // DeviceUnitDescriptorImpl for the cast below to succeed.
        DeviceMatchResult vResult = vDeviceMatcher.match(null, pModel.getName());
        ((DeviceUnitDescriptorImpl) pDeviceUnitDescriptor).overrideDeviceMatchResult(vResult);
    }
}
