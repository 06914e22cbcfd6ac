/*
 * Shows a camera preview in a SurfaceView and decodes barcodes from preview frames or from still
 * pictures, reporting results and errors to registered ViewfinderListener objects. Settings come
 * from XML attributes in the constructor or from setters, and onMeasure may open the camera early
 * to choose a preview size and size the view to it. The surface callbacks drive the camera:
 * surfaceChanged opens and starts the preview through startLivestream, and surfaceDestroyed
 * releases it. Decoding needs a License passed through setLicense, which startLivestreamDecoding
 * and decodeSnapshot call first; it creates the Decoder and decides whether onDraw paints the
 * branding logo. Camera access is serialized on the shared mutex; preview start and decoding run
 * in pooled async tasks, and error reports are posted to the UI thread, so the Context must be an
 * Activity.
 */
package de.norsalin.neoreadersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ViewfinderView extends SurfaceView implements
	Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback, Camera.ShutterCallback, SurfaceHolder.Callback
{
	/**
	 * Facing values compared with Camera.CameraInfo.facing when cameratype is resolved to a camera
	 * id.
	 */
	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;
	/**
	 * RESOLUTION_* values index the resolutions table in selectResolution; 0 means automatic, in
	 * which case no preview size is chosen by this class.
	 */
	public static final int RESOLUTION_HIGH = 3;
	public static final int RESOLUTION_LOW = 1;
	public static final int RESOLUTION_MEDIUM = 2;
	public static final int RESOLUTION_UNDEFINED = 0;
	/**
	 * Scale types used by onMeasure to size the view relative to the preview size.
	 */
	public static final int SCALE_TYPE_ASPECT = 1;
	public static final int SCALE_TYPE_CROP = 3;
	public static final int SCALE_TYPE_FULL = 2;
	public static final int SCALE_TYPE_NONE = 0;

	// Logging
	private final static String TAG = "NeoReaderSDK";
	private final static String TAG_PCB = "NeoReaderSDK_PCB";
	
	/**
	 * Kept to reach system services and cast to Activity in getCameraDisplayOrientation and
	 * callErrorListeners, so the view must be created with an Activity context.
	 */
	private Context context = null;

	/**
	 * Autofocus completion is ignored; autofocus() only triggers the focus run.
	 */
	public void onAutoFocus(boolean success, Camera camera) {}

	/**
	 * SDK level read once in the constructor and used to pick between old and per-id Camera APIs.
	 */
	private int mAndroidVersion;

	private Camera mCamera = null;
	/**
	 * Passed to Camera.open(int) on Gingerbread and later; setCameraIdByType and setCameraId keep
	 * it in step with cameratype.
	 */
	private int mCameraId = 0; // start with Camera.CameraInfo.CAMERA_FACING_BACK

	// SurfaceState
	enum SurfaceState
	{
		/**
		 * Tracks whether the surface exists; preview configuration, flash changes and live
		 * resolution changes only touch the running preview when it is SURFACE_CREATED.
		 */
		SURFACE_CREATED,	
		SURFACE_DESTROYED,
	};

	// lifecycle
	private enum Lifecycle
	{
		/**
		 * Set only by the onCreate/onResume/onPause/onDestroy methods the host forwards; only
		 * PAUSE and DESTROY change behaviour, in onMeasure. It starts out null, which onMeasure
		 * treats like an active state.
		 */
		CREATE,
		RESUME,
		PAUSE,
		DESTROY;
	}
	private Lifecycle lifecycle;
	
	/**
	 * Starts destroyed and becomes created in surfaceChanged when the holder reports it is still
	 * creating.
	 */
	private SurfaceState state = SurfaceState.SURFACE_DESTROYED;
	private SurfaceHolder mHolder = null;
	
	/**
	 * Current preview-start task; every path that starts a new one cancels an unfinished previous
	 * one first.
	 */
	private StartPreviewTask mSPT = null;
	
	// resolutions
	private int resolutions[] = {0, 320 * 240, 640 * 480, 1280 * 720 - 1};
	/**
	 * The resolutions table above gives each resolution setting an upper pixel bound, with the
	 * previous entry as lower bound. Preview size actually configured; null until
	 * selectResolution, setLivestreamResolution or the first preview frame fills it, and reset by
	 * releaseCamera so the next open picks again.
	 */
	private Resolution mPreviewResolution = null;
	/**
	 * Size chosen in onMeasure; read only by the debug overlay.
	 */
	private Resolution mMeasureResolution = null;
	/**
	 * Surface size from surfaceChanged; read only by the debug overlay.
	 */
	private Resolution mSurfaceResolution = null;
	/**
	 * Picture size reapplied whenever parameters are rebuilt; onPictureTaken overwrites it with
	 * the camera's actual picture size, and SnapshotDecoderTask checks the decoded JPEG against
	 * it.
	 */
	private Resolution mSnapshotResolution = null;

	/**
	 * Starts true so no logo is drawn until setLicense sees a license whose branding-off flag is
	 * not unlocked.
	 */
	private boolean brandingOff = true;
	
	// configuration
	private int resolution = 0; // automatic
	/**
	 * 2 is SCALE_TYPE_FULL; onMeasure may rewrite it from the layout params when a fixed
	 * resolution is set.
	 */
	private int scaletype = 2; // full
	/**
	 * Facing value, 0 back and 1 front, matched against CameraInfo.facing.
	 */
	private int cameratype = 0;
	/**
	 * Logo gravity and margins in pixels, used only by onDraw when branding is shown.
	 */
	private int logo_gravity = Gravity.LEFT | Gravity.TOP;
	private int logo_marginLeft = 0;
	private int logo_marginRight = 0;
	private int logo_marginTop = 0;
	private int logo_marginBottom = 0;
	/**
	 * Read only when startLivestream configures the camera; turnOnFlash and turnOffFlash change
	 * the running camera without touching this flag.
	 */
	private boolean useFlash = false;	
	/**
	 * Engine switches read by decode in fixed order; all start false, so decode returns null until
	 * at least one is enabled by attribute or setter.
	 */
	private boolean use1D = false;
	private boolean useDM = false;
	private boolean useQR = false;
	private boolean useAztec = false;
	private boolean usePDF417 = false;
	
	/**
	 * When true, onDraw paints the current preview, measure, surface, viewport and display sizes
	 * in red.
	 */
	private boolean debugOverlay = false;
	
	/**
	 * Last preview frame handed to LivestreamDecoderTask; its onPostExecute and release clear it,
	 * so getLivestreamImage returns null between decodes.
	 */
	private byte[] image;
	/**
	 * Set as preview format in startLivestream and reported as the format of the buffer in image.
	 */
	private int pixelformat = ImageFormat.NV21;
	
	// neo decoder
	private SnapshotDecoderTask mSDT = null;
	/**
	 * onPreviewFrame only starts a new livestream task when this one is null or finished, so at
	 * most one frame is decoded at a time.
	 */
	private LivestreamDecoderTask mLDT = null;
	/**
	 * Created by the first accepted setLicense and kept; later licenses never replace it.
	 */
	private Decoder mDecoder = null;
	/**
	 * Remembers that livestream decoding was requested, so paths that stop and restart the preview
	 * register the preview callback again.
	 */
	private boolean startDecoding = false;
	
	// observer list
	private Vector<ViewfinderListener> mVL = null;
	/**
	 * Guards mCamera and the camera calls; methods named Unsynchronized and
	 * startLivestreamDecodingPrivate expect the caller to hold it. The listener Vector above is
	 * filled by addViewfinderListener and read by index in every notification loop.
	 */
	private Object mutex = new Object();
	
	// overlay image
	private Bitmap pngNeom;
	/**
	 * Native method returning PNG bytes; the constructor decodes them into pngNeom, which onDraw
	 * scales as the logo. The native library must be loaded before a view is constructed.
	 */
	private native byte[] getNeomPNG();
	
	// Constructor
	public ViewfinderView(Context context)
	{
		// Passing null attrs keeps every configuration field at its default.
		this(context, null);
	}

	// Constructor
	public ViewfinderView(Context context, AttributeSet attrs, int defStyle)
	{
		// defStyle is not used; only the attributes are forwarded.
		this(context, attrs);
	}
	
	/**
	 * The lifecycle setters only record state; onMeasure consults it to avoid opening the camera
	 * while paused or destroyed.
	 */
	public void onCreate() {
		lifecycle = lifecycle.CREATE;
	}

	public void onResume() {
		lifecycle = lifecycle.RESUME;
	}

	public void onPause() {
		lifecycle = lifecycle.PAUSE;
	}

	public void onDestroy() {
		lifecycle = lifecycle.DESTROY;
	}

	// Constructor
	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;	
		
		mAndroidVersion = android.os.Build.VERSION.SDK_INT;
		Log.d(TAG_PCB, "Android Version = " + mAndroidVersion);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the bitmap at its encoded pixel size; onDraw computes its own scale from the view
		// size.
		options.inScaled = false; // do not do any density scaling
		byte[] png = getNeomPNG();
		pngNeom = BitmapFactory.decodeByteArray(png, 0, png.length, options);
		
		// mVL is still null during construction, so the list is always created here.
		if(mVL == null) {
			mVL = new Vector<ViewfinderListener>();
		}
		
		// attrs is null when the view is built in code; then all defaults stay.
		if(attrs != null)
		{
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewfinderView, 0, 0);
			try {
				// Each attribute is applied only when present, so the field initializers act as
				// defaults.
				if (a.hasValue(R.styleable.ViewfinderView_logo_marginLeft)) {
					logo_marginLeft = a.getDimensionPixelSize(R.styleable.ViewfinderView_logo_marginLeft, logo_marginLeft);
				}

				if (a.hasValue(R.styleable.ViewfinderView_logo_marginRight)) {
					logo_marginRight = a.getDimensionPixelSize(R.styleable.ViewfinderView_logo_marginRight, logo_marginRight);
				}

				if (a.hasValue(R.styleable.ViewfinderView_logo_marginTop)) {
					logo_marginTop = a.getDimensionPixelSize(R.styleable.ViewfinderView_logo_marginTop, logo_marginTop);
				}

				if (a.hasValue(R.styleable.ViewfinderView_logo_marginBottom)) {
					logo_marginBottom = a.getDimensionPixelSize(R.styleable.ViewfinderView_logo_marginBottom, logo_marginBottom);
				}

				if (a.hasValue(R.styleable.ViewfinderView_logo_gravity)) {
					// Stored as a raw int and compared by exact value against Gravity combinations
					// in onDraw.
					logo_gravity = a.getInt(R.styleable.ViewfinderView_logo_gravity, logo_gravity);
				}

				if (a.hasValue(R.styleable.ViewfinderView_resolution)) {
					resolution = a.getInt(R.styleable.ViewfinderView_resolution, resolution);
				}
				
				if (a.hasValue(R.styleable.ViewfinderView_scaletype)) {
					scaletype = a.getInt(R.styleable.ViewfinderView_scaletype, scaletype);
				}

				if (a.hasValue(R.styleable.ViewfinderView_cameratype)) {
					cameratype = a.getInt(R.styleable.ViewfinderView_cameratype, cameratype);
				}
				if (a.hasValue(R.styleable.ViewfinderView_debugoverlay)) {
					debugOverlay = a.getBoolean(R.styleable.ViewfinderView_debugoverlay, debugOverlay);
				}
				if (a.hasValue(R.styleable.ViewfinderView_flash)) {
					useFlash = a.getBoolean(R.styleable.ViewfinderView_flash, useFlash);
				}
				if(a.hasValue(R.styleable.ViewfinderView_one_dimensional)) {
					use1D = a.getBoolean(R.styleable.ViewfinderView_one_dimensional, use1D);
				}
				if(a.hasValue(R.styleable.ViewfinderView_datamatrix)) {
					useDM = a.getBoolean(R.styleable.ViewfinderView_datamatrix, useDM);
				}
				if(a.hasValue(R.styleable.ViewfinderView_qr)) {
					useQR = a.getBoolean(R.styleable.ViewfinderView_qr, useQR);
				}
				if(a.hasValue(R.styleable.ViewfinderView_aztec)) {
					useAztec = a.getBoolean(R.styleable.ViewfinderView_aztec, useAztec);
				}
				if(a.hasValue(R.styleable.ViewfinderView_pdf417)) {
					usePDF417 = a.getBoolean(R.styleable.ViewfinderView_pdf417, usePDF417); 
				}
				// Read after the per-engine booleans and can only switch engines on: decoders=5
				// sets bits 1 and 4, enabling 1D and QR even if qr was set false above.
				if(a.hasValue(R.styleable.ViewfinderView_decoders)) {
					// bit flags: 1 = 1D, 2 = DM, 4 = QR, 8 = Aztec, 16 = PDF417
					int engines = a.getInt(R.styleable.ViewfinderView_decoders, 0);
					if((engines & 1) == 1) {
						use1D = true;
					}
					if((engines & 2) == 2) {
						useDM = true;
					}
					if((engines & 4) == 4) {
						useQR = true;
					}
					if((engines & 8) == 8) {
						useAztec = true;
					}
					if((engines & 0x10) == 0x10) {
						usePDF417 = true;
					}
				}
			} finally {
				// Recycling in finally returns the TypedArray even when reading an attribute
				// throws.
				a.recycle();
			}
		}
		
		// Resolves mCameraId from the final cameratype; with no camera of that facing, mCameraId
		// stays 0.
		setCameraIdByType();
		
		mHolder = getHolder();
		// Surface callbacks are what open, start and release the camera.
		mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


		Log.d(TAG_PCB, "startDecoding = " + startDecoding);
	}

	public void setLogoGravity (int g)
	{
		// Takes effect on the next onDraw; no redraw is requested here.
		logo_gravity = g;
	}

	public void setLogoMargins (int l, int t, int r, int b)
	{
		// Parameters arrive in left, top, right, bottom order.
		logo_marginLeft = l;
		logo_marginRight = r;
		logo_marginTop = t;
		logo_marginBottom = b;
	}
	
	public void setResolution(int r)
	{
		// Valid values are 0 to 3, the RESOLUTION_* constants, because selectResolution reads
		// resolutions at this index and the one before it. It applies at the next measure or
		// preview configuration.
		resolution = r;
	}
	
	public void setScaleType (int type)
	{
		// When a fixed resolution is set, onMeasure may still replace this according to the layout
		// params.
		scaletype = type;
	}

	public void setCameraType (int type)
	{
		cameratype = type;
		// Only changes the id used at the next open; an already open camera is not switched.
		setCameraIdByType();
	}

	public int getCameraType() {
		return cameratype;
	}
	
	@SuppressLint("NewApi")
	public void setCameraId(int id) {
		// On Froyo and earlier the id is stored without a range check; otherwise ids past the last
		// camera are ignored without notice. setCameraTypeById then copies the camera's facing
		// into cameratype.
		if(mAndroidVersion <= Build.VERSION_CODES.FROYO || id <= (Camera.getNumberOfCameras() - 1)) {
			mCameraId = id;
			setCameraTypeById();
		}
	}
	
	public int getCameraId() {
		return mCameraId;
	}

	public void setDebugOverlayEnabled(boolean useOverlay) {
		debugOverlay = useOverlay;
	}
	
	public void useFlash(boolean use) {
		useFlash = use;
	}
	
	public byte[] getLivestreamImage() {
		// Returns the frame currently being decoded, or null when none is pending.
		return image;
	}
	
	public int getLivestreamImageFormat() {
		return pixelformat;
	}

	@SuppressLint("NewApi")
	private void setCameraIdByType() {
		// Scans cameras in index order and takes the first whose facing matches cameratype; with
		// no match, or on Froyo and earlier, mCameraId is left unchanged.
		if(mAndroidVersion > Build.VERSION_CODES.FROYO) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			for(int cameraId=0;cameraId < Camera.getNumberOfCameras();cameraId++) {
				Camera.getCameraInfo(cameraId, ci);
				if(cameratype == ci.facing) {
					mCameraId = cameraId;
					return;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void setCameraTypeById() {
		// No-op on Froyo and earlier, where per-camera info is not queried.
		if(mAndroidVersion > Build.VERSION_CODES.FROYO) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, ci);
			cameratype = ci.facing;
		}
	}
	
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int measuredHeight;
		int measuredWidth;
		
		// measuredWidth, measuredHeight = available space
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// The spec sizes are the space offered by the parent, whatever its mode.
		measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		Log.d(TAG_PCB, "onMeasure: " + measuredWidth + "x" + measuredHeight);
		
		// While paused or destroyed, default measuring is used so layout never opens the camera.
		if(lifecycle == lifecycle.PAUSE || lifecycle == lifecycle.DESTROY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			
			
			// Automatic mode records the offered space and opens no camera; the preview keeps the
			// camera's own default size.
			if (resolution == 0)
			{
				
				// automatic resolution selection based on the actual measured dimensions
				Log.d(TAG_PCB, "measured: " + measuredWidth + "x" + measuredHeight);
				mMeasureResolution = new Resolution (measuredWidth, measuredHeight);
				super.onMeasure (widthMeasureSpec, heightMeasureSpec);
			}
			else
			{
				
				// explicitly define resolution
				int rh = getLayoutParams().height;
				int rw = getLayoutParams().width;
				// Reconciles the scale type with the layout params: both MATCH_PARENT or both
				// fixed sizes promote NONE to FULL, both WRAP_CONTENT forces NONE, and any mixed
				// pair turns NONE or FULL into ASPECT while ASPECT and CROP stay. Example: height
				// MATCH_PARENT, width WRAP_CONTENT with FULL becomes ASPECT.
				if(rh == ViewGroup.LayoutParams.MATCH_PARENT && rw == ViewGroup.LayoutParams.MATCH_PARENT)
				{
					if(scaletype == SCALE_TYPE_NONE)
						scaletype = SCALE_TYPE_FULL;
				}
				else if(rh == ViewGroup.LayoutParams.WRAP_CONTENT && rw == ViewGroup.LayoutParams.WRAP_CONTENT)
				{
					scaletype = SCALE_TYPE_NONE;
				}
				else if(rh > 0 && rw > 0)
				{
					if(scaletype == SCALE_TYPE_NONE)
					{
						scaletype = SCALE_TYPE_FULL;
					}
				}
				else if(rh == ViewGroup.LayoutParams.MATCH_PARENT && rw == ViewGroup.LayoutParams.WRAP_CONTENT)
				{
					if (scaletype == SCALE_TYPE_NONE || scaletype == SCALE_TYPE_FULL)
					{
						scaletype = SCALE_TYPE_ASPECT;
					}
				}
				else if(rh == ViewGroup.LayoutParams.WRAP_CONTENT && rw == ViewGroup.LayoutParams.MATCH_PARENT)
				{
					if (scaletype == SCALE_TYPE_NONE || scaletype == SCALE_TYPE_FULL)
					{
						scaletype = SCALE_TYPE_ASPECT;
					}
				}
				else if(rh == ViewGroup.LayoutParams.MATCH_PARENT && rw > 0)
				{
					if (scaletype == SCALE_TYPE_NONE || scaletype == SCALE_TYPE_FULL)
					{
						scaletype = SCALE_TYPE_ASPECT;
					}
				}
				else if(rh > 0 && rw == ViewGroup.LayoutParams.MATCH_PARENT)
				{
					if (scaletype == SCALE_TYPE_NONE || scaletype == SCALE_TYPE_FULL)
					{
						scaletype = SCALE_TYPE_ASPECT;
					}
				}
				else if(rh == ViewGroup.LayoutParams.WRAP_CONTENT && rw > 0)
				{
					if (scaletype == SCALE_TYPE_NONE || scaletype == SCALE_TYPE_FULL)
					{
						scaletype = SCALE_TYPE_ASPECT;
					}
				}
				else if(rh > 0 && rw == ViewGroup.LayoutParams.WRAP_CONTENT)
				{
					if (scaletype == SCALE_TYPE_NONE || scaletype == SCALE_TYPE_FULL)
					{
						scaletype = SCALE_TYPE_ASPECT;
					}
				}
				
				// The camera is opened during measuring because selectResolution needs its
				// supported sizes; openCamera also returns 0 when the camera is already open.
				int ret = openCamera();
				// Camera failure falls back to default measuring with the offered space.
				if (ret != 0)
				{
					
					// failed to initialize the camera
					mMeasureResolution = new Resolution (measuredWidth, measuredHeight);
					super.onMeasure (widthMeasureSpec, heightMeasureSpec);
				}
				else
				{
					
					// select a resolution from the supported list
					mPreviewResolution = selectResolution (measuredWidth, measuredHeight);
					// Null only if the camera's current preview size cannot be read, since
					// selectResolution falls back to it; then default measuring is used.
					if (mPreviewResolution == null)
					{
						Log.d(TAG_PCB, "measured: " + measuredWidth + "x" + measuredHeight);
						mMeasureResolution = new Resolution (measuredWidth, measuredHeight);
						super.onMeasure (widthMeasureSpec, heightMeasureSpec);
					}
					else
					{
						
						// calculate scaling
						int displayOrientation = getCameraDisplayOrientation ();
						int w = 0, h = 0;
						// At 90 or 270 degrees the preview is shown rotated, so width and height
						// swap: a 640x480 preview becomes w=480, h=640.
						if ((displayOrientation == 90) || (displayOrientation == 270))
						{
							w = mPreviewResolution.getHeight ();
							h = mPreviewResolution.getWidth ();
						}
						else
						{
							w = mPreviewResolution.getWidth ();
							h = mPreviewResolution.getHeight ();
						}						

						// NONE measures the view to the preview size itself, ignoring the spec.
						if (scaletype == SCALE_TYPE_NONE)
						{
							// no scaling
						}
						else if (scaletype == SCALE_TYPE_ASPECT)
						{
							// scales the preview view to a rectangle that keeps the preview aspect and fits into the measured view
							
							// calculate aspect of the measured view
							float atc = ((float) View.MeasureSpec.getSize (widthMeasureSpec) / (float) w);
							// ASPECT scales by the smaller ratio to fit inside: offered 1080x1920
							// with w=480, h=640 gives atc=2.25, atr=3.0, so 1080x1440.
							float atr = ((float) View.MeasureSpec.getSize (heightMeasureSpec) / (float) h);
																					
							// fill the newly calculated dimensions
							float minatio = Math.min (atc, atr);
							w = (int) (w * minatio);
							h = (int) (h * minatio);
						
						}
						// whole screen
						else if (scaletype != SCALE_TYPE_CROP)
						{
							// FULL takes the offered size, stretching the preview if the aspects
							// differ.
							h = View.MeasureSpec.getSize(heightMeasureSpec);
							w = View.MeasureSpec.getSize(widthMeasureSpec);
						
						}
						// crop the screen
						else
						{
							// calculate aspect of the measured view
							float atc = ((float) View.MeasureSpec.getSize (widthMeasureSpec) / (float) w);
							// CROP scales by the larger ratio to cover: the same 1080x1920 and
							// 480x640 give 3.0, so 1440x1920, wider than offered.
							float atr = ((float) View.MeasureSpec.getSize (heightMeasureSpec) / (float) h);
									
							// scales the preview view to a responsive rectangle that keeps the preview aspect and fills the measured view
							float minatio = Math.max (atc, atr);
							w = (int) (w * minatio);
							h = (int) (h * minatio);
							
						}
						
						Log.d(TAG_PCB, "measured: " + w + "x" + h);
						mMeasureResolution = new Resolution (w, h);
						// Set directly, so the computed size overrides the spec mode.
						setMeasuredDimension (w, h);
					}
				}
			}
		}
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
	    // Half-transparent paint for the logo; the debug branch later sets an opaque red colour on
	    // the same paint.
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setAlpha(127);
	    
	    Rect rect = new Rect();
	    // The visible part of the view in its own coordinates; logo and text are placed relative
	    // to it.
	    getLocalVisibleRect (rect);
	    
	    float density = getResources().getDisplayMetrics().density;
	    // Thresholds for the smaller side of the visible rect; on denser screens every threshold
	    // moves up one step.
	    int[] sizes = {121, 161, 241, 321, 481, 641};
	    if(density > 1.0f) {
	    	sizes[0] = 161;
	    	sizes[1] = 241;
	    	sizes[2] = 321;
	    	sizes[3] = 481;
	    	sizes[4] = 641;
	    	sizes[5] = 721;
	    }
	    // An 8 dp pad converted to pixels; offset is the left edge of the debug text.
	    int pad = (int)(8 * density);
	    int offset = rect.left + pad;
	    int pngW;
	    // Logo width shrinks as a share of the window as the window grows. Density 1 with a 200
	    // pixel side: not below 121 or 161, below 241, so 200*7/10-32 = 108. Density 2 with 700:
	    // below 721, so 700/3 = 233.
	    int windowSize = Math.min(rect.width(), rect.height());
		if (windowSize < sizes[0]) {
			pngW = (windowSize - 32);
		} else if (windowSize < sizes[1]) {
			pngW = (((windowSize << 3) / 10) - 32);
		} else if (windowSize < sizes[2]) {
			pngW = ((windowSize * 7 / 10) - 32);
		} else if (windowSize < sizes[3]) {
			pngW = ((windowSize / 2) - 32);
		} else if (windowSize < sizes[4]) {
			pngW = (windowSize / 3);
		} else if (windowSize < sizes[5]) {
			pngW = (windowSize / 3);
		} else {
			pngW = (windowSize / 4);
		}
		// Computed for every draw; pngH scales by the same ratio so the logo keeps its aspect.
		float pngRatio = (float)pngW / pngNeom.getWidth(); 
		
	    if(!brandingOff) {
	    	Rect src = new Rect(0, 0, pngNeom.getWidth(), pngNeom.getHeight());
			int pngH = (int)(pngRatio * pngNeom.getHeight());
	        int x = rect.left;
	        int y = rect.top;

	        //fit the logo margins in
			int lml = Math.min(logo_marginLeft, rect.width() - pngW);
			int lmr = Math.min(logo_marginRight, rect.width() - pngW);
			int lmt = Math.min(logo_marginTop, rect.height() - pngH);
			int lmb = Math.min(logo_marginBottom, rect.height() - pngH);

	        // Exact matches only; a gravity outside these combinations leaves the logo at the rect
	        // origin without margins.
	        if (logo_gravity == Gravity.CENTER)
	        {
	            x += rect.width () / 2 - pngW / 2;
		        y += rect.height () / 2 - pngH / 2;
	        }
	        else if (logo_gravity == (Gravity.LEFT | Gravity.TOP))
	        {
	            x += lml;
	            y += lmt;
	        }
	        else if (logo_gravity == Gravity.TOP || logo_gravity == (Gravity.CENTER_HORIZONTAL | Gravity.TOP))
	        {
	        	x += rect.width () / 2 - pngW / 2;
	            y += lmt;
	        }
	        else if (logo_gravity == (Gravity.RIGHT | Gravity.TOP))
	        {
		        x += rect.width () - pngW - lmr;
		        y += lmt;
	        }
	        else if (logo_gravity == Gravity.RIGHT || logo_gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL))
	        {
	            x += rect.width () - pngW - lmr;
	            y += rect.height () / 2 - pngH / 2;
	        }
	        else if (logo_gravity == (Gravity.RIGHT | Gravity.BOTTOM))
	        {
	            x += rect.width () - pngW - lmr;
	            y += rect.height () - pngH - lmb;
	        }
	        else if (logo_gravity == Gravity.BOTTOM || logo_gravity == (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM))
	        {
	            x += rect.width () / 2 - pngW / 2;
	            y += rect.height () - pngH - lmb;
	        }
	        else if (logo_gravity == (Gravity.LEFT | Gravity.BOTTOM))
	        {
	            x += lml;
	            y += rect.height () - pngH - lmb;
	        }
	        else if (logo_gravity == Gravity.LEFT || logo_gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL))
	        {
	            x += lml;
	            y += rect.height () / 2 - pngH / 2;
	        }
	        
	        Rect dst = new Rect (x, y, x + pngW, y + pngH);
	        canvas.drawBitmap(pngNeom, src, dst, paint);
	    }
	    
	    // Five lines, 20 pixels apart, starting 100 pixels above the bottom of the visible rect.
	    if (debugOverlay) {
	    	paint.setColor(Color.RED);
	    	paint.setTextSize(20);
	    	String text = new String();
	    	text = "Livestream: ";
	    	if(mPreviewResolution != null)
	    		text += (mPreviewResolution.toString());
	    	canvas.drawText(text, offset, rect.top + rect.height() - 100, paint);
	    	
	    	text = "Measure: ";
	    	if(mMeasureResolution != null)
	    		text += (mMeasureResolution.toString());
	    	canvas.drawText(text, offset, rect.top + rect.height() - 80, paint);

	    	text = "Surface: ";
	    	if(mSurfaceResolution != null)
	    		text += (mSurfaceResolution.toString());
	    	canvas.drawText(text, offset, rect.top + rect.height() - 60, paint);

	    	text = "Viewport: ";
	    	text += (rect.toShortString());
	    	canvas.drawText(text, offset, rect.top + rect.height() - 40, paint);

	    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
	    	text = "Display: ";
	    	text += display.getWidth() + "x" + display.getHeight();
			canvas.drawText(text, offset, rect.top + rect.height() - 20, paint);
	    }
	}

	/*
	 * Get layout size from given size, maximum size and measure spec
	 */
	private int resolveAdjustedSize(int size, int maxSize, int measureSpec)
	{
		// Applies the usual MeasureSpec rule: UNSPECIFIED caps at maxSize, AT_MOST caps at both
		// the spec size and maxSize, and EXACTLY returns the spec size regardless of size.
		int result = size;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED: // 0
			/* Parent says we can be as big as we want. Just don't be larger than
			* max size imposed on ourselves.
			*/
			result = Math.min(size, maxSize);
			break;
		case View.MeasureSpec.AT_MOST: // (-2147483648)
			// Parent says we can be as big as we want, up to specSize.
			// Don't be larger than specSize, and don't be larger than
			// the max size imposed on ourselves.
			result = Math.min(Math.min(size, specSize), maxSize);
			break;
		case View.MeasureSpec.EXACTLY: // 1073741824
			// No choice. Do what we are told.
			result = specSize;
			break;
		}
		return result;
	}

	
	public void addViewfinderListener(ViewfinderListener l) {
		// Duplicates are ignored, so a listener is notified once per event.
		if(!mVL.contains(l)) {
			mVL.add(l);
		}
	}

	public void removeViewfinderListener(ViewfinderListener l) {
		// Removing a listener that was never added has no effect.
		mVL.remove(l);
	}
	
	public void use1DEngine(boolean enabled) {
		use1D = enabled;
	}
		
	public void useDMEngine(boolean enabled) {
		useDM = enabled;
	}
	
	public void useQREngine(boolean enabled) {
		useQR = enabled;
	}
	
	public void useAztecEngine(boolean enabled) {
		useAztec = enabled;
	}
	
	public void usePDF417Engine(boolean enabled) {
		usePDF417 = enabled;
	}
	
	public void setLicense(License license) throws InsufficientLicenseException, InvalidParameterException
	{
		// Checks run in order: null license throws, a license without the viewfinder unlocked
		// releases the camera and throws, then branding and decoder are set up.
		if(license == null) {
			throw new InvalidParameterException("license must not be null");
		}
		if (license.isViewfinderUnlocked() == false) {
			// The camera is released before throwing, so preview and decoding stop.
			releaseCamera();
			throw new InsufficientLicenseException("ViewfinderView is not unlocked");
		}
		
		// brandingOff mirrors the license flag; a change triggers a redraw so the logo appears or
		// disappears.
		if (license.isBrandingOffUnlocked() != brandingOff) {
			brandingOff  = license.isBrandingOffUnlocked();
			invalidate();
		}
		
		if(mDecoder == null) {
			// Created only once; a later license with other rights is not used for decoding.
			mDecoder = new Decoder(license);
		}
		
	}

	/**
	 * The app needs to have the permission "android.permission.CAMERA" in its Manifest.xml
	 * @return
	 * 	0 = successfully opened the camera
	 * 	3 = camera could not be opened
	 *  1 = other error
	 */
	public int openCamera ()
	{
		// Opens without needing a created surface and does not start the preview; startLivestream
		// does that later.
		int reval = 0;
		
		synchronized (mutex)
		{
			try
			{
				// Already open: returns 0 without reopening.
				if (mCamera == null)
				{
					
					// try to open the camera via the Camera API
					if (mAndroidVersion < Build.VERSION_CODES.GINGERBREAD)
					{
						mCamera = Camera.open ();
					}
					else
					{
						mCamera = Camera.open (mCameraId);
					}
					
					// Camera.open can return null when there is no matching camera; that is
					// reported as 3.
					if (mCamera == null)
					{
						Log.w (TAG_PCB, "openCamera: Camera.open(" + mCameraId + ") failed");
						
						reval = 3;
					}
					else
					{
						
						// (!) register for camera errors
						mCamera.setErrorCallback (this);						
						
						Log.d(TAG_PCB, "openCamera: Camera.open(" + mCameraId + ") succeeded");
					}
				}
			}
			catch (Exception e)
			{
				// Any exception while opening, such as the camera being held elsewhere, gives 1
				// and leaves mCamera null.
				reval = 1;
			}
		}	
		
		return reval;
	}
	
	/**
	 * !!! This getCamera call is not thread safe !!!
	 * @return
	 * 		null if no camera is opened yet,
	 * 		a Camera object otherwise
	 */
	public Camera getCamera ()
	{
		// The field is read without the mutex, so the camera may be released right after this
		// returns.
		return mCamera;
	}
	
	public void releaseCamera ()
	{
		
		// Decoding is stopped first so no new preview frame starts a task while the others are
		// cancelled and the camera is released.
		stopLivestreamDecoding ();
		
		if (mSPT != null)
		{
			mSPT.cancel (true);
			mSPT = null;
		}
		
		if (mLDT != null)
		{
			mLDT.cancel (true);
			mLDT = null;
		}
		
		if (mSDT != null)
		{
			mSDT.cancel (true);
			mSDT = null;
			// A snapshot in progress is reported as failed because the cancelled task's
			// onPostExecute skips its listeners.
			for (int i = 0; i < mVL.size (); i++)
			{
				mVL.get (i).onSnapshotDecodingFailed ();
			}
		}
		
		synchronized (mutex)
		{
			if (mCamera != null)
			{
				
				// Autofocus and preview are stopped and the surface detached before release.
				mCamera.cancelAutoFocus ();
				mCamera.stopPreview ();
				
				try
				{
					mCamera.setPreviewDisplay (null);
				}
				catch (IOException e)
				{
					// ignored
				}
				
				mCamera.release ();
				mCamera = null;
			}
		}
		
		// Forgetting the preview size makes the next configuration select one again.
		mPreviewResolution = null;
	}
	
	public void release ()
	{	
		// Detaches from the holder so surface callbacks stop; the camera itself is left to
		// releaseCamera.
		if (mHolder != null)
		{
			mHolder.removeCallback (this);
			mHolder = null;
		}
		
		if (this.getHandler () != null)
		{
			// clear the message queue
			this.getHandler ().removeCallbacksAndMessages (null);
		}
		
		image = null;
	}
	
	/**
	 * Opens the camera if it has not been opened and starts the livestream.
	 * @return
	 * 		0 = successful,
	 * 		1 = other error,
	 * 		4 = surface not created or camera could not be opened,
	 * 		7 = camera opened but surface not created
	 */
	public int startLivestream ()
	{
		// Return codes as documented above; 7 also covers a camera opened earlier by onMeasure
		// while the surface does not exist yet.
		int reval = 0;
		
		synchronized (mutex)
		{
			try
			{
				// Opening happens only once the surface exists; an already open camera skips this
				// regardless of the surface state.
				if (mCamera == null)
				{
					if (state != SurfaceState.SURFACE_CREATED) {
						reval = 4;
					} else {
						// warning: public void autoFocus (Camera.AutoFocusCallback cb)
						// can get triggered accidentally right after Camera.open()
						
						if (mAndroidVersion < Build.VERSION_CODES.GINGERBREAD)
						{
							mCamera = Camera.open ();
						}
						else
						{
							
							mCamera = Camera.open (mCameraId);
						}
						
						if (mCamera == null)
						{
							Log.w(TAG_PCB, "startLivestream: Camera.open(" + mCameraId + ") failed");
							
							reval = 4;
						}
						else
						{
							
							// (!) register for camera errors
							mCamera.setErrorCallback (this);
							
							Log.d(TAG_PCB, "startLivestream: Camera.open(" + mCameraId + ") succeeded");
						}
					}
				}
			}
			catch (Exception e)
			{
				reval = 1;
			}
			
			// Configuration and preview need the surface, so an open camera without one stops here
			// with 7.
			if (reval == 0 && state != SurfaceState.SURFACE_CREATED) {
				reval = 7;
			}
			
			if (reval == 0) {	
				// An unfinished previous start task is cancelled so it cannot start the preview
				// after reconfiguration.
				if ((mSPT != null) && (mSPT.getStatus () != AsyncTask.Status.FINISHED)) {
					mSPT.cancel(true);
				}
				
				// configure
			    Camera.Parameters p = mCamera.getParameters ();
				p.setPreviewFormat (pixelformat);
				
				// set flash as desired
				if(useFlash) {
					List<String> flashModes = p.getSupportedFlashModes();
					if(flashModes != null) {
						if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
							p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						} else if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
							p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						} else {
							p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						}
					}
				} else {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				
				// configure resolution
				if (mPreviewResolution == null)
				{
					// In automatic mode selectResolution returns null, so no preview size is set
					// and the camera keeps its own.
					mPreviewResolution = selectResolution (getWidth (), getHeight ());
				}
				
				if (mPreviewResolution != null)
				{
					
					// setting the preview resolution does not guarantee that it is supported on the device
					p.setPreviewSize (mPreviewResolution.getWidth (), mPreviewResolution.getHeight ());
				}
				
				// A stored snapshot size is reapplied because the parameters are rebuilt from the
				// camera each time.
				if(mSnapshotResolution != null) {
					p.setPictureSize(mSnapshotResolution.getWidth(), mSnapshotResolution.getHeight());
				}
				
				// commit parameters
				mCamera.setParameters (p);
				
				// start preview
				try {
					mCamera.setPreviewDisplay (mHolder);
				} catch(IOException e) {
					// ignored
				}
				try {
					// Orientation failures are ignored so the preview still starts.
					setCameraDisplayOrientation();
				} catch(RuntimeException e) {
					// ignored
				}
				
				// The preview starts in a pooled task; on success listeners get
				// onViewfinderInitialized, otherwise onError.
				mSPT = (StartPreviewTask) new StartPreviewTask().executePooled(new Void[0]);
			}
		}
		
		return reval;
	}
	
	public void stopLivestream ()
	{
		
		// Stops the preview and detaches the surface but keeps the camera open and startDecoding
		// as it was.
		synchronized (mutex)
		{
			if (mCamera != null)
			{
				mCamera.stopPreview ();
				
				try
				{
					mCamera.setPreviewDisplay (null);
				}
				catch (IOException e)
				{
					// ignored
				}
			}
		}
	}
	
	public int startLivestreamDecoding (License l) throws InsufficientLicenseException
	{
		
		// License failures throw before any state changes here; an insufficient license has
		// already released the camera.
		setLicense(l); // throws InvalidParameterException, InsufficientLicenseException
		
		int reval = 0;
		synchronized (mutex)
		{
			// The flag is set even when no camera is open and 9 is returned, so later preview
			// restarts register the callback.
			startDecoding = true;
			reval = startLivestreamDecodingPrivate ();
		}
		
		return reval;
	}
	
	private int startLivestreamDecodingPrivate ()
	{
		int reval = 0;
		
		// Caller holds the mutex; 9 means there is no camera to register on.
		if (mCamera != null)
		{
			mCamera.setPreviewCallback (this);
		}
		else
		{
			reval = 9;
		}
		
		return reval;
	}
	
	public void stopLivestreamDecoding ()
	{
		
		synchronized (mutex)
		{
			// Clearing the flag keeps later preview restarts from registering the callback again.
			startDecoding = false;
			if (mCamera != null)
			{
				mCamera.setPreviewCallback (null);
			}
		}
	}
	
	/**
	 * @param l
	 * @return
	 * 		0 = successfully started decoding a snapshot,
	 * 		1 = other error,
	 * 		4 = camera is not initialized,
	 *  Throws InsufficientLicenseException if the given license does not unlock the viewfinder
	 */
	public int decodeSnapshot (License l) throws InsufficientLicenseException
	{
		
		setLicense(l); // throws InvalidParameterException, InsufficientLicenseException
				
		int reval = 0;
		synchronized (mutex)
		{
			// No camera gives 4; the license has still been applied above.
			if (mCamera == null)
			{
				
				// camera not initialized
				reval = 4;
			}
			else
			{
				
				// Only a running livestream task is cancelled; a pending one may still run.
				if ((mLDT != null) && (mLDT.getStatus () == AsyncTask.Status.RUNNING))
				{
					mLDT.cancel (true);
					mLDT = null;
				}
				
				// No new preview frames start decoding during capture; startDecoding is left set.
				mCamera.setPreviewCallback (null);
				
				try
				{
					// Only the JPEG callback is given, so onPictureTaken receives compressed data;
					// a RuntimeException such as no running preview gives 1.
					mCamera.takePicture (null, null, this);
				}
				catch (RuntimeException e)
				{
					reval = 1;
				}
			}
		}
		
		return reval;
	}

	public Resolution[] getLivestreamResolutions()
	{
		// Null when no camera is open or the sizes cannot be read.
		return getResolutions(false);
	}
	
	public Resolution getLivestreamResolution()
	{
		return getResolution(false);
	}
	
	/**
	 * Sets the livestream resolution synchronously.
	 */
	public void setLivestreamResolution(Resolution r)
	{
		// r must not be null; it is dereferenced before any check.
		Log.d(TAG_PCB, "setLivestreamResolution (" + r.getWidth() + "x" + r.getHeight() + ")");
		synchronized (mutex) {
			setLivestreamResolutionUnsynchronized(r);			
		}
	}
	
	private void setLivestreamResolutionUnsynchronized (Resolution r)
	{
		Log.d(TAG_PCB, "setLivestreamResolutionU (" + r.getWidth() + "x" + r.getHeight() + ")");
		
		if (mCamera != null)
		{
			 Camera.Parameters p = mCamera.getParameters ();
			 
			 if (p != null)
			 {
				 // Without a surface only the size is remembered; startLivestream applies it
				 // because mPreviewResolution is no longer null.
				 if (state != SurfaceState.SURFACE_CREATED)
				 {
					 // camera is not ready yet
					 
					 mPreviewResolution = new Resolution (r.getWidth (), r.getHeight ());
				 }
				 else
				 {
					 p.setPreviewSize (r.getWidth (), r.getHeight ());
					 
					 mPreviewResolution = new Resolution (r.getWidth (), r.getHeight ());
					 
					 // The preview is stopped before the new size is committed, then restarted
					 // below.
					 mCamera.stopPreview ();
					 mCamera.setParameters (p);
					 
					 // the preview task can only be started from the main thread
					 if (Looper.getMainLooper ().getThread () == Thread.currentThread ())
					 {
						 // The task blocks on the mutex, which the caller of this method holds, so
						 // it starts the preview only after the caller returns.
						 if ((mSPT != null) && (mSPT.getStatus () != AsyncTask.Status.FINISHED))
						 {
							 mSPT.cancel (true);
						 }
						 
						 mSPT = (StartPreviewTask) new StartPreviewTask().executePooled(new Void[0]);
					 }
					 else
					 {
						 // Off the main thread the preview is restarted directly while the mutex
						 // is held.
						 mCamera.startPreview ();
					 }
					 
					 // Registers the preview callback again when decoding was requested.
					 if (startDecoding)
					 {
						 startLivestreamDecodingPrivate ();
					 }
				 }
			 }
		}
	}
	
	/**
	 * @return
	 *	Array with supported picture resolutions
	 */
	public Resolution[] getSnapshotResolutions() {
		return getResolutions(true);
	}
	
	/**
	 * @return
	 *	Picture resolution
	 */	
	public Resolution getSnapshotResolution() {
		return getResolution(true);
	}
	
	/**
	*	@param snapshotResolution 
	*		The resolution to set.
	*/
	public void setSnapshotResolution(Resolution snapshotResolution) {
		synchronized (mutex) {
			setSnapshotResolutionUnsynchronized(snapshotResolution);
		}
	}
	
	private void setSnapshotResolutionUnsynchronized(Resolution snapshotResolution) {
		// Without an open camera nothing is stored, so the size is not applied at a later open.
		if(mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			if(p != null) {
				p.setPictureSize(snapshotResolution.getWidth(), snapshotResolution.getHeight());
				mSnapshotResolution = new Resolution (snapshotResolution.getWidth (), snapshotResolution.getHeight ());
				mCamera.setParameters(p);
			}
		}
	}
	
	private class StartPreviewTask extends PooledAsyncTask<Void, Void, Integer>
	{
		
		protected Integer doInBackground (Void... param)
		{
			Thread.currentThread ().setName (this.getClass ().getSimpleName ());
			Log.d (TAG_PCB, this.getClass ().getSimpleName () + " with TID " + android.os.Process.myTid ());
			
			// The camera is checked and started under the mutex, so a concurrent release cannot
			// run in between.
			synchronized (mutex)
			{
				if (mCamera != null)
				{
					// A cancelled task returns 0 without starting the preview; onPostExecute then
					// skips listeners.
					if (this.isCancelled ())
					{
						return 0;
					}
					
					mCamera.startPreview ();
				}
				else
				{
					// 9 when the camera was released before the task ran.
					return 9;
				}
			}
			
			return 0;
		}
		
		
		protected void onPostExecute (Integer reval)
		{
			// Runs on the UI thread; errors go through callErrorListeners, success notifies every
			// listener.
			if (!this.isCancelled ()) {	
				if(reval != 0) {
					callErrorListeners(reval, "");
				} else {
					for(int i = 0; i < mVL.size(); i++) {
						mVL.get (i).onViewfinderInitialized();
					}
				}				
			} 
		}
		
	}
	
	private class LivestreamDecoderTask extends PooledAsyncTask<byte[], Void, Code>
	{
		
		protected Code doInBackground (byte[]... preview)
		{	
			Thread.currentThread ().setName (this.getClass ().getSimpleName ());
			
			Code code = null;
			
			// mPreviewResolution is set in onPreviewFrame before the task starts and read here
			// without the mutex.
			int x = mPreviewResolution.getWidth();
			int y = mPreviewResolution.getHeight();
			int amount = x	* y;
			
			try
			{
				// The limit is 1048576 pixels: 1280x720 = 921600 is decoded, 1920x1080 = 2073600
				// is reported as error 5 and gives a null code.
				if (amount <= 1024 * 1024)
				{
					
					if (!this.isCancelled ()) {
						
						code = decode(preview[0], mPreviewResolution); // throws InsufficientLicenseException
					}
				}
				else
				{
					throw new IllegalArgumentException ("livestream resolution values (width=" + x + ", height=" + y +") are outside of decoding engine limit");
				}
			}
			catch (IllegalArgumentException e)
			{
				callErrorListeners(5, e.getMessage());
			} catch(InsufficientLicenseException e) {
				// A license failure is reported as 8 and the camera is released, which also
				// cancels this task.
				callErrorListeners(8, e.getMessage());
				releaseCamera();
			}
						
			return code;
		}
		
		
		protected void onPostExecute (Code code)
		{
			if (!this.isCancelled () && state != SurfaceState.SURFACE_DESTROYED)
			{
				
				// Codes whose type ordinal is at least UNKNOWN_CODE count as success, so this
				// depends on the declaration order of CodeType.
				if ((code != null) && (code.getCodeType().ordinal() >= CodeType.UNKNOWN_CODE.ordinal()))
				{
					
					for (int i = 0; i < mVL.size (); i++)
					{
						mVL.get (i).onLivestreamDecodingSucceeded (code);
					}
				}
				else
				{
					
					for (int i = 0; i < mVL.size (); i++)
					{
						mVL.get (i).onLivestreamDecodingFailed ();
					}
				}
				
				// Both branches clear image so the frame buffer is not kept after its decode.
				image = null;
			}
			else {
				image = null;
			}
		}
		
	}
	
	/*
	 * Snapshot
	 */
	
	private class SnapshotDecoderTask extends PooledAsyncTask<byte[], Void, Code>
	{
		
		protected Code doInBackground (byte[]... jpeg)
		{
			Thread.currentThread ().setName (this.getClass ().getSimpleName ());
			Log.d (TAG_PCB, this.getClass ().getSimpleName () + " with TID " + android.os.Process.myTid ());
			
			Code code = null;
			// mSnapshotResolution was set from the camera's picture size in onPictureTaken just
			// before this task started.
			int x = mSnapshotResolution.getWidth();
			int y = mSnapshotResolution.getHeight();
try {
			if (!this.isCancelled ())
			{
				
					Bitmap bmp = BitmapFactory.decodeByteArray (jpeg[0], 0, jpeg[0].length);
					// The decoded JPEG must match the configured picture size exactly; otherwise
					// error 5.
					if(bmp.getWidth() != x || bmp.getHeight() != y) {
						throw new IllegalArgumentException ("width, height values are outside of the dimensions of the requested snapshot");
					}					
					// Same pixel limit as the livestream: 1024x768 = 786432 passes, 1600x1200 =
					// 1920000 fails.
					if(x*y > 1024*1024) {
						throw new IllegalArgumentException ("snapshot resolution values (width=" + x + ", height=" + y +") are outside of decoding engine limit");
					}
					if(!this.isCancelled ()) {
						// convert the snapshot to greyscale
						Bitmap bmpGreyscale = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(bmpGreyscale);
						Paint paint = new Paint();
						ColorMatrix cm = new ColorMatrix();
						cm.setSaturation(0);
						ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
						paint.setColorFilter(f);
						c.drawBitmap(bmp, 0, 0, paint);
						if(!this.isCancelled ()) {
							int[] pix = new int[x*y];
							// Pixels are read row by row with stride x into packed ARGB ints.
							bmpGreyscale.getPixels(pix, 0, x, 0, 0, x, y);
							if(!this.isCancelled ()) {
								byte[] data = new byte[x*y];
								for(int i = 0; i < data.length; i++) {
									// The cast keeps the low byte, the blue channel, which equals
									// the grey value after desaturation, giving one byte per
									// pixel.
									data[i] = (byte)pix[i];
								}
								if(!this.isCancelled ()) {
									// first try all enabled decoders
									code = decode(data, mSnapshotResolution); // throws InsufficientLicenseException
								}
							}
						}
					}
				
			}
} catch (IllegalArgumentException e)
{
	callErrorListeners(5, e.getMessage());
	code = null;
} catch(InsufficientLicenseException e) {
	callErrorListeners(8, e.getMessage());
	code = null;
} catch(OutOfMemoryError e) {
	// Out-of-memory from the large bitmaps is caught and reported as error 5 with a null result.
	callErrorListeners(5, e.getMessage());
	code = null;
}
			
			return code;
		}
		
		
		protected void onPostExecute (Code code)
		{
			// When cancelled or after the surface is destroyed no listener is called;
			// releaseCamera already reports a cancelled snapshot as failed.
			if (!this.isCancelled () && state != SurfaceState.SURFACE_DESTROYED)
			{
				
				if ((code != null) && (code.getCodeType().ordinal() >= CodeType.UNKNOWN_CODE.ordinal()))
				{
					for (int i = 0; i < mVL.size (); i++)
					{
						mVL.get (i).onSnapshotDecodingSucceeded (code);
					}
				}
				else
				{
					Log.d(TAG_PCB, "ViewfinderListener count = " + mVL.size ()); 
					
					for (int i = 0; i < mVL.size (); i++)
					{
						mVL.get (i).onSnapshotDecodingFailed ();					
					}
				}
			}
		}
	}
	
	public void onShutter ()
	{
	}
	
	/**
	 * Camera error codes are forwarded unchanged through the same onError used for this class's
	 * own codes.
	 */
	public void onError(int error, Camera camera)
	{
		Log.d (TAG_PCB, "Camera Error Callback called: error = " + String.valueOf (error));
		callErrorListeners(error, "");
	}
	

