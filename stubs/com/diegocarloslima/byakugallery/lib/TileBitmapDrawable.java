// Stand-in for the ByakuGallery library (not served here): the real drawable decodes a large image
// in tiles; this one decodes the whole stream at once and shows it in the ImageView.
package com.diegocarloslima.byakugallery.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;

public class TileBitmapDrawable extends BitmapDrawable {

    public interface OnInitializeListener {
        void onEndInitialization();
    }

    private TileBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public static void attachTileBitmapDrawable(ImageView imageView, InputStream is, Drawable placeHolder, OnInitializeListener listener) {
        if (placeHolder != null) {
            imageView.setImageDrawable(placeHolder);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        imageView.setImageDrawable(new TileBitmapDrawable(imageView.getResources(), bitmap));
        if (listener != null) {
            listener.onEndInitialization();
        }
    }
}
