/*
 * Maps numeric login-platform codes to AuthorizeDelegate implementations named by class string.
 * Each delegate is created by reflection on first request and cached on its enum constant. typeOf
 * turns a code back into a constant, and getDelegate supplies that constant's single cached
 * instance.
 */
package com.misarel.hellolua.aps;

import com.misarel.android.platform.AuthorizeDelegate;
import com.misarel.android.utils.LogUtils;

public enum AuthorizeType {

    SINA(1, "com.misarel.android.platform.weibo.WeiboAuthorizeDelegate"),
    QQ(2, "com.misarel.android.platform.tencent.TencentAuthorizeDelegate"),
    WDJ(3, "com.misarel.android.platform.wandoujia.WandoujiaAuthorizeDelegate"),
    MI(4, "com.misarel.android.platform.xiaomi.MiGameAuthorizeDelegate"),
    QIHOO(5, "com.misarel.android.platform.qihoo.QihooAuthorizeDelegate"),
    JPQQ(7, "com.tencent.tmgp.AndroidAnimal.msdk.login.JPQQAuthorizeDelegate"),
    JPWX(8, "com.tencent.tmgp.AndroidAnimal.msdk.login.JPWXAuthorizeDelegate"),
    WECHAT(10, "com.misarel.android.wechat.WechatAuthDelegate"),
    OPPO(11, "com.misarel.android.platform.oppo.OppoAuthorizeDelegate"),
    KUAISHOU(13, "com.misarel.android.platform.kwai.KwaiAuthorizeDelegate"),
    BILIBILI(14,"com.misarel.AndroidAnimal.bilibili.BilibiliAuthorizeDelegate"),
    DOUYIN_GAMECENTER(15,"com.misarel.platform.douyingamecenter.DouYinGameCenterAuthorizeDelegate");

    /**
     * Codes are not contiguous: 6, 9 and 12 have no constant, so typeOf returns null for them.
     */
    private int type;
    private String delegateClazz;
    /**
     * Every constant uses the two-argument constructor, so this is null for all of them.
     */
    private String helperClazz;
    private volatile AuthorizeDelegate delegate;
    AuthorizeType(int type, String delegateClazz, String helperClazz) {
        this.type = type;
        this.delegateClazz = delegateClazz;
        this.helperClazz = helperClazz;
    }

    AuthorizeType(int type, String delegateClazz){
        this(type, delegateClazz, null);
    }

    public int getType() {
        return type;
    }

    public String getDelegateClazz() {
        return delegateClazz;
    }

    public String getHelperClazz() {
        return helperClazz;
    }

    public AuthorizeDelegate getDelegate() {
        // Double-checked locking on the volatile field loads the class once per constant. If
        // loading or casting fails, the error is logged and null is returned, and the next call
        // tries again.
        if (delegate == null && delegateClazz != null) {
            synchronized (this) {
                if (delegate == null) {
                    try {
                        delegate = (AuthorizeDelegate)Class.forName(delegateClazz).newInstance();
                    } catch (Exception e) {
                        LogUtils.e(getClass().getSimpleName(), "getDelegate exception:%s", e.toString());
                    }
                }
            }
        }
        return delegate;
    }

    public static AuthorizeType typeOf(int value) {
        for (AuthorizeType type : values()) {
            if (value == type.getType())
                return type;
        }

        return null;
    }
}
