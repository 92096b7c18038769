package app.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import analytics.Analytics;

/**
 * Turns the device torch on and off. It uses CameraManager on Android 6.0 and above, and the
 * legacy Camera API below that.
 */
public class FlashlightHelper {
	private Camera camera = null;
	private boolean cameraOpened = false;
	public boolean torchOn = false;
	private Context context;

	public FlashlightHelper(Context context) {
		this.context = context;
	}

	/**
	 * Fallback for devices below Android 6.0, using the legacy
	 * Camera API.
	 */
	private void setLegacyTorch(boolean mTorchOn) {
		try {
			// The legacy camera is opened only when this helper does not already hold it. Opening
			// it fails while another app holds the camera, and that failure is caught below.
			if (!cameraOpened) {
				camera = Camera.open();
				cameraOpened = true;
			}

			if (mTorchOn) {

				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
				camera.startPreview();
			} else {

				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();
				// Turning off releases the camera, so the next turn-on opens it again.
				camera.release();
				cameraOpened = false;
			}
		} catch (Exception e) {
			Log.e("Error with FlashLight:", e.getMessage());
		}

	}

	/**
	 * @TargetApi specifies the minimum api needed to run
	 * the underlying method
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setTorch(Context context, boolean mTorchOn) {

		if (mTorchOn == true) {
			Analytics.trackEvent("Flashlight");
		}

		CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		// The flag is set before the attempt. It stays set even if no camera or flash is found or
		// the call fails.
		this.torchOn = mTorchOn;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Uses the first listed camera id. The flash feature check covers the device, not
				// that specific camera.
				if (cameraManager.getCameraIdList().length > 0) {
					String cameraId = cameraManager.getCameraIdList()[0];
					if (hasFlashFeature()) {
						cameraManager.setTorchMode(cameraId, mTorchOn);
					}
				}
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		} else {
			setLegacyTorch(mTorchOn);
		}

	}


	/**
	 * @return true if flash feature
	 * available, false otherwise
	 */
	public boolean hasFlashFeature() {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}


}
