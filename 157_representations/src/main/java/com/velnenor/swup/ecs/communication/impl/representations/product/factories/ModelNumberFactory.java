package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ModelNumberRepresentation;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link ModelNumber}
 */
public class ModelNumberFactory {

    /**
     * Returns null for any type other than TAC or MC, so callers must allow null entries. A null
     * type throws NullPointerException from the switch.
     */
    public static ModelNumber createModelNumber(ModelNumberRepresentation aRepresentation) {
        String number = aRepresentation.getNumber();

        switch (aRepresentation.getType()) {
            case TAC:
                return new TAC8(number);
            case MC:
                return new ManufacturerCode(number);
            default:
                return null;
        }
    }

    /**
     * The list is never null and keeps input order, one element per representation, including null
     * for unknown types. The isEmpty check only skips the loop; a null argument still throws.
     */
    public static List<ModelNumber> createModelNumbersInBatch(List<ModelNumberRepresentation> aRepresentations) {
        List<ModelNumber> modelNumbers = new ArrayList<ModelNumber>();
        if (!aRepresentations.isEmpty()) {
            for (ModelNumberRepresentation modelNumberRep : aRepresentations) {
                modelNumbers.add(createModelNumber(modelNumberRep));
            }
        }
        return modelNumbers;
    }

}
