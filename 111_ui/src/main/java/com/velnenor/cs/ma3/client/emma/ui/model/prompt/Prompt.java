package com.velnenor.cs.ma3.client.emma.ui.model.prompt;

/**
 * Base for all prompts; every text field is non-null after construction.
 */
public abstract class Prompt {
    private final String aTitle;
    private final String aFirstMessage;
    private final String aSecondMessage;

    /**
     * Constructs a new instance of the {@link Prompt} class.
     *
     * @param pTitle the prompt dialog title.
     * @param pFirstMessage the prompt dialog message.
     */
    protected Prompt(String pTitle, String pFirstMessage) {
        // A single message leaves the second message empty.
        this(pTitle, pFirstMessage, "");
    }

    /**
     * Constructs a new instance of the {@link Prompt} class.
     *
     * @param pTitle the prompt dialog title.
     * @param pFirstMessage the prompt dialog first message.
     * @param pSecondMessage the prompt dialog second message.
     */
    protected Prompt(String pTitle, String pFirstMessage, String pSecondMessage) {
        // Avoid null values.
        aTitle = (pTitle != null) ? pTitle : ""; //$NON-NLS-1$
        aFirstMessage = (pFirstMessage != null) ? pFirstMessage : ""; //$NON-NLS-1$
        aSecondMessage = (pSecondMessage != null) ? pSecondMessage : ""; //$NON-NLS-1$
    }

    public String getTitle() {
        return aTitle;
    }

    public String getFirstMessage() {
        return aFirstMessage;
    }

    public String getSecondMessage() {
        return aSecondMessage;
    }

    @Override
    public String toString() {
        return "Prompt [aTitle=" + aTitle + ", aFirstMessage=" + aFirstMessage + ", aSecondMessage=" + aSecondMessage
                + "]";
    }
}
