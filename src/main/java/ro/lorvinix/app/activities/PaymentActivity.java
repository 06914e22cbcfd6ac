/*
 * Runs a payment as a chain of child screens. On resume it first requires a login, then launches
 * the QR scanner once, and onActivityResult routes each returning result by its request code. A
 * scan answer asking for a PIN opens PinActivity. Other answers, and the PIN and register results,
 * are repackaged as a "success" result for this activity's caller, after first showing WinActivity
 * when the caller passed payOnly. The paymentStarted flag and the scanUrl read in onCreate are the
 * state these callbacks share.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.net.response.ActionResponse;
import ro.lorvinix.app.views.WhiteDialogBuilder;

public class PaymentActivity extends Activity
{
	/**
	 * Request codes tell onActivityResult which child screen returned; only WIN_REQUEST_CODE ends
	 * the activity without reading the returned data.
	 */
	private static final int SCAN_REQUEST_CODE = 1;
	private static final int PIN_REQUEST_CODE = 2;
	private static final int REGISTER_REQUEST_CODE = 3;
	private static final int WIN_REQUEST_CODE = 4;

	/**
	 * Guards onResume so the scanner is launched only once; onResume runs again whenever the
	 * scanner or a later child returns, and without this flag the scan would restart each time.
	 */
	private boolean paymentStarted = false;
	
	public String scanUrl;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		paymentStarted = false;

		// A null, empty or whitespace-only url extra falls back to the QR endpoint, so QRActivity
		// always receives a url.
		scanUrl = this.getIntent().getStringExtra("url");
		if(scanUrl == null || scanUrl.trim().compareTo("") == 0)
			scanUrl = AppConstants.ApiEndpoint.QR.toString();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Without a logged-in profile the payment never starts; the dialog below ends the screen
		// whichever way it is closed.
		if(!LorviNix.instance.profile.loggedIn)
		{
			showLoginDialog();
		}
		else
		{
			if(!paymentStarted)
			{
				Intent i = new Intent(this, QRActivity.class);
				i.putExtra("id", getIntent().getStringExtra("id"));
				i.putExtra("type", getIntent().getStringExtra("type"));
				i.putExtra("url", scanUrl);
				this.startActivityForResult(i, SCAN_REQUEST_CODE);

				paymentStarted = true;
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		LorviNix.instance.onStartActivity(this);
	}

	@Override
	public void onStop()
	{
		LorviNix.instance.onStopActivity(this);
		
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// WinActivity's result carries nothing needed here, because forwardSuccessScanResult set
		// the caller's result in the same pass that started it.
		if(requestCode == WIN_REQUEST_CODE)
		{
			finish();
		}
		else if(data == null || data.getExtras() == null)
		{
			// A child that returned no extras has its result code passed on to the caller
			// unchanged.
			setResult(resultCode);
			finish();
		}
		else
		{
			// A cancelled child reporting result "failed" becomes RESULT_OK with result "failed"
			// and the child's message, so the caller can tell it apart from a cancel without data.
			if(resultCode == RESULT_CANCELED)
			{
				String result = data.getStringExtra("result");
				if(result != null && result.compareTo("failed") == 0)
				{
					Intent newData = new Intent();
					newData.putExtra("result", "failed");
					newData.putExtra("message", data.getStringExtra("message"));

					setResult(RESULT_OK, newData);
					finish();
					return;
				}
			}

			switch(requestCode)
			{
				case SCAN_REQUEST_CODE:
				{
					handleScanResult(resultCode, data);
					break;
				}

				case PIN_REQUEST_CODE:
				case REGISTER_REQUEST_CODE:
				{
					handleOrForwardSuccessScanResult(resultCode, data);
					break;
				}

				default:
					break;
			}
		}
	}
	
	private void handleScanResult(int resultCode, Intent data)
	{
		final ActionResponse response = (ActionResponse) data.getExtras().getSerializable("response");
		// Only an action of "askPin", compared ignoring case and surrounding spaces, opens the PIN
		// screen, which gets the transaction id, card mask, expiry and amount from actionParams.
		if(response != null && response.action != null && response.action.trim().compareToIgnoreCase("askPin") == 0)
		{
			Intent i = new Intent(this, PinActivity.class);
			i.putExtra("txId", response.actionParams.txID);
			i.putExtra("message", response.message);
			i.putExtra("cardMask", response.actionParams.cMask);
			i.putExtra("cardExp", response.actionParams.cExp);
			i.putExtra("amount", response.actionParams.amount);
			this.startActivityForResult(i, PIN_REQUEST_CODE);
		}
		else
		{
			handleOrForwardSuccessScanResult(resultCode, data);
		}
	}

	private void handleOrForwardSuccessScanResult(int resultCode, Intent data)
	{
		// With payOnly the outcome is first shown in WinActivity; the caller's result is still set
		// and this activity finishes right after.
		if(this.getIntent().getExtras().getBoolean("payOnly", false))
		{
			payDone(data);
		}

		forwardSuccessScanResult(resultCode, data);
	}
	
	private void forwardSuccessScanResult(int resultCode, Intent data)
	{
		final Bundle extras = data.getExtras();

		String message = extras.getString("message");

		String topLogo = extras.getString("topLogo");

		// Fields missing from the child result keep these defaults: hasPoints false, points 0,
		// code -1, and null strings.
		boolean hasPoints = extras.getBoolean("hasPoints", false);
		int points = extras.getInt("points", 0);
		String pLogo = extras.getString("pLogo");

		int code = extras.getInt("code", -1);
		String barcode = extras.getString("barcode");

		Intent newData = new Intent();
		newData.putExtra("result", "success");
		newData.putExtra("message", message);
		newData.putExtra("topLogo", topLogo);
		newData.putExtra("hasPoints", hasPoints);
		newData.putExtra("points", points);
		newData.putExtra("pLogo", pLogo);
		newData.putExtra("code", code);
		newData.putExtra("barcode", barcode);

		// The child's result code is kept while result is forced to "success".
		setResult(resultCode, newData);
		finish();
	}
	
	private void payDone(Intent data)
	{
		final Bundle extras = data.getExtras();
		
		String message = extras.getString("message");
		
		String topLogo = extras.getString("topLogo");

		boolean hasPoints = extras.getBoolean("hasPoints", false);
		int points = extras.getInt("points", 0);
		String pLogo = extras.getString("pLogo");
		
		int code = extras.getInt("code", -1);
		String barcode = extras.getString("barcode");
		
		Intent tx = new Intent(this, WinActivity.class);
		tx.putExtra("message", message);
		tx.putExtra("topLogo", topLogo);
		tx.putExtra("hasPoints", hasPoints);
		tx.putExtra("points", points);
		tx.putExtra("pLogo", pLogo);
		tx.putExtra("code",  code);
		tx.putExtra("barcode", barcode);
		
		startActivityForResult(tx, WIN_REQUEST_CODE);
	}
	
	private void showLoginDialog()
	{
		// The dialog and both buttons act on LorviNix.instance.currentActivity rather than on this
		// reference, and every way out of the dialog, dismissal included, finishes that activity.
		WhiteDialogBuilder b = new WhiteDialogBuilder(LorviNix.instance.currentActivity);
		b.setTitle(R.string.login_needed_title);
		b.setMessage(R.string.login_needed_text);
		b.setPositiveButton(R.string.login, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				Intent i = new Intent(LorviNix.instance.currentActivity, LoginActivity.class);
				LorviNix.instance.currentActivity.startActivity(i);
				LorviNix.instance.currentActivity.finish();
			}
		});
		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				LorviNix.instance.currentActivity.finish();
			}
		});
		b.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				LorviNix.instance.currentActivity.finish();				
			}
		});		
		b.show();
	}
}
