// Stands in for the NeoReader SDK's License: a licence that the SDK's licence server issued for an app
// id, read with the customer key. The licence server can't be had and its stand-in, download, always
// refuses, so no licence is ever issued and a License built here is never valid.
package de.norsalin.neoreadersdk;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class License
{
	public License(Context context, String appId, byte[] license, byte[] customerKey) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
	{
	}

	/**
	 * The licence server: it refuses every request.
	 */
	public static byte[] download(Context context, String appId, byte[] customerKey, boolean f1, boolean f2, boolean f3, boolean f4,
			boolean f5, boolean f6, boolean f7, boolean f8, LicenseServerResponse response) throws InsufficientLicenseException
	{
		throw new InsufficientLicenseException("license server refused app id " + appId);
	}

	public boolean isValid()
	{
		return false;
	}

	/**
	 * No licence, so it expired at the epoch.
	 */
	public long getExpirationMilis()
	{
		return 0;
	}

	public boolean isViewfinderUnlocked()
	{
		return isValid();
	}

	public boolean isBrandingOffUnlocked()
	{
		return false;
	}
}
