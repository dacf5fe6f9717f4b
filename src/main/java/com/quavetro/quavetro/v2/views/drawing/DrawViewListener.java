/*
 * Callbacks for image load success or failure, drawing and touch events on a MaskView.
 */
package com.quavetro.quavetro.v2.views.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public interface DrawViewListener {

    void onImageLoaded(Bitmap bitmap);

    void onDraw(Canvas canvas, MaskView view);

    boolean onTouch(MotionEvent event, MaskView view);

    void onImageLoadFailed();

    /**
     * A shared implementation whose methods do nothing and whose onTouch always returns false,
     * usable when no real listener is supplied.
     */
    DrawViewListener DEFAULT = new DrawViewListener() {
        @Override
        public void onImageLoaded(Bitmap bitmap) {

        }

        @Override
        public void onDraw(Canvas canvas, MaskView view) {

        }

        @Override
        public boolean onTouch(MotionEvent event, MaskView view) {
            return false;
        }

        @Override
        public void onImageLoadFailed() {

        }
    };
}
