/*
 * A prompt offering a fixed list of choices with a default. The answer is stored by setSelection
 * and stays null until set, since the default is not copied into it.
 */
package com.velnenor.cs.ma3.client.emma.ui.model.prompt;

import java.util.List;

public class MultipleChoicePrompt extends Prompt {
    private final List<String> aChoices;
    private final String aDefault;
    private String aSelected;

    public MultipleChoicePrompt(String pTitle, String pMessage, List<String> pChoices, String pDefaultChoice) {
        super(pTitle, pMessage);
        // The list is kept by reference, so later changes by the caller show through getChoices.
        aChoices = pChoices;
        aDefault = pDefaultChoice;
    }

    public List<String> getChoices() {
        return aChoices;
    }

    public String getDefault() {
        return aDefault;
    }

    public void setSelection(String pChoice) {
        aSelected = pChoice;
    }

    public String getSelection() {
        return aSelected;
    }
}
