/*
 * Maps integer status codes to user-facing CoreMessages texts, returning null for codes that need
 * no message.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.state.util;

import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;

public class ErrorHelper 
{

    private final ServiceContext aServiceCtxt;
    
    public ErrorHelper(ServiceContext pServiceCtxt)
    {
        aServiceCtxt = pServiceCtxt;
    }
    
    public String getErrorMessage(int pErrorCode)
    {
        switch (pErrorCode)
        {
        // Codes 0 and 6 break out of the switch to the final return, so the caller gets null.
        case 0:
        case 6:
            break;
        case 2:
            return CoreMessages.NoServiceSelected;
        case -3:
            return CoreMessages.FileDownloadFailed;
        case -28:
            return CoreMessages.DeviceDisconnected;
        // Code -9 shares the default branch, so it and every unlisted code give the generic
        // unknown-error text.
        case -9:
        default:
            return CoreMessages.UnknownError;
        }
        return null;
    }
    
}
