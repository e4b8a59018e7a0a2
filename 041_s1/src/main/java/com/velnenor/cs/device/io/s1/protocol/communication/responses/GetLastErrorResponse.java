package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;
import com.velnenor.cs.device.io.s1.protocol.communication.TagsHelper;

import java.util.Properties;

/**
 * Generic GetLastErrorResponse, contains what should be available fields for all kinds of errors.
 * <p>
 * A given response (and therefore error) will not contain all fields, it depends on each
 * command/error.
 */
public class GetLastErrorResponse extends S1Response {

    /** Constant describing the tag name error severity. */
    public static final String TAG_NAME_SEVERITY = "ERR_SEVERITY";

    /** Constant describing the tag name error. */
    public static final String TAG_NAME_ERROR = "ERR_CODE";

    /** Constant describing the tag name error description. */
    public static final String TAG_NAME_ERROR_DESCRIPTION = "ERR_DYNAMIC";

    /** All tags in this response. */
    private Properties aTags;

    /**
     * Main Constructor.
     *
     * @param pTags Tags received in this response.
     */
    GetLastErrorResponse(final Properties pTags) {

        // 7 is the code passed to S1Response for this response type.
        super(COMMAND_CODE_GET_LAST_ERROR);
        // Stores the reference as passed; later changes to the Properties object show through
        // getTags.
        aTags = pTags;
    }

    /**
     * Getter of available tags.
     *
     * @return List of tags and their values.
     */
    public Properties getTags() {
        return aTags;
    }

    /**
     * Method for decoding a {@link GetLastErrorResponse} from a byte stream response.
     *
     * @param pResponseData byte[] containing the data to decode the response from.
     * @return GetLastErrorResponse
     * @throws ProtocolException If the response cannot be decoded correctly.
     */
    public static GetLastErrorResponse decodeFromStream(final byte[] pResponseData)
            throws ProtocolException {

        // Decoding problems surface as ProtocolException from TagsHelper, and no response is built
        // in that case.
        Properties vTags = TagsHelper.decodeTags(pResponseData);
        return new GetLastErrorResponse(vTags);
    }

    @Override
    public boolean equals(final Object pObject) {

        boolean vEqual = false;

        if (pObject instanceof GetLastErrorResponse) {

            // Compares tag maps with Properties.equals, so key order does not matter; a null tag
            // set here would throw NullPointerException.
            vEqual = ((GetLastErrorResponse) pObject).getTags().equals(getTags());
        }

        return vEqual;
    }

    @Override
    public int hashCode() {

        // The hash is only the response code, so it stays consistent with equals whatever the tags
        // hold.
        return getCode();
    }
}
