/*
 * A prompt that only informs, tagged with a Style for its display state. Each constructor forwards
 * one or two messages to Prompt, which replaces null texts with empty strings.
 */
package com.velnenor.cs.ma3.client.emma.ui.model.prompt;

public class InformationPrompt extends Prompt {
    public enum Style {
        Ongoing, Completed, CompletedAttention, Failed, Aborted;

        /**
         * Completed and CompletedAttention count as completed, while Ongoing, Failed and Aborted
         * do not.
         */
        public boolean isCompleted() {
            return Completed.equals(this) || CompletedAttention.equals(this);
        }
    };

    private final Style aStyle;

    public InformationPrompt(String pTitle, String pMessage, Style pStyle) {
        super(pTitle, pMessage);
        aStyle = pStyle;
    }

    public InformationPrompt(String pTitle, Style pStyle, String pFirstMessage, String pSecondMessage) {
        super(pTitle, pFirstMessage, pSecondMessage);
        aStyle = pStyle;
    }

    public Style getStyle() {
        return aStyle;
    }

    @Override
    public String toString() {
        return "InformationPrompt [aStyle=" + aStyle + " " + super.toString() + "]";
    }
}
