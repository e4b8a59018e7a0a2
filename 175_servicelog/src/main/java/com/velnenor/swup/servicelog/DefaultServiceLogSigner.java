package com.velnenor.swup.servicelog;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogSigner;

import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

/**
 * Default implementation of the {@link ServiceLogSigner} interface.
 * <p />
 * Signs service log entries for SWuP service adapters. After the service log is complete this method can be
 * used. The signer will then append an entry for the signature to the service log. All entries must be
 * written in the following format: name of entry immediately followed by value of entry (repeat if several
 * entry/value tuples)
 * <p />
 * This implementation will add a log entry with the name 'SIGNATURE' to the service log.
 */
public class DefaultServiceLogSigner implements ServiceLogSigner
{
    /** The key identifier used to write a log signature entry in the service log */
    public static final String LOG_SIGNATURE_KEY = "SIGNATURE";

    @Override
    public void sign(ServiceLog serviceLog, Signature signature) throws SignatureException
    {
        if (signature == null)
        {
            throw new IllegalArgumentException("Signature cannot be null");
        }

        String digestContent = buildDigestData(serviceLog);
        // An empty log, or one holding only a signature, is left unsigned and no entry is added.
        if (digestContent.length() <= 0)
        {
            return;
        }

        // getBytes uses the platform default charset, so signer and verifier must run with the
        // same charset to produce matching digest bytes.
        signature.update(digestContent.getBytes());

        byte[] logSignature = signature.sign();
        ServiceLogEntry logSignatureEntry = new DefaultServiceLogEntry(LOG_SIGNATURE_KEY, ByteUtils
                .encodeHex(logSignature));
        // Added last, after the digest has been taken. Signing again replaces the existing
        // SIGNATURE entry, and buildDigestData excludes that entry so the earlier signature is not
        // signed over.
        serviceLog.add(logSignatureEntry);
    }

    /**
     * Helper method that formats the content so it can be used to create a digest from it.
     *
     * @param log the service log to build the digest data from
     *
     * @return the concatenated names and values of all entries except the signature
     */
    private String buildDigestData(ServiceLog log)
    {
        Enumeration<String> entryNames = log.list();

        StringBuilder digestContent = new StringBuilder();
        while (entryNames.hasMoreElements())
        {
            String entryName = entryNames.nextElement();

            ServiceLogEntry entry = log.get(entryName);

            if (!entry.getName().equals(LOG_SIGNATURE_KEY))
            {
                // Names and values are concatenated with no separator, so "AB"+"1" and "A"+"B1"
                // produce the same digest data. The order follows list().
                digestContent.append(entry.getName()).append(entry.getValue());
            }
        }

        return digestContent.toString();
    }
}
