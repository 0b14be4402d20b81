/*
 * Maps numeric share-platform codes 1 to 10 to ShareDelegate implementations named by class
 * string, creating each delegate by reflection on first request and keeping it on the enum
 * constant for later calls; typeOf resolves a code to its constant by linear search.
 */
package com.misarel.hellolua.aps;

import com.misarel.android.platform.ShareDelegate;
import com.misarel.android.utils.LogUtils;

public enum ShareType {
    WEIXIN(1, "com.misarel.android.platform.tencent.WeChatShareDelegate"),
    MITALK(2, "com.misarel.android.platform.xiaomi.MiGameShareDelegate"),
    SINA_WEIBO(3, "com.misarel.android.platform.weibo.WeiboShareAdapter"),
    QIHOO(4, "com.misarel.android.platform.qihoo.QihooShareDelegate"),
    QQ(5, "com.misarel.android.platform.tencent.QQShareDelegate"),
    JPQQ(6, "com.tencent.tmgp.AndroidAnimal.msdk.share.JPQQShareDelegate"),
    JPWX(7, "com.tencent.tmgp.AndroidAnimal.msdk.share.JPWXShareDelegate"),
    SYS_WECHAT(8, "com.misarel.android.share.WechatDirectlyShareDelegate"),
    SYS_QQ(9, "com.misarel.android.share.QQDirectlyShareDelegate"),
    DouYin(10, "com.misarel.android.DouyinShare.DouYinShareDelegate");

    private int type;
    private String delegateClazz;
    /**
     * Null for every constant, since all of them use the two-argument constructor.
     */
    private String helperClazz;
    private volatile ShareDelegate delegate;

    ShareType(int type, String delegateClazz, String helperClazz) {
        this.type = type;
        this.delegateClazz = delegateClazz;
        this.helperClazz = helperClazz;
    }

    ShareType(int type, String delegateClazz){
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

    public ShareDelegate getDelegate() {
        // The outer null check avoids locking once a delegate exists, and the inner one stops two
        // racing threads from creating two instances. A failed load, or a class that isn't a
        // ShareDelegate, is logged and leaves the field null, so a later call retries.
        if (delegate == null && delegateClazz != null) {
            synchronized (this) {
                if (delegate == null) {
                    try {
                        delegate = (ShareDelegate)Class.forName(delegateClazz).newInstance();
                    } catch (Exception e) {
                        LogUtils.e(getClass().getSimpleName(), "getDelegate exception:%s", e.toString());
                    }
                }
            }
        }
        return delegate;
    }

    public static ShareType typeOf(int value) {
        // Returns null for any code outside 1 to 10.
        for (ShareType type : values()) {
            if (value == type.getType())
                return type;
        }

        return null;
    }
}