// Callback functions
	public void surfaceCreated(SurfaceHolder holder)
	{
		// SurfaceView skips onDraw by default; this enables the logo and debug overlay. The camera
		// is opened later in surfaceChanged.
		this.setWillNotDraw(false);
	}
	
	
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
	{	
		Log.d (TAG_PCB,"surfaceChanged: " + width + "x" + height);
		
		// Kept only for the debug overlay.
		mSurfaceResolution = new Resolution(width, height);
		
		try {
			mHolder = holder;
			
			// The first change after creation marks the surface created and runs startLivestream,
			// whose return code is not checked here.
			if (holder.isCreating ())
			{
				
				setState (SurfaceState.SURFACE_CREATED);

				startLivestream();
				
			} else {
				
				// Later changes reconfigure an open camera; without one nothing happens.
				synchronized (mutex)
				{
					if (mCamera != null)
					{
						
						if ((mSPT != null) && (mSPT.getStatus () != AsyncTask.Status.FINISHED))
						{
							mSPT.cancel (true);
						}
						
						// reset camera display
						mCamera.setPreviewCallback (null);
						// The callback is cleared and the preview stopped before the parameters
						// change, and both are restored below.
						mCamera.stopPreview ();
						
						// configure
						Camera.Parameters p = mCamera.getParameters ();
						// An already selected preview size is kept; only when none exists is one
						// chosen for the new surface size.
						if (mPreviewResolution == null)
						{
							mPreviewResolution = selectResolution (width, height);
						}
						
						if (mPreviewResolution != null)
						{
							p.setPreviewSize (mPreviewResolution.getWidth (), mPreviewResolution.getHeight ());
						}
						
						if(mSnapshotResolution != null) {
							p.setPictureSize(mSnapshotResolution.getWidth(), mSnapshotResolution.getHeight());
						}
						
						// commit parameters
						mCamera.setParameters (p);
						
						// start new preview
						try
						{
							mCamera.setPreviewDisplay (mHolder);
						}
						catch (IOException e)
						{
							// ignored
						}
						// Unlike in startLivestream, an orientation failure here reaches the outer
						// catch and is reported as error 1.
						setCameraDisplayOrientation();
						
						mSPT = (StartPreviewTask) new StartPreviewTask().executePooled(new Void[0]);
						
						// Registers the preview callback again when decoding was requested.
						if (startDecoding)
						{
							startLivestreamDecodingPrivate ();
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any exception during setup is reported as error 1 on the UI thread.
			callErrorListeners(1, e.getMessage());
		}
	}
	
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try {
			// The state changes first so task callbacks that run later skip their listeners.
			setState (SurfaceState.SURFACE_DESTROYED);
			releaseCamera ();
			}
		catch (Exception e) {
			callErrorListeners(1, e.getMessage());
		}
	}
	
	private void setState (SurfaceState s)
	{
		// Logs each transition before storing it.
		Log.d (TAG_PCB, state.name() + " => " + s.name());
		
		state = s;
	}
	
	public void onPreviewFrame (byte[] data, Camera camera)
	{
		// Frames arriving while a decode is unfinished are dropped.
		if ((mLDT == null) || (mLDT.getStatus () == AsyncTask.Status.FINISHED))
		{	
			
			synchronized (mutex)
			{
				// After a release between frames the frame is dropped, and an error 4 is reported
				// only when the callback's camera is also null.
				if (mCamera == null)
				{
					if (camera == null)
					{
						callErrorListeners(4, "Preview Callback: mCamera == null && camera == null");
					}
					
					return;
				}
			}
			
			if (camera == null)
			{
				callErrorListeners(4, "Preview Callback: camera == null");
			}
			else if (data == null)
			{
				callErrorListeners(6, "Preview Callback: data == null");
			}
			else
			{
				
				// initialize camera resolution and detect format mismatch
				Camera.Size cs = camera.getParameters ().getPreviewSize ();
				// The first frame fixes the preview size when none is set; later frames whose size
				// differs are dropped with error 5.
				if (mPreviewResolution == null)
				{
					
					mPreviewResolution = new Resolution (cs.width, cs.height);
				}
				else if ((mPreviewResolution != null) && (mPreviewResolution.compareTo (new Resolution (cs.width, cs.height)) != 0))
				{
					callErrorListeners(5, "Preview Callback: size != livestream resolution !!!");
					return;
				}
				
				// Kept for getLivestreamImage until the task's onPostExecute clears it.
				image = data;
				mLDT = (LivestreamDecoderTask) new LivestreamDecoderTask ().executePooled (data);
			}
		}
	}
	
	/*
	 * Callback for Camera.takePicture
	 */
	public void onPictureTaken (byte[] data, Camera camera)
	{
		synchronized (mutex)
		{
			// A camera released while the picture was taken drops the data, with error 4 only when
			// the callback's camera is also null.
			if (mCamera == null)
			{
				if (camera == null)
				{
					// error 4: not properly initialized
					callErrorListeners(4, "Snapshot Callback: mCamera == null && camera == null");
				}
				
				return;
			}
		}
		
		if (camera == null)
		{
			callErrorListeners(4, "Snapshot Callback: camera == null");
		}
		else
		{		
			Camera.Parameters p = camera.getParameters ();
			
			if (data == null)
			{
				callErrorListeners(6, "Snapshot Callback: data == null");
			}
			else
			{
				// A running livestream decode is cancelled so it does not compete with the
				// snapshot decode.
				if (mLDT != null && (mLDT.getStatus () == AsyncTask.Status.RUNNING))
				{
					mLDT.cancel (true);
					mLDT = null;
				}
				
				// The actual picture size is taken from the camera, replacing any stored snapshot
				// size.
				Camera.Size cs = p.getPictureSize ();
				mSnapshotResolution = new Resolution (cs.width, cs.height);
				
				mSDT = (SnapshotDecoderTask) new SnapshotDecoderTask ().executePooled (data);
			}
		}
	}
	
	public List<String> getFocusModes() {
		List<String> result = null;
		Camera.Parameters p = null;
		// Parameters are read under the mutex and queried outside it; null when no camera is open.
		synchronized (mutex) {
			if(mCamera == null) {
				return result;	
			} else {
				p = mCamera.getParameters();
			}
		}
		if(p != null) {
			result = p.getSupportedFocusModes();
		}
		return result;
	}
	
	public String getFocusMode() {
		String result = null;
		Camera.Parameters p = null;
		// Same pattern as getFocusModes: null without a camera, otherwise the mode in the current
		// parameters.
		synchronized (mutex) {
			if(mCamera == null) {
				return result;	
			} else {
				p = mCamera.getParameters();
			}
		}
		if(p != null) {
			result = p.getFocusMode();
		}
		return result;		
	}
	
	/**
	 * Sets the focus mode. Important: Device must support focus mode.
	 * See also: getFocusModes()
	 * @param mode
	 */
	public void setFocusMode(String mode) {
		synchronized (mutex) {
			if(mCamera != null) {
				Camera.Parameters p = mCamera.getParameters();
				if(p != null) {
					// A RuntimeException from setParameters is not caught here and reaches the
					// caller.
					p.setFocusMode(mode);
					mCamera.setParameters(p);
				}
			}
		}
	}
	
	public int autofocus()
	{
		int reval = 0;
		String msg = "";
		synchronized (mutex)
		{
			// 4 without a camera; a RuntimeException from autoFocus gives 1.
			if (mCamera == null)
			{
				reval = 4;
			}
			else
			{
				try
				{
					mCamera.autoFocus (this);
				}
				catch (RuntimeException e)
				{
					msg = e.getMessage();
					reval = 1;
				}
			}
		}
		// Errors are also sent to listeners, after the mutex is released.
		if(reval != 0) {
			callErrorListeners(reval, msg);
		}
		return reval;
	}
	
	/**
	 * @return
	 *		Array with supported Resolutions
	 */
	private Resolution[] getResolutions(boolean isSnapshot)
	{
		Resolution[] reval = null;		
		synchronized (mutex)
		{
			if (mCamera == null)
			{
				// error 4: camera not initialized
			}
			else
			{
				Camera.Parameters p = mCamera.getParameters ();
				
				if (p == null)
				{
					// no parameters available
				}
				else
				{
					// Reads the raw parameter string so that every listed size is returned, not
					// only the current one.
					String sizeValues = null;
					if(!isSnapshot) {
						sizeValues = p.get("preview-size-values");
					} else {
						sizeValues = p.get("picture-size-values");
					}
				
					if (sizeValues != null)
					{
						String[] sizeEntries;
						// Separators are tried from most to least specific: "640x480,320x240" has
						// no ", " but has ",", so it splits into two entries.
						if (sizeValues.contains (", "))
						{
							sizeEntries = sizeValues.split (", ");
						}
						else if (sizeValues.contains (","))
						{
							sizeEntries = sizeValues.split (",");
						}
						else if (sizeValues.contains ("; "))
						{
							sizeEntries = sizeValues.split ("; ");
						}
						else if (sizeValues.contains (";"))
						{
							sizeEntries = sizeValues.split (";");
						}
						else if (sizeValues.contains (" "))
						{
							sizeEntries = sizeValues.split (" ");
						}
						else
						{
							sizeEntries = new String[]
						{ sizeValues };
						}
						
						reval = new Resolution[sizeEntries.length];
						// A single entry is not parsed; the current size from getResolution is
						// used instead.
						if (sizeEntries.length == 1)
						{
							reval[0] = getResolution(isSnapshot);
						}
						else
						{
							for (int i = 0; i < sizeEntries.length; i++)
							{
								// Each entry is parsed as width, 'x', height: "640x480" gives 640
								// and 480.
								reval[i] = new Resolution (Integer.parseInt (sizeEntries[i].substring (0, sizeEntries[i].indexOf ('x'))),
										Integer.parseInt (sizeEntries[i].substring (sizeEntries[i].indexOf ('x') + 1)));
							}
						}
					}
				}
			}
		}
		
		return reval;
	}
	
	private Resolution getResolution(boolean isSnapshot)
	{
		Resolution reval = null;
		Camera.Parameters p = null;
		synchronized (mutex)
		{
			if (mCamera == null)
			{
				// error 4: camera not initialized
			}
			else
			{
				p = mCamera.getParameters ();
			}
		}
		
		// Null without a camera; otherwise the current preview or picture size, chosen by
		// isSnapshot.
		if(p != null) {
			Camera.Size cs = null;
			if(!isSnapshot) {
				cs = p.getPreviewSize ();
			} else {
				cs = p.getPictureSize ();
			}
			reval = new Resolution (cs.width, cs.height);
		}
		
		return reval;
	}
	
	private Resolution selectResolution (int w, int h)
	{
		Resolution r = null;
		
		// Automatic mode returns null, so callers leave the camera at its own preview size.
		if (resolution == 0)
		{
			// automatic resolution: nothing to select
		}
		else
		{	
			// set livestream resolution
			int max = resolutions[resolution];
			// The bucket is (min, max] in pixels: resolution 2 gives min 76800 and max 307200, so
			// 320x240 is excluded and 640x480 is included.
			int min = resolutions[resolution - 1];
			
			WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			Display display = wm.getDefaultDisplay();
			new Resolution(display.getWidth(), display.getHeight());
			
			Resolution[] res = this.getLivestreamResolutions();
			if (res != null)
			{
				
				// Sizes are sorted by Resolution's natural order and the first one inside the
				// bucket is taken.
				Arrays.sort (res);
				// get first matching preview resolution
				for (int i = 0; i < res.length; i++)
				{
					int px = res[i].getWidth () * res[i].getHeight ();
					if (px > min && px <= max)
					{
						// log selected size
						Log.d(TAG_PCB, "livestream: " + res[i].getWidth () + " x " + res[i].getHeight ());
						
						return new Resolution (res[i].getWidth (), res[i].getHeight ());
					}
				}
				// No size in the bucket: the camera's current preview size is used.
				r = this.getLivestreamResolution();
				if(r != null) {
					Log.d(TAG_PCB, "livestream: " + r.getWidth () + " x " + r.getHeight ());
				}
			}
			else {
				r = this.getLivestreamResolution();
				if(r != null) {
					Log.d(TAG_PCB, "livestream: " + r.getWidth () + " x " + r.getHeight ());
				}
			}					
		}
		
		return r;
	}
	
	public boolean hasFlash ()
	{
		// A device-wide feature check that works without an open camera.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	/**
	 * 
	 * @return
	 * 		true if the camera is available and supports flash
	 */
	public boolean hasCameraFlash ()
	{
		synchronized (mutex) {
			// False without a camera; only torch or on count, so a camera offering only auto
			// reports false.
			if(mCamera == null) {
				return false;
			}
			Camera.Parameters p = mCamera.getParameters();
			List<String> flashModes = p.getSupportedFlashModes();
			if(flashModes == null) {
				return false;
			} else if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {					
				return true;
			} else if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void turnOnFlash()
	{
		synchronized (mutex)
		{
			turnOnOffFlashUnsynchronized (true);
		}
	}
	
	public void turnOffFlash()
	{
		synchronized (mutex)
		{
			turnOnOffFlashUnsynchronized (false);
		}
	}
	
	private void turnOnOffFlashUnsynchronized (boolean turnOn)
	{
		if (mCamera != null)
		{
			Camera.Parameters p = mCamera.getParameters ();
			// Nothing changes unless a camera is open and the surface exists.
			if ((p != null) && (state == SurfaceState.SURFACE_CREATED))
			{
				// The preview callback is cleared before the preview is stopped and registered
				// again at the end when decoding was requested.
				mCamera.setPreviewCallback (null);
				
				if (turnOn)
				{
					List<String> flashModes = p.getSupportedFlashModes();
					if(flashModes == null) {
						return;
					} else if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {					
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					} else {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					}
				}
				else
				{
					p.setFlashMode (Camera.Parameters.FLASH_MODE_OFF);
				}
				
				// The preview is stopped before committing the new flash mode and restarted below.
				mCamera.stopPreview ();
		
				mCamera.setParameters (p); // throws runtime exception if failed
				
				// the preview task can only be started from the main thread
				if (Looper.getMainLooper ().getThread () == Thread.currentThread ())
				{
					// On the main thread the restart goes through a start task, which waits for
					// the mutex held by the caller.
					if ((mSPT != null) && (mSPT.getStatus () != AsyncTask.Status.FINISHED))
					{
						mSPT.cancel (true);
					}
					
					mSPT = (StartPreviewTask) new StartPreviewTask().executePooled(new Void[0]);
				}
				else
				{
					mCamera.startPreview ();
				}
				
				if (startDecoding)
				{
					startLivestreamDecodingPrivate ();
				}
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	private void setCameraDisplayOrientation() {
		// Display orientation is set only above Eclair MR1.
		if (mAndroidVersion > Build.VERSION_CODES.ECLAIR_MR1) {
			int displayOrientation = getCameraDisplayOrientation();			
			if(mCamera != null) {
				Log.d(TAG_PCB, "setDisplayOrientation(" + displayOrientation + ")");
				try {
					// If setting the orientation fails while the preview runs, it is retried once
					// after stopping the preview; a second failure propagates.
					mCamera.setDisplayOrientation(displayOrientation); 
				} catch(RuntimeException e) {
					// retry with the preview stopped
					mCamera.stopPreview();
					mCamera.setDisplayOrientation(displayOrientation); 
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private int getCameraDisplayOrientation() {
		int degrees = 0;
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			return degrees;
		}
		
		// Requires an Activity context for the window manager.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		switch (display.getRotation()) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			default: degrees = 0; break;
		}
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(mCameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front camera with sensor orientation 270 at rotation 90: (270+90)%360 = 0, then
				// (360-0)%360 = 0.
				degrees = (info.orientation + degrees) % 360; // mirror
				degrees = (360 - degrees) % 360;  // compensate the mirror
			} else {  // back-facing
				// Back camera with sensor orientation 90 at rotation 0: (90-0+360)%360 = 90.
				degrees = (info.orientation - degrees + 360) % 360;
			}
		}
		
		Log.d(TAG_PCB, "getCameraDisplayOrientation: " + degrees + "\u00b0");
		
		return degrees;
	}
	
	private Code decode(byte[]preview, Resolution frameResolution) throws InsufficientLicenseException {
		Code code = null;
		// Without a licensed decoder every call throws, which the tasks report as error 8.
		if(mDecoder == null) {
			throw new InsufficientLicenseException("Decoder not initialized. Please call ViewfinderView.setLicense(License license) first.");
		}
		// Engines run in a fixed order; 1D wins on any type other than NO_CODE, while the later
		// engines must return their own code type.
		if(use1D) {
			code = mDecoder.decode1D(preview, frameResolution);
			if(code != null && code.getCodeType() != CodeType.NO_CODE) {
				// first 1D, second DM, third QR, fourth Aztec, fifth PDF417
				return code;
			}
		}

		if(useDM) {
			code = mDecoder.decodeDataMatrix(preview, frameResolution);
			if(code != null && code.getCodeType() == CodeType.DM) {
				return code;
			}
		}
		if(useQR) {
			code = mDecoder.decodeQR(preview, frameResolution);
			if(code != null && code.getCodeType() == CodeType.QR) {
				return code;
			}
		}
		if(useAztec) {
			code = mDecoder.decodeAztec(preview, frameResolution);
			if(code != null && code.getCodeType() == CodeType.AZTEC) {
				return code;
			}
		}
		if(usePDF417) {
			// The PDF417 result is returned as it is; with PDF417 off, the last result from an
			// earlier engine, or null, is returned.
			code = mDecoder.decodePDF417(preview, frameResolution);
		}
		
		return code;
	}
	
	private void callErrorListeners(final int error, final String message) {
		
		// Listeners are notified on the UI thread, read from the list when the runnable runs; the
		// context must be an Activity or this cast throws.
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				for(int i = 0; i < mVL.size(); i++) {
					mVL.get (i).onError(error, message);
				}				
			}			
		});

		
	}
	
}
