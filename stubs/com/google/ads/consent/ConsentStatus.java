/*
 * Stand-in for Google's ads consent library (see ConsentInformation).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
