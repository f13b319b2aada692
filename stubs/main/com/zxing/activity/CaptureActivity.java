/*
 * Stand-in for the QR code scanner (the zxing Android port's CaptureActivity, outside code that is
 * not served). Its camera is a device, so this stand-in takes the camera frame from the image file
 * named by the system property "scanner.image" (e.g. -Dscanner.image=/path/to/nvr_qr.png),
 * decodes it with zxing core (MultiFormatReader over an RGBLuminanceSource and a HybridBinarizer),
 * and, as the real scanner does, starts ManualDdnsIPActivity with "uid_result" = the decoded text and
 * "addNVRType" passed through from its own intent, then finishes. When no file is given or nothing
 * decodes it shows add_camera_scan_fail and finishes.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quatelio.xpyguardian.R;
import com.zendevo.foscamnvr.view.subview.add.ManualDdnsIPActivity;

import java.io.File;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";
	/** System property naming the image file that plays the camera frame. */
	public static final String PROPERTY_SCAN_IMAGE = "scanner.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String text = decode(System.getProperty(PROPERTY_SCAN_IMAGE));
		// A single failed decode ends the scan with the failure message. A zxing camera scanner
		// instead asks the camera for another preview frame after each failed decode and goes on
		// scanning until one decodes.
		if (text == null) {
			Toast.makeText(this, R.string.add_camera_scan_fail, Toast.LENGTH_SHORT).show();
		} else {
			Intent result = new Intent(this, ManualDdnsIPActivity.class);
			result.putExtra("uid_result", text);
			Serializable addNVRType = intent.getSerializableExtra("addNVRType");
			if (addNVRType != null) {
				result.putExtra("addNVRType", addNVRType);
			}
			startActivity(result);
		}
		finish();
	}

	/**
	 * The text of the first code found in the image, or null when there is no image or no code.
	 */
	private String decode(String imagePath) {
		if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
			Log.e(TAG, "no camera frame: " + imagePath);
			return null;
		}
		Bitmap frame = BitmapFactory.decodeFile(imagePath);
		if (frame == null) {
			Log.e(TAG, "not an image: " + imagePath);
			return null;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		frame.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			Log.i(TAG, "decoded " + result.getBarcodeFormat() + ": " + result.getText());
			return result.getText();
		} catch (ReaderException e) {
			Log.e(TAG, "no code in " + imagePath);
			return null;
		}
	}
}
