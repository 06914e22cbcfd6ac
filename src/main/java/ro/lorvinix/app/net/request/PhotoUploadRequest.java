/*
 * Uploads a bitmap as raw JPEG bytes in a POST to the photo-upload endpoint and parses the reply
 * as PhotoResponse.
 */
package ro.lorvinix.app.net.request;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.response.PhotoResponse;

@Transactional
@ResponseParser( PhotoResponse.class )
public final class PhotoUploadRequest extends HttpPost
{

	public PhotoUploadRequest( final Bitmap photo )
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_UPLOAD_PHOTO.toString(), photo );
	}

	private PhotoUploadRequest( final String apiEndpoint, final Bitmap photo )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );
		
		// The ByteArrayEntity built below carries no content type of its own, so the header is set
		// directly on the request.
		this.setHeader( "Content-type", "application/octet-stream" );
		
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, and the whole encoded image is held in memory
        // as one byte array; a null photo throws NullPointerException here.
        photo.compress( Bitmap.CompressFormat.JPEG, 100, stream );
        final byte[] byteArray = stream.toByteArray();

		/* assign request body */
		this.setEntity( new ByteArrayEntity( byteArray ) );
	}
	
}
