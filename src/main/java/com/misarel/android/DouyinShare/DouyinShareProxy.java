/*
 * Holds the state and callback for one Douyin share and starts DouYinShareActivity to carry it
 * out. A share method first runs check, which stores the callback and stops with an error if the
 * app is missing, cannot share, or the SDK was not initialized. It then writes type, destination,
 * path, hash tag or link map into public fields of the lazily built singleton and launches the
 * activity on the UI thread. The activities read those fields back and report through onSuccess or
 * onError, which post to the GL thread and call the stored callback. The SDK client key is chosen
 * by the running app's package name.
 */
package com.misarel.android.DouyinShare;

import android.content.Intent;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;

import java.util.HashMap;
import java.util.Map;

class DouyinShareProxy 
{
	static public DouyinShareProxy getInstance()
    {
        // Created on first use, with init run once right after, so whether the SDK is configured
        // is settled by the first call.
        if (_instance == null) 
        {
            _instance = new DouyinShareProxy();
            _instance.init();
        }
        return _instance;
    }
	
	static public Boolean isSupported()
	{
	    // True only when the running package name has an entry in _packageNameToKey; an unmapped
	    // package gets "" from getClientKey, length 0.
	    return getClientKey().length() > 0;
	}

    protected static String getPackageName()
    {
        return MainActivityHolder.ACTIVITY.getPackageName();
    }
    
    public static String getClientKey()
    {
        final String packageName = getPackageName();
        if(_packageNameToKey.containsKey(packageName))
        {
            return _packageNameToKey.get(packageName);
        }
        else
        {
            return "";
        }
    }
    
    public boolean isAppInstalled()
    {
        // Builds a new API object on each call just to query the installed app.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(MainActivityHolder.ACTIVITY);
        return douYinOpenApi.isAppInstalled();
    }
    
    public boolean isAppSupportShare()
    {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(MainActivityHolder.ACTIVITY);
        return douYinOpenApi.isAppSupportShare();
    }
    
    public boolean check(InvokeCallback callBack)
    {
        // Stored before testing so that each onError below reaches this caller. The order decides
        // which error is shown: a missing app comes before an unsupported version, and both before
        // a missing client key; true is returned only when all three pass.
        _callBack = callBack;
        boolean isInstalled = isAppInstalled();
        if(!isInstalled)
        {
            onError(0,"请先安装抖音");
            return false;
        }

        boolean isSupport = isAppSupportShare();
        if(!isSupport)
        {
            onError(0,"当前安装的抖音版本不支持分享");
            return false;
        }

        if(!_inited)
        {
            onError(0,"当前版本不支持抖音分享");
            return false;
        }
        return true;
    }

