/*
 * Gesture callbacks for a PhotoViewAttacher: a double tap steps the zoom to its next scale level
 * around the tap point, and a confirmed single tap goes to the attacher's photo-tap listener when
 * inside the displayed image, otherwise to its view-tap listener.
 */
package widget.zoom.photo;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    public PhotoViewAttacher attacher;

    public PhotoDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        this.attacher = photoViewAttacher;
    }

    public boolean onDoubleTap(MotionEvent motionEvent) {
        PhotoViewAttacher photoViewAttacher = this.attacher;
        if (photoViewAttacher == null) {
            return false;
        }
        try {
            float scale = photoViewAttacher.getScale();
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // Cycles through medium, maximum and minimum scale
            if (scale < photoViewAttacher.getMediumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
            } else if (scale >= photoViewAttacher.getMediumScale() && scale < photoViewAttacher.getMaximumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
            } else {
                photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        // Returns true even when setScale threw and was ignored, so the double tap still counts as
        // handled.
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        PhotoViewAttacher photoViewAttacher = this.attacher;
        if (photoViewAttacher == null) {
            return false;
        }
        ImageView imageView = photoViewAttacher.getImageView();
        if (photoViewAttacher.getOnPhotoTapListener() != null) {
            RectF displayRect = photoViewAttacher.getDisplayRect();
            if (displayRect != null) {
                if (displayRect.contains(motionEvent.getX(), motionEvent.getY())) {
                    // Coordinates are passed as fractions of the displayed image: with left 100
                    // and width 400, a tap at x 300 gives 0.5.
                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, (motionEvent.getX() - displayRect.left) / displayRect.width(), (motionEvent.getY() - displayRect.top) / displayRect.height());
                    return true;
                }
            }
        }
        // Taps outside the image, or with no photo-tap listener, reach the view-tap listener with
        // raw view coordinates, and this path returns false.
        PhotoViewAttacher.OnViewTapListener onViewTapListener = photoViewAttacher.getOnViewTapListener();
        if (onViewTapListener != null) {
            onViewTapListener.onViewTap(imageView, motionEvent.getX(), motionEvent.getY());
        }
        return false;
    }
}
