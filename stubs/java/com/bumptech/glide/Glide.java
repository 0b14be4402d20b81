/*
 * Stand-in for Glide (its AAR needs androidx libraries that no registry here serves): loads an
 * image from a URL into an ImageView, off the main thread, with the platform's own calls.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Glide {
    public static Glide with(View view) {
        return new Glide();
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void into(final ImageView view) {
            // Unlike Glide, each load gets its own thread, with no caching and no cancelling of an
            // earlier load into the same view.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(url).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        android.util.Log.e("Glide", "load failed: " + url, e);
                    }
                }
            }, "glide-load").start();
        }
    }
}
