/*
 * Checks a storage path pattern typed by the user and returns an error message for the first rule
 * it breaks, or null when the text is acceptable, as IInputValidator expects. The checks run in a
 * fixed order: the {file} placeholder must be present and must come last, there must be no empty
 * braces and only known placeholders, braces must balance, and the text must have no forbidden
 * characters, no double slash and no leading slash.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * A validator used when typing in a pattern to store an EssService into.
 */
class PatternValidator implements IInputValidator
{

    @Override
    public String isValid(String pText)
    {
        String vRequiredParam = "{file}";

        Set<String> vParameters = new HashSet<>();
        vParameters.add("{type}");
        vParameters.add("{spasId}");
        vParameters.add("{version}");
        vParameters.add(vRequiredParam);

        if (!pText.contains(vRequiredParam))
        {
            return MessageFormat.format(EmmaUIMessages.PatternValidator_RequiredParameter, vRequiredParam);
        }

        if (!pText.endsWith(vRequiredParam))
        {
            return MessageFormat.format(EmmaUIMessages.PatternValidator_ParameterMustBeLast, vRequiredParam);
        }

        if (pText.contains("{}"))
        {
            return EmmaUIMessages.PatternValidator_EmptyParameter;
        }

        Pattern vPattern = Pattern.compile("(\\{.+?\\})");
        Matcher vMatcher = vPattern.matcher(pText);

        // Each match is the shortest text from a '{' to the next '}'. groupCount is 1 for this
        // pattern, so the loop reads group 0, the whole match; for "{a{file}" the match is
        // "{a{file}", which is not a known parameter and is rejected.
        while (vMatcher.find())
        {
            for (int i = 0; i < vMatcher.groupCount(); i++)
            {
                String vSplit = vMatcher.group(i);
                if (!vParameters.contains(vSplit))
                {
                    return EmmaUIMessages.PatternValidator_InvalidPattern + vSplit;
                }
            }
        }

        // Check braces
        long vCountLeft = pText.chars().filter(ch -> ch == '{').count();
        long vCountRight = pText.chars().filter(ch -> ch == '}').count();

        // Catches braces the regex cannot see, such as the stray '}' in "x}{file}": the regex
        // finds only {file}, but the counts are 1 and 2.
        if (vCountLeft != vCountRight)
        {
            return EmmaUIMessages.PatternValidator_BracesMismatch;
        }

        final String vInvalidChars = ":*?\\\"<>|[]";
        // split("") yields one string per character, so each character is tested against the
        // forbidden set of colon, asterisk, question mark, backslash, double quote, angle
        // brackets, pipe and square brackets.
        for (String vChar : pText.split(""))
        {
            if (vInvalidChars.contains(vChar))
            {
                return EmmaUIMessages.PatternValidator_InvalidCharacter;
            }
        }

        if (pText.contains("//"))
        {
            return EmmaUIMessages.PatternValidator_BadFolderSeparator;
        }

        if (pText.startsWith("/"))
        {
            return EmmaUIMessages.PatternValidator_NotStartWithForwardSlash;
        }

        return null;
    }

}
