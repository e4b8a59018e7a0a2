/*
 * Contract for a sign mode: its key, display name and accepted Signing kinds.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.Set;

public interface SignMode
{
    KeyString getKey();

    Set<Signing> accessibleBy();

    String getDisplayName();
}
