/*
 * Stand-in for the device's camera (not part of the app): a Robolectric shadow of
 * android.hardware.Camera. Robolectric's ShadowCamera hands takePicture's JPEG callback an empty
 * byte array; this one hands over a real JPEG frame (1600x1200, drawn and compressed in code), so
 * CameraActivity's capture path runs as on a phone. Tests use it with @Config(shadows = JpegCamera.class)
 * and real graphics (@GraphicsMode(NATIVE)).
 */
package localserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    /**
     * Calls shutter and then jpeg at once on the caller's thread and never calls raw. Android's
     * Camera delivers these callbacks later and needs an active preview.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(frame(), camera);
        }
    }

    /** A JPEG frame: a sky-and-road picture with a car-coloured block. */
    public static byte[] frame() {
        // The frame is always 1600x1200 at JPEG quality 90, whatever Camera.Parameters set. A real
        // camera uses the configured picture size and JPEG quality.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(120, 170, 220));
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 800, 1600, 1200, paint);
        paint.setColor(Color.rgb(200, 40, 40));
        canvas.drawRect(400, 550, 1200, 900, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
