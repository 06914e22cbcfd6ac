package ro.lorvinix.app.net.request;

import com.google.gson.Gson;

import java.net.URI;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.storage.request.NotificationSettings;

@Singleton
@Transactional
@Endpoint( value = "application/json" )
public final class NotificationsUpdateRequest extends HttpPut
{

	public NotificationsUpdateRequest()
	{
		this( AppConstants.ApiEndpoint.ACCOUNT_NOTIFICATIONS.toString() );
	}

	private NotificationsUpdateRequest( final String apiEndpoint )
	{
		final URI uri = URI.create( apiEndpoint );
		this.setURI( uri );

		/* Assemble post body */
		final NotificationSettings body = new NotificationSettings();
		// Reads the profile when the request is constructed, so settings changed afterwards are
		// not sent; LorviNix.instance and its profile must be non-null here.
		body.notificationsPerDay = LorviNix.instance.profile.notifications;
		body.quietHours = LorviNix.instance.profile.notificationQuietHours;

		/* assign request body */
		try
		{
			final Gson gson = new Gson();
			final String json = gson.toJson( body );
			this.setEntity( new StringEntity( json, "utf-8" ) );
		}
		catch( final Exception e )
		{
			e.printStackTrace();
		}
	}

}
