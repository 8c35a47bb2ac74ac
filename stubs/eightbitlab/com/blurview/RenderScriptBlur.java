// Stand-in for BlurView (not served by any registry here): the blur algorithm object passed to
// BlurView.setBlurAlgorithm; blurs by scaling the picture down and up again with filtering.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }

    public Bitmap blur(Bitmap source, float radius) {
        int factor = Math.max(2, Math.round(radius));
        int w = Math.max(1, source.getWidth() / factor);
        int h = Math.max(1, source.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
