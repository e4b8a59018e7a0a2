package com.velnenor.cs.ma3.client.emma.ui.model.prompt;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.List;

/**
 * Two-button prompt; the user's answer is stored in aConfirmed, which starts false.
 */
public class ConfirmPrompt extends Prompt {
    private boolean aConfirmed;
    private final String aOkChoice;
    private final String aCancelChoice;
    private final boolean aIsConfirmDefaultChoice;

    public ConfirmPrompt(String pTitle, String pMessage) {
        // Uses the localized Ok and Cancel labels with Ok as the default choice.
        this(pTitle, pMessage, EmmaUIMessages.PromptUI_Ok, EmmaUIMessages.PromptUI_Cancel, true);
    }

    /**
     * True only for exactly two choices, each at most 15 characters; any other count makes the
     * confirm layout unusable. Null choices are not allowed.
     */
    public static boolean isConfirmPromptApplicable(List<String> pChoices) {
        boolean vApplicable = true;
        // The EMMA prompt view should accommodate a maximum of two buttons with a description length of maximum 15
        // characters for each button.
        if (pChoices.size() == 2) {
            for (String vButtonTxt : pChoices) {
                if (vButtonTxt.length() > 15) {
                    vApplicable = false;
                    break;
                }
            }
        } else {
            vApplicable = false;
        }
        return vApplicable;
    }

    /**
     * Constructs a new instance of the {@link ConfirmPrompt} class.
     *
     * @param pTitle the prompt dialog title.
     * @param pMessage the prompt dialog message.
     * @param pIsConfirmDefaultChoice indicates if the confirm button "Ok" is the default choice.
     */
    public ConfirmPrompt(String pTitle, String pMessage, String pOkChoice, String pCancelChoice,
            boolean pIsConfirmDefaultChoice) {
        super(pTitle, pMessage);
        aOkChoice = pOkChoice;
        aCancelChoice = pCancelChoice;
        aIsConfirmDefaultChoice = pIsConfirmDefaultChoice;
        aConfirmed = false;
    }

    /**
     * Returns the label of the default button, not a boolean.
     */
    public String getDefaultChoice() {
        String vDefaultChoice;
        if (aIsConfirmDefaultChoice) {
            vDefaultChoice = aOkChoice;
        } else {
            vDefaultChoice = aCancelChoice;
        }
        return vDefaultChoice;
    }

    public String getOkChoice() {
        return aOkChoice;
    }

    public String getCancelChoice() {
        return aCancelChoice;
    }

    public void setConfirmed(boolean pConfirmed) {
        aConfirmed = pConfirmed;
    }

    public boolean isConfirmed() {
        return aConfirmed;
    }

    @Override
    public String toString() {
        return "ConfirmPrompt [aConfirmed=" + aConfirmed + ", aOkChoice=" + aOkChoice + ", aCancelChoice="
                + aCancelChoice + " " + super.toString() + "]";
    }
}
