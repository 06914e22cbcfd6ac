// Stands in for the NeoReader SDK's InsufficientLicenseException: a licence that doesn't unlock what
// is asked of it.
package de.norsalin.neoreadersdk;

public class InsufficientLicenseException extends Exception
{
	public InsufficientLicenseException()
	{
	}

	public InsufficientLicenseException(String message)
	{
		super(message);
	}
}
