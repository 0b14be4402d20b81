/*
 * Shows the exit-game native ad in a frameless dialog that ExitGameAdManager adds through a
 * fragment transaction. Once its view exists, it takes the manager's current NativeADData,
 * connects it to a WindNativeAdContainer with NativeAdActivityRender, and places that container in
 * the inflated layout. The static _instance marks an open dialog so the manager won't add a second
 * one. A back press posts onAdClosed to the manager's callback on the GL thread and dismisses, and
 * onDestroy clears _instance and destroys the displayed ad data.
 */
package com.misarel.android.exitAd;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misarel.android.MainActivityHolder;
import com.wind.windad.natives.NativeADData;
import com.wind.windad.natives.WindNativeAdContainer;

public class ExitGameAdDialogFragment extends DialogFragment {

    private static final String TAG = ExitGameAdDialogFragment.class.getSimpleName();

    private FrameLayout adContainer;

    public static ExitGameAdDialogFragment _instance;
    public NativeADData _adData = null;

    private boolean backKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the frameless style is in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        super.onCreate(savedInstanceState);
        _instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ad_container, container, false);
        adContainer = rootView.findViewById(R.id.container);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back closes the dialog only on an UP after this dialog saw the matching DOWN, so a
        // release left over from a press begun before it appeared doesn't close it at once. Other
        // keys and the DOWN return false and keep default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (backKeyDown && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        onBackPressed();
                        return true;
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        backKeyDown = true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ad is attached only after the view exists, because showAd needs adContainer from
        // onCreateView.
        showAd();
    }

    /**
     * When the manager has no data, this returns and leaves the layout empty.
     */
    public void showAd() {
        ExitGameAdManager ad = ExitGameAdManager.getInstance();
        if (ad == null) {
            return;
        }
        NativeADData data = ad.getData();
        if (data == null) {
            return;
        }

        WindNativeAdContainer container = new WindNativeAdContainer(adContainer.getContext());

        NativeAdActivityRender nativeAdActivityRender = new NativeAdActivityRender();

        data.connectAdToView(getActivity(), container, nativeAdActivityRender);
        data.setDislikeInteractionCallback(getActivity(), new NativeADData.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                Log.d("lance", "onShow: ");
            }

            @Override
            public void onCancel() {
                Log.d("lance", "onADExposed: ");
            }

            @Override
            public void onSelected(int i, String s, boolean b) {

            }
        });
        // Any earlier container is removed so only the current ad view stays in the layout.
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer.addView(container);
        }
        // Kept so onDestroy destroys exactly the data this dialog displayed.
        this._adData = data;
    }


    @Override
    public void onDestroy() {
        Log.d("NativeAdActivityRender", "onDestroy: ");
        super.onDestroy();
        _instance = null;
        // The manager's list is not touched here; moving past this entry happens in its
        // loadNativeAd.
        if (this._adData != null) {
            this._adData.destroy();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void runOnGLThread(Runnable runnable) {
        MainActivityHolder.ACTIVITY.runOnGLThread(runnable);
    }

    /**
     * The callback is read at press time. onAdClosed is posted to the GL thread while dismissal
     * happens right away, so the game may receive it after the dialog is gone.
     */
    public void onBackPressed() {
        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
        if (cb != null) {
            runOnGLThread(new Runnable() {
                public void run() {
                    cb.onAdClosed();
                }
            });
        }
        super.dismiss();
        _instance = null;
    }
}
