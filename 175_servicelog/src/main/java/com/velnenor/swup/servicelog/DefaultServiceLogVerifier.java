package com.velnenor.swup.servicelog;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.security.Verifier;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogVerifier;
import com.velnenor.swup.servicelog.api.SignatureMissingException;

import java.security.SignatureException;
import java.util.Enumeration;

/**
 * Default implementation of the {@link ServiceLogVerifier} interface.
 * <p />
 * Verifies a Service log object contents against a SWuP digital signature. The log signature is extracted from the
 * service log and verified against the service log content using the supplied verifier. Service log content must
 * be created according to the rules outlined in the {@link ServiceLogSigner}.
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class DefaultServiceLogVerifier implements ServiceLogVerifier
{
    /** Key identifier used in the service logs to identify a log signature entry */
    private static final String SIGNATURE_KEY = "SIGNATURE";

    /** The verifier to use when verifying the signature */
    private Verifier aVerifier;

    /**
     * Constructor of this object type.
     *
     * @param verifier The verifier to be used to verify the signature
     */
    public DefaultServiceLogVerifier(Verifier verifier)
    {
        aVerifier = verifier;
    }

    /**
     * Verifies the domain signature of a {@link ServiceLog} object.
     *
     * @param serviceLog the {@link ServiceLog} object to verify
     *
     * @return true if the signature in the service log matches the content
     *
     * @throws SignatureMissingException if signature entry is missing
     * @throws SignatureException        if local signature verifying fails
     */
    @Override
    public boolean verify(ServiceLog serviceLog) throws SignatureMissingException, SignatureException
    {
        // Must use the same key as DefaultServiceLogSigner.LOG_SIGNATURE_KEY, or the signature
        // would be looked up under a different name and treated as missing.
        if (serviceLog.get(SIGNATURE_KEY) == null)
        {
            throw new SignatureMissingException("Found no signature to validate");
        }

        // Assumes the signature value is a hex String, as the signer stores it. Any other value
        // type fails the cast.
        byte[] logSignature = ByteUtils.decodeHex((String) serviceLog.get(SIGNATURE_KEY).getValue());
        String digestContent = buildDigestData(serviceLog);

        return aVerifier.verify(logSignature, digestContent.getBytes());
    }

    /**
     * Formats the content of all service log entries, except the signature, so it can be used to create a
     * digest from it.
     *
     * @param serviceLog the {@link ServiceLog} to build the digest data from
     *
     * @return A properly formatted string to be used when digesting a service log
     */
    private String buildDigestData(ServiceLog serviceLog)
    {
        Enumeration<String> entryNames = serviceLog.list();

        StringBuilder digestContent = new StringBuilder();
        while (entryNames.hasMoreElements())
        {
            String entryName = entryNames.nextElement();

            ServiceLogEntry entry = serviceLog.get(entryName);

            if (!entry.getName().equals(SIGNATURE_KEY))
            {
                // Has to match the signer's buildDigestData exactly, in order, format and excluded
                // key, or valid logs will fail verification.
                digestContent.append(entry.getName()).append(entry.getValue());
            }
        }
        return digestContent.toString();
    }
}
