/*
 * Checks the stored reader licence off the main thread and reports the outcome to a listener.
 * validateLicense packs the context and listener into a LicenseRequest and starts a
 * LicenseValidationTask. Its worker downloads a licence when the profile has none, builds a
 * License from the stored one, and downloads again if that is not valid, saving the profile after
 * each download. The worker returns null on success or the caught exception, and onPostExecute on
 * the main thread turns that into the matching listener call.
 */
package ro.lorvinix.app.util;

import android.content.Context;
import android.os.AsyncTask;

import de.norsalin.neoreadersdk.License;
import de.norsalin.neoreadersdk.LicenseServerResponse;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;

public final class LicenseValidator {

    public interface LicenseListener {
        void onLicenseValidated();

        void onLicenseValidationFailed(Exception ex);
    }

    static final class LicenseRequest {
        public Context context;
        public LicenseListener listener;
    }

    static final class LicenseValidationTask extends AsyncTask<LicenseRequest, Object, Exception> {
        /**
         * Set on the worker thread in validate and read in onPostExecute; AsyncTask orders these
         * two steps, so the main thread sees the value.
         */
        private LicenseRequest params;

        @Override
        protected Exception doInBackground(LicenseRequest... params) {
            return validate(params);
        }

        @Override
        protected void onPostExecute(Exception result) {
            // With a null listener the task still runs and saves its changes, but reports nothing.
            if (params.listener != null) {
                if (result == null) {
                    params.listener.onLicenseValidated();
                } else {
                    params.listener.onLicenseValidationFailed(result);
                }
            }
        }

        private Exception validate(LicenseRequest... licenseRequests) {
            try {
                params = licenseRequests[0];

                // On a first run, or after an earlier failure cleared the field, a licence is
                // fetched and saved before it is checked.
                if (LorviNix.instance.profile.neoReaderLicense == null) {
                    LicenseServerResponse licenseServerResponse = new LicenseServerResponse();
                    LorviNix.instance.profile.neoReaderLicense = License.download(params.context, "YOUR_NEOREADER_LICENSE_ID", AppConstants.keyBytes, false, false, true, false, false, true, true, true, licenseServerResponse);
                    LorviNix.instance.saveProfile();
                }

                License license = new License(params.context, "YOUR_NEOREADER_LICENSE_ID", LorviNix.instance.profile.neoReaderLicense, AppConstants.keyBytes);

                // A licence that fails isValid is replaced by a fresh download, which is stored
                // without a further check.
                if (!license.isValid()) {
                    LicenseServerResponse licenseServerResponse = new LicenseServerResponse();
                    LorviNix.instance.profile.neoReaderLicense = License.download(params.context, "YOUR_NEOREADER_LICENSE_ID", AppConstants.keyBytes, false, false, true, false, false, true, true, true, licenseServerResponse);
                    LorviNix.instance.saveProfile();
                }

                return null;
            } catch (Exception ex) {
                // Any failure clears the stored licence and saves the profile, so the next
                // validation starts with a download.
                LorviNix.instance.profile.neoReaderLicense = null;
                LorviNix.instance.saveProfile();
                return ex;
            }
        }
    }

    public static void validateLicense(Context baseContext, LicenseListener listener) {
        LicenseRequest licenseRequest = new LicenseRequest();
        licenseRequest.context = baseContext;
        licenseRequest.listener = listener;
        // execute must be called on the main thread so that onPostExecute, and with it the
        // listener, runs there.
        new LicenseValidationTask().execute(licenseRequest);
    }
}
