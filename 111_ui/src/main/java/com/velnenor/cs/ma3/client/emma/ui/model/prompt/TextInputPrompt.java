/*
 * A prompt asking for free text. getSelection starts out equal to the default, and setSelection
 * replaces it while getDefault keeps the original.
 */
package com.velnenor.cs.ma3.client.emma.ui.model.prompt;

public class TextInputPrompt extends Prompt {
    private final String aDefault;
    private String aSelection;

    public TextInputPrompt(String pTitle, String pMessage, String pDefaultValue) {
        super(pTitle, pMessage);
        aDefault = pDefaultValue;
        // Seeding the selection with the default means an untouched prompt answers with the
        // default value rather than null.
        aSelection = pDefaultValue;
    }

    public String getDefault() {
        return aDefault;
    }

    public void setSelection(String pValue) {
        aSelection = pValue;
    }

    public String getSelection() {
        return aSelection;
    }

    @Override
    public String toString() {
        return "TextInputPrompt [ aSelection=" + aSelection + ", aDefault=" + aDefault + " " + super.toString() + "]";
    }
}
