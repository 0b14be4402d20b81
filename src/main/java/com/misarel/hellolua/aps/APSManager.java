/*
 * Keeps one registry of platform helper instances, built by reflection from class names, that
 * lifecycle forwarding goes through. It also maps integer login and share types to their
 * delegates.
 */
package com.misarel.hellolua.aps;

import com.misarel.android.SocialPlatformHelper;
import com.misarel.android.platform.AuthorizeDelegate;
import com.misarel.android.platform.ShareDelegate;
import com.misarel.android.utils.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform helpers that take part in the app's lifecycle, and the login and share delegates.
 */
public class APSManager {
    private static final APSManager instance = new APSManager();

    /**
     * A copy-on-write list lets callers iterate the helpers while another thread registers one,
     * without locking. getPlatformHelpers returns this live list.
     */
    private final List<SocialPlatformHelper> platformHelpers = new CopyOnWriteArrayList<>();
    /**
     * Holds the class names already registered. The synchronized register method guards it, and a
     * name is added only after its instance was added.
     */
    private final Set<String> helperClasses = new HashSet<>();

    public static APSManager getInstance() {
        return instance;
    }

    public List<SocialPlatformHelper> getPlatformHelpers() {
        return platformHelpers;
    }

    /**
     * Makes the helper by reflection, once per class; it needs a public no-arg constructor. A load
     * failure is logged, and a later call tries again.
     */
    public synchronized void registerPlatformHelper(String className) {
        if (helperClasses.contains(className)) {
            return;
        }
        try {
            platformHelpers.add((SocialPlatformHelper) Class.forName(className).newInstance());
            helperClasses.add(className);
        } catch (Exception e) {
            LogUtils.e(getClass().getSimpleName(), "registerPlatformHelper exception:%s", e.toString());
        }
    }

    public AuthorizeDelegate getAuthorizeDelegate(int type) {
        AuthorizeType authorizeType = AuthorizeType.typeOf(type);
        // An unknown type gives null rather than an exception; getShareDelegate does the same for
        // share types.
        return authorizeType == null ? null : authorizeType.getDelegate();
    }

    public ShareDelegate getShareDelegate(int type) {
        ShareType shareType = ShareType.typeOf(type);
        return shareType == null ? null : shareType.getDelegate();
    }
}