    public void shareImagesToEditView(final String imagePaths,final String hashTag,final InvokeCallback callBack)
    {
        if (!check(callBack))
        {
            return;
        }
        // These fields are read when DouYinShareActivity is created, so a second share started
        // before then overwrites them and both launches use the later values.
        _hashTag = hashTag;
        _callBack = callBack;
        _path = imagePaths;
        _type = DouyinShareType.Image;
        _dest = DouyinShareDestination.Edit;
        // runOnUiThread runs the launch at once if already on the main thread, otherwise it is
        // queued there.
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivityHolder.ACTIVITY, DouYinShareActivity.class);
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });
    }

    public void shareImagesToPublishView(final String imagePaths,final String hashTag,final InvokeCallback callBack)
    {
        if (!check(callBack))
        {
            return;
        }
        _callBack = callBack;
        _hashTag = hashTag;
        _path = imagePaths;
        _type = DouyinShareType.Image;
        _dest = DouyinShareDestination.Publish;

        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivityHolder.ACTIVITY, DouYinShareActivity.class);
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });
    }

    public void shareImageToFriendsAndGroup(final String imagePath,final String hashTag,final InvokeCallback callBack)
    {
        if(!check(callBack))
        {
            return;
        }
        _callBack = callBack;
        _hashTag = hashTag;
        _path = imagePath;
        _type = DouyinShareType.Image;
        _dest = DouyinShareDestination.FriendsAndGroup;
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivityHolder.ACTIVITY, DouYinShareActivity.class);
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });
    }

    public void shareVideoToEditView(
        final String videoPath,
        final String hashTag,
        final InvokeCallback callBack)
    {
        if (!check(callBack)) 
        {
            return;
        }
        _callBack = callBack;
        _hashTag = hashTag;
        _path = videoPath;
        _type = DouyinShareType.Video;
        _dest = DouyinShareDestination.Edit;
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivityHolder.ACTIVITY, DouYinShareActivity.class);
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });
    }

    public void shareVideoToPublishView(
        final String videoPath,
        final String hashTag,
        final InvokeCallback callBack)
    {
        if (!check(callBack)) 
        {
            return;
        }
        _callBack = callBack;
        _hashTag = hashTag;
        _path = videoPath;
        _type = DouyinShareType.Video;
        _dest = DouyinShareDestination.Publish;

        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivityHolder.ACTIVITY, DouYinShareActivity.class);
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });
    }
    
    public void shareLinkToFriendsAndGroup(
        final String title,
        final String desc,
        final String url,
        final String coverUrl,
        final InvokeCallback callBack)
    {
        if (!check(callBack)) 
        {
            return;
        }
        _callBack = callBack;
        // _links is reused between calls; each put overwrites the earlier value, and null
        // arguments are stored as null and passed on as is by DouYinShareActivity.
        _links.put("title",title);
        _links.put("desc",desc);
        _links.put("url",url);
        _links.put("coverUrl",coverUrl);
        _type = DouyinShareType.Link;
        _dest = DouyinShareDestination.FriendsAndGroup;
        
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivityHolder.ACTIVITY, DouYinShareActivity.class);
                MainActivityHolder.ACTIVITY.startActivity(intent);
            }
        });
    }

    /**
     * With no client key the SDK factory is never initialized and _inited stays false, so every
     * later check fails with an error. Otherwise DouYinOpenApiFactory.init gets a config built
     * from the key.
     */
    protected void init() 
    {
        final String clientKey = getClientKey();
        if(clientKey.length() == 0)
        {
            _inited = false;
            return;
        }
        DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));
        _inited = true;
    }

    public void onSuccess(final String result)
    {
        // _callBack is read when the runnable runs on the GL thread, so a newer share's callback
        // stored in between would get this result. The map holds one entry, "result".
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            public void run() {
                if(_callBack != null)
                {
                    final Map<String,String> map = new HashMap<String,String>();
                    map.put("result", result);
                    _callBack.onSuccess(map);
                }
            }
        });
    }

    public void onError(final int error,final String message)
    {
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            public void run() {
                // Nothing is reported if no callback was stored; check is what stores it.
                if (_callBack != null) {
                    _callBack.onError(error, message);
                }
            }
        });
    }

    /**
     * Replaced by every check call and never cleared, so a late SDK reply goes to the most recent
     * caller.
     */
    protected InvokeCallback _callBack;
    public enum DouyinShareType
    {
        NoneType,
        Image,
        Video,
        Link,
    }
    public enum DouyinShareDestination
    {
        NoneDest,
        Edit,
        Publish,
        FriendsAndGroup,
    }
    /**
     * The first constant of each enum is the starting value; DouYinShareActivity ignores NoneType
     * and reports an error for NoneDest on image or video.
     */
    public DouyinShareType _type = DouyinShareType.NoneType;
    public DouyinShareDestination _dest = DouyinShareDestination.NoneDest;
    public String _path;
    public String _hashTag;
    public Map<String,String> _links;
    

    public static DouyinShareProxy _instance = null;
    protected Boolean _inited = false;

    /**
     * Maps each package name this build may run under to its SDK client key; a package absent here
     * is treated as unsupported by isSupported and init.
     */
    protected static final Map<String, String> _packageNameToKey = new HashMap<String, String>() {
    {
        put("com.misarel.AndroidAnimal", "CLIENT_KEY_PLACEHOLDER_1");
        put("com.misarel.AndroidAnimal.ad", "CLIENT_KEY_PLACEHOLDER_2");
        put("com.tencent.tmgp.AndroidAnimal" , "CLIENT_KEY_PLACEHOLDER_3");
        put("com.misarel.AndroidAnimal.wdj", "CLIENT_KEY_PLACEHOLDER_4");
        put("com.misarel.AndroidAnimal.qq", "CLIENT_KEY_PLACEHOLDER_5");
        put("com.misarel.AndroidAnimal.mitalk", "CLIENT_KEY_PLACEHOLDER_6");
        put("com.tencent.tmgp.AndroidAnimal.ad" , "CLIENT_KEY_PLACEHOLDER_7");
        put("com.misarel.AndroidAnimal.bilibili", "CLIENT_KEY_PLACEHOLDER_8");
        put("com.misarel.AndroidAnimal.bytedance.gamecenter", "CLIENT_KEY_PLACEHOLDER_9");
    }};

    {
        // Runs during construction, before init in getInstance, so the map exists before any link
        // share writes to it.
        _links = new HashMap<String,String>();
    }
}
