/*
 * Bundles the five CA-side setup choices into one object so a configuration class can take a
 * single argument instead of five. The constructor fills it once, and after that it is only read
 * through getters.
 */
package com.velnenor.cs.ess.shared.updateplatform;

/**
 * Helper class to write CA setup more conveniently
 *
 */
public class CASetup {
    private MscdfCASetup aMcsdfCASetup;
    private BootCASetup aBootCASetup;
    private ElabelSetup aElabelSetup;
    private ResetCustSelectorSetup aResetCustSelectorSetup;
    private ContentServiceSetup aContentServiceCASetup;
    
    /**
     * Each argument is stored as given with no null check, so a getter returns null if null was
     * passed.
     */
    public CASetup (MscdfCASetup pMcsdfCASetup, BootCASetup pBootCASetup, ElabelSetup pElabelSetup, ResetCustSelectorSetup pResetCustSelectorSetup, ContentServiceSetup pContentServiceCASetup) {
        aMcsdfCASetup = pMcsdfCASetup;
        aBootCASetup = pBootCASetup;
        aElabelSetup = pElabelSetup;
        aResetCustSelectorSetup = pResetCustSelectorSetup;
        aContentServiceCASetup = pContentServiceCASetup;
    }
    
    public MscdfCASetup getMscdfSetup() {
        return aMcsdfCASetup;
    }
    
    public BootCASetup getBootSetup() {
        return aBootCASetup;
    }
    
    public ElabelSetup getELabelSetup() {
        return aElabelSetup;
    }
    
    public ResetCustSelectorSetup getResetCustSelectorSetup(){
        return aResetCustSelectorSetup;
    }
    
    public ContentServiceSetup getContentServiceSetup() {
        return aContentServiceCASetup;
    }
}
