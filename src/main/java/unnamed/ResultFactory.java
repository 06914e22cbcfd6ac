package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;

/**
 * Lets the caller of LocationController.getLocation decide on the selected location.
 */
public interface ResultFactory {
    LocationResult create(Context context, KLLocationValue location);
}
