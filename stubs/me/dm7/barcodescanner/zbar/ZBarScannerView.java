/*
 * Stand-in for me.dm7.barcodescanner:zbar's ZBarScannerView (the served one needs ZBar's Android-only native
 * decoder and opens the camera itself). This view opens no camera: it holds its settings and result handler,
 * and while started it decodes the preview frames it is given (Camera.PreviewCallback, Y plane of NV21) with
 * zxing, handing each QR code found to the handler once.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats = new ArrayList<>();
    private boolean autoFocus;
    private float aspectTolerance = 0.1f;
    private boolean started;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = new ArrayList<>(formats);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setAspectTolerance(float aspectTolerance) {
        this.aspectTolerance = aspectTolerance;
    }

    public void startCamera() {
        started = true;
    }

    public void stopCamera() {
        started = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!started || resultHandler == null || !formats.contains(BarcodeFormat.QRCODE)) return;

        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            com.google.zxing.Result decoded =
                    new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            Result result = new Result();
            result.setContents(decoded.getText());
            result.setBarcodeFormat(BarcodeFormat.QRCODE);
            // like the real view: one result per start; the handler restarts the scan if it wants more
            ResultHandler handler = resultHandler;
            resultHandler = null;
            handler.handleResult(result);
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } catch (ReaderException e) {
            // unreadable code in this frame: wait for the next one
        }
    }
}
