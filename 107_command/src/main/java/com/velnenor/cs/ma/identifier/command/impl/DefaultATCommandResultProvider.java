package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.identifier.external.ExternalIdentifierName;
import com.velnenor.cs.ma.domain.product.ProductName;
import com.velnenor.cs.ma.identifier.command.ATCommandException;
import com.velnenor.cs.ma.identifier.command.ATCommandName;
import com.velnenor.cs.ma.identifier.command.ATCommandNameAndCommand;
import com.velnenor.cs.ma.identifier.command.ATCommandProvider;
import com.velnenor.cs.ma.identifier.command.ATCommandResultParser;
import com.velnenor.cs.ma.identifier.command.ATCommandResultProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultATCommandResultProvider
 */
public class DefaultATCommandResultProvider implements ATCommandResultProvider {
    /**
     * Logger anchor.
     */
    private final Logger aLog = LoggerFactory.getLogger(getClass());

    /**
     * Contains the map of {@link ATCommandName} to {@link ATCommandResultParser}.
     */
    private final Map<ATCommandName, ATCommandResultParser> aATCommandNameToResultParserMap;

    /**
     * Contains the {@link ATCommandProvider}.
     */
    private final ATCommandProvider aATCommandProvider;

    /**
     * Constructor for DefaultATCommandResultProvider.
     * 
     * @param aTCommandNameToResultParserMap
     *            Key: ATCommandName Value: ATCommandResultParser
     * @param atCommandProvider
     *            The ATCommandProvider to use.
     */
    public DefaultATCommandResultProvider(Map<ATCommandName, ATCommandResultParser> aTCommandNameToResultParserMap,
                                          ATCommandProvider atCommandProvider) {
        // Neither map nor provider is copied. A command name with no parser in the map has its
        // value passed through unparsed.
        aATCommandNameToResultParserMap = aTCommandNameToResultParserMap;
        aATCommandProvider = atCommandProvider;
    }

    /**
     * Parse the externalIdentifiers retrieved from the phone, if the externalIdentifiers are AT commands, parse the result from the
     * AT command if an AT Command Result Parser has been specified.
     * 
     * @param externalIdentifierNameToIdentifierMap
     *            The externalIdentifiers from the phone.
     * @param deviceID
     *            The deviceID of the phone.
     * @param productName
     *            The name of the product that the phone belongs to.
     * @return The parsed externalIdentifier converted into dataIdentifiers.
     * @throws ATCommandException
     *             when AT command parsing fails.
     */
    @Override
    public Collection<DataIdentifier> parse(Map<ExternalIdentifierName, String> externalIdentifierNameToIdentifierMap,
                                            DeviceID<? extends ModelNumber> deviceID, ProductName productName) throws ATCommandException {
        // The per-device command lookup happens once per call. Its failure is absorbed and becomes
        // a null map rather than an exception.
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<DataIdentifier>();
        Iterator<Entry<ExternalIdentifierName, String>> iterator = externalIdentifierNameToIdentifierMap.entrySet().iterator();
        Map<ExternalIdentifierName, ATCommandNameAndCommand> externalIdentifierNameToATCommandNameAndCommandMap = getATCommands(deviceID,
                                                                                                                                productName);

        // A null map means the device uses no AT commands, so every value is passed through
        // unchanged. An empty map is not null and takes the loop below, which gives the same
        // result.
        if (externalIdentifierNameToATCommandNameAndCommandMap == null) { // Expecting the phone not to use AT commands.
            dataIdentifiers = createDataIdentifiers(iterator);
        } else {
            while (iterator.hasNext()) {
                Map.Entry<ExternalIdentifierName, String> externalIdentifierNameAndIdentifier = iterator.next();
                ATCommandNameAndCommand atCommandNameAndCommand = externalIdentifierNameToATCommandNameAndCommandMap.get(externalIdentifierNameAndIdentifier.getKey());

                // Identifiers that are not tied to an AT command keep their value under their
                // internal name.
                if (atCommandNameAndCommand == null) {
                    dataIdentifiers.add(new DataIdentifier(externalIdentifierNameAndIdentifier.getKey().getInternalName(),
                                                           externalIdentifierNameAndIdentifier.getValue()));
                } else {
                    ATCommandResultParser atCommandResultParser = aATCommandNameToResultParserMap.get(atCommandNameAndCommand.getATCommandName());

                    if (atCommandResultParser != null) {
                        // A parser can replace one raw value with several identifiers, for example
                        // GMRv2 gives SoftwareRev and CDA. A parse failure aborts the whole call
                        // with ATCommandException.
                        dataIdentifiers.addAll(atCommandResultParser.parse(externalIdentifierNameAndIdentifier.getValue()));
                    } else {
                        // An AT command with no registered parser falls back to the raw value, the
                        // same as a non-AT identifier.
                        dataIdentifiers.add(new DataIdentifier(externalIdentifierNameAndIdentifier.getKey().getInternalName(),
                                                               externalIdentifierNameAndIdentifier.getValue()));
                    }
                }
            }
        }
        return dataIdentifiers;
    }

    /**
     * Create DataIdentifiers
     * 
     * @param iterator
     *            The iterator
     * 
     * @return Collection of DataIdentifier
     */
    private Collection<DataIdentifier> createDataIdentifiers(Iterator<Entry<ExternalIdentifierName, String>> iterator) {
        // Consumes the iterator it is given, so it must be called before anything else advances
        // that iterator.
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<DataIdentifier>();
        while (iterator.hasNext()) {
            Map.Entry<ExternalIdentifierName, String> next = iterator.next();
            dataIdentifiers.add(new DataIdentifier(next.getKey().getInternalName(),
                                                   next.getValue()));

        }
        return dataIdentifiers;
    }

    /**
     * Gets the {@link ATCommandNameAndCommand}s.
     * 
     * @param deviceID
     *            The device id.
     * @param productName
     *            The name of the product that the device belongs to.
     * @return a Map of ExternalIdentifierNames to ATCommandNameAndCommands for the given {@link DeviceID} or <CODE>null</CODE> if
     *         no AT commands for this DeviceID.
     */
    private Map<ExternalIdentifierName, ATCommandNameAndCommand> getATCommands(DeviceID<? extends ModelNumber> deviceID, ProductName productName) {
        // Only ATCommandException is caught and turned into null. Runtime exceptions from the
        // provider, such as an invalid command name, still propagate.
        try {
            return aATCommandProvider.getATCommands(deviceID.getModelIdentifier(), productName);
        } catch (ATCommandException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("No AT commands for device id ");
            builder.append(deviceID.toStringWithCheckDigit());
            // The product name is optional in the log message, which prevents a
            // NullPointerException while reporting the failure.
            if (productName != null) {
                builder.append(" and product ").append(productName.getName());
            }
            builder.append(". Expecting phone not to use AT commands.");
            aLog.info(builder.toString());
            return null;
        }
    }
}
