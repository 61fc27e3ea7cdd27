package com.lordavia.ad.analysis;

/**
 * The analytics logger that AdManager hands to every ad it creates.
 */
public interface AdsLogger {
}
