/*
 * Bundles the CS-side setup choices (five setup values and a boolean) into one object that the
 * constructor fills once and that is afterwards only read. ConfigurationMergedeMMC reads its
 * ElabelSetup, ContentServiceSetup and ResetCustSelectorSetup values to decide which file keys and
 * logic types it registers.
 */
package com.velnenor.cs.ess.shared.updateplatform;

/**
 * Helper class to write CS setups more conveniently
 *
 */
public class CSSetup {
    private PlatformMscdfCSSetup aPlatformMscdfSetup;
    private ElabelSetup aElabelSetup;
    private BootCSSetup aBootCSSetup;
    private ResetCustSelectorSetup aResetCustSelector;
    private ContentServiceSetup aContentServiceCASetup;
    private boolean aIgnoreBootConfig;

    /**
     * Arguments are stored as given with no null checks. The boolean is kept apart from
     * BootCSSetup and is returned only by getIgnoreBootConfig.
     */
    public CSSetup (PlatformMscdfCSSetup pPlatformMscdfSetup, ElabelSetup pElabelSetup, BootCSSetup pBootCSSetup, ResetCustSelectorSetup pResetCustSelector, ContentServiceSetup pContentServiceCASetup, boolean pIgnoreBootConfig) {
        aPlatformMscdfSetup = pPlatformMscdfSetup;
        aElabelSetup = pElabelSetup;
        aBootCSSetup = pBootCSSetup;
        aResetCustSelector = pResetCustSelector;
        aContentServiceCASetup = pContentServiceCASetup;
        aIgnoreBootConfig = pIgnoreBootConfig;
    }
    
    public PlatformMscdfCSSetup getMscdfSetup() {
        return aPlatformMscdfSetup;
    }
    
    public ElabelSetup getElabelSetup() {
        return aElabelSetup;
    }
    
    public BootCSSetup getBootSetup() {
        return aBootCSSetup;
    }

    public boolean getIgnoreBootConfig() {
        return aIgnoreBootConfig;
    }
    
    public ResetCustSelectorSetup getResetCustSelectorSetup() {
        return aResetCustSelector;
    }
    
    public ContentServiceSetup getContentServiceSetup() {
        return aContentServiceCASetup;
    }

}
