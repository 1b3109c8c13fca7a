package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes:PhotoView, not served by the registries):
 * makes an ImageView zoomable by pinching (1x to 3x) and toggles 1x / 2x on a double tap.
 */
public class PhotoViewAttacher {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        ScaleGestureDetector pinch = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        GestureDetector taps = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This toggles between 1x and 2x. PhotoView's double tap steps through its 1.75x
                // and 3x levels instead.
                zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
        imageView.setOnTouchListener((v, event) -> pinch.onTouchEvent(event) | taps.onTouchEvent(event));
    }

    private void zoom(float to, float x, float y) {
        to = Math.max(1f, Math.min(3f, to));
        matrix.postScale(to / scale, to / scale, x, y);
        if (to == 1f) matrix.reset();
        scale = to;
        imageView.setImageMatrix(matrix);
    }
}
