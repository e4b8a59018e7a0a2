package com.velnenor.cs.ma3.serviceclient.core.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;

/**
 * A class for generating Update recommendations based on Update options used in Swup module
 * 
 */
public class UpdateRecommendationBuilder {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Translates from Swup module UpdateOption to common UpdateRecommendation for Client
     * 
     * @param pUpdOption
     *            the UpdateOption to use
     * @return the corresponding UpdateRecommendation
     */
    public static UpdateRecommendation translateUpdateRecommendation(UpdateOption pUpdOption) {
        UpdateRecommendation recommendation = null;
        // A null option is handled before the switch, because switching on a null enum would throw
        // NullPointerException.
        if (pUpdOption == null) {
            aLogger.debug("Update Option: " + null);
            recommendation = UpdateRecommendation.UNKOWN;
            aLogger.debug("Update Recommendation: " + recommendation.toString());
            return recommendation;
        }
        switch (pUpdOption) {
        case AVAILABLE:
            recommendation = UpdateRecommendation.UPDATE_AVAILABLE;
            break;
        case REINSTALL:
            recommendation = UpdateRecommendation.PRODUCT_UP_TO_DATE;
            break;
        // NOT_AVAILABLE and DOWNGRADE both map to UNKOWN, the same as a null option.
        default:
            recommendation = UpdateRecommendation.UNKOWN;
            break;
        }
        aLogger.debug("Update Option: " + pUpdOption.toString());
        aLogger.debug("Update Recommendation: " + recommendation.toString());
        return recommendation;
    }

}
