package com.velnenor.cs.ma.fc.core.instruction;

import com.velnenor.cs.ma.client.api.product.Product;

/**
 * A repository of {@link UpdateProcedure} used to look up the appropriate update procedure for a product
 */
public interface UpdateProcedureRepository {

    /**
     * Find the appropriate update procedure for a given product. This method should always return an 
     * update procedure
     * @param pProduct the product to get an update procedure for
     * @return an update procedure
     */
    UpdateProcedure findUpdateProcedure(Product pProduct);

}
