package capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ScreenCapture {

    private Bitmap frame;

    public void init() throws Exception {
        if (takeFrame() == null) {
            throw new Exception("screencap gave no image");
        }
    }

    // A PNG of the screen from screencap; recycles the frame before.
    public Bitmap takeFrame() throws Exception {
        release();
        frame = BitmapFactory.decodeStream(new ProcessBuilder("screencap", "-p").start().getInputStream());
        return frame;
    }

    public void release() {
        if (frame != null) {
            frame.recycle();
        }
    }
}
