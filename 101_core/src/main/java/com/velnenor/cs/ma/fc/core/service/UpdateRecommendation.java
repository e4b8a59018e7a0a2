package com.velnenor.cs.ma.fc.core.service;

/**
 * Enum for denoting the update recommendation of backend service
 */
public enum UpdateRecommendation {
    UPDATE_AVAILABLE,
    PRODUCT_UP_TO_DATE,
    UNKOWN
}
