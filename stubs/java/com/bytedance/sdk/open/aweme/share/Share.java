/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static final int TYPE = 4;

    /** Shares media to Douyin's edit page, or its publish page with shareToPublish. */
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;
        public boolean shareToPublish;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putStringArrayList("douyin.share.media_paths", mMediaContent.mMediaObject.paths());
            bundle.putStringArrayList("douyin.share.hashtags", mHashTagList);
            bundle.putBoolean("douyin.share.publish", shareToPublish);
        }
    }

    public static class Response extends BaseResp {
        public static final String EXTRA_SUB_ERROR_CODE = "douyin.resp.sub_error_code";

        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(EXTRA_SUB_ERROR_CODE, subErrorCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            subErrorCode = bundle.getInt(EXTRA_SUB_ERROR_CODE);
        }
    }
}
