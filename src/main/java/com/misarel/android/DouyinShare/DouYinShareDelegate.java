/*
 * Adapts the generic ShareDelegate calls to DouyinShareProxy: each supported method pulls its
 * values out of the attrs map by fixed keys and starts the matching proxy share, which reports
 * back through the same callback. Text sharing and invite messages answer with error code -4 when
 * a callback is given.
 */
package com.misarel.android.DouyinShare;

import com.misarel.android.InvokeCallback;
import com.misarel.android.platform.ShareDelegate;

import java.util.List;
import java.util.Map;

public class DouYinShareDelegate implements ShareDelegate 
{
    private static final String TAG = DouYinShareDelegate.class.getName();

    @Override
    public void shareText(boolean landscape, Map<String, String> attrs, InvokeCallback callback) 
    {
        if (callback != null) 
        {
            callback.onError(-4, "not support");
        }
    }

    @Override
    public void shareImage(boolean landscape, Map<String, String> attrs, InvokeCallback callback)
    {
        // Images always go to contacts sharing; the "title" value is stored as the hash tag,
        // though the contacts branch in DouYinShareActivity does not read it.
        String imagePath = attrs.get("image");
        String hashTag = attrs.get("title");
        DouyinShareProxy.getInstance().shareImageToFriendsAndGroup(imagePath,hashTag,callback);
    }

    @Override
    public void shareVideo(boolean landscape, Map<String, String> attrs, InvokeCallback callback) 
    {
        String videoPath = attrs.get("video");
        String hashTag = attrs.get("title");
        String targetString = attrs.get("target");

        // Target stays 1 when the key is absent or empty; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method before any share starts. Any value other than
        // 1, such as "2" or "0", picks the publish branch.
        int target = 1;
        if(targetString != null && targetString.length() > 0){
            target = Integer.parseInt(targetString);
        }
        
        if(target == 1){
            //发布到编辑页，可以修改视频
            DouyinShareProxy.getInstance().shareVideoToEditView(videoPath,hashTag,callback);
        }else{
            //分享到抖音个人页
            DouyinShareProxy.getInstance().shareVideoToPublishView(videoPath,hashTag,callback);
        }
    }

    @Override
    public void shareLink(boolean landscape, Map<String, String> attrs, InvokeCallback callback)
    {
        // The attrs keys are renamed to the proxy's link fields: "text" becomes the description,
        // "link" the URL and "thumb" the cover URL.
        String title = attrs.get("title");
        String desc = attrs.get("text");
        String url = attrs.get("link");
        String coverUrl = attrs.get("thumb");
        DouyinShareProxy.getInstance().shareLinkToFriendsAndGroup(title,desc,url,coverUrl,callback);
    }

    @Override
    public void sendInviteMessage(List<String> openids, Map<String, String> attrs, InvokeCallback callback) 
    {
        if (callback != null) 
        {
            callback.onError(-4, "not support");
        }
    }
}
