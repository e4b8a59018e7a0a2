package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.communication.GeneratedStorageCommunicationException;
import com.sonyericsson.cs.ma3.common.communication.GeneratedStorageCommunicator;
import com.sonyericsson.cs.ma3.common.communication.ng.NGUtils;
import com.sonyericsson.cs.ma3.common.data.ng.ATCommandSet;
import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceKey;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceLocation;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceRoot;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceTypes;
import com.sonyericsson.cs.ma3.common.data.ng.UserNameResourceRoot;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.identifier.external.ExternalIdentifierName;
import com.velnenor.cs.ma.domain.product.ProductName;
import com.velnenor.cs.ma.identifier.command.ATCommandException;
import com.velnenor.cs.ma.identifier.command.ATCommandNameAndCommand;
import com.velnenor.cs.ma.identifier.command.ATCommandProvider;

import java.util.Map;

/**
 * Loads a model's ATCommandSet from generated storage as a compressed XML resource keyed by TAC8.
 */
public class GeneratedStorageATCommandProvider implements ATCommandProvider {
    /**
     * Resources are looked up with the extension "xml.gz".
     */
    private static final FileExtension FILE_EXTENSION = new FileExtension("xml.gz");

    /**
     * All lookups use this fixed resource root.
     */
    private final ResourceRoot aResourceRoot = new UserNameResourceRoot("sampleuser1", 1);

    /**
     * The generated storage communicator.
     */
    private final GeneratedStorageCommunicator aGeneratedStorageCommunicator;

    /**
     * Contains the data required to map from the TAC and {@link ProductName} to the end result.
     * <p>
     * Neither TAC nor {@link ProductName} are internal to this implementation.
     * </p>
     */
    private final ATCommandProviderHelper aATCommandProviderHelper;

    /**
     * Constructor for ATCommandProvider.
     * 
     * @param generatedStorageCommunicator
     *            GeneratedStorageCommunicator
     * @param atCommandProviderHelper
     *            Helper utility to build the result
     */
    public GeneratedStorageATCommandProvider(GeneratedStorageCommunicator generatedStorageCommunicator, ATCommandProviderHelper atCommandProviderHelper) {
        aGeneratedStorageCommunicator = generatedStorageCommunicator;
        aATCommandProviderHelper = atCommandProviderHelper;
    }

    @Override
    public Map<ExternalIdentifierName, ATCommandNameAndCommand> getATCommands(ModelNumber modelNumber, ProductName productName) throws ATCommandException {
        ResourceLocation resourceLocation = getResourceLocation(modelNumber);
        ATCommandSet atCommandSet = getATCommandSet(resourceLocation);

        // If the communicator returns a null set, the result is an empty map, not an exception.
        return aATCommandProviderHelper.mapIdentifierNameToATCommandNameAndCommand(atCommandSet);
    }

    /**
     * Gets the {@link ATCommandSet} for the Resource Location.
     * 
     * @param resourceLocation
     *            The {@link ResourceLocation} of the {@link ATCommandSet}.
     * @return the {@link ATCommandSet} for the {@link ResourceLocation}.
     * @throws ATCommandException
     *             if the {@link ATCommandSet} cannot be retrieved for the given location.
     */
    private ATCommandSet getATCommandSet(ResourceLocation resourceLocation) throws ATCommandException {
        ATCommandSet atCommandSet;
        try {
            // Storage failures are rethrown as ATCommandException with the cause kept, which
            // callers read as "no AT commands".
            atCommandSet = aGeneratedStorageCommunicator.getATCommandSet(resourceLocation);
        } catch (GeneratedStorageCommunicationException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("Failed to get ATCommandSet from location ").append(resourceLocation.getLocation());

            throw new ATCommandException(builder.toString(), e);
        }
        return atCommandSet;
    }

    /**
     * Gets the {@link ResourceLocation} for the provided {@link ModelNumber}.
     * 
     * @param modelNumber
     *            The tac used to create the location string.
     * @return the {@link ResourceLocation} for the provided {@link ModelNumber}.
     */
    private ResourceLocation getResourceLocation(ModelNumber modelNumber) {
        // The resource name comes from the model number's string form interpreted as a TAC8.
        ResourceKey resourceKey = NGUtils.createResourceKey(ResourceTypes.ATCOMMANDS, NGUtils.getResourceNameFromTac8(modelNumber.toString()));
        return new ResourceLocation(aResourceRoot, resourceKey, FILE_EXTENSION, true);
    }
}
