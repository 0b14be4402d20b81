/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

public class ShareToContact {
    /** Shares a link or media to the user's Douyin contacts. */
    public static class Request extends BaseReq {
        public ContactHtmlObject htmlObject;
        public MediaContent mMediaContent;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (htmlObject != null) {
                htmlObject.toBundle(bundle);
            }
            if (mMediaContent != null) {
                bundle.putStringArrayList("douyin.share.media_paths", mMediaContent.mMediaObject.paths());
            }
        }
    }
}
