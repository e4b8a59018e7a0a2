package com.velnenor.cs.ma.fc.core.startup;

import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorModel;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedureRepository;

/**
 * This is a facade to all the services provided by the core.
 */
public interface CoreServices {

    /**
     * Try to re-login the user, using the current username and password.
     * This means that the session will be restarted, and the user will be provided with new
     * credentials for ongoing actions.
     *
     * @return True if the re-login succeeded, false otherwise.
     */
    boolean reloginUser();

    /**
     * Try to re-login the user, using the current username and password on the given access path.
     * This means that the session will be restarted, and the user will be provided with new
     * credentials for ongoing actions.
     *
     * @param pAccessPath The server access path to re-login on.
     *
     * @return True if the re-login succeeded, false otherwise.
     */
    boolean reloginUser(String pAccessPath);

    /**
     * Get the connector model to get information about devices that are currently connected.
     *
     * @return The currently used connector model.
     */
    ConnectorModel getConnectorModel();

    /**
     * Get the device unit model to query information about device units in the current session.
     *
     * @return The currently used device unit model.
     */
    DeviceUnitModel getDeviceUnitModel();


    /**
     * Get the product repository to query information about products.
     *
     * @return The product repository.
     */
    ProductRepository getProductRepository();

    /**
     * Get the device unit session repository that holds the collections of device units in the
     * current session.
     *
     * @return The device unit session repository.
     */
    DeviceUnitSessionRepo getDeviceUnitSessionRepo();

    /**
     * Get the repository for update procedures that encapsulates the information about how a
     * certain device unit can be updated, and provide means for specifying how this operation
     * should be executed.
     *
     * @return The update procedure repository.
     */
    UpdateProcedureRepository getUpdateProcedureRepository();

    /**
     * Create the services provided by the core and register them as OSGi services.
     */
    void createAndRegisterServices();

    /**
     * Unregister all the services that the core has registered.
     */
    void unregisterServices();

}
