/*
 * Converts model identifier representations into domain identifiers. The representation's type
 * selects TAC8, ManufacturerCode or EOSModelName, and the identifier string is passed through
 * unchanged. The batch method applies the single conversion to each entry in order.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ModelIdentifierRepresentation;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.product.EOSModelName;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link ModelIdentifier}
 */
public class ModelNumberFactory {

    /**
     * Returns null for any type other than TAC, MC or MODEL_NAME, so callers must allow null
     * entries. A null type throws NullPointerException from the switch.
     */
    public static ModelIdentifier createModelNumber(ModelIdentifierRepresentation aRepresentation) {
        String number = aRepresentation.getIdentifier();

        switch (aRepresentation.getType()) {
            case TAC:
                return new TAC8(number);
            case MC:
                return new ManufacturerCode(number);
            case MODEL_NAME:
                return new EOSModelName(number);
            default:
                return null;
        }
    }

    /**
     * Returns a new list with the same size and order as the input. For example, entries of type
     * TAC, an unrecognized type and MODEL_NAME give TAC8, null and EOSModelName. A null list
     * throws NullPointerException at isEmpty.
     */
    public static List<ModelIdentifier> createModelNumbersInBatch(List<ModelIdentifierRepresentation> aRepresentations) {
        List<ModelIdentifier> modelNumbers = new ArrayList<ModelIdentifier>();
        // The empty check only skips the loop; an empty input still gives an empty list.
        if (!aRepresentations.isEmpty()) {
            for (ModelIdentifierRepresentation modelNumberRep : aRepresentations) {
                modelNumbers.add(createModelNumber(modelNumberRep));
            }
        }
        return modelNumbers;
    }

}
