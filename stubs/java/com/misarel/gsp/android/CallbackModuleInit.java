/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves): only the
 * members GspProxy calls.
 */
package com.misarel.gsp.android;

import com.misarel.gsp.android.base.GspErrorCode;

public interface CallbackModuleInit {
    void onMoudleComplete(GspEnvironment.GspModuleId gspModuleId, GspErrorCode gspErrorCode, String message);

    void onAllMoudleComplete(GspErrorCode defaultErrorCode, String defaultErrorMessage);
}
