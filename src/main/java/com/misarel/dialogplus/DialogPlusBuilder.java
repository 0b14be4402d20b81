/*
 * Holds a DialogPlus's settings in package-visible fields that the DialogPlus constructor reads
 * directly. Every setter returns the builder for chaining. create() builds a new dialog from the
 * values at that moment, so one builder can make several dialogs.
 */
package com.misarel.dialogplus;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Collects a DialogPlus's parts and settings; create() makes the dialog.
 */
public class DialogPlusBuilder {
    final Context context;
    ViewHolder contentHolder;
    /**
     * A layout id of 0 means the part is left out; the same goes for a background resource of 0.
     */
    int headerId = 0;
    int footerId = 0;
    boolean cancelable = true;
    /**
     * The defaults give a full-width, wrap-height column at the bottom of the screen, with no
     * margins, that the user can cancel.
     */
    int gravity = Gravity.BOTTOM;
    /**
     * Always four entries: left, top, right, bottom.
     */
    final int[] margin = new int[4];
    int contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int contentBackgroundResource = 0;
    OnClickListener onClickListener;

    DialogPlusBuilder(Context context) {
        this.context = context;
    }

    public DialogPlusBuilder setContentHolder(ViewHolder holder) {
        this.contentHolder = holder;
        return this;
    }

    public DialogPlusBuilder setHeader(int layoutId) {
        this.headerId = layoutId;
        return this;
    }

    public DialogPlusBuilder setFooter(int layoutId) {
        this.footerId = layoutId;
        return this;
    }

    public DialogPlusBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogPlusBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * The arguments go in the order FrameLayout.LayoutParams.setMargins takes them, in pixels.
     */
    public DialogPlusBuilder setMargin(int left, int top, int right, int bottom) {
        margin[0] = left;
        margin[1] = top;
        margin[2] = right;
        margin[3] = bottom;
        return this;
    }

    public DialogPlusBuilder setContentWidth(int width) {
        this.contentWidth = width;
        return this;
    }

    public DialogPlusBuilder setContentHeight(int height) {
        this.contentHeight = height;
        return this;
    }

    public DialogPlusBuilder setContentBackgroundResource(int resourceId) {
        this.contentBackgroundResource = resourceId;
        return this;
    }

    public DialogPlusBuilder setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public DialogPlus create() {
        return new DialogPlus(this);
    }
}
