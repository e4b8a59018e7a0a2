package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.HwVariantRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.impl.representations.product.HardwareVariantRepresentationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link ECSHardwareVariant}
 */
public class HardwareVariantFactory {

    /**
     * Maps one representation field for field; the model identifiers are converted through
     * ModelNumberFactory, so an entry of unknown type appears as a null element in the resulting
     * list.
     */
    public static ECSHardwareVariant create(HwVariantRepresentation aHwVariantRepresentation) {
        return new HardwareVariantRepresentationImpl(aHwVariantRepresentation.getHwVariantId(), aHwVariantRepresentation.getName(),
                aHwVariantRepresentation.getProductId(), ModelNumberFactory
                        .createModelNumbersInBatch(aHwVariantRepresentation.getModelIdentifiers()), aHwVariantRepresentation.getLastModified());
    }

    /**
     * Returns a new list in the same order as the input; an empty input gives an empty list, and a
     * null list throws NullPointerException.
     */
    public static List<ECSHardwareVariant> create(List<HwVariantRepresentation> aHwVariantRepresentationList) {
        List<ECSHardwareVariant> hardwareVariants = new ArrayList<ECSHardwareVariant>();

        for (HwVariantRepresentation hwVariantRepresentation : aHwVariantRepresentationList) {
            hardwareVariants.add(create(hwVariantRepresentation));
        }

        return hardwareVariants;
    }
}
