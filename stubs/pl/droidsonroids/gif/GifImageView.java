// Stand-in for android-gif-drawable's GifImageView, whose served build loads a native library made for devices
// only: here it is a plain ImageView, which shows the first frame of the GIF it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
