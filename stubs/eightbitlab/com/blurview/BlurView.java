// Stand-in for BlurView (not served by any registry here): a FrameLayout that draws a blurred copy
// of the root view behind its children; setup methods chain as the callers use them.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    // The picture is captured at 1/SCALE of the root's size.
    private static final int SCALE = 4;

    private ViewGroup rootView;
    private Drawable frameClearDrawable;
    private RenderScriptBlur blurAlgorithm;
    private float blurRadius = 16f;
    private boolean capturing;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** root: the view whose content is shown blurred behind this one. */
    public BlurView setupWith(ViewGroup root) {
        rootView = root;
        invalidate();
        return this;
    }

    /** Drawn under the captured content (for example the window background). */
    public BlurView setFrameClearDrawable(Drawable drawable) {
        frameClearDrawable = drawable;
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        blurAlgorithm = algorithm;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        return this;
    }

    /** The capture always follows the view's current position, so this changes nothing here. */
    public BlurView setHasFixedTransformationMatrix(boolean fixed) {
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The root draws this view too: skip while capturing.
        if (capturing) {
            return;
        }
        if (rootView != null && blurAlgorithm != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap capture = Bitmap.createBitmap(Math.max(1, getWidth() / SCALE), Math.max(1, getHeight() / SCALE),
                    Bitmap.Config.ARGB_8888);
            Canvas captureCanvas = new Canvas(capture);
            int[] rootPos = new int[2];
            int[] ownPos = new int[2];
            rootView.getLocationOnScreen(rootPos);
            getLocationOnScreen(ownPos);
            captureCanvas.scale(1f / SCALE, 1f / SCALE);
            captureCanvas.translate(rootPos[0] - ownPos[0], rootPos[1] - ownPos[1]);
            if (frameClearDrawable != null) {
                frameClearDrawable.draw(captureCanvas);
            }
            capturing = true;
            try {
                rootView.draw(captureCanvas);
            } finally {
                capturing = false;
            }
            Bitmap blurred = blurAlgorithm.blur(capture, blurRadius / SCALE);
            canvas.save();
            canvas.scale(SCALE, SCALE);
            canvas.drawBitmap(blurred, 0, 0, null);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }
}
