/*
 * Wraps the one view that DialogPlus places between its header and footer.
 */
package com.misarel.dialogplus;

import android.view.View;

/**
 * Holds the view shown as a dialog's content.
 */
public class ViewHolder {
    private final View view;

    public ViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
