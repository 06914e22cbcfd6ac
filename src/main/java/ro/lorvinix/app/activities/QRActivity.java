/*
 * Runs a camera screen that scans one QR code, sends its bytes to the server as a hex string, and
 * finishes with the server's verdict as the activity result. onResume starts the camera preview
 * and posts two self-reposting handler tasks. One triggers autofocus every 2.5 seconds. The other
 * polls every 100 ms until license validation has called back and the camera exists, then sets up
 * a QR-only decoder. A decoded code reaches handleBarcode, which stops the camera, beeps, vibrates
 * and sends a DataPostRequest built from the intent's url, id and type. The running flag, cleared
 * in onPause, stops both tasks.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.norsalin.neoreadersdk.Code;
import de.norsalin.neoreadersdk.License;
import de.norsalin.neoreadersdk.ViewfinderListener;
import de.norsalin.neoreadersdk.ViewfinderView;

import org.acra.ACRA;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.DataPostRequest;
import ro.lorvinix.app.net.response.ActionResponse;
import ro.lorvinix.app.util.LicenseValidator;
import ro.lorvinix.app.util.Sha512Hasher;

public class QRActivity extends FragmentActivity implements View.OnClickListener, ViewfinderListener, ApiCallListener,
		ApiFailureListener, LicenseValidator.LicenseListener {
	/**
	 * Main-thread handler that runs the autofocus and decode polling tasks; it is created in
	 * onCreate so onResume can post to it.
	 */
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Read before onStart and onResume make this the current activity.
		previousActivity = LorviNix.instance.currentActivity;

		setContentView(R.layout.activity_qr);

		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();

		overridePendingTransition(0, 0);

		application = (LorviNix) getApplication();
		application.currentActivity = this;

		findViewById(R.id.exit).setOnClickListener(this);

		viewfinder = (ViewfinderView) findViewById(R.id.viewfinderView);

		// The extras are reread on every resume and go unchanged into the DataPostRequest in
		// handleBarcode; a caller that omits type gets "pay".
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		scanUrl = getIntent().getStringExtra("url");

		if (type == null) {
			type = "pay";
		}

		findViewById(R.id.cancelScanning).setVisibility(View.GONE);
		findViewById(R.id.flash).setOnClickListener(this);

		// The preview starts here, but decoding waits for DecodeTask because it needs a validated
		// license and an opened camera.
		viewfinder.startLivestream();
		viewfinder.setScaleType(2);
		viewfinder.setResolution(2);
		viewfinder.setFocusMode("auto");

		// Must be set before either task is posted, since both return without reposting while it
		// is false.
		running = true;
		handler.postDelayed(autofocusTask, 100);

		// The validator answers through onLicenseValidated, which sets licenseLoaded, or
		// onLicenseValidationFailed, which finishes the screen.
		LicenseValidator.validateLicense(getApplicationContext(), this);

		handler.postDelayed(decodeTask, 100);
	}

	@Override
	public void onPause() {
		// With both callbacks removed and running cleared, neither task runs or reposts while
		// paused; onResume posts them again.
		handler.removeCallbacks(autofocusTask);
		handler.removeCallbacks(decodeTask);
		// Removing the listener stops decode callbacks from reaching handleBarcode after pause;
		// startScanning adds it again on the next resume.
		viewfinder.removeViewfinderListener(this);
		running = false;
		viewfinder.stopLivestreamDecoding();
		viewfinder.stopLivestream();

		setResult(Activity.RESULT_CANCELED, new Intent());

		super.onPause();
	}

	// Waits until the license is validated and the camera is available before scanning starts.
	class DecodeTask implements Runnable {
		@Override
		public void run() {
			// Each run ends one of three ways: it stops because the screen paused, reposts itself
			// after 100 ms while a precondition is missing, or calls startScanning and stops
			// reposting.
			if (!running)
				return;

			if (!licenseLoaded) {
				handler.postDelayed(this, 100);
				return;
			}

			if (viewfinder.getCamera() == null) {
				handler.postDelayed(this, 100);
				return;
			}

			startScanning();
		}
	}

	/**
	 * Calls autofocus and reposts itself every 2500 ms until running is false or handleBarcode or
	 * onPause removes it.
	 */
	class AutoFocusTask implements Runnable {
		@Override
		public void run() {
			if (!running) {
				return;
			}

			viewfinder.autofocus();

			handler.postDelayed(this, 2500);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marks this activity started and the one that opened it stopped; onStop reverses the
		// pair.
		LorviNix.instance.onStartActivity(this);
		LorviNix.instance.onStopActivity(previousActivity);
	}

	@Override
	public void onStop() {
		LorviNix.instance.onStartActivity(previousActivity);
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.flash:
			// The icon shows what the next tap will do: the off icon while the torch is on. Flash
			// exceptions are caught, so the flag and icon still change.
			isTorchOn = !isTorchOn;
			if (isTorchOn) {
				((ImageView) findViewById(R.id.flash)).setImageResource(R.drawable.ic_flash_off);
				try {
					viewfinder.useFlash(true);
					viewfinder.turnOnFlash();
				} catch (Exception e) {
				}
			} else {
				((ImageView) findViewById(R.id.flash)).setImageResource(R.drawable.ic_flash_on);
				try {
					viewfinder.turnOffFlash();
					viewfinder.useFlash(false);
				} catch (Exception e) {
				}
			}
			break;

		case R.id.exit:
			onBackPressed();
			break;
		}
	}

	@Override
	public boolean onApiCallFailed(ApiRequest apiRequest, boolean fromThread) {
		// On the worker thread, return false and leave the screen open.
		if (fromThread) {
			return false;
		}

		// Only failures reported on the main thread reach handleQRFailed.
		return handleQRFailed(apiRequest);
	}

	@Override
	public void onApiCallComplete(ApiRequest apiRequest, boolean fromThread) {
		if (fromThread) {
			return;
		}

		if (apiRequest.request instanceof DataPostRequest) {
			handleQRValidated(apiRequest);
		}
	}

	/**
	 * For status 404, 400 or 408 it finishes with RESULT_OK, result "failed" and the server
	 * message, and returns false; any other status returns true and leaves the screen open with
	 * the camera already stopped.
	 */
	private boolean handleQRFailed(ApiRequest apiRequest) {
		boolean handled = true;
		if (apiRequest.statusCode == 404 || apiRequest.statusCode == 400 || apiRequest.statusCode == 408) {
			handled = false;

			Intent intent = new Intent();
			intent.putExtra("result", "failed");
			intent.putExtra("message", apiRequest.apiResult.message);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		return handled;
	}

	/**
	 * Casts the result to ActionResponse, so a DataPostRequest reply must be of that type; its
	 * fields and the whole response go back as extras with result "success".
	 */
	private void handleQRValidated(ApiRequest apiRequest) {
		ActionResponse response = (ActionResponse) apiRequest.apiResult;

		Intent intent = new Intent();
		intent.putExtra("result", "success");
		intent.putExtra("message", apiRequest.apiResult.message);
		intent.putExtra("topLogo", response.topLogo);
		intent.putExtra("hasPoints", response.hasPoints);
		intent.putExtra("points", response.points);
		intent.putExtra("pLogo", response.pLogo);
		intent.putExtra("code", response.code);
		intent.putExtra("barcode", response.barcode);
		intent.putExtra("response", response);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Called by both decode-success callbacks with the raw code bytes. Autofocus and decoding stop
	 * first so no second code is sent; decodeTask no longer reposts once scanning has started.
	 */
	public void handleBarcode(byte[] barcode) {
		handler.removeCallbacks(autofocusTask);
		viewfinder.stopLivestreamDecoding();
		viewfinder.stopLivestream();

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		new AudioTask().execute(R.raw.beep);
		if (vibrator != null) {
			vibrator.vibrate(100);
		}

		data = Sha512Hasher.toHex(barcode);
		// This activity is both listener arguments, so the reply returns through onApiCallComplete
		// or onApiCallFailed.
		LorviNix.instance.networkClient().send(new DataPostRequest(scanUrl, id, type, data), this, this);
	}

	/**
	 * Plays a raw sound resource off the main thread, polling every 100 ms until playback ends so
	 * the player can then be released; if MediaPlayer.create returns null, nothing plays.
	 */
	class AudioTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... args) {
			Thread.currentThread().setName(getClass().getSimpleName());

			MediaPlayer player = MediaPlayer.create(QRActivity.this, args[0]);

			if (player != null) {
				player.start();
				while (player.isPlaying()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				player.release();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	@Override
	public void onError(int error, String errorText) {
		// Only error codes 2 and 3 show a message; other codes are ignored.
		switch (error) {
		case 2:
			Toast.makeText(this, R.string.qr_scan_error_1, Toast.LENGTH_SHORT).show();
			break;

		case 3:
			Toast.makeText(this, R.string.qr_scan_error_2, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onLivestreamDecodingFailed() {
	}

	@Override
	public void onLivestreamDecodingSucceeded(Code code) {
		handleBarcode(code.getCode());
	}

	@Override
	public void onSnapshotDecodingFailed() {
	}

	@Override
	public void onSnapshotDecodingSucceeded(Code code) {
		handleBarcode(code.getCode());
	}

	@Override
	public void onViewfinderInitialized() {
	}

	@Override
	public void onLicenseValidated() {
		// DecodeTask sees this on its next 100 ms poll and starts scanning.
		licenseLoaded = true;
	}

	@Override
	public void onLicenseValidationFailed(Exception e) {
		// Finishing here ends DecodeTask too, which would otherwise keep polling for
		// licenseLoaded, because onPause clears running.
		Toast.makeText(this, R.string.qr_scan_error, Toast.LENGTH_SHORT).show();
		ACRA.getErrorReporter().handleSilentException(e);
		finish();
	}

	private volatile boolean isTorchOn = false;
	private volatile boolean running = false;

	private LorviNix application;
	private Activity previousActivity;
	private String id;
	private String type;
	private String data;
	private String scanUrl;

	private ViewfinderView viewfinder;

	private AutoFocusTask autofocusTask = new AutoFocusTask();

	private volatile boolean licenseLoaded = false;
	private DecodeTask decodeTask = new DecodeTask();

	/**
	 * Called once per resume from DecodeTask. It turns the torch on, registers for decode
	 * callbacks, enables only the QR engine, builds a License from the profile's license and
	 * AppConstants.keyBytes, and starts live decoding. Any exception shows an error, is reported
	 * silently through ACRA and finishes the screen.
	 */
	private void startScanning() {
		try {
			viewfinder.useFlash(true);
			viewfinder.turnOnFlash();
		} catch (Exception e) {
		}

		try {
			isTorchOn = true;
			viewfinder.addViewfinderListener(this);
			viewfinder.use1DEngine(false);
			viewfinder.useAztecEngine(false);
			viewfinder.useDMEngine(false);
			viewfinder.usePDF417Engine(false);
			viewfinder.useQREngine(true);
			viewfinder.autofocus();

			License license = new License(this, "390", LorviNix.instance.profile.neoReaderLicense, AppConstants.keyBytes);
			viewfinder.setLicense(license);

			viewfinder.startLivestreamDecoding(license);
		} catch (Exception e) {
			Toast.makeText(this, R.string.qr_scan_error, Toast.LENGTH_SHORT).show();
			ACRA.getErrorReporter().handleSilentException(e);
			finish();
		}
	}
}
