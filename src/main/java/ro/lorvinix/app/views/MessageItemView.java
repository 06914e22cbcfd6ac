/*
 * A list row inflated from view_message_list_item that shows a Notification2's title, date and
 * text, plus an avatar. A message with a blank or missing _id gets the app logo, and one with no
 * icon gets a placeholder. Otherwise its icon is loaded through the app's image loader. A finished
 * load is posted on the EventBus given by setEventBus. Any view subscribed to that bus gets the
 * load in onImageLoadComplete and shows the bitmap only if the url matches its current message's
 * icon.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.model.Notification2;

public class MessageItemView extends FrameLayout {	
	private Notification2 message = null;
	
	private EventBus eventBus;
	
	private TextView title;
	private TextView text;
	private TextView time;
	
	private ImageView profilePicture = null;
	
	public MessageItemView(Context context) {
		super(context);
		init();
	}
	
	public MessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MessageItemView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}
	
	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
	
	public synchronized void setMessage(Notification2 message) {
		this.message = message;
		updateUI();
	}
	
	public synchronized ImageView getProfilePictureView() {
		return this.profilePicture;
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_message_list_item, this);
			
		this.profilePicture = (ImageView) findViewById(R.id.avatar);
		
		this.title = (TextView) findViewById(R.id.merchant_name);
		this.time = (TextView) findViewById(R.id.time);
		this.text = (TextView) findViewById(R.id.text);
	}

	private synchronized void updateUI() {
		if (message != null) {
			title.setText(message.title);
			time.setText(message.date);
			text.setText(message.message);
			
			// Strings are trimmed before the empty check, so ids or icons of only whitespace count
			// as missing.
			if (message._id != null && message._id.trim().compareTo("") != 0) {
				if (message.icon != null && message.icon.trim().compareTo("") != 0) {
					LorviNix.instance.imageLoader().loadImage(message.icon, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The placeholder is shown while the image loads.
							profilePicture.setImageResource(R.drawable.avatar_placeholder);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Each subscribed view decides by url, so the bitmap reaches whichever
							// view now shows a message with this icon.
							eventBus.post(new IconLoadEvent(imageUri, loadedImage));
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				} else {
					profilePicture.setImageResource(R.drawable.avatar_placeholder);
				}				
			} else {
				profilePicture.setImageResource(R.drawable.lorvinix_logo);
			}
		}
	}
	
	static class IconLoadEvent {
		public final String url;
		public final Bitmap bitmap;
		
		public IconLoadEvent(String url, Bitmap bitmap) {
			this.url = url;
			this.bitmap = bitmap;
		}
	}
	
	@Subscribe
	public synchronized void onImageLoadComplete(IconLoadEvent event) {
		// Bitmaps for other messages are ignored here. A message must have been set before an
		// event arrives.
		if (event.url.equals(message.icon)) {
			profilePicture.setImageBitmap(event.bitmap);
		}
	}
}
