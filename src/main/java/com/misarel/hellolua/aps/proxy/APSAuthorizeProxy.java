/*
 * Holds one AuthorizeDelegate chosen by numeric type and forwards each login-related call to it.
 * setAuthorizeType must run first: it asks APSManager for the delegate and stores it together with
 * the type. Until a non-null delegate is set, most callback-taking calls report an error on the GL
 * thread, while the rest return false or null or do nothing.
 */
package com.misarel.hellolua.aps.proxy;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.AuthorizeDelegate;
import com.misarel.hellolua.aps.APSManager;

import java.util.Map;

public class APSAuthorizeProxy implements AuthorizeDelegate {
    /**
     * Created lazily on the first getInstance call and shared by all callers.
     */
    private static APSAuthorizeProxy instance;

    private int authorizeType;
    private AuthorizeDelegate authorizeDelegate;

    public static APSAuthorizeProxy getInstance() {
        if (instance == null) {
            instance = new APSAuthorizeProxy();
        }
        return instance;
    }

    public void setAuthorizeType(int type) {
        this.authorizeType = type;
        // If APSManager has no delegate for the type, this becomes null and later calls fall back
        // to the error path.
        authorizeDelegate = APSManager.getInstance().getAuthorizeDelegate(type);
    }

    public int getAuthorizeType() {
        return authorizeType;
    }

    private void callOnError(final InvokeCallback callback) {
        // The error is posted to the GL thread with code 0 rather than invoked directly, so the
        // callback runs there.
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(0, "authorize delegate is null");
            }
        });
    }

    public AuthorizeDelegate getAuthorizeDelegate() {
        return authorizeDelegate;
    }

    @Override
    public void login(InvokeCallback callback) {
        if (authorizeDelegate != null) {
            authorizeDelegate.login(callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public void logout(InvokeCallback callback) {
        if (authorizeDelegate != null) {
            authorizeDelegate.logout(callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public boolean isLogin() {
        if (authorizeDelegate != null) {
            return authorizeDelegate.isLogin();
        }
        return false;
    }


    @Override
    public void getUserProfile(InvokeCallback callback) {
        if (authorizeDelegate != null) {
            authorizeDelegate.getUserProfile(callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public Map<String, String> getAccountInfo() {
        if (authorizeDelegate != null) {
            return authorizeDelegate.getAccountInfo();
        }
        // Null, not an empty map, when no delegate is set.
        return null;
    }

    @Override
    public void inviteFriends(InvokeCallback callback) {
        if (authorizeDelegate != null) {
            authorizeDelegate.inviteFriends(callback);
        } else {
            callOnError(callback);
        }
    }

	@Override
	public void getFriends(long leaderboardId, long startRank, InvokeCallback callback) {
		if (authorizeDelegate != null) {
			authorizeDelegate.getFriends(leaderboardId, startRank, callback);
		} else {
			callOnError(callback);
		}
    }

	@Override
	public void showLeaderBoard() {
		// There is no callback here, so a missing delegate is silently ignored.
		if (authorizeDelegate != null) {
			authorizeDelegate.showLeaderBoard();
		}
	}

	@Override
	public void submitUserScore(long leaderboardId, double score, InvokeCallback callback) {
		if (authorizeDelegate != null) {
			authorizeDelegate.submitUserScore(leaderboardId, score, callback);
		} else {
			callOnError(callback);
		}
    }

	@Override
	public void createRole(String userid, String roleid) {
		if(authorizeDelegate != null) {
			authorizeDelegate.createRole(userid, roleid);
		}

	}

	@Override
	public void checkLogin(final InvokeCallback callback) {
		// Unlike login, a missing delegate does not call onError, so in that case this method
		// never invokes the callback.
		if(authorizeDelegate != null) {
			authorizeDelegate.checkLogin(callback);
		}
	}
}
