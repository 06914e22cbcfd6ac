/*
 * Runs a full-screen barcode scan and returns the result to the caller: the decoded Code with
 * RESULT_OK, or an exception with RESULT_CANCELED. It reads the license, app ID, customer key and
 * decoder options from the starting Intent and builds a ViewfinderView inside a centered layout. A
 * background InitializationTask builds the License, waits for the camera and picks a focus mode,
 * while bit flags in mState keep it in step with the lifecycle callbacks. Until the STARTING flag
 * is cleared, onResume and handleMessage keep rescheduling MSG_RESUME every 500 ms; after that,
 * resume() starts the livestream, the autofocus timer and decoding.
 */
package de.norsalin.neoreadersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ViewfinderActivity
  extends Activity
  implements Handler.Callback, ViewfinderListener, Runnable
{
  private static final String TAG = "ViewfinderActivity";
  private LinearLayout mLayout;
  private ViewfinderView mViewfinder;
  private String mAppID;
  private byte[] mCustomerKey;
  /**
   * Bit flags that are combined in mState, so several can be set at once; for example, a pause
   * during initialization leaves STARTING|PAUSING, which is 9.
   */
  private static final int ACTIVITY_STARTING = 1;
  private static final int ACTIVITY_RUNNING = 2;
  private static final int ACTIVITY_FINISHING = 4;
  private static final int ACTIVITY_PAUSING = 8;
  /**
   * The only message this activity's Handler acts on; every pending copy is removed in onPause.
   */
  private static final int MSG_RESUME = 2;
  private int mState;
  private License mLicense;
  private Handler mHandler;
  /**
   * Autofocus interval in seconds, read from the Intent; 0 or less keeps startAutoFocussingTimer
   * from posting anything.
   */
  private int autofocus;
  /**
   * Stays null until InitializationTask finds a camera, so the autofocus timer cannot start before
   * then.
   */
  private FocusMode mFocusMode;
  private boolean oneD;
  private boolean dm;
  private boolean qr;
  private boolean aztec;
  private boolean pdf417;
  private boolean flashlight;
  private boolean debugOverlay;
  private InitializationTask mIT;
  /**
   * Keys for the extras a caller puts into the starting Intent. onCreate reads them as literal
   * strings, so changing a constant here does not change which extra is read.
   */
  public static final String LICENSE = "license";
  public static final String APP_ID = "app_id";
  public static final String CUSTOMER_KEY = "ckey";
  private byte[] license;
  public static final String RESOLUTION = "resolution";
  public static final String SCALE_TYPE = "scale";
  public static final String AUTOFOCUS = "autofocus";
  public static final String FLASHLIGHT = "flashlight";
  public static final String DEBUG_OVERLAY = "debug_overlay";
  public static final String CAMERA_TYPE = "camera";
  public static final String ONE_D = "1D";
  public static final String DM = "DM";
  public static final String QR = "QR";
  public static final String AZTEC = "Aztec";
  public static final String PDF417 = "PDF417";
  /**
   * Keys for the extras of the result Intent: a Code on success, and an exception on every cancel
   * path except the back key.
   */
  public static final String CODE = "code";
  public static final String EXCEPTION = "exception";
  
  static
  {
    // Runs when the class is loaded, before any instance exists; if the native library cannot be
    // loaded, the class fails to initialize and the activity cannot start.
    System.loadLibrary("lavalib");
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // On API level 8 for one device model, the orientation is forced to landscape before any views
    // are built.
    if ((Build.VERSION.SDK_INT == 8) && (Build.MODEL.equals("GT-P1000")))
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    // Masking with the complement of -1 clears every flag, so each creation starts from state 0
    // before STARTING is set.
    unsetState(-1);
    
    setState(ACTIVITY_STARTING);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    this.mHandler = new Handler(this);
    
    Intent intent = getIntent();
    this.license = intent.getByteArrayExtra("license");
    this.mAppID = intent.getStringExtra("app_id");
    this.mCustomerKey = intent.getByteArrayExtra("ckey");
    
    this.oneD = intent.getBooleanExtra("1D", false);
    this.dm = intent.getBooleanExtra("DM", false);
    this.qr = intent.getBooleanExtra("QR", false);
    this.aztec = intent.getBooleanExtra("Aztec", false);
    this.pdf417 = intent.getBooleanExtra("PDF417", false);
    this.autofocus = intent.getIntExtra("autofocus", 0);
    this.flashlight = intent.getBooleanExtra("flashlight", false);
    this.debugOverlay = intent.getBooleanExtra("debug_overlay", false);
    

    String errorMessage = null;
    // The app ID and customer key are rejected when null or empty, but the license only when null,
    // so an empty license array passes this check.
    if ((this.mAppID == null) || ((this.mAppID != null) && (this.mAppID.length() == 0))) {
      errorMessage = "appID must not be null";
    } else if ((this.mCustomerKey == null) || ((this.mCustomerKey != null) && (this.mCustomerKey.length == 0))) {
      errorMessage = "customerKey must not be null";
    } else if (this.license == null) {
      errorMessage = "license must not be null";
    }
    if (errorMessage != null)
    {
      // Invalid input ends the activity at once with an InvalidParameterException, and no view or
      // init task is created.
      Intent result = new Intent();
      result.putExtra("exception", new InvalidParameterException(errorMessage));
      setResult(RESULT_CANCELED, result);
      finish();
    }
    else
    {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.CENTER;
      LinearLayout.LayoutParams layoutParams1;
      // With scale type NONE the view wraps its content and is centered; any other scale type
      // stretches it to the parent.
      if (getIntent().getIntExtra("scale", ViewfinderView.SCALE_TYPE_ASPECT) == ViewfinderView.SCALE_TYPE_NONE) {
        layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      } else {
        layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      }
      layoutParams1.gravity = Gravity.CENTER;
      
      this.mLayout = new LinearLayout(this);
      this.mLayout.setLayoutParams(params);
      this.mLayout.setGravity(Gravity.CENTER);
      
      this.mViewfinder = new ViewfinderView(this);
      this.mViewfinder.onCreate();
      this.mViewfinder.setResolution(getIntent().getIntExtra("resolution", ViewfinderView.RESOLUTION_HIGH));
      this.mViewfinder.setScaleType(getIntent().getIntExtra("scale", ViewfinderView.SCALE_TYPE_ASPECT));
      this.mViewfinder.setCameraType(getIntent().getIntExtra("camera", ViewfinderView.CAMERA_FACING_BACK));
      this.mViewfinder.useFlash(this.flashlight);
      this.mViewfinder.setDebugOverlayEnabled(this.debugOverlay);
      
      // Converts 8 dp to pixels; at density 2.0 the logo margin becomes 16 px on each side.
      int margin = (int)(8.0F * getResources().getDisplayMetrics().density);
      this.mViewfinder.setLogoMargins(margin, margin, margin, margin);
      

      this.mViewfinder.use1DEngine(this.oneD);
      this.mViewfinder.useDMEngine(this.dm);
      this.mViewfinder.useQREngine(this.qr);
      this.mViewfinder.useAztecEngine(this.aztec);
      this.mViewfinder.usePDF417Engine(this.pdf417);
      
      this.mViewfinder.addViewfinderListener(this);
      
      this.mViewfinder.setLayoutParams(layoutParams1);
      
      this.mLayout.addView(this.mViewfinder, layoutParams1);
      
      addContentView(this.mLayout, params);
      
      // The task's result is handled in onPostExecute, and the reference is kept so that onPause
      // can cancel it when the activity finishes.
      this.mIT = ((InitializationTask)new InitializationTask().executePooled(new Void[0]));
    }
  }
  
  private void allowOrientationChanges() {
    // Levels 7 and below keep their current orientation. Level 8 gets SENSOR, and later levels get
    // FULL_SENSOR.
    if (Build.VERSION.SDK_INT > 7) {
      if (Build.VERSION.SDK_INT > 8) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    // Drops any queued resume so the livestream is not restarted while the activity is paused.
    this.mHandler.removeMessages(MSG_RESUME);
    if (isFinishing())
    {
      if (this.mIT != null)
      {
        this.mIT.cancel(true);
        this.mIT = null;
      }
      // Clearing 3 removes both STARTING and RUNNING. Setting FINISHING then makes resume() and
      // the decoding callback ignore later events.
      unsetState(3);
      
      setState(ACTIVITY_FINISHING);
    }
    else if (issetState(ACTIVITY_RUNNING) || issetState(ACTIVITY_STARTING))
    {
      // STARTING is left set here, so a pause during initialization gives STARTING|PAUSING, and
      // onPostExecute then skips starting decoding.
      unsetState(ACTIVITY_RUNNING);
      
      setState(ACTIVITY_PAUSING);
    }
    stopAutoFocussingTimer();
    this.mViewfinder.releaseCamera();
    this.mViewfinder.onPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    this.mViewfinder.onResume();
    // While initialization runs, the resume is only deferred; handleMessage keeps reposting it
    // until STARTING is cleared.
    if (issetState(ACTIVITY_STARTING))
    {
      unsetState(ACTIVITY_PAUSING);
      Message msg = Message.obtain();
      msg.what = MSG_RESUME;
      this.mHandler.sendMessageDelayed(msg, 500L);
    }
    else
    {
      resume();
    }
  }
  
  private void resume()
  {
    // The PAUSING flag is cleared and RUNNING is set before the camera starts. On the retry path
    // below, the state therefore already reads RUNNING while the livestream is down.
    if (!issetState(ACTIVITY_FINISHING))
    {
      if (issetState(ACTIVITY_PAUSING)) {
        unsetState(ACTIVITY_PAUSING);
      }
      setState(ACTIVITY_RUNNING);
      int error = this.mViewfinder.startLivestream();
      
      // Any other non-zero error is not retried, and the steps below still run.
      if (error != 0)
      {
        String errorMessage = "startLivestream returned " + error;
        // camera not ready yet: retry later
        if ((error == 4) || (error == 7))
        {
          Message msg = Message.obtain();
          msg.what = MSG_RESUME;
          this.mHandler.sendMessageDelayed(msg, 500L);
          
          return;
        }
      }
      // These run only after the livestream call has gone through without a retryable error.
      // Orientation is released last, once scanning is live.
      startAutoFocussingTimer();
      
      startLivestreamDecoding();
      
      allowOrientationChanges();
    }
  }
  
  protected void onStart()
  {
    super.onStart();
  }
  
  protected void onStop()
  {
    super.onStop();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // mViewfinder is null when onCreate rejected the Intent, so this guard keeps destroy from
    // failing in that case.
    if (this.mViewfinder != null)
    {
      this.mViewfinder.removeViewfinderListener(this);
      this.mViewfinder.onDestroy();
    }
  }
  
  public void onViewfinderInitialized() {}
  
  public void onError(int errorType, String errorMessage)
  {
    String errorTypeText = "error: " + errorType + " " + errorMessage;
    // Only error type 6 ends the scan, wrapping the type and message in a plain Exception; every
    // other type leaves scanning running.
    if (errorType == 6)
    {
      Intent result = new Intent();
      result.putExtra("exception", new Exception("error: " + errorType + " " + errorMessage));
      setResult(RESULT_CANCELED, result);
      finish();
    }
  }
  
  public void onLivestreamDecodingSucceeded(Code code)
  {
    // The FINISHING guard means the first decoded code wins; a later callback after finish() has
    // no effect on the result.
    if (!issetState(ACTIVITY_FINISHING))
    {
      this.mViewfinder.stopLivestreamDecoding();
      
      stopAutoFocussingTimer();
      
      Intent result = new Intent();
      result.putExtra("code", code);
      setResult(RESULT_OK, result);
      finish();
    }
  }
  
  public void onLivestreamDecodingFailed() {}
  
  public void onSnapshotDecodingSucceeded(Code code) {}
  
  public void onSnapshotDecodingFailed() {}
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result = true;
    // The back key cancels with an empty result Intent, which has no exception extra.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      setResult(RESULT_CANCELED, new Intent());
      finish();
    }
    else if (keyCode == KeyEvent.KEYCODE_FOCUS)
    {
      // This compares for equality, so manual focus works only when RUNNING is the sole flag; for
      // example, STARTING|RUNNING (3) ignores the key.
      if (this.mState == ACTIVITY_RUNNING) {
        this.mViewfinder.autofocus();
      }
    }
    else if (keyCode != KeyEvent.KEYCODE_CAMERA)
    {
      result = super.onKeyDown(keyCode, event);
    }
    
    return result;
  }
  
  private void startAutoFocussingTimer()
  {
    // The first autofocus fires after 500 ms. Then run() repeats every autofocus seconds, for
    // example every 3000 ms for a value of 3. Removing the callbacks first keeps repeated starts
    // from stacking up two timers.
    if ((this.mFocusMode == FocusMode.AUTO) && (this.autofocus > 0))
    {
      this.mHandler.removeCallbacks(this);
      this.mHandler.postDelayed(this, 500L);
    }
  }
  
  private void stopAutoFocussingTimer()
  {
    this.mHandler.removeCallbacks(this);
  }
  
  private void startLivestreamDecoding()
  {
    try
    {
      // When the license does not allow decoding, the activity returns the
      // InsufficientLicenseException to the caller and finishes.
      this.mViewfinder.startLivestreamDecoding(this.mLicense);
    }
    catch (InsufficientLicenseException e)
    {
      e.getMessage();
      
      Intent result = new Intent();
      result.putExtra("exception", e);
      setResult(RESULT_CANCELED, result);
      finish();
    }
  }
  
  private void setState(int state)
  {
    int oldState = this.mState;
    this.mState |= state;
    String logstring = "state: " + getState(oldState) + " => " + getState(this.mState);
  }
  
  private void unsetState(int state)
  {
    int oldState = this.mState;
    // XOR with all ones yields the bitwise complement, so only the given bits are cleared. For
    // example, unsetState(8) on state 9 leaves 1.
    this.mState &= (state ^ 0xFFFFFFFF);
    String logstring = "state: " + getState(oldState) + " => " + getState(this.mState);
  }
  
  private boolean issetState(int state)
  {
    // This is true only when every bit in the argument is set; for unsetState(3) the matching
    // check would need both STARTING and RUNNING.
    return (this.mState & state) == state;
  }
  
  private String getState(int state)
  {
    String result = "";
    if (state == 0)
    {
      result = "0";
    }
    else
    {
      if ((state & ACTIVITY_STARTING) == ACTIVITY_STARTING) {
        result = result + "ACTIVITY_STARTING ";
      }
      if ((state & ACTIVITY_RUNNING) == ACTIVITY_RUNNING) {
        result = result + "ACTIVITY_RUNNING ";
      }
      if ((state & ACTIVITY_PAUSING) == ACTIVITY_PAUSING) {
        result = result + "ACTIVITY_PAUSING ";
      }
      if ((state & ACTIVITY_FINISHING) == ACTIVITY_FINISHING) {
        result = result + "ACTIVITY_FINISHING ";
      }
    }
    return result;
  }
  
  public boolean handleMessage(Message message)
  {
    String logstring = "handleMessage " + message.what;
    switch (message.what)
    {
    case MSG_RESUME: 
      // Reposts a copy of the message every 500 ms for as long as initialization is pending. After
      // that, the resume runs unless the activity is finishing or paused.
      if (issetState(ACTIVITY_STARTING))
      {
        Message msg = Message.obtain(message);
        this.mHandler.sendMessageDelayed(msg, 500L);
      }
      else if ((!issetState(ACTIVITY_FINISHING)) && 
        (!issetState(ACTIVITY_PAUSING))) {
        resume();
      }
      break;
    }
    // Returning false lets the Handler's own handleMessage run too.
    return false;
  }
  
  public void run()
  {
    this.mViewfinder.autofocus();
    // Reschedules itself, so autofocus keeps repeating until stopAutoFocussingTimer removes this
    // Runnable.
    this.mHandler.postDelayed(this, this.autofocus * 1000);
  }
  
  private static enum FocusMode
  {
    NA,  AUTO,  MACRO,  CONTINUOUS;
    
    private FocusMode() {}
  }
  
  /**
   * Does the slow startup work off the UI thread. Each checked exception listed below is returned
   * rather than thrown, so onPostExecute can pass it back to the caller.
   */
  private class InitializationTask
    extends PooledAsyncTask<Void, Integer, Exception>
  {
    protected InitializationTask() {}
    
    protected Exception doInBackground(Void... params)
    {
      Exception result = null;
      Thread.currentThread().setName(getClass().getSimpleName());
      String logstring = getClass().getSimpleName() + " with TID " + android.os.Process.myTid();
      try
      {
        if (!isCancelled())
        {
          ViewfinderActivity.this.mLicense = new License(ViewfinderActivity.this, ViewfinderActivity.this.mAppID, ViewfinderActivity.this.license, ViewfinderActivity.this.mCustomerKey);
          long expirationTimeInMilis = ViewfinderActivity.this.mLicense.getExpirationMilis();
          long currentTimeInMilis = System.currentTimeMillis();
          
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
          sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
          
          logstring = "now: " + currentTimeInMilis;
          logstring = "now: " + sdf.format(new Date(currentTimeInMilis));
          logstring = "expire: " + sdf.format(new Date(expirationTimeInMilis));
          
          // An invalid license is turned into an exception here, so it ends the activity through
          // onPostExecute.
          if (!ViewfinderActivity.this.mLicense.isValid()) {
            throw new InsufficientLicenseException();
          }
          // wait up to three seconds for the camera to become available
          for (int part = 0; ViewfinderActivity.this.mViewfinder.getCamera() == null; part++)
          {
            try
            {
              Thread.sleep(1000L);
              if (isCancelled()) {
                return null;
              }
            }
            catch (InterruptedException localInterruptedException)
            {
              break;
            }
            // The counter stops the loop after the third sleep, and an interrupt ends the wait at
            // once. If no camera appears, the focus mode stays null.
            if (part == 2) {
              break;
            }
          }
          if (ViewfinderActivity.this.mViewfinder.getCamera() != null)
          {
            if (isCancelled()) {
              return null;
            }
            List<String> focusModes = ViewfinderActivity.this.mViewfinder.getFocusModes();
            // The timer-driven autofocus is used only when "auto" is listed. NA, like null, keeps
            // startAutoFocussingTimer from posting.
            if ((focusModes != null) && (focusModes.contains("auto")))
            {
              ViewfinderActivity.this.mFocusMode = ViewfinderActivity.FocusMode.AUTO;
              ViewfinderActivity.this.mViewfinder.setFocusMode("auto");
            }
            else
            {
              ViewfinderActivity.this.mFocusMode = ViewfinderActivity.FocusMode.NA;
            }
          }
          if (isCancelled()) {
            return null;
          }
        }
      }
      catch (InvalidKeyException ike)
      {
        result = ike;
      }
      catch (NoSuchAlgorithmException nsae)
      {
        result = nsae;
      }
      catch (NoSuchPaddingException nspe)
      {
        result = nspe;
      }
      catch (IllegalBlockSizeException ibse)
      {
        result = ibse;
      }
      catch (BadPaddingException bpe)
      {
        result = bpe;
      }
      catch (InsufficientLicenseException ile)
      {
        result = ile;
      }
      catch (InvalidParameterException ipe)
      {
        result = ipe;
      }
      return result;
    }
    
    protected void onPostExecute(Exception exception)
    {
      if (exception == null)
      {
        // If the activity was paused during initialization, nothing starts here; the later
        // onResume goes through resume(), which clears PAUSING.
        if (!ViewfinderActivity.this.issetState(ACTIVITY_PAUSING))
        {
          ViewfinderActivity.this.startLivestreamDecoding();
          ViewfinderActivity.this.startAutoFocussingTimer();
          // Resets every flag and leaves RUNNING alone. The MSG_RESUME still pending from onResume
          // then calls resume(), which starts the livestream.
          ViewfinderActivity.this.unsetState(-1);
          ViewfinderActivity.this.setState(ACTIVITY_RUNNING);
        }
      }
      else
      {
        String message = exception.getMessage();
        
        // Passes the failure back to the caller, for example a crypto exception raised while the
        // License was built.
        Intent result = new Intent();
        result.putExtra("exception", exception);
        ViewfinderActivity.this.setResult(RESULT_CANCELED, result);
        ViewfinderActivity.this.finish();
      }
      // Runs on both paths; after a success while not paused the flags were already reset just
      // above, so this leaves RUNNING alone.
      ViewfinderActivity.this.unsetState(ACTIVITY_STARTING);
    }
  }
}
