/*
 * Carries the outcome of a lookup: an optional model, hardware variant and product, an
 * end-of-support flag and a collection of candidate models. The protected constructor copies every
 * field from the nested builder. The builder's constructor fixes the flag and defaults the
 * candidates to an empty list, and its with-methods fill the rest in any order. Getters wrap the
 * three nullable references in Optional.
 */
package com.velnenor.cs.ma.client.api.device;

import com.velnenor.cs.ma.client.api.product.HardwareVariant;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class DeviceMatchResult {

    private final Model aModel;
    private final HardwareVariant aHardwareVariant;
    private final Product aProduct;
    /**
     * Boxed, but always filled from the builder's primitive constructor argument, so unboxing in
     * hasReachedEndOfSupport never meets null.
     */
    private final Boolean aIsEndOfSupport;
    private final Collection<Model> aPossibleModelMatches;

    protected DeviceMatchResult(DeviceMatchResultBuilder pBuilder) {
        aModel = pBuilder.aModel;
        aHardwareVariant = pBuilder.aHardwareVariant;
        aProduct = pBuilder.aProduct;
        aIsEndOfSupport = pBuilder.aIsEndOfSupport;
        aPossibleModelMatches = pBuilder.aPossibleModelMatches;
    }

    public Optional<Model> getModel() {
        return Optional.ofNullable(aModel);
    }

    public Optional<HardwareVariant> getHardwareVariant() {
        return Optional.ofNullable(aHardwareVariant);
    }

    public Optional<Product> getProduct() {
        return Optional.ofNullable(aProduct);
    }

    public boolean hasReachedEndOfSupport() {
        return aIsEndOfSupport;
    }

    public Collection<Model> getPossibleModelMatches() {
        return aPossibleModelMatches;
    }

    /**
     * Example: variant present and no candidates gives false; variant absent gives true whatever
     * the candidates; variant present with two candidates gives true.
     */
    public boolean isUserInteractionNeeded() {
        return !getHardwareVariant().isPresent() || !getPossibleModelMatches().isEmpty();
    }

    public static class DeviceMatchResultBuilder {

        private Collection<Model> aPossibleModelMatches;
        private Model aModel;
        private HardwareVariant aHardwareVariant;
        private Product aProduct;
        private Boolean aIsEndOfSupport;

        public DeviceMatchResultBuilder(boolean pIsEndOfSupport) {
            aIsEndOfSupport = pIsEndOfSupport;
            aPossibleModelMatches = Collections.emptyList();
        }

        public DeviceMatchResultBuilder withProduct(Product pProduct) {
            aProduct = pProduct;
            return this;
        }

        public DeviceMatchResultBuilder withModel(Model pModel) {
            aModel = pModel;
            return this;
        }

        public DeviceMatchResultBuilder withHardwareVariant(HardwareVariant pHardwareVariant) {
            aHardwareVariant = pHardwareVariant;
            return this;
        }

        /**
         * The collection is stored as passed, not copied; it must be non-null, since
         * isUserInteractionNeeded calls isEmpty on it whenever a variant is present.
         */
        public DeviceMatchResultBuilder withPossibleModels(Collection<Model> pModels) {
            aPossibleModelMatches = pModels;
            return this;
        }

        public DeviceMatchResult build() {
            return new DeviceMatchResult(this);
        }
    }
}
