package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.util.ProductMetadataServiceUtil;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedureRepository;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * Calls the MetaData Service to get all necessary information for update.
 *
 */
public class UpdateProcedureRepoImpl implements UpdateProcedureRepository {

    /**
     * Delivers an {@link UpdateProcedure} built from the instructions of the given product.
     *
     * @param pProduct
     *            which is delivered from the client
     * @return A new UpdateProcedure or null if the product has no instructions
     */
    public UpdateProcedure findUpdateProcedure(Product pProduct) {
        UpdateProcedure vProcedure = null;

        // The bundle context is looked up on every call, and a new metadata helper is built each
        // time rather than cached.
        final BundleContext vContext = OSGiServiceLookUpUtil.getBundleContextFromClass(getClass());
        final ProductMetadataServiceUtil vProductMetadataServiceUtil = new ProductMetadataServiceUtil(vContext);
        final Map<InstructionState, List<String>> vInstr = vProductMetadataServiceUtil.getInstructions(pProduct);

        // A null instruction map means the product has no instructions, and the method then
        // returns null. A map without a CONNECT entry still produces a procedure with a single
        // empty step.
        if (vInstr != null) {
            vProcedure = GenericProcedureBuilder.createProcedure(vInstr);
        }

        return vProcedure;
    }
}
