/*
 * Gets the clicked view together with its dialog, so a handler can dismiss it.
 */
package com.misarel.dialogplus;

import android.view.View;

/**
 * Hears clicks on the views of a dialog's header and footer.
 */
public interface OnClickListener {
    void onClick(DialogPlus dialog, View view);
}
