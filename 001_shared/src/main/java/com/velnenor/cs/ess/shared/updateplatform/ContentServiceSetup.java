/*
 * Selects the content definition the configurations register: SUCE gives the erase variant,
 * anything else refresh.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum ContentServiceSetup {
    SUCR,
    SUCE;
}
