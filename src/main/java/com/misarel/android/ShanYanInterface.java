/*
 * Drives a one-tap phone-number login through the ShanYan OneKeyLoginManager SDK for a Cocos2d-x
 * activity and reports results on the GL thread. setActivity must be called first, since init and
 * requestPhone both use the stored activity. init runs SDK setup and the phone-info prefetch on
 * the UI thread; requestPhone then applies the UI config from getAuthenticationConfig and opens
 * the auth page. Results reach the verify callback held in a shared field, which both
 * dataProcessing and the custom other-number view use, so a newer requestPhone replaces any
 * earlier pending callback.
 */
package com.misarel.android;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.misarel.android.utils.AbScreenUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class ShanYanInterface {

    /**
     * Created lazily on the first getInstance call and shared from then on.
     */
    private static ShanYanInterface inst = null;

    private static final String TAG = ShanYanInterface.class.getName();
    private Cocos2dxActivity activity = null;
    /**
     * Set once init's UI-thread runnable has issued its SDK calls, whatever result codes those
     * calls later report.
     */
    private boolean initialized = false;
    /**
     * Used by dataProcessing and by the other-number button; replaced on every requestPhone call.
     */
    private ShanYanInvokeCallback verifyCallback = null;

    public static ShanYanInterface getInstance() {
        if (inst == null) {
            inst = new ShanYanInterface();
        }
        return inst;
    }




    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }


    private String udid = null;

    public void setUdid(String udid) {
        this.udid = udid;
        Log.d(TAG, "setUdid()" + udid);
    }

    private String appId = "";
    private String appKey = "";
    /**
     * Returns immediately; the SDK work happens later on the UI thread, so initialized is still
     * false right after this call returns.
     */
    public void init(String appid, String appKey) {
        Log.d(TAG, "init()" + appid);
        this.appId = appid;
        this.appKey = appKey;

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                Log.d(TAG,"init()runOnUI()"+appId);
         // Start times are captured in finals so that the asynchronous listeners can log how long
         // each step took.
         final long initStartTime = System.currentTimeMillis();
         OneKeyLoginManager.getInstance().init(activity.getApplicationContext(), appid, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                long initEndTime = System.currentTimeMillis();
                String str = "初始化步骤：\n开始时间:"+initStartTime+"      耗时:" + (initEndTime-initStartTime) + "ms\n日志:" + "code=" + code + "result=" + result + "\n";
                Log.d(TAG, str);
            }
        });

         final long preGetPhoneInfoStartTime = System.currentTimeMillis();
        // The prefetch is called directly after init, not from getInitStatus.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                long preGetPhoneInfoEndTime = System.currentTimeMillis();
                String str = "预取号步骤：\n开始时间:"+System.currentTimeMillis()+"      耗时:" + (preGetPhoneInfoEndTime - preGetPhoneInfoStartTime) + "ms\n日志:" + "code=" + code + "result=" + result + "\n";
                Log.d(TAG, str);
            }
        });
        initialized = true;

            }
        });
    }

    /**
     * cbVerify receives the final login result or an error; cbOpen hears only about failures to
     * show the auth page.
     */
    public void requestPhone(final ShanYanInvokeCallback cbVerify, final ShanYanInvokeCallback cbOpen) {
        Log.d(TAG, "requestPhone()");
        verifyCallback = cbVerify;

        // Before init's runnable has run, the verify callback gets code -1 with an empty message
        // on the GL thread, and no page is opened.
        if(initialized == false) {
            Log.d(TAG, "shanyan_not_initialized()");

            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    verifyCallback.onError(-1, "");
                }
            });
            return;
        }

        // The theme config is rebuilt and set before every openLoginAuth call, which also
        // recreates the other-number view.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(getAuthenticationConfig());
        // startTime and loginTime are shared fields, so overlapping requests overwrite each
        // other's timings in the logs.
        startTime = System.currentTimeMillis();
        Log.e("fff", "LoginStart");
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                long openLoginAuthEndTime = System.currentTimeMillis();
                loginTime = System.currentTimeMillis();
                String str = "拉起授权页步骤：\n开始时间:"+ loginTime +"      耗时:" + (openLoginAuthEndTime - startTime) + "ms\n日志:" + "code=" + code + "result=" + result + "\n";
                Log.d(TAG,str);
                //授权页拉起失败
                if (code != 1000 ) {
                    // Any code other than 1000 goes to cbOpen on the GL thread; on 1000 nothing is
                    // sent here, and the result arrives later through the login listener.
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            cbOpen.onError(code, result);
                        }
                    });
                }

            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                long oneKeyLoginEndTime = System.currentTimeMillis();
                String str = "点击一键登录步骤：\n开始时间:"+ System.currentTimeMillis() +"      耗时:" + (oneKeyLoginEndTime - loginTime) + "ms\n日志:" + "code=" + code + "\n";
                Log.d(TAG,str);

                // dataProcessing posts the outcome to verifyCallback, then the auth page is closed
                // whatever the code was.
                dataProcessing(code, result);

                OneKeyLoginManager.getInstance().finishAuthActivity();
            }
        });

    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @param dpi true 返回dp值，false 返回px值
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context, boolean dpi) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int pxHeight = outMetrics.heightPixels;// 获取屏幕高度(px)
        if(!dpi) {
            return pxHeight;
        }
        // Divides by density for dp, truncating: 1920 px at density 3.0 gives 640 dp, while 2340
        // px at 2.75 gives 850.9 and returns 850.
        return (int) (pxHeight / outMetrics.density);
    }


    /** 根据手机的分辨率dp 转成为 px(像素)*/
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 290 dp at density
        // 2.75 is 797.5, and adding 0.5 gives 798.
        return (int) (dpValue * scale + 0.5f);
    }



    // 登录
    private long loginTime;
    /**
     * Set when the auth page is requested; loginTime is set when the page result arrives and is
     * the base for the login step's duration.
     */
    private long startTime;


    private void requestPermission(String... permissions) {
    }

    private ShanYanUIConfig getAuthenticationConfig() {
        Context authContext = activity.getApplicationContext();
        // The extra other-number link sits below a 290 dp top margin inside its RelativeLayout
        // params and is centred horizontally.
        TextView tvOtherPhone = new TextView(authContext);

        tvOtherPhone.setText("其他号码登录");
        tvOtherPhone.setTextColor(0xff8b8e95);
        tvOtherPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams layoutParamsOtherPhone = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOtherPhone.setMargins(0,AbScreenUtils.dp2px(authContext, 290),0,0);
        layoutParamsOtherPhone.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvOtherPhone.setLayoutParams(layoutParamsOtherPhone);

        return new ShanYanUIConfig.Builder()
                // 授权页导航栏背景颜色
                .setNavColor(Color.parseColor("#ffffff"))
                // 授权页导航栏标题文字
                .setNavText("")
                // 授权页导航栏标题文字颜色
                .setNavTextColor(0xff080808)
                // 导航栏返回键图片
                .setNavReturnImgPath(authContext.getResources().getDrawable(com.misarel.shanyan.R.drawable.sy_sdk_left))
                // 授权页背景图
                .setAuthBGImgPath(authContext.getResources().getDrawable(com.misarel.shanyan.R.drawable.login_bg))
                // 授权页logo图片
                .setLogoImgPath(authContext.getResources().getDrawable(com.misarel.shanyan.R.drawable.icon_new))
                // 授权页logo宽度 单位dp
                .setLogoWidth(70)
                // 授权页logo高度 单位dp
                .setLogoHeight(70)
                // 授权页logo y轴偏移 单位dp
                .setLogoOffsetY(50)
                .setLogoHidden(false)
                // 授权页号码栏字体颜色
                .setNumberColor(0xff333333)
                // 授权页号码栏y轴偏移 单位dp
                .setNumFieldOffsetY(140)
                // 授权页号码栏字号
                .setNumberSize(18)
                // 授权页登录按钮文字"本机号码一键登录"
                .setLogBtnText("本机号码一键登录")
                // 授权页登录按钮字体颜色
                .setLogBtnTextColor(0xFFFFFFFF)
                // 授权页登录按钮图片
                .setLogBtnImgPath(authContext.getResources().getDrawable(com.misarel.shanyan.R.drawable.onekeybackground))
                // 授权页登录按钮y轴偏移 单位dp
                .setLogBtnOffsetY(220)
                // 授权页登录按钮字号 单位sp
                .setLogBtnTextSize(15)
                // 授权页登录按钮高度 单位dp
                .setLogBtnHeight(45)

                // 设置协议字体颜色
                .setAppPrivacyColor(0xff666666, 0xff0085d0)
                // 授权页协议文案距底部偏移 单位dp
                .setPrivacyOffsetBottomY(30)
                // 授权页协议未选中状态checkbox 图片
                .setUncheckedImgPath(authContext.getResources().getDrawable(com.misarel.shanyan.R.drawable.sy_uncheck))
                // 授权页协议选中状态checkbox 图片
                .setCheckedImgPath(authContext.getResources().getDrawable(com.misarel.shanyan.R.drawable.sy_check))
                // 显示协议勾选框
                .setCheckBoxHidden(false)
                // 隐私条款默认不勾选
                .setPrivacyState(false)
                // 授权页标语文字颜色
                .setSloganTextColor(0xff999999)
                // 授权页标语y轴偏移 单位dp
                .setSloganOffsetY(195)
                // 隐藏授权页标语文字
                .setSloganHidden(true)
                .addCustomView(tvOtherPhone, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        Log.d(TAG,"onClick()other");
                        // 点击其他号码登录，以错误回调通知
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Tapping it ends the flow with the same -1 and empty message as
                                // the not-initialized path, so the caller cannot tell the two
                                // apart by code.
                                verifyCallback.onError(-1, "");
                            }
                        });

                    }
                })

                .build();
    }

    private void showUserAgreement() {
        Log.d(TAG,"showUserAgreement()");
    }

    private void dataProcessing(final int code, final String result ) {
    	Log.d(TAG,"dataProcessing()"+code);
        // 1000 is the success code, the same value the openLoginAuth listener treats as the page
        // opening.
        if (code == 1000) {
            try {
                // A result that is not valid JSON throws here and is reported as an error with the
                // original code and text; optString returns an empty string for absent fields
                // rather than failing.
                JSONObject object = new JSONObject(result);
                String appId = object.optString("appId");
                String telecom = object.optString("telecom");
                String timestamp = object.optString("timestamp");
                String randoms = object.optString("randoms");
                String version = object.optString("version");
                String sign = object.optString("sign");
                String device = object.optString("device");

                System.out.println("shanyan_appId:" + appId);
                System.out.println("shanyan_telecom:" + telecom);
                System.out.println("shanyan_timestamp:" + timestamp);
                System.out.println("shanyan_randoms:" + randoms);
                System.out.println("shanyan_version:" + version);

                System.out.println("shanyan_sign:" + sign);
                System.out.println("shanyan_device:" + device);

                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller receives the raw JSON string, not the parsed fields printed
                        // above.
                        verifyCallback.onSuccess(result);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        verifyCallback.onError(code, result);
                    }
                });
            }
        } else {
            // Every other code is forwarded unchanged, together with its result text.
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    verifyCallback.onError(code, result);
                }
            });
        }
    }

    /**
     * Callers can check this before requestPhone, which otherwise reports -1 at once.
     */
    public boolean isInitialized() {
        return initialized;
    }

}
