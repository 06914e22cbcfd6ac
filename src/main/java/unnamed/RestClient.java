package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * HTTP client for the KitLocate server. The server's address is a setting: the system property
 * kitlocate.server, by default the stub server on this machine.
 */
public class RestClient {

    private static final int TIMEOUT_MS = 15000;

    public static String getServerUrl() {
        return System.getProperty("kitlocate.server", "http://127.0.0.1:" + Integer.getInteger("lorvinix.port", 8090) + "/kitlocate/");
    }

    /**
     * Posts the JSON to a path below the server address. With retry set, a request that cannot
     * connect is tried once more.
     */
    public RestResponse post(Context context, JSONObject json, boolean retry, String path) {
        RestResponse response = send(context, getServerUrl() + path, "application/json; charset=utf-8", json.toString());
        if (retry && response.getStatus() == RestResponse.Status.CONNECTION_FAILED) {
            response = send(context, getServerUrl() + path, "application/json; charset=utf-8", json.toString());
        }
        return response;
    }

    /**
     * The text protocol: the path comes from the server's configuration, and nothing is sent
     * while it has none. The reply's parts are split on "!=!=!=" and each part into records as
     * ServerSync.parseRecords reads them.
     */
    public ArrayList<ArrayList<ArrayList<String>>> sendText(PrefsStore prefs, String data, TimestampedValue<String> path) {
        String target = prefs.getStringOrEmpty(path);
        if (target.length() == 0) {
            return null;
        }
        RestResponse response = send(prefs.getContext(), getServerUrl() + target, "text/plain; charset=utf-8", data);
        if (!response.getStatus().isSuccess()) {
            return null;
        }
        ArrayList<ArrayList<ArrayList<String>>> parts = new ArrayList<ArrayList<ArrayList<String>>>();
        for (String part : response.getBody().split("!=!=!=")) {
            ArrayList<ArrayList<String>> records = ServerSync.parseRecords(part);
            parts.add(records != null ? records : new ArrayList<ArrayList<String>>());
        }
        return parts;
    }

    private RestResponse send(Context context, String url, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            return new RestResponse(ok ? RestResponse.Status.SUCCESS : RestResponse.Status.HTTP_ERROR,
                    read(ok ? connection.getInputStream() : connection.getErrorStream()));
        } catch (IOException e) {
            LocateHelper.logError(context, "n75", e);
            return new RestResponse(RestResponse.Status.CONNECTION_FAILED, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
