/*
 * The preview surface's lifetime drives the camera: surfaceCreated opens and configures it and
 * starts frames flowing to onPreviewFrame. surfaceDestroyed, or the first decoded code, releases
 * it through closeCamera. Because the camera is opened on the main thread, preview frames and the
 * decode result arrive there too, so onDecoded can update views directly.
 */
package com.nortaren.android.widget.qr;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nortaren.android.R;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.SoundPlayer;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.ui.BaseActivity;

import java.util.List;

/**
 * 扫一扫：相机预览的每一帧用 ZXing 解码，解出后停止预览、显示扫描内容并播放提示音。
 * The camera is opened with the preview surface and released when the surface goes away.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera = null;
	/**
	 * Preview frame size, read once the parameters are final; onPreviewFrame needs it to interpret
	 * the raw bytes.
	 */
	private int previewWidth, previewHeight;
	private final MultiFormatReader reader = new MultiFormatReader();

	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);

		resultView = findViewById(R.id.result);

		SurfaceView previewView = findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// The 90-degree rotation only turns what is drawn on screen; the frame bytes keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);

			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Continuous focus is set only when the camera lists it, since setParameters rejects
			// an unsupported value.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;

			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Camera.open gives null on a device without a back camera.
			LogUtil.log(getClass(), "openCamera | exception, errmsg=" + e.getMessage());
			closeCamera();
			UiUtils.showToast(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/** Each preview frame (NV21) is decoded; a frame with no code waits for the next one. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole frame is used as the crop; PlanarYUVLuminanceSource reads the first
		// width*height bytes, which in NV21 are the luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
				previewHeight, 0, 0, previewWidth, previewHeight, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			onDecoded(result.getText());
		} catch (ReaderException e) {
		} finally {
			// Resetting after every attempt, success or not, keeps one frame's decoder state from
			// carrying into the next.
			reader.reset();
		}
	}

	private void onDecoded(String text) {
		closeCamera();

		resultView.setText(text);
		resultView.setVisibility(View.VISIBLE);

		if (userInfo.isPlayAudio()) {
			SoundPlayer.playRaw(this, null, R.raw.beep);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The preview callback is cleared first so no frame reaches onPreviewFrame after
			// release; setting camera to null turns later calls into no-ops.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
