/*
 * Runs one Douyin share per launch: onCreate reads the type, path, link map, destination and hash
 * tag that DouyinShareProxy stored in its singleton, builds the matching SDK request, hands it to
 * DouYinOpenApi and then finishes at once. Images and videos go through startShare, which picks
 * contacts sharing, the publish screen or the edit screen from the stored destination, while links
 * go straight to contacts sharing. Each failure found here, whether a thrown exception or a Douyin
 * build lacking the needed feature, is reported through DouyinShareProxy.onError with code 0.
 * Requests that set callerLocalEntry get their answer in DouYinShareCallBackActivity.
 */
package com.misarel.android.DouyinShare;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.misarel.android.MetaInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;

public class DouYinShareActivity extends Activity
{
    /**
     * Created in onCreate before any share method runs; the share methods dereference it, so they
     * depend on onCreate having set it first.
     */
    DouYinOpenApi douYinOpenApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // The API must exist before dispatch, since shareLinks and startShare both query it
            // for feature support.
            douYinOpenApi = DouYinOpenApiFactory.create(this);
            String path = DouyinShareProxy.getInstance()._path;
            DouyinShareProxy.DouyinShareType type = DouyinShareProxy.getInstance()._type;
            // NoneType, the proxy's initial value, matches no branch, so the activity just
            // finishes without calling back at all.
            if(type == DouyinShareProxy.DouyinShareType.Image)
                shareImages(path);
            else if(type == DouyinShareProxy.DouyinShareType.Video)
                shareVideos(path);
            else if(type == DouyinShareProxy.DouyinShareType.Link)
            {
                Map<String,String> links = DouyinShareProxy.getInstance()._links;
                shareLinks(links);
            }
        } 
        catch (Exception e)
        {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
        finally
        {
            // Runs on success and failure alike, so this activity never stays on screen; the SDK's
            // answer arrives later in another activity, not here.
            finish();
        }
    }
    public void shareImages(String imagePath)
    {
        try
        {
            // The SDK takes a list, but only the one path stored by the proxy is sent.
            ArrayList<String> imagePaths = new ArrayList<String>();
            imagePaths.add(imagePath);

            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = imagePaths;

            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;

            startShare(mediaContent);
        }
        catch (Exception e) {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
    }
    public void shareVideos(String videoPath)
    {
        try
        {
            ArrayList<String> videoPaths = new ArrayList<String>();
            videoPaths.add(videoPath);

            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videoPaths;

            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;

            startShare(mediaContent);
        }
        catch (Exception e) {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
    }
    public void shareLinks(Map<String,String> links)
    {
        try
        {
            // Link cards are sent only through contacts sharing, so an app without that feature
            // gets an error rather than a fallback.
            boolean isAppSupportShareToContacts = douYinOpenApi.isAppSupportShareToContacts();
            if(isAppSupportShareToContacts)
            {
                ContactHtmlObject htmlObject = new ContactHtmlObject();
                // These keys match those written by DouyinShareProxy.shareLinkToFriendsAndGroup. A
                // missing key gives null.
                htmlObject.setHtml(links.get("url"));
                htmlObject.setDiscription(links.get("desc"));
                htmlObject.setTitle(links.get("title"));
                htmlObject.setThumbUrl(links.get("coverUrl"));
                
                ShareToContact.Request req = new ShareToContact.Request();
                req.htmlObject = htmlObject;
                // Each request gets a new state string, because getMD5 mixes the current time into
                // its hash.
                req.mState =  getMD5();
                douYinOpenApi.shareToContacts(req);
            }
            else 
            {
                DouyinShareProxy.getInstance().onError(0,"当前抖音版本不支持");
            }
        }
        catch(Exception e)
        {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
    }
    /**
     * Hashes the session UUID plus the current millisecond time cut to a signed 32-bit int,
     * encoded with the platform default charset, and returns the 16-byte MD5 digest as 32
     * lowercase hex characters. If the digest cannot be made, the exception is printed and the
     * empty string is returned.
     */
    private String getMD5()
    {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b','c', 'd', 'e', 'f'};       
        String resultString="";
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");
            String s = MetaInfo.getSessionUuid() + Integer.toString((int)System.currentTimeMillis());
            md.update(s.getBytes());  
             byte[] tmp = md.digest();
             char str[] = new char[16 * 2];
             int k = 0;
             for (int i = 0; i < 16; i++) {  
                 byte byte0 = tmp[i];
                 // Each byte yields two characters, high nibble first; the byte widens to int with
                 // sign extension and & 0xf keeps only four bits, so 0xA7 (-89) gives 0x0FFFFFFA &
                 // 0xf = 10, 'a', then 7, '7'.
                 str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                 str[k++] = hexDigits[byte0 & 0xf];  
             } 
                 resultString = new String(str);
        } catch (Exception e) { 
            e.printStackTrace();
        }
        return resultString;
    }
    /**
     * Sends media to contacts; startShare calls this only after finding contacts sharing
     * supported. callerLocalEntry names the activity that receives the SDK response.
     */
    public void startShareToFriends(MediaContent mediaContent)
    {
        try
        {
            ShareToContact.Request request = new ShareToContact.Request();
            request.mMediaContent = mediaContent;
            request.callerLocalEntry = "com.misarel.android.DouyinShare.DouYinShareCallBackActivity";
            request.mState = getMD5();
            douYinOpenApi.shareToContacts(request);
        }
        catch(Exception e)
        {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
    }
    public void startShare(MediaContent mediaContent) {
        try
        {
            // FriendsAndGroup goes to contacts sharing if the installed app supports it; every
            // other destination builds a Share.Request.
            if(DouyinShareProxy.getInstance()._dest == DouyinShareProxy.DouyinShareDestination.FriendsAndGroup)
            {
                if(douYinOpenApi.isAppSupportShareToContacts())
                {
                    startShareToFriends(mediaContent);
                }
                else
                {
                    DouyinShareProxy.getInstance().onError(0,"当前抖音版本不支持");
                }
            }
            else
            {
                Share.Request request = new Share.Request();
                request.mMediaContent = mediaContent;
                request.mState = getMD5();
                String  hashTag = DouyinShareProxy.getInstance()._hashTag;
                if(hashTag != null && hashTag.length() > 0)
                {
                    ArrayList<String> hashTagList = new ArrayList<String>();
                    // Splitting on '#' turns "fun#game" into [fun, game]; a leading '#' adds an
                    // empty first entry, and split drops trailing empty pieces.
                    String[] tags = hashTag.split("#");
                    for (String tag : tags) {
                       hashTagList.add(tag);
                    }
                    request.mHashTagList = hashTagList;
                }
                request.callerLocalEntry = "com.misarel.android.DouyinShare.DouYinShareCallBackActivity";
                // Publish needs app support for share-to-publish and Edit is sent as is; anything
                // else, including NoneDest or Publish on an app lacking that support, ends in an
                // error.
                if (DouyinShareProxy.getInstance()._dest == DouyinShareProxy.DouyinShareDestination.Publish && douYinOpenApi.isAppSupportShareToPublish()) {
                    request.shareToPublish = true;
                    douYinOpenApi.share(request);
                } else if (DouyinShareProxy.getInstance()._dest == DouyinShareProxy.DouyinShareDestination.Edit) {
                    douYinOpenApi.share(request);
                } else {
                    DouyinShareProxy.getInstance().onError(0,"当前抖音版本不支持");
                }
            }
        }
        catch(Exception e)
        {
            final String message = e.getMessage();
            DouyinShareProxy.getInstance().onError(0,message);
        }
    }
}
