package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.generic.array.ArrayUtils;

import java.util.Arrays;

/**
*
* Represents the Set Loader Configuration protocol command.
*
*/
public class SetLoaderConfigurationRequest extends S1Request
{
    private byte[] aLoaderConfigVersion;
    private byte[] aLoaderConfigurationData;

    /**
     * Constructs an SetLoaderConfigurationRequest.
     *
     * @param pLoaderConfigVersion - The loader configuration's version in binary format
     * @param pLoaderConfigurationData - The loader configuration data
     */
    public SetLoaderConfigurationRequest(byte[] pLoaderConfigVersion, byte[] pLoaderConfigurationData)
    {
        super(COMMAND_CODE_SET_LOADER_CONFIGURATION);

        // Neither array is checked for null or copied, so the caller keeps ownership and later
        // changes alter the payload.
        aLoaderConfigVersion = pLoaderConfigVersion;
        aLoaderConfigurationData = pLoaderConfigurationData;
    }

    @Override
    public byte[] getPayload()
    {
        // The payload is the version bytes immediately followed by the configuration data, with no
        // length between them. The receiver must therefore know the version length.
        return ArrayUtils.concatenateByteArrays(aLoaderConfigVersion, aLoaderConfigurationData);
    }

    /**
     * Gets the loader configuration's version in binary format.
     *
     * @return The loader configuration's version in binary format.
     */
    public byte[] getLoaderConfigVersion()
    {
        return aLoaderConfigVersion;
    }

    /**
     * Gets the loader configuration data.
     *
     * @return The loader configuration data.
     */
    public byte[] getLoaderConfigurationData()
    {
        return aLoaderConfigurationData;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof SetLoaderConfigurationRequest)
        {
            // Arrays.equals treats two null arrays as equal, so two requests built from nulls
            // compare equal.
            if ((Arrays.equals(((SetLoaderConfigurationRequest)pObject).getLoaderConfigVersion(),
                    this.aLoaderConfigVersion))
                    && (Arrays.equals(((SetLoaderConfigurationRequest)pObject).getLoaderConfigurationData(),
                            this.aLoaderConfigurationData)))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Constant hash, consistent with equals.
        return 0x19;
    }
}
