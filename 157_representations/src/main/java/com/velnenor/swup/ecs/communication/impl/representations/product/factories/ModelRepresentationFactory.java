/*
 * Converts model representations into ECSModel objects field for field, either one at a time or as
 * a list that keeps input order and size.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ModelRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.impl.representations.product.ModelRepresentationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link ECSModel}
 */
public class ModelRepresentationFactory {

    public static ECSModel create(ModelRepresentation aModelRepresentation) {

        // Boolean.TRUE.equals yields true only for a true flag, so a missing (null) EOS flag
        // becomes false instead of failing.
        return new ModelRepresentationImpl(aModelRepresentation.getModelId(), aModelRepresentation.getName(), aModelRepresentation.getHwVariantId(),
                aModelRepresentation.getAliases(), aModelRepresentation.getLastModified(),
                Boolean.TRUE.equals(aModelRepresentation.isEos()));
    }

    /**
     * A null list throws NullPointerException at the loop.
     */
    public static List<ECSModel> create(List<ModelRepresentation> aModelRepresentationList) {
        List<ECSModel> models = new ArrayList<ECSModel>();

        for (ModelRepresentation modelRepresentation : aModelRepresentationList) {
            models.add(create(modelRepresentation));
        }

        return models;
    }
}
