/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves).
 */
package com.misarel.gsp.android.exception;

import com.misarel.gsp.android.base.GspErrorCode;

public class GspException extends Exception {
    private final GspErrorCode errorCode;

    public GspException(GspErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public GspErrorCode getErrorCode() {
        return errorCode;
    }
}
