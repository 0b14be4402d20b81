/*
 * Tracks whether the user has accepted the game's privacy terms and shows the consent dialog that
 * asks for that acceptance. Agreement is one boolean stored through Cocos2dxHelper under a single
 * key. setHasAgreed writes it, and both getHasAgreed overloads read it unless the in-memory skip
 * flag is set, in which case they report true without reading. showDialog builds a centered,
 * non-cancelable dialog whose body is assembled from plain and clickable text segments. Tapping a
 * clickable segment opens a web page, and the footer buttons dismiss the dialog and report the
 * choice to the caller, recording agreement first on confirm.
 */
package com.misarel.android.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.R;
import com.misarel.android.permissions.TwoChoicesCallback;
import com.misarel.dialogplus.DialogPlus;
import com.misarel.dialogplus.DialogPlusBuilder;
import com.misarel.dialogplus.OnClickListener;
import com.misarel.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PrivacyProxy {

    private static final String TAG = PrivacyProxy.class.getName();

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread reading a
     * non-null value also sees the fields written before publication.
     */
    private static volatile PrivacyProxy instance = null;

    public static PrivacyProxy getInstance() {
        if (instance == null) {
            synchronized (PrivacyProxy.class) {
                if (instance == null) {
                    // The proxy is built and initialized in a local variable and only then
                    // assigned, so no thread can observe an instance whose init has not run.
                    PrivacyProxy proxy = new PrivacyProxy();
                    proxy.init();
                    instance = proxy;
                }
            }
        }
        return instance;
    }

    private SharedPreferences sharedPreferences = null;

    private void init() {

    }

    public void setHasAgreed() {
        // Nothing in this class writes false back to this key, so once a confirm has been
        // recorded, later reads stay true.
        Cocos2dxHelper.setBoolForKey("privacy_first_alert", true);
    }
    /**
     * Kept only in memory and never persisted, so it is false again whenever a new instance is
     * created.
     */
    private boolean skipPrivacyCheck =false;
    public void setSkipPrivacyCheck(boolean param){
        this.skipPrivacyCheck=param;
    }
    public boolean getHasAgreed() {
        if (skipPrivacyCheck){
            return true;
        }
        return Cocos2dxHelper.getBoolForKey("privacy_first_alert", false);
    }

    /**
     * Same rule as the no-argument overload, but the read goes through the given context instead
     * of the helper's default one.
     */
    public boolean getHasAgreed(Context context) {
        if (skipPrivacyCheck){
            return true;
        }
        return Cocos2dxHelper.getBoolForKey(context, "privacy_first_alert", false);
    }

    /**
     * Builds the consent text as an ordered run of segments in which plain text alternates with
     * clickable document titles. Each of the two paragraphs names both documents, so the clickable
     * segments sit at list positions 1, 3, 6 and 8. The trailing blank line in the fifth segment
     * separates the paragraphs, and the leading tabs indent each paragraph.
     */
    private List<SpanTextView.BaseSpanModel> createSpanTexts() {
        List<SpanTextView.BaseSpanModel> list = new ArrayList<>();

        SpanTextView.TextSpanModel span1 = new SpanTextView.TextSpanModel();
        span1.setContent("\t\t\t欢迎您使用本游戏，在使用本游戏前，请您充分阅读并理解");
        list.add(span1);

        SpanTextView.ClickSpanModel span2 = new SpanTextView.ClickSpanModel();
        span2.setContent("《用户协议》");
        list.add(span2);

        SpanTextView.TextSpanModel span3 = new SpanTextView.TextSpanModel();
        span3.setContent("和");
        list.add(span3);

        SpanTextView.ClickSpanModel span4 = new SpanTextView.ClickSpanModel();
        span4.setContent("《隐私政策》");
        list.add(span4);

        SpanTextView.TextSpanModel span5 = new SpanTextView.TextSpanModel();
        span5.setContent("各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任、限制您的权利的相关条款及争议解决方式、司法管辖等内容。\n\n");
        list.add(span5);


        SpanTextView.TextSpanModel span6 = new SpanTextView.TextSpanModel();
        span6.setContent("\t\t\t如您已详细阅读并同意");
        list.add(span6);

        SpanTextView.ClickSpanModel span7 = new SpanTextView.ClickSpanModel();
        span7.setContent("《用户协议》");
        list.add(span7);

        SpanTextView.TextSpanModel span8 = new SpanTextView.TextSpanModel();
        span8.setContent("和");
        list.add(span8);

        SpanTextView.ClickSpanModel span9 = new SpanTextView.ClickSpanModel();
        span9.setContent("《隐私政策》");
        list.add(span9);

        SpanTextView.TextSpanModel span10 = new SpanTextView.TextSpanModel();
        span10.setContent("，请点击“同意”并开始游戏。");
        list.add(span10);

        return list;
    }

    private List<SpanTextView.BaseSpanModel> createJPSpanTexts() {
        List<SpanTextView.BaseSpanModel> list = new ArrayList<>();

        SpanTextView.TextSpanModel span1 = new SpanTextView.TextSpanModel();
        span1.setContent("\t\t\t欢迎您使用本游戏，在使用本游戏前，请您充分阅读并理解");
        list.add(span1);

        SpanTextView.ClickSpanModel span2 = new SpanTextView.ClickSpanModel();
        span2.setContent("《用户协议》");
        list.add(span2);

        SpanTextView.TextSpanModel span3 = new SpanTextView.TextSpanModel();
        span3.setContent("、");
        list.add(span3);

        SpanTextView.ClickSpanModel span4 = new SpanTextView.ClickSpanModel();
        span4.setContent("《隐私政策》");
        list.add(span4);

        SpanTextView.TextSpanModel span5 = new SpanTextView.TextSpanModel();
        span5.setContent("和");
        list.add(span5);

        SpanTextView.ClickSpanModel span6 = new SpanTextView.ClickSpanModel();
        span6.setContent("《儿童隐私保护指引协议》");
        list.add(span6);

        SpanTextView.TextSpanModel span7 = new SpanTextView.TextSpanModel();
        span7.setContent("各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任、限制您的权利的相关条款及争议解决方式、司法管辖等内容。\n\n");
        list.add(span7);


        SpanTextView.TextSpanModel span8 = new SpanTextView.TextSpanModel();
        span8.setContent("\t\t\t如您已详细阅读并同意");
        list.add(span8);

        SpanTextView.ClickSpanModel span9 = new SpanTextView.ClickSpanModel();
        span9.setContent("《用户协议》");
        list.add(span9);

        SpanTextView.TextSpanModel span10 = new SpanTextView.TextSpanModel();
        span10.setContent("、");
        list.add(span10);

        SpanTextView.ClickSpanModel span11 = new SpanTextView.ClickSpanModel();
        span11.setContent("《隐私政策》");
        list.add(span11);

        SpanTextView.TextSpanModel span12 = new SpanTextView.TextSpanModel();
        span12.setContent("和");
        list.add(span12);

        SpanTextView.ClickSpanModel span13 = new SpanTextView.ClickSpanModel();
        span13.setContent("《儿童隐私保护指引协议》");
        list.add(span13);

        SpanTextView.TextSpanModel span14 = new SpanTextView.TextSpanModel();
        span14.setContent("，请点击“同意”并开始游戏。");
        list.add(span14);

        return list;
    }

    public void showDialog(final Context context, final TwoChoicesCallback callback) {
        DialogPlusBuilder builder = DialogPlus.newDialog(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.privacy_content, null);
        SpanTextView spanTextView = (SpanTextView) view.findViewById(R.id.pricacy_text);


        // Every clickable segment uses this one listener. Any id other than 1 or 6 falls through
        // to the else branch and opens the second page.
        spanTextView.setText(createSpanTexts(), new SpanTextView.SpanClickListener() {
            @Override
            public void onSpanClick(int id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // spans 1 and 6 are the user agreement links
                if (id == 1 || id == 6) {
                    intent.setData(Uri.parse("https://studio.example/site/protocol/"));
                }else{
                    intent.setData(Uri.parse("https://game.example/policy/privacy.html"));
                }
                // The page is opened through MainActivityHolder.ACTIVITY rather than the context
                // argument, so that activity must be set whenever a segment can be tapped.
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });

        // The inflated body becomes the content; the footer layout holds the confirm and close
        // buttons that the click listener below matches by id.
        builder.setContentHolder(new ViewHolder(view));
        builder.setFooter(R.layout.privacy_footer);
        builder.setHeader(R.layout.privacy_header);

        // With cancel disabled, the intended way out is one of the two footer buttons, and those
        // are the only paths that reach the callback.
        builder.setCancelable(false);
        builder.setGravity(Gravity.CENTER);
        // The margin is applied to the left and right only, with zero at the top and bottom, so
        // the dialog keeps a gap from the screen's sides.
        int margin = 80;

        builder.setMargin(margin, 0, margin, 0);
        builder.setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setContentBackgroundResource(R.drawable.permission_corner_background);
        builder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                int id = view.getId();
                // Agreement is stored before the dismiss and the callback, so code in onConfirm
                // already sees getHasAgreed return true.
                if (id == R.id.footer_confirm_button) {
                    setHasAgreed();
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }else if (id == R.id.footer_close_button) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }
        });
        builder.create().show();
    }
}
