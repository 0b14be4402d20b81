package com.misarel.hellolua.aps.proxy;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.AuthorizeDelegate;
import com.misarel.hellolua.aps.APSManager;

import java.util.Map;

/**
 * Lazy singleton that forwards each call to the delegate chosen by setAuthorizeType. Until a
 * delegate is set, every call either reports an error or does nothing.
 */
public class APSAuthorizeProxy implements AuthorizeDelegate {
    private static APSAuthorizeProxy instance;

    private int authorType;
    private AuthorizeDelegate authorDelegate;

    public static APSAuthorizeProxy getInstance() {
        if (instance == null) {
            instance = new APSAuthorizeProxy();
        }
        return instance;
    }

    public void setAuthorizeType(int type) {
        this.authorType = type;
        // The delegate is looked up only here, and it is null if APSManager has none for this
        // type. Later calls use this value until the type is set again.
        authorDelegate = APSManager.getInstance().getAuthorizeDelegate(type);
    }

    public int getAuthorizeType() {
        return authorType;
    }

    /**
     * The error is posted to the GL thread, so the callback runs asynchronously even though the
     * failure is known at once. The error code is 0.
     */
    private void callOnError(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(0, "authorize delegate is null");
            }
        });
    }

    public AuthorizeDelegate getAuthorizeDelegate() {
        return authorDelegate;
    }

    @Override
    public void login(InvokeCallback callback) {
        if (authorDelegate != null) {
            authorDelegate.login(callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public void logout(InvokeCallback callback) {
        if (authorDelegate != null) {
            authorDelegate.logout(callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public boolean isLogin() {
        if (authorDelegate != null) {
            return authorDelegate.isLogin();
        }
        return false;
    }


    @Override
    public void getUserProfile(InvokeCallback callback) {
        if (authorDelegate != null) {
            authorDelegate.getUserProfile(callback);
        } else {
            callOnError(callback);
        }
    }

    /**
     * Returns null, not an empty map, when there is no delegate.
     */
    @Override
    public Map<String, String> getAccountInfo() {
        if (authorDelegate != null) {
            return authorDelegate.getAccountInfo();
        }
        return null;
    }

    @Override
    public void inviteFriends(InvokeCallback callback) {
        if (authorDelegate != null) {
            authorDelegate.inviteFriends(callback);
        } else {
            callOnError(callback);
        }
    }

	@Override
	public void getFriends(long leaderboardId, long startRank, InvokeCallback callback) {
		if (authorDelegate != null) {
			authorDelegate.getFriends(leaderboardId, startRank, callback);
		} else {
			callOnError(callback);
		}
    }

	/**
	 * showLeaderBoard, createRole and checkLogin do nothing silently without a delegate. The
	 * checkLogin callback is never invoked in that case.
	 */
	@Override
	public void showLeaderBoard() {
		if (authorDelegate != null) {
			authorDelegate.showLeaderBoard();
		}
	}

	@Override
	public void submitUserScore(long leaderboardId, double score, InvokeCallback callback) {
		if (authorDelegate != null) {
			authorDelegate.submitUserScore(leaderboardId, score, callback);
		} else {
			callOnError(callback);
		}
    }

	@Override
	public void createRole(String userid, String roleid) {
		if(authorDelegate != null) {
			authorDelegate.createRole(userid, roleid);
		}

	}

	@Override
	public void checkLogin(final InvokeCallback callback) {
		if(authorDelegate != null) {
			authorDelegate.checkLogin(callback);
		}
	}
}
