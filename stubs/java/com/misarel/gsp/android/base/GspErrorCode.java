/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves).
 */
package com.misarel.gsp.android.base;

public enum GspErrorCode {
    SUCCESS,
    INVALID_PARAMS,
    NETWORK_ERROR,
    UNKNOWN_ERROR
}
