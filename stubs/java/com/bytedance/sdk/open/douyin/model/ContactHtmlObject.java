/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

/** A link shared to Douyin contacts. */
public class ContactHtmlObject {
    private String html;
    private String discription;
    private String title;
    private String thumbUrl;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("douyin.contact.html", html);
        bundle.putString("douyin.contact.description", discription);
        bundle.putString("douyin.contact.title", title);
        bundle.putString("douyin.contact.thumb_url", thumbUrl);
    }
}
