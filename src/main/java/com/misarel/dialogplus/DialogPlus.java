/*
 * Builds a dialog from a DialogPlusBuilder. A vertical column of optional header, content and
 * footer is placed by gravity and margins inside a full-screen frame, and that frame goes into a
 * title-less Dialog with a transparent window. Views with ids in the header and footer report
 * their clicks, with this DialogPlus, to one OnClickListener. The builder is read only in the
 * constructor; show() and dismiss() just drive the wrapped Dialog.
 */
package com.misarel.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A dialog of a header, a content view and a footer, placed by gravity and margins over the screen.
 */
public class DialogPlus {
    private final Dialog dialog;
    private final OnClickListener onClickListener;

    public static DialogPlusBuilder newDialog(Context context) {
        return new DialogPlusBuilder(context);
    }

    DialogPlus(DialogPlusBuilder builder) {
        Context context = builder.context;
        onClickListener = builder.onClickListener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (builder.contentBackgroundResource != 0) {
            content.setBackgroundResource(builder.contentBackgroundResource);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (builder.headerId != 0) {
            // Inflating with the column as parent, but without attaching, gives the header the
            // column's layout params; listenTo wires its clicks before it is added.
            content.addView(listenTo(inflater.inflate(builder.headerId, content, false)));
        }
        if (builder.contentHolder != null) {
            // The content takes the room the header and footer leave, so both stay in view.
            content.addView(builder.contentHolder.getView(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (builder.footerId != 0) {
            content.addView(listenTo(inflater.inflate(builder.footerId, content, false)));
        }
        // The margin array is read as left, top, right, bottom. The values are copied here, so
        // later builder changes do not reach this dialog.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(builder.contentWidth, builder.contentHeight,
                builder.gravity);
        params.setMargins(builder.margin[0], builder.margin[1], builder.margin[2], builder.margin[3]);
        FrameLayout root = new FrameLayout(context);
        root.addView(content, params);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        Window window = dialog.getWindow();
        // The transparent background and the match-parent window let the frame cover the whole
        // screen. The gravity and margins then place the column relative to the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Every view with an id in the part reports its clicks to the listener. */
    private View listenTo(View view) {
        // The walk covers every descendant, so a container and a child inside it both get
        // listeners when both have ids. Views without an id are left alone.
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (onClickListener != null) {
                        onClickListener.onClick(DialogPlus.this, clicked);
                    }
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listenTo(group.getChildAt(i));
            }
        }
        return view;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
