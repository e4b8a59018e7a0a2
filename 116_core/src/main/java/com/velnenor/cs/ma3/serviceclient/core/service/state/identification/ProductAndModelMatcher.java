/*
 * Resolves the catalogue product and model for a device by querying ProductRepository in a fixed
 * order of fallbacks: model number first, then ordered model name, then alias. match returns a
 * ProductAndModelMatchResult holding the first accepted entry or, if none is accepted, null
 * product and model with an end-of-support flag. getAll follows the same order but returns every
 * entry found. Prototype status decides whether the model-number lookup runs and whether the alias
 * lookup is reached. The security state type is consulted first, with the model number as
 * fallback.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductAndModel;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.product.SecurityStateUtil;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.product.ProductRepository;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ProductAndModelMatcher
{

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Holds no matcher state of its own; match and getAll query this repository on every call, so
   * results reflect the repository at call time.
   */
  private final ProductRepository aProductRepo;

  public ProductAndModelMatcher(ProductRepository pProductRepo)
  {
    aProductRepo = pProductRepo;
  }

  /**
   * Returns on the first lookup that isResultOk accepts, always wrapping entry 0 of that list with
   * EOS false. A null model number or a prototype skips the first lookup and unlocks the alias
   * fallback. A non-prototype model number that matches nothing ends before the alias step.
   * pSSType must not be null, because isPrototype calls isPresent on it.
   */
  public ProductAndModelMatchResult match(ModelNumber pModelNumber, ModelName pOrderedModelName,
                                          Optional<SecurityStateType> pSSType, boolean pIsMultiInformityUnlock)
  {
    List<ProductAndModel> productAndModel = null;

    // Check with model number first, since it is more accurate.
    // For prototypes the model number lookup is skipped.
    if (pModelNumber != null && !isPrototype(pSSType, pModelNumber))
    {
      // The model-number query runs only for non-prototypes; prototypes go straight to the name
      // and alias queries.
      productAndModel = aProductRepo.findProductAndModel(pModelNumber);

      // A rejected result here is not final: the name lookup below still runs for the same device.
      if (isResultOk(pOrderedModelName, productAndModel, pIsMultiInformityUnlock))
      {
        aLogger.info(String.format("Matched live product using model number '%s' to '%s' (in '%s').",
                                   pModelNumber.getAsString(),
                                   productAndModel.get(0).getModel().getName(),
                                   productAndModel.get(0).getProduct().getProductName()));
        return new ProductAndModelMatchResult(productAndModel.get(0), false);
      }
    }
    // Check with model name second
    productAndModel = aProductRepo.findProductAndModel(pOrderedModelName);
    // Reached when the number lookup was skipped, found nothing, or was ambiguous; the name lookup
    // applies the same acceptance rules.
    if (isResultOk(pOrderedModelName, productAndModel, pIsMultiInformityUnlock))
    {
      aLogger.info(String.format("Matched product using model name '%s' to '%s' (in '%s').",
                                 pOrderedModelName,
                                 productAndModel.get(0).getModel().getName(),
                                 productAndModel.get(0).getProduct().getProductName()));
      return new ProductAndModelMatchResult(productAndModel.get(0), false);
    }

    // If nothing matched for a non-prototype model number, report whether it has reached
    // end of support without proceeding with the alias lookup
    if (pModelNumber != null && !isPrototype(pSSType, pModelNumber))
    {
      aLogger.info("No matches for model '" + pOrderedModelName + "'.");
      // Only this path sets the EOS flag, and only from the repository's end-of-support answer for
      // the model number; the product and model stay null.
      return new ProductAndModelMatchResult(null, aProductRepo.isEndOfSupport(pModelNumber));
    }

    // Check prototype models last, since we match on partial names
    productAndModel = aProductRepo.findProductAndModelByAlias(pOrderedModelName);
    // Alias lookup is the last resort, reached only with no model number or a prototype, because
    // it matches on partial names.
    if (isResultOk(pOrderedModelName, productAndModel, pIsMultiInformityUnlock))
    {
      aLogger.info(String.format("Matched prototype product using aliases '%s' to '%s' (in '%s').",
                                 pOrderedModelName,
                                 productAndModel.get(0).getModel().getName(),
                                 productAndModel.get(0).getProduct().getProductName()));
      return new ProductAndModelMatchResult(productAndModel.get(0), false);
    }
    aLogger.info(String.format("No matching model to '%s' can be found.", pOrderedModelName));
    // EOS is false here, since no non-prototype model number was available to check.
    return new ProductAndModelMatchResult(null, false);
  }

  /**
   * Checks the result of find product and model and returns whether it is ok.
   * 
   * @param pOrderedModel the model name used in log messages.
   * @param pProductAndModel is the result from findProductAndModel.
   * @param pIsMultiInformityUnlock true if it is allowed to have multiple informity for the same pmc.
   * @return true if result is ok, false otherwise.
   */
  private boolean isResultOk(ModelName pOrderedModel, List<ProductAndModel> pProductAndModel,
                             boolean pIsMultiInformityUnlock)
  {
    // Zero entries reject and exactly one accepts. Several entries are accepted only with
    // multi-informity unlock and a single distinct product; for example, two models of one product
    // with the unlock give true, and match then uses the first entry. Without the unlock, any
    // ambiguity is rejected and logged.
    switch (pProductAndModel.size())
    {
      case 0:
        return false;
      case 1:
        return true;
      default:
        // The joined product/model list is built for every multi-entry result but logged only when
        // no unlock is given.
        StringBuilder models = new StringBuilder();
        // Counts distinct products by their equals/hashCode, so models under the same product
        // collapse to one element.
        Set<Product> products = new HashSet<>();
        for (ProductAndModel pm : pProductAndModel)
        {
          products.add(pm.getProduct());
          if (models.length() != 0)
          {
            models.append(", ");
          }
          models.append("Product: ");
          models.append(pm.getProduct().getProductName());
          models.append("- Model: ");
          models.append(pm.getModel().getName().getValue());
        }
        if (pIsMultiInformityUnlock)
        {
          if (products.size() == 1)
          {
            return true;
          }
          else
          {
            aLogger.debug("Found " + products.size() + " products, match failed.");
            return false;
          }
        }
        else
        {
          aLogger.info(String.format("Found several matching models. Model name=%s, matching models=%s",
                                     pOrderedModel, models.toString()));
          return false;
        }
    }
  }

  /**
   * Mirrors match but returns the whole list from the first non-empty lookup, with no ambiguity
   * check. It takes prototype status from the descriptor rather than from a security state type.
   * It returns null, not an empty list, when nothing is found.
   */
  public List<ProductAndModel> getAll(DeviceUnitDescriptor pDevDesc)
  {
    List<ProductAndModel> productAndModel = null;
    if (pDevDesc.getDeviceID() != null
        && pDevDesc.getDeviceID().getModelNumber() != null
        && !pDevDesc.isPrototype())
    {
      productAndModel = aProductRepo.findProductAndModel(pDevDesc.getDeviceID().getModelNumber());
      if (!productAndModel.isEmpty())
      {
        return productAndModel;
      }
    }

    productAndModel = aProductRepo.findProductAndModel(pDevDesc.getModelName());
    if (!productAndModel.isEmpty())
    {
      return productAndModel;
    }

    if (pDevDesc.getDeviceID() != null
        && pDevDesc.getDeviceID().getModelNumber() != null
        && !pDevDesc.isPrototype())
    {
      // Like match, a non-prototype with a model number never reaches the alias lookup.
      return null;
    }

    productAndModel = aProductRepo.findProductAndModelByAlias(pDevDesc.getModelName());
    if (!productAndModel.isEmpty())
    {
      return productAndModel;
    }

    return null;
  }

  /**
   * Method for overriding result of ProductAndModelMatcher.
   */
  public static void overrideMatch(DeviceUnitDescriptor pDevDesc, ProductAndModel pProductAndModel)
  {
    // pDevDesc must be a DeviceUnitDescriptorImpl, otherwise the cast throws ClassCastException.
    // The stored result always has EOS false.
    DeviceUnitDescriptorImpl impl = (DeviceUnitDescriptorImpl) pDevDesc;
    ProductAndModelMatchResult result = new ProductAndModelMatchResult(pProductAndModel.getProduct(),
                                                                       pProductAndModel.getModel(), false);
    impl.overrideProductAndModel(result);
  }


  /**
   * Class used to store product and model result in {@link DeviceUnitDescriptorImpl}
   */
  public static class ProductAndModelMatchResult
  {

    private final Product aProduct;
    private final Model aModel;
    private final boolean aEOSDevice;

    /**
     * Package-private so that only code in this package, such as overrideMatch, can build a result
     * from a separate product and model.
     */
    ProductAndModelMatchResult(Product pProduct, Model pModel, boolean pEOSDevice)
    {
      aProduct = pProduct;
      aModel = pModel;
      aEOSDevice = pEOSDevice;
    }

    /**
     * A null pProductAndModel yields null product and model while keeping the given EOS flag;
     * match uses this for its no-match results.
     */
    public ProductAndModelMatchResult(ProductAndModel pProductAndModel, boolean pEOSDevice)
    {
      if (pProductAndModel!=null)    {
        aProduct = pProductAndModel.getProduct();
        aModel = pProductAndModel.getModel();
        aEOSDevice = pEOSDevice;
      }    else    {
        aProduct = null;
        aModel = null;
        aEOSDevice = pEOSDevice;
      }
    }

    public Product getProduct()
    {
      return aProduct;
    }

    Model getModel()
    {
      return aModel;
    }

    /**
     * True only for the no-match result that match builds when the repository reports the
     * non-prototype model number as end of support.
     */
    public boolean hasReachedEOS()
    {
      return aEOSDevice;
    }
  }

  /**
   * Determines if device is prototype via either {@code SecurityStateType} or {@code ModelNumber}.
   * 
   * @param pSSType the security state type, if known
   * @param pModelNumber the model number used as fallback
   * @return the prototype flag of the SST if known, otherwise whether the model number is prototype
   */
  private boolean isPrototype(Optional<SecurityStateType> pSSType, ModelNumber pModelNumber)
  {
    // A null Boolean means the security state type gave no answer, either because it is absent or
    // because it is unknown; only then is the model number checked.
    Boolean isPrototype = SecurityStateUtil.getInstance().isSSTProtoType(pSSType);
    if (isPrototype != null)
    {
      return isPrototype;
    }
    else
    {
      // The warning code tells an unknown type apart from a missing one; both then fall back to
      // the model number.
      if (pSSType.isPresent())
      {
        aLogger.warn(CoreErrorCodes.EC_A3_146, String
                                                    .format(
                                                            "isPrototype: Cannot find SecurityStateType '%s'. Falling back to checking ModelNumber.",
                                                            pSSType));
      }
      else
      {
        aLogger.warn(CoreErrorCodes.EC_A3_120,
                                              "isPrototype: SecurityStateType not defined. Falling back to checking ModelNumber.");
      }
      // pModelNumber must be non-null on this path; match only calls this after a null check.
      return pModelNumber.isPrototype();
    }
  }

}
