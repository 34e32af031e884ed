/*
 * Lets observers wait for a bitmap tied to a uri: whoever loads it calls setBitmap, which stores
 * it and notifies every registered Observer.
 */
package com.bralaria.groundy.bitmap;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * Holder of BitmapRef.
 */
public class BitmapHelper {

    /**
     * A bitmap that arrives later for a uri; its observers hear when it does. from names who asked
     * for it.
     */
    public static class BitmapRef extends Observable {
        public Object from;
        private final String mUri;
        private Bitmap mBitmap;

        public BitmapRef(String uri) {
            mUri = uri;
        }

        public String getUri() {
            return mUri;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            // Observable.notifyObservers does nothing unless setChanged was called first;
            // observers get a null argument and read getBitmap themselves.
            setChanged();
            notifyObservers();
        }
    }
}
