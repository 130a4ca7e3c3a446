// Stand-in for Fresco's SimpleDraweeView: an ImageView whose setImageURI also loads http(s) images,
// downloading on a background thread and showing the bitmap when it arrives; other URIs go to ImageView.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    Uri wanted;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        String scheme = uri != null ? uri.getScheme() : null;
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            wanted = uri;
            super.setImageURI(uri);
            return;
        }
        wanted = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later setImageURI on this view replaces the wanted image.
                            if (bitmap != null && uri.equals(wanted)) setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("SimpleDraweeView", "Cannot load " + uri + ": " + e);
                }
            }
        }).start();
    }
}
