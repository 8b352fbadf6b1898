/*
 * Builds its layout in code: a SurfaceView for the camera preview, with an optional hint line at
 * the bottom. onResume opens the camera and starts its preview, and onPause releases it.
 * surfaceCreated points the preview at the SurfaceView. Every preview frame reaches
 * onPreviewFrame, where the first successful decode sets the result and finishes the activity.
 */
package com.galnovex.uap.um.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Properties;

/**
 * The scanner screen: shows the camera's preview and decodes its frames (QR and bar codes) until
 * one reads, then returns it as the "code" extra of the result and finishes.
 */
public class UMTwoDCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Holds the decoded text under "code" once a frame reads.
	 */
	private final Properties mTwoDCode = new Properties();
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		root.addView(preview);
		// The hint is shown unless the "framevisible" extra is exactly "false", so a missing extra
		// shows it; its text is the "frametext" extra.
		if (!"false".equals(getIntent().getStringExtra("framevisible"))) {
			TextView hint = new TextView(this);
			hint.setText(getIntent().getStringExtra("frametext"));
			hint.setTextColor(Color.WHITE);
			hint.setGravity(Gravity.CENTER);
			root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open gives the first back-facing camera, or null on a device without one; then no
		// preview starts and no frame arrives.
		mCamera = Camera.open();
		if (mCamera != null) {
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The preview callback is cleared before release, so no frame reaches onPreviewFrame
			// after the camera is gone.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// While mCamera is null nothing is attached, and preview failures are only printed.
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Decodes one preview frame (NV21: its first width * height bytes are the luminance).
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame (left and top 0, full width and height), and the image
		// is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// No hints were set on the reader, so it tries every format it supports; a frame
			// without a readable code throws ReaderException.
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			mTwoDCode.setProperty("code", result.getText());
			setResult(RESULT_OK, new Intent().putExtra("code", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// The reader is reset after every frame, decoded or not, so state from one attempt
			// does not carry into the next.
			mReader.reset();
		}
	}

	/**
	 * What the scan read: "code" once a frame has decoded.
	 */
	public Properties getTwoDCode() {
		return mTwoDCode;
	}
}
