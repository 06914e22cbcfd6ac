/*
 * Processes the outcome of an ApiRequest, reading state from the shared LorviNix application
 * object: its current activity, profile and network client. Both entry points first copy a valid
 * "x-lorvinix-points" header into the saved profile. handleResponse then lets the request's
 * failure listener take over, or else reacts by status code. A 401 clears the session and may
 * prompt a new login. A 5xx or a missing response either resets the network client (when
 * fromThread is true) or opens ErrorActivity (when it is false). dispatchComplete simply hands a
 * finished request to its completion listener.
 */
package ro.lorvinix.app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.ErrorActivity;
import ro.lorvinix.app.activities.LoginActivity;
import ro.lorvinix.app.activities.LoginWithEmailActivity;
import ro.lorvinix.app.activities.RegisterStepOneActivity;
import ro.lorvinix.app.activities.WebViewActivity;
import ro.lorvinix.app.views.WhiteDialogBuilder;

public final class ApiErrorHandler {

    private LorviNix app;

    public ApiErrorHandler(LorviNix app) {
        this.app = app;
    }

    public final void handleResponse(ApiRequest request, boolean fromThread) {
        if (request.response != null) {
            updateLorvinixPoints(request.response);
        }

        // Default handling runs only when there is no failure listener or when the listener
        // returns true; a listener returning false suppresses everything below.
        if (request.failureListener == null
                || request.failureListener.onApiCallFailed(request, fromThread)) {
            // A 401 is acted on only when fromThread is true. Otherwise it is silently
            // dropped.
            if (request.statusCode == 401) {
                if (fromThread) {
                    app.networkClient().reset();
                    // The secret is cleared both in memory and in the "LorviNix" preferences, so
                    // it is gone after a restart too; commit() writes synchronously.
                    app.lorviNixSharedApiSecret = "";
                    app.getSharedPreferences("LorviNix", Context.MODE_PRIVATE).edit()
                            .putString("lorviNixSharedApiSecret", "").commit();

                    // No dialog is shown when there is no current activity, or on the login, email
                    // login, web view and first registration screens.
                    if (app.currentActivity != null
                            && !(app.currentActivity instanceof LoginActivity)
                            && !(app.currentActivity instanceof LoginWithEmailActivity)
                            && !(app.currentActivity instanceof WebViewActivity)
                            && !(app.currentActivity instanceof RegisterStepOneActivity)) {
                        // A logged-in profile is logged out first, and the dialog is shown from
                        // the logout callback once that completes.
                        if (LorviNix.instance.profile.loggedIn) {
                            LorviNix.instance.logout(new Runnable() {

                                @Override
                                public final void run() {
                                    showSessionExpiredDialog();
                                }

                            });

                        } else {
                            showSessionExpiredDialog();
                        }
                    }
                }

            // status 600 is not treated as a server error, it falls through to the missing response check
            } else if (request.statusCode != 600 && request.statusCode >= 500) {
                // Same split as the other branches: with fromThread true the client is reset
                // silently, otherwise the user sees the general error screen.
                if (fromThread) {
                    app.networkClient().reset();

                } else {
                    showErrorActivity(LorviNix.instance
                            .getString(R.string.error_message_general));
                }

            } else if (request.response == null && request.statusCode != 404) {
                if (WebViewHelper.isNetworkAvailable()) {
                    if (fromThread) {
                        app.networkClient().reset();
                    } else {
                        showErrorActivity(LorviNix.instance
                                .getString(R.string.error_message_service));
                    }

                } else {
                    if (fromThread) {
                        app.networkClient().reset();
                    } else {
                        showErrorActivity(LorviNix.instance
                                .getString(R.string.error_message_network_not_available));
                    }
                }
            }
        }
    }

    /**
     * Unlike handleResponse, this never consults the failure listener; it only updates points and
     * notifies the completion listener if one is set.
     */
    public static void dispatchComplete(ApiRequest request, boolean fromThread) {
        if (request.response != null) {
            updateLorvinixPoints(request.response);
        }

        if (request.listener != null) {
            request.listener.onApiCallComplete(request, fromThread);
        }
    }

    /**
     * Only non-negative numbers are stored. A header of "120" saves 120, and "0" saves 0. A header
     * of "-5" or "abc" leaves points at -1, so the profile is neither changed nor saved.
     */
    private static void updateLorvinixPoints(HttpResponse response) {
        Header pointsHeader = response.getFirstHeader("x-lorvinix-points");
        if (pointsHeader != null) {
            long points = -1;
            try {
                points = Long.parseLong(pointsHeader.getValue());

            } catch (Exception e) {
                // ignored
            }

            if (points >= 0) {
                LorviNix.instance.profile.lorvinixPoints = points;
                LorviNix.instance.saveProfile();
            }
        }
    }

    /**
     * The error screen is never stacked on top of another ErrorActivity, and nothing happens
     * without a current activity; every screen opened here is flagged critical.
     */
    private void showErrorActivity(String error) {
        if (app.currentActivity != null
                && !(app.currentActivity instanceof ErrorActivity)) {
            Intent intent = new Intent(app.currentActivity, ErrorActivity.class);
            intent.putExtra("error", error);
            intent.putExtra("critical", true);

            app.currentActivity.startActivity(intent);
        }
    }

    /**
     * Each callback re-reads LorviNix.instance.currentActivity when it runs. Every outcome ends by
     * finishing that activity: login first starts LoginActivity, while cancel and plain dismissal
     * only finish it.
     */
    final void showSessionExpiredDialog() {
        LorviNix.instance.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                WhiteDialogBuilder builder = new WhiteDialogBuilder(LorviNix.instance.currentActivity);
                builder.setTitle(R.string.message_session_expired);
                builder.setMessage(R.string.message_session_expired_login);

                builder.setPositiveButton(R.string.label_login, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(LorviNix.instance.currentActivity, LoginActivity.class);
                        LorviNix.instance.currentActivity.startActivity(intent);
                        LorviNix.instance.currentActivity.finish();
                    }

                });

                builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LorviNix.instance.currentActivity.finish();
                    }

                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LorviNix.instance.currentActivity.finish();
                    }

                });

                builder.show();
            }

        });
    }

}
