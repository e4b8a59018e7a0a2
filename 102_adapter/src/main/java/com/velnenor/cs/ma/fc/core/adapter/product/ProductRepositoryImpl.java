package com.velnenor.cs.ma.fc.core.adapter.product;

import com.google.common.collect.HashMultimap;
import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductContainer;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Class to store a product in hardware variant and models maps
 *
 */
public class ProductRepositoryImpl implements ProductRepository {

  private final ProductStorage aLocalProductStore;
  private HashMap<String, HardwareVariant> aHardwareVariantsMap;
  private HashMap<ModelIdentifier, HardwareVariant> aModelIdentifierToHardwareVariants;
  private HashMultimap<String, Model> aModelAliasToModelMap;
  private HashMap<ModelName, Model> aModelNameToModel;
  private HashMultimap<HardwareVariant, Model> aHwvToModelMap;
  private HashMap<String, Product> aProductMap;
  private HashMap<String, Model> aModelIdToModel;

  /**
   * Constructor for this product repo implementation
   *
   * @param pLocalProductStore
   */
  public ProductRepositoryImpl(ProductStorage pLocalProductStore) {
    // The maps are built once here and never refreshed; newer product data needs a new repository
    // instance.
    super();
    aLocalProductStore = pLocalProductStore;
    // The maps must exist before populateMaps fills them.
    createMaps();
    populateMaps();
  }

  @Override
  public boolean isEndOfSupport(ModelIdentifier pModelIdentifier, ModelName pModelName) {

    // True when any model with the given name is flagged end of support; several models may share
    // a name.
    final boolean vIsModelEos = aLocalProductStore.getProductContainer().getModels()
      .stream()
      .filter(pModel -> pModel.getName().equals(pModelName))
      .anyMatch(Model::isEos);
    // Either the model flag or the model identifier appearing in the end of support list is
    // enough. Both read the live storage, not the maps built at construction.
    return (vIsModelEos
      || aLocalProductStore.getProductContainer().getEndOfSupportModelIdentifiers()
          .contains(pModelIdentifier));
  }

  /**
   * Method to find a Hardware Variant using the model identifier
   * @param pModelIdentifier
   */
  public Optional<HardwareVariant> findHardwareVariant(ModelIdentifier pModelIdentifier) {

    return Optional.ofNullable(aModelIdentifierToHardwareVariants.get(pModelIdentifier));
  }

  /**
   * Method to find Model object by the hardware variant object
   * @param pHardwareVariants
   */
  public Collection<Model> findModels(HardwareVariant pHardwareVariants) {

    // HashMultimap returns an empty collection, never null, for an unknown hardware variant.
    return aHwvToModelMap.get(pHardwareVariants);
  }

  /**
   * This method is used to find all Models given a certain Model alias. An empty collection
   * means that there is no model with
   * that given alias.
   * @param pModelAlias
   */
  public Collection<Model> findModelsByAlias(String pModelAlias) {

    return aModelAliasToModelMap.get(pModelAlias);
  }

  /**
   * Method to return a model given a certain ModelName. The resulting Optional is empty in
   * case that there is no known model
   * for that given ModelName
   * @param pModelName
   */
  public Optional<Model> findModelByName(ModelName pModelName) {

    return Optional.ofNullable(aModelNameToModel.get(pModelName));
  }

  /**
   * This method is used to find a Product by a given Product id.
   * @param pProductId
   * @return optional of Product
   */
  @Override
  public Optional<Product> findProductByProductId(String pProductId) {

    return Optional.ofNullable(aProductMap.get(pProductId));
  }

  /**
   * Method to return a mapping of the hardware variant given a certain hardware variant id
   * @param phwVariantId
   */
  public Optional<HardwareVariant> findHardwareVariantById(String phwVariantId) {

    return Optional.ofNullable(aHardwareVariantsMap.get(phwVariantId));
  }

  /**
   * Method to return a mapping of the models given a certain model id
   * @param pModelId
   */
  public Optional<Model> findModelById(String pModelId) {
    return Optional.ofNullable(aModelIdToModel.get(pModelId));
  }

  /**
   * Returns a collection of all models.
   */
  public Collection<Model> getAllModels() {
      // Read from the storage on each call rather than from the maps, so it can differ from the
      // counts in toString.
      return aLocalProductStore.getProductContainer().getModels();
  }

  private void populateMaps() {
    // Hardware variants go first because populateHWVtoModelMap looks models' variants up in
    // aHardwareVariantsMap.
    populateHardwareVariantsMaps(aLocalProductStore.getProductContainer());
    populateModelMaps(aLocalProductStore.getProductContainer());
    populateProductMaps(aLocalProductStore.getProductContainer());
  }

  private void createMaps() {
    aProductMap = new HashMap<>();
    aHwvToModelMap = HashMultimap.create();
    aHardwareVariantsMap = new HashMap<>();
    aModelIdentifierToHardwareVariants = new HashMap<>();
    aModelAliasToModelMap = HashMultimap.create();
    aModelNameToModel = new HashMap<>();
    aModelIdToModel = new HashMap<>();
  }

  private void populateHardwareVariantsMaps(ProductContainer pProductContainer) {
    pProductContainer.getHardwareVariants().forEach(h -> {
      aHardwareVariantsMap.put(h.getHardwareVariantId(), h);
      h.getModelIdentifiers().forEach(mi -> {
        // If two hardware variants list the same model identifier, the one added last wins.
        aModelIdentifierToHardwareVariants.put(mi, h);
      });
    });
  }

  private void populateModelMaps(ProductContainer pProductContainer) {
    pProductContainer.getModels().forEach(m -> {
      aModelIdToModel.put(m.getModelId(), m);
      // Duplicate ids or names overwrite earlier models, so the later model in the container wins.
      aModelNameToModel.put(m.getName(), m);
      populateModelAliasMap(m.getAliases(), m);
      populateHWVtoModelMap(m);
    });
  }

  private void populateModelAliasMap(List<String> pAliases, final Model pModel) {
    pAliases.forEach(a -> {
      aModelAliasToModelMap.put(a, pModel);
    });
  }

  private void populateHWVtoModelMap(final Model pModel) {
    // A model whose hardware variant id is unknown is stored under a null key.
    aHwvToModelMap.put(aHardwareVariantsMap.get(pModel.getHwVariantId()), pModel);
  }

  private void populateProductMaps(ProductContainer pProductContainer) {
    // Products are keyed by their eSS product id; a duplicate id keeps the last product.
    pProductContainer.getProducts()
      .forEach(prod -> aProductMap.put(prod.getMetadata().getEssProductId(), prod));
  }


  @Override
  public String toString() {

    final StringBuilder pBuilder = new StringBuilder();
    pBuilder.append("ProductRepository with:");
    pBuilder.append(System.lineSeparator());
    pBuilder.append(aProductMap.values().size());
    pBuilder.append(" : Products");
    pBuilder.append(System.lineSeparator());
    pBuilder.append(aHardwareVariantsMap.values().size());
    pBuilder.append(" : Hardware Variants");
    pBuilder.append(System.lineSeparator());
    // Counts distinct model ids, so models with duplicate ids are counted once.
    pBuilder.append(aModelIdToModel.values().size());
    pBuilder.append(" : Models");

    return pBuilder.toString();
  }
}
