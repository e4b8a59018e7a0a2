package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Sets and clears the message shown in a form.
 */
public class MessageManagerProxy
{

    private final Form aForm;

    /**
     * Constructor.
     *
     * @param pForm the form used when setting a message
     */
    public MessageManagerProxy(Form pForm)
    {
        // Every message goes to the form header; the int types are IMessageProvider severity
        // levels.
        aForm = pForm;
    }

    public void setErrorMessage(String pMessageText)
    {
        aForm.setMessage(pMessageText, IMessageProvider.ERROR);
    }

    public void setWarningMessage(String pMessageText)
    {
        aForm.setMessage(pMessageText, IMessageProvider.WARNING);
    }

    public void setInfoMessage(String pMessageText)
    {
        aForm.setMessage(pMessageText, IMessageProvider.INFORMATION);
    }

    public void clearMessage()
    {
        // A null message removes whatever message the form header currently shows.
        aForm.setMessage(null);
    }

}
