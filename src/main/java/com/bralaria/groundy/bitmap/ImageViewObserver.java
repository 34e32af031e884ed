/*
 * Pushes updated bitmaps into one ImageView. When an observed BitmapHelper.BitmapRef reports a
 * change, its URI is compared with the current url, and a matching non-null bitmap is posted to
 * the UI handler, which sets it on the view. The url field is volatile, so a new value from setUrl
 * is seen by the next update.
 */
package com.bralaria.groundy.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

public class ImageViewObserver implements Observer {
  private final ImageView view;
  private final Handler uiHandler;
  private volatile String url;

  public ImageViewObserver(ImageView imgView, String url,
                           Handler uiThreadHandler) {
    this.view = imgView;
    this.uiHandler = uiThreadHandler;
    setUrl(url);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public void update(Observable o, Object arg) {
    if (o instanceof BitmapHelper.BitmapRef) {
      final BitmapHelper.BitmapRef ref = (BitmapHelper.BitmapRef) o;
      String refUri = ref.getUri();
      if (refUri.equals(url)) {
        final Bitmap bmp = ref.getBitmap();
        if (view != null && bmp != null) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              // Checked on the UI thread when the post runs, not when update ran: an untagged view
              // takes any matching bitmap, while a tagged view takes it only if the tag equals
              // ref.from.
              if (view.getTag() == null || view.getTag().equals(ref.from)) {
                view.setImageBitmap(bmp);
                view.invalidate();
              }
            }
          });
        }
      }
    }
  }
}
