/*
 * Collects a four-digit PIN on an on-screen keypad for one of three modes picked from intent
 * extras in onCreate: changing the PIN in up to three steps, changing how often the PIN is asked,
 * or confirming a payment transaction. Keypad taps build the pin string and light the indicator
 * dots. The OK key sends the matching request through the network client, with this activity as
 * both the result listener and the failure listener. The two callbacks stop the waiting animation,
 * branch on the type of apiResult, store pinSet or askPin in the saved profile, and show the
 * server message in WinActivity. pinStep, pins and pinSubmitted carry the entry state between taps
 * and callbacks.
 */
package ro.lorvinix.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.http.HttpStatus;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.KeyboardAdapter;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.PinChangeRequest;
import ro.lorvinix.app.net.request.PinFrequencyRequest;
import ro.lorvinix.app.net.request.PinSubmitRequest;
import ro.lorvinix.app.net.response.ActionResponse;
import ro.lorvinix.app.net.response.FrequencyResponse;
import ro.lorvinix.app.net.response.PinStatusResponse;

public class PinActivity extends ActivityWithMenu implements AdapterView.OnItemClickListener, ApiCallListener, ApiFailureListener
{
	/**
	 * These are indexes into pins and pinMessages and the values pinStep runs through; a pinStep
	 * of 3 means all entries are in.
	 */
	private static final int PIN_OLD_INDEX = 0;
	private static final int PIN_NEW_INDEX = 1;
	private static final int PIN_CONFIRM_INDEX = 2;

	private ImageView headerIcon;
	private TextView headerTitle;

	private GridView keyboard;

	private boolean changePin = false;
	private int pinStep = PIN_OLD_INDEX;
	private String[] pinMessages = new String[3];
	private String[] pins = new String[3];

	private boolean changeFreq = false;
	private String freq = "always";

	private String pin = "";
	
	/**
	 * Set when a payment PIN is sent; while it is true the keypad ignores every key, and
	 * setHeaderTexts clears it again.
	 */
	private volatile boolean pinSubmitted = false;

	/**
	 * Header text saved by animateProcessing so that setHeaderTexts can restore it after the
	 * "PROCESSING" title.
	 */
	private CharSequence titleBeforeProcessing = null;
	
	private ImageView[] pinStatus = new ImageView[4];

