// Stands in for Google+ sharing's PlusShare (Google Play services, not served by any registry; the
// service is gone). The share dialog becomes a plain ACTION_SEND intent with the text and link; the
// deep-link id rides along as an extra that getDeepLinkId reads back.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare
{
	private static final String EXTRA_DEEP_LINK_ID = "com.google.android.gms.plus.DEEP_LINK_ID";

	public static String getDeepLinkId(Intent intent)
	{
		return intent.getStringExtra(EXTRA_DEEP_LINK_ID);
	}

	public static class Builder
	{
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String text;
		private Uri contentUrl;

		public Builder(Activity activity)
		{
		}

		public Builder setType(String type)
		{
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text)
		{
			this.text = text == null ? null : text.toString();
			return this;
		}

		public Builder setContentUrl(Uri contentUrl)
		{
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId)
		{
			intent.putExtra(EXTRA_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		public Intent getIntent()
		{
			String link = contentUrl == null ? null : contentUrl.toString();
			intent.putExtra(Intent.EXTRA_TEXT, text == null ? link : link == null ? text : text + " " + link);
			return intent;
		}
	}
}
