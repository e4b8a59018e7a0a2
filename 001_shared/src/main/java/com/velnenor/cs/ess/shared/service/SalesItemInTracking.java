/*
 * A two-valued yes or no flag that carries no further data.
 */
package com.velnenor.cs.ess.shared.service;

public enum SalesItemInTracking {
    YES, NO
}