	private final Handler handler = new Handler();
	// Moves a filled dot around the four PIN indicators while a request is running
	private final Runnable processingTask = new Runnable(){
		private int tickNo = 0;

		@Override
		public void run()
		{
			// The index is taken modulo 4 so the dot wraps. With tickNo 0, indicator 3 is cleared
			// and 0 is filled; on the next tick 0 is cleared and 1 is filled, and so on every 500
			// ms until removeCallbacks stops it.
			pinStatus[(4 + tickNo - 1)%4].setImageResource(R.drawable.pin_empty);
			pinStatus[(4 + tickNo - 1)%4].invalidate();
			
			pinStatus[(4 + tickNo)%4].setImageResource(R.drawable.pin_digit);
			pinStatus[(4 + tickNo)%4].invalidate();
			
			tickNo = (4 + tickNo + 1)%4;			

			handler.postDelayed(this, 500);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pin);

		headerIcon = (ImageView) findViewById(R.id.header_icon);
		headerTitle = (TextView) findViewById(R.id.header_title);

		// The mode flags arrive as strings compared case-insensitively with "true"; changePin wins
		// when both are set, and neither means payment mode.
		String cp = getIntent().getExtras().getString("changePin");
		String cf = getIntent().getExtras().getString("changeFreq");
		if(cp != null && cp.trim().compareToIgnoreCase("true") == 0)
		{
			this.changePin = true;
			// Without an existing PIN the old-PIN step is skipped and an empty old PIN is stored
			// for the change request; the header set below is replaced at the end of onCreate,
			// when setHeaderTexts shows pinMessages[pinStep].
			if(LorviNix.instance.profile.pinSet)
				this.pinStep = PIN_OLD_INDEX;
			else
			{
				this.pinStep = PIN_NEW_INDEX;
				pins[PIN_OLD_INDEX] = "";
			}

			pinMessages[PIN_OLD_INDEX] = LorviNix.instance.getString(R.string.change_pin_old);
			pinMessages[PIN_NEW_INDEX] = LorviNix.instance.getString(R.string.change_pin_new);
			pinMessages[PIN_CONFIRM_INDEX] = LorviNix.instance.getString(R.string.change_pin_confirm);

			setHeaderTitle(R.string.change_pin_old);

			setLeftButton(R.drawable.left_button_back, new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}
		else if(cf != null && cf.trim().compareToIgnoreCase("true") == 0)
		{
			this.changeFreq = true;
			this.freq = this.getIntent().getExtras().getString("freq");
			
			setHeaderTitle(R.string.change_frequency);

			setLeftButton(R.drawable.left_button_back, new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}
		else
		{
			String h = this.getIntent().getExtras().getString("message");
			String method = this.getIntent().getExtras().getString("method");
			
			if(h != null)
				setHeaderTitle(R.string.header_pay);

			setLeftButton(R.drawable.left_button_cancel, new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
			
			// The ctb notice appears only when the method extra equals "ctb" exactly.
			if(method != null && method.compareTo("ctb") == 0)
			{	
				findViewById(R.id.txt_ctb).setVisibility(View.VISIBLE);
			}
		}

		showLeftButton();

		keyboard = (GridView) findViewById(R.id.keyboard);
		// Keys are told apart in onItemClick by their item id, which is compared with drawable
		// resource ids.
		keyboard.setAdapter(new KeyboardAdapter(this));
		keyboard.setOnItemClickListener(this);

		pinStatus[0] = (ImageView) findViewById(R.id.pin_digit_1);
		pinStatus[1] = (ImageView) findViewById(R.id.pin_digit_2);
		pinStatus[2] = (ImageView) findViewById(R.id.pin_digit_3);
		pinStatus[3] = (ImageView) findViewById(R.id.pin_digit_4);
		
		setHeaderTexts();
	}

	@Override
	public void onResume()
	{
		super.onResume();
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
	public void onApiCallComplete(ApiRequest request, boolean fromThread)
	{
		if(!fromThread)
		{
			// Worker-thread callbacks are ignored; otherwise the animation stops before the outcome
			// is shown.
			handler.removeCallbacks(processingTask);
		
			if(request.apiResult instanceof ActionResponse)
			{
				// The paid transaction goes back to PaymentActivity, which shows and forwards it.
				setResult(RESULT_OK, new Intent().putExtra("result", "success").putExtra("message", request.apiResult.message));
				finish();
			}
			else if(request.apiResult instanceof PinStatusResponse)
			{
				LorviNix.instance.profile.pinSet = ((PinStatusResponse) request.apiResult).pinSet;
				LorviNix.instance.saveProfile();

				this.showUserMessageAndFinish(request.apiResult.message);
			}
			else if(request.apiResult instanceof FrequencyResponse)
			{
				LorviNix.instance.profile.askPin = ((FrequencyResponse) request.apiResult).freq;
				LorviNix.instance.saveProfile();

				this.showUserMessageAndFinish(request.apiResult.message);
			}
		}
	}
	
	@Override
	public boolean onApiCallFailed(ApiRequest request, boolean fromThread)
	{
		if(!fromThread)
		{
			handler.removeCallbacks(processingTask);

			// A failed payment goes to retryPay rather than finishing straight away, so the user
			// may get another attempt.
			if(request.apiResult instanceof ActionResponse)
			{
				this.retryPay((ActionResponse) request.apiResult);
			}
			else if(request.apiResult instanceof PinStatusResponse)
			{
				// Only on HTTP 403 is the response's pinSet copied into the saved profile; any
				// other failure leaves the profile as it was.
				if(request.statusCode == HttpStatus.SC_FORBIDDEN)
				{
					LorviNix.instance.profile.pinSet = ((PinStatusResponse) request.apiResult).pinSet;
					LorviNix.instance.saveProfile();
				}

				this.showUserMessageAndFinish(request.apiResult.message);
			}
			else if(request.apiResult instanceof FrequencyResponse)
			{
				if(request.statusCode == HttpStatus.SC_FORBIDDEN)
				{
					LorviNix.instance.profile.askPin = ((FrequencyResponse) request.apiResult).freq;
					LorviNix.instance.saveProfile();
				}

				this.showUserMessageAndFinish(request.apiResult.message);
			}
		}

		return false;
	}

	private void retryPay(ActionResponse result)
	{
		// Unless actionParams.failed is "true" (ignoring case and spaces), the message is shown
		// and setHeaderTexts clears the entry and pinSubmitted, so the keypad accepts a new PIN; a
		// "true" flag ends the screen.
		if(result.actionParams.failed == null || (result.actionParams.failed.trim().compareToIgnoreCase("true") != 0))
		{
			String message = result.message;
			
			Intent i = new Intent(this, WinActivity.class);
			i.putExtra("message", message);
			this.startActivity(i);

			setHeaderTexts();
		}
		else
		{
			this.showUserMessageAndFinish(result.message);
		}
	}

	private void showUserMessageAndFinish(String message)
	{
		showUserMessage(message);

		finish();
	}

	private void showUserMessage(String message)
	{
		Intent i = new Intent(this, WinActivity.class);
		i.putExtra("message", message);
		this.startActivity(i);
	}
	
	@Override
	public void onBackPressed()
	{
		if(changePin)
		{
			// Back steps to the previous entry only above the first step the user actually sees.
			// With a PIN set, back goes from confirm (2) to new (1). Without one, the first step
			// is new (1) and skipIndex is 2, so back from any step cancels.
			int skipIndex = (LorviNix.instance.profile.pinSet ? PIN_NEW_INDEX : PIN_CONFIRM_INDEX);
			if(!changePin || pinStep > skipIndex)
			{
				// Step back to the previous PIN entry instead of leaving
				pinStep--;
				setHeaderTexts();

				return;
			}
		}
		else if(changeFreq)
		{
			this.cancel();

			return;
		}

		this.cancel();
	}

	private void cancel()
	{	
		// In payment mode the transaction is also reported with a PinSubmitRequest whose third
		// argument is true, carrying whatever digits were typed so far.
		if(!changePin && !changeFreq)
		{	
			String txId = getIntent().getExtras().getString("txId");
			
			PinSubmitRequest r = new PinSubmitRequest(txId, this.pin, true);
			LorviNix.instance.networkClient().send(r, this, this);
		}

		finish();
	}

	private void setHeaderTexts()
	{
		findViewById(R.id.pin_processing).setVisibility(View.GONE);

		// In change-PIN mode the title follows the current step; otherwise any title saved before
		// processing is restored.
		if(changePin)
			setHeaderTitle(pinMessages[pinStep]);
		else if(titleBeforeProcessing != null)
			headerTitle.setText(titleBeforeProcessing);
			
		// Clearing pin, the dots and pinSubmitted readies the keypad for a fresh four-digit entry.
		this.pin = "";
		for(ImageView s : pinStatus)
			s.setImageResource(R.drawable.pin_empty);
		pinSubmitted = false;
	}

	private void advanceChangePin(String pinPart)
	{
		// Entries shorter than four characters are ignored on OK. For example, with no PIN set,
		// pins[0] is "": typing 1234 at step 1 and 1234 at step 2 brings pinStep to 3 and sends
		// the change with "" as the old PIN.
		if(pinPart.trim().length() == 4)
		{
			pins[pinStep] = pinPart;
			pinStep++;
			if(pinStep == 3)
			{
				// A mismatch keeps the old PIN already entered and returns to the new-PIN step.
				if(pins[PIN_NEW_INDEX].compareTo(pins[PIN_CONFIRM_INDEX]) != 0)
				{
					showUserMessage(LorviNix.instance.getString(R.string.pin_mismatch));
					
					this.pinStep = PIN_NEW_INDEX;
					setHeaderTexts();
				}
				else
				{
					PinChangeRequest request = new PinChangeRequest(pins[PIN_OLD_INDEX], pins[PIN_NEW_INDEX]);
					LorviNix.instance.networkClient().send(request, this, this);
					
					// pinStep goes back to the first index as soon as the request is sent, before
					// any reply arrives.
					this.pinStep = PIN_OLD_INDEX;

					animateProcessing();
				}
			}
			else
				setHeaderTexts();
		}
	}
	
	private void changePinFreq(String pin, String freq)
	{
		if(pin.trim().length() == 4)
		{
			PinFrequencyRequest request = new PinFrequencyRequest(pin, freq);
			LorviNix.instance.networkClient().send(request, this, this);
		}
	}

	private void submitPin(String pin)
	{
		// The length check and pinSubmitted together let only one request leave per entry.
		if(pin.length() == 4 && !pinSubmitted)
		{
			pinSubmitted = true;
					
			PinSubmitRequest request = new PinSubmitRequest(getIntent().getExtras().getString("txId"), pin, false);
			LorviNix.instance.networkClient().send(request, this, this);

			animateProcessing();
		}
	}

	private void animateProcessing()
	{
		// The current title is kept for setHeaderTexts, and the dots are emptied so the animation
		// starts from a blank row.
		titleBeforeProcessing = headerTitle.getText();
		setHeaderTitle("PROCESSING");

		for(ImageView s : pinStatus)
			s.setImageResource(R.drawable.pin_empty);

		findViewById(R.id.pin_processing).setVisibility(View.VISIBLE);

		handler.post(processingTask);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(!pinSubmitted)
		{
			// Every key, OK and clear included, is ignored while a payment PIN is submitted; ids
			// that match no key fall to default and do nothing.
			switch((int) id)
			{
				case R.drawable.kb_key_1:
					addDigit(1);
					break;
				
				case R.drawable.kb_key_2:
					addDigit(2);
					break;
					
				case R.drawable.kb_key_3:
					addDigit(3);
					break;
					
				case R.drawable.kb_key_4:
					addDigit(4);
					break;
					
				case R.drawable.kb_key_5:
					addDigit(5);
					break;
					
				case R.drawable.kb_key_6:
					addDigit(6);
					break;
					
				case R.drawable.kb_key_7:
					addDigit(7);
					break;
					
				case R.drawable.kb_key_8:
					addDigit(8);
					break;
					
				case R.drawable.kb_key_9:
					addDigit(9);
					break;
					
				case R.drawable.kb_key_0:
					addDigit(0);
					break;
					
				case R.drawable.kb_key_ok:
					if(changePin)
						advanceChangePin(pin);
					else if(changeFreq)
						changePinFreq(pin, freq);
					else
						submitPin(pin);
					break;

				case R.drawable.kb_key_cl:
					removeDigit();
					break;
					
				default: break;
			}
		}
	}
	
	private void addDigit(int i)
	{
		// At most four digits are taken. The dot at the current length is filled before appending,
		// so with pin "12" dot index 2 lights and pin becomes "123".
		if(this.pin.length() >= 4)
			return;

		pinStatus[this.pin.length()].setImageResource(R.drawable.pin_digit);
		this.pin += String.format("%1d", i);
	}
	
	private void removeDigit()
	{
		if(pin.length() == 0)
			return;
		
		// Mirrors addDigit: the last filled dot is emptied and one character is dropped; an empty
		// pin is left as is.
		pinStatus[pin.length() - 1].setImageResource(R.drawable.pin_empty);
		pin = pin.substring(0, pin.length() - 1);		
	}

	public void setHeaderIcon(int resId)
	{
		headerIcon.setImageResource(resId);
	}

	public void setHeaderIcon(String uri)
	{
		// The default icon shows until the image loads; a failed or cancelled load leaves it in
		// place.
		headerIcon.setImageResource(R.drawable.header_icon);

		LorviNix.instance.imageLoader().loadImage(uri, new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				headerIcon.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				
			}
		});
	}

	public void setHeaderTitle(int resId)
	{
		headerTitle.setText(resId);
	}
	
	public void setHeaderTitle(String title)
	{
		headerTitle.setText(title);
	}
}
