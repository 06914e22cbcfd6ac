/*
 * Sends the app's HTTP calls from a queue on one daemon thread, or from an AsyncTask for requests
 * marked Transactional, and delivers each outcome twice. enqueue stamps headers and, depending on
 * the request's annotations, adds location and a body hash token, then either starts a RetryTask
 * or offers the item to the queue under lock. run takes the head of the queue, tries it up to
 * three times, parses the JSON body into the ResponseParser type with a UTC-aware Gson, and calls
 * the error handler with fromThread true. It then posts the item to ResultHandler, which calls the
 * error handler again on the main thread and releases the response content.
 */
package ro.lorvinix.app.net;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.loopj.android.http.PersistentCookieStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.net.annotation.Endpoint;
import ro.lorvinix.app.net.annotation.ResponseParser;
import ro.lorvinix.app.net.annotation.Singleton;
import ro.lorvinix.app.net.annotation.Stateless;
import ro.lorvinix.app.net.annotation.Transactional;
import ro.lorvinix.app.net.request.LogoutRequest;
import ro.lorvinix.app.util.CarrierInfo;
import ro.lorvinix.app.util.DecimalText;
import ro.lorvinix.app.util.DisplayUtils;
import ro.lorvinix.app.util.Sha512Hasher;

public final class ApiClient extends Thread {

    /**
     * Codes for messages posted from background work to the main thread; a message's what field
     * holds the constant's ordinal.
     */
    private enum ResultCode {
        REQUEST_COMPLETE, REQUEST_FAILED, NO_MESSAGE;

        /**
         * Maps a what value back to its constant; values past the end, such as 3, give NO_MESSAGE.
         */
        public static ResultCode fromCode(int code) {
            return code >= ResultCode.values().length ? NO_MESSAGE : ResultCode.values()[code];
        }

        /**
         * Returns the ordinal of resultCode, e.g. REQUEST_FAILED gives 1; when nothing matches,
         * such as for null, it returns the last index, which is NO_MESSAGE.
         */
        public static int toCode(ResultCode resultCode) {
            int index = ResultCode.values().length - 1;
            ResultCode[] items = ResultCode.values();

            for (int i = 0; i < items.length; ++i) {
                if (items[i].equals(resultCode)) {
                    return i;
                }
            }

            return index;
        }
    }

	/**
	 * Shared by the worker thread and every RetryTask, which is why the constructor builds it on a
	 * thread-safe connection manager.
	 */
	private DefaultHttpClient httpClient;
	private HttpContext httpContext = new BasicHttpContext();
	/**
	 * Receives every finished item twice: once from the background with fromThread true, and once
	 * from ResultHandler with false.
	 */
	private ApiErrorHandler responseHandler;
	private CookieStore cookieStore;
	/**
	 * Guards queue between enqueue, drainQueue, clearQueue and the worker loop, which does not
	 * synchronize on this object.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private GsonBuilder gsonBuilder = null;
	/**
	 * Set by shutdown; volatile so the worker loop sees the change without taking the lock.
	 */
	private volatile boolean stopped;
	/**
	 * FIFO of pending items; the head stays in the queue while it is being tried and is only
	 * removed when its result is delivered.
	 */
	private Queue<ApiRequest> queue;
	private LorviNix app;
    /**
     * Bound to the app's main looper, so its handleMessage runs on the main thread.
     */
    private ResultHandler messageHandler;

	public ApiClient(LorviNix app) {
		this(app, null);
	}

	/**
	 * A null requestQueue gets a new empty list; a supplied queue, such as one returned by
	 * drainQueue, lets pending items carry over.
	 */
	public ApiClient(LorviNix app, Queue<ApiRequest> requestQueue) {
		this.app = app;
		this.queue = requestQueue;

		if (this.queue == null) {
			this.queue = new LinkedList<ApiRequest>();
		}

		this.responseHandler = new ApiErrorHandler(app);
		this.cookieStore = new PersistentCookieStore(app);

		DefaultHttpClient baseClient = new DefaultHttpClient();
		HttpParams params = baseClient.getParams();
		SchemeRegistry schemeRegistry = baseClient.getConnectionManager().getSchemeRegistry();

		// Connect and read both time out after 15000 ms, so a stalled call throws and counts as a
		// failed attempt.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);

		String appUserAgent = WebViewHelper.userAgent();
		HttpProtocolParams.setUserAgent(params, appUserAgent);

		// Rebuilt on a ThreadSafeClientConnManager with the same scheme registry and params, so
		// concurrent callers can execute requests on one client.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		httpClient.setCookieStore(this.cookieStore);

		httpContext.setAttribute(ClientContext.COOKIE_STORE, this.cookieStore);

		httpClient.addRequestInterceptor(new UserAgentInterceptor());

        messageHandler = new ResultHandler(app.getMainLooper());

		this.gsonBuilder = new GsonBuilder();
		// The 'Z' is a quoted literal, matched as text; Date fields are read in UTC by the adapter
		// below.
		this.gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		this.gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				// A new formatter is built on each call because SimpleDateFormat is not
				// thread-safe, and it reads the time as UTC.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					return format.parse(json.getAsString());
				} catch (ParseException e) {
					// Text in any other shape goes to a plain Gson, which applies its default Date
					// parsing and may throw in turn.
					return new Gson().fromJson(json, Date.class);
				}
			}
		});

		// As a daemon the thread does not keep the process alive; it starts as the last step,
		// after every field it reads has been set.
		setDaemon(true);
		start();
	}

    /**
     * sendAndForget and sendWithListener are synchronized shortcuts to enqueue with no failure
     * listener; sendAndForget also passes no call listener.
     */
    public final synchronized boolean sendAndForget(HttpRequestBase request) {
        return sendWithListener(request, null);
    }

	public final synchronized boolean sendWithListener(HttpRequestBase request, ApiCallListener listener) {
		return enqueue(request, listener, null);
	}

	/**
	 * These overloads are not synchronized, but enqueue itself is, so they behave the same as the
	 * synchronized ones.
	 */
	public final boolean send(HttpRequestBase request) {
		return enqueue(request, null, null);
	}

	public final boolean send(HttpRequestBase request, ApiCallListener listener) {
		return enqueue(request, listener, null);
	}

	public final boolean send(HttpRequestBase request, ApiCallListener listener, ApiFailureListener failureListener) {
		return enqueue(request, listener, failureListener);
	}

	public final boolean execute(HttpRequestBase request, ApiCallListener listener) {
		return enqueue(request, listener, null);
	}

	public final boolean execute(HttpRequestBase request, ApiCallListener listener, ApiFailureListener failureListener) {
		return enqueue(request, listener, failureListener);
	}

	public final boolean sendRequest(HttpRequestBase request, ApiCallListener listener, ApiFailureListener failureListener) {
		return enqueue(request, listener, failureListener);
	}

    /**
     * Returns false once shutdown has been called; otherwise true for a Transactional request, or
     * the result of offering to the queue. The request is changed in place, since headers, query
     * and body may all be extended.
     */
    public final synchronized boolean enqueue(HttpRequestBase request, ApiCallListener listener, ApiFailureListener failureListener) {
        if (stopped) {
            return false;
        }

        Class reqClass = request.getClass();
        ApiRequest item = new ApiRequest(request, listener, failureListener);

        // Identity, language, carrier and API version headers are added to every request before
        // any annotation is checked.
        request.addHeader("x-lorvinix-uid", LorviNix.instance.installData.id);
        request.addHeader("x-lorvinix-lang", LorviNix.instance.getString(R.string.lang));
        request.addHeader("x-lorvinix-cid", CarrierInfo.getNetworkOperator2());
        request.addHeader("x-lorvinix-accept", "application/lorvinix.api.v2.0+json");

        try {
            // Display header as width x height x density, e.g. 1080, 1920 and 3.0 give
            // 1080x1920x3.00; any failure simply leaves the header out.
            request.addHeader(
                    "x-lorvinix-display",
                    String.format(
                            Locale.US,
                            "%dx%dx%.2f",
                            DisplayUtils.getScreenWidth(LorviNix.instance),
                            DisplayUtils.getScreenHeight(LorviNix.instance),
                            LorviNix.instance.getResources().getDisplayMetrics().density));
        }
        catch (Exception e) {
            // Silently drop
        }

        // Endpoint supplies the Content-Type value.
        if (reqClass.isAnnotationPresent(Endpoint.class)) {
            Endpoint annot = (Endpoint)reqClass.getAnnotation(Endpoint.class);
            request.addHeader(HTTP.CONTENT_TYPE, annot.value());
        }

        // Stateless requests carry the current location as latlong; without a location fix both
        // values stay 0.
        if (reqClass.isAnnotationPresent(Stateless.class)) {
            Location location = LorviNix.instance.locationProvider().getLocation();
            double latitude = 0;
            double longitude = 0;

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            HttpEntity entity = null;

            // GET and DELETE have no body, so latlong goes into the query string, formatted by
            // DecimalText.
            if (request instanceof HttpGet || request instanceof HttpDelete) {
                WebViewHelper.appendQuery(
                        request,
                        "latlong=" + String.format(
                                "%s,%s",
                                DecimalText.format(latitude),
                                DecimalText.format(longitude)));
            }
            else {
                if (request instanceof HttpPost) {
                    entity = ((HttpPost) request).getEntity();
                }
                else if (request instanceof HttpPut) {
                    entity = ((HttpPut) request).getEntity();
                }

                // POST and PUT bodies are only extended when they are form encoded
                boolean skipEntity = (request instanceof HttpPost || request instanceof HttpPut)
                        && !(entity instanceof UrlEncodedFormEntity);

                // Reached for form-encoded POST and PUT bodies and for other methods, whose entity
                // is still null at this point.
                if (!skipEntity) {
                    // Modify entity and set it again
                    try {
                        // The existing form pairs are copied and latlong is appended with six
                        // decimals in US format, e.g. 1.5 and -2.25 give 1.500000,-2.250000.
                        List<NameValuePair> pairs = URLEncodedUtils.parse(entity);
                        List<NameValuePair> newPairs = new LinkedList<NameValuePair>(pairs);
                        newPairs.add(
                                new BasicNameValuePair(
                                        "latlong",
                                        String.format(Locale.US, "%.6f,%.6f", latitude, longitude)));
                        // The new entity replaces the old one; if parsing or building throws, the
                        // stack trace is printed and the body stays unchanged.
                        UrlEncodedFormEntity newEntity = new UrlEncodedFormEntity(newPairs);

                        if (request instanceof HttpPost) {
                            ((HttpPost) request).setEntity(newEntity);
                        }
                        else if (request instanceof HttpPut) {
                            ((HttpPut) request).setEntity(newEntity);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Singleton requests get a token query parameter holding a hash of the body computed with
        // the shared API secret.
        if (reqClass.isAnnotationPresent(Singleton.class)) {
            String secret = app.lorviNixSharedApiSecret;
            // Empty body used as the default for methods with no entity type handled below.
            InputStream mediaStream = new ByteArrayInputStream(new byte[] {});

            try {
                // GET and DELETE are skipped and get no token; every other method is hashed, with
                // an empty body when its type is not one listed below.
                if (!(request instanceof HttpGet) && !(request instanceof HttpDelete)) {
                    if (request instanceof HttpPost) {
                        mediaStream = ((HttpPost) request).getEntity().getContent();
                    }
                    else if (request instanceof HttpPut) {
                        mediaStream = ((HttpPut) request).getEntity().getContent();
                    }
                    else if (request instanceof HttpEntityEnclosingRequestBase) {
                        mediaStream = ((HttpEntityEnclosingRequestBase) request).getEntity().getContent();
                    }

                    // Any exception, including a null entity, skips the token while the request is
                    // still queued.
                    WebViewHelper.appendQuery(request, "token=" + Sha512Hasher.hashStream(mediaStream, secret));
                }
            } catch (Exception e) {
                // Silently drop and do not add token
            }
        }

        // Stamped just before the item leaves enqueue, so header building is not counted as queue
        // time.
        item.queuedTime = System.currentTimeMillis();

        // Transactional requests bypass the queue and start at once in their own RetryTask, so
        // they are not ordered behind queued items and drainQueue and clearQueue cannot reach
        // them.
        if (request.getClass().isAnnotationPresent(Transactional.class)) {
            RetryTask retryTask = new RetryTask(item);
            retryTask.execute();
            return true;
        }

        // Offer under lock, because the worker peeks and polls this same queue.
        lock.lock();
        boolean result = queue.offer(item);
        lock.unlock();

        return result;
    }

	/**
	 * Swaps in a new empty queue and returns the old one with its pending items. The worker only
	 * delivers an item that is still at the head, so an item being tried at that moment is later
	 * discarded without being reported.
	 */
	public final synchronized Queue<ApiRequest> drainQueue() {
		lock.lock();
		Queue<ApiRequest> result = this.queue;
		this.queue = new LinkedList<ApiRequest>();
		lock.unlock();
		return result;
	}

	/**
	 * Discards pending items; as with drainQueue, an item being tried at that moment is then
	 * discarded by the worker instead of reported.
	 */
	public final void clearQueue() {
		lock.lock();
		queue.clear();
		lock.unlock();
	}

	/**
	 * Stops new enqueues; the worker keeps running until the queue is empty and then ends.
	 */
	public final void shutdown() {
		stopped = true;
	}

	/**
	 * Closes the pooled connections after a refused or failed call, so the next call opens a fresh
	 * one. It does not wait for calls in progress.
	 */
	public final void reset() {
		httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Cookies live in a persistent store shared by every request on this client.
	 */
	public final List<Cookie> getCookies() {
		return cookieStore.getCookies();
	}

	/**
	 * Also done automatically after a LogoutRequest that runs through RetryTask.
	 */
	public final void clearCookies() {
		cookieStore.clear();
	}

	/**
	 * Worker loop that keeps one current item, the queue head, across passes so a failed attempt
	 * is retried on a later pass. An attempt fails only when execute throws or returns no status
	 * line; a response with any status, even 500, ends the attempts.
	 */
	@Override
	public final void run() {
		ApiRequest item = null;

		// Runs until shutdown, and after shutdown keeps going until the queue is drained.
		while (!stopped || queue.size() > 0) {
			if (item == null) {
				lock.lock();
				// Peek, not poll: the item stays queued during its attempts, which lets the later
				// head check detect that drainQueue or clearQueue removed it.
				item = queue.peek();
				lock.unlock();

				if (item != null) {
					item.startTime = System.currentTimeMillis();
				}
			}
			else {
				// Three failed attempts end the item: after attempts counted 1, 2 and 3, this pass
				// reports it.
				if (item.retryCount >= 3) {
					lock.lock();
					// Removed only if it is still the head; otherwise it was drained or cleared
					// and is dropped silently.
					item = queue.peek() == item ? queue.poll() : null;
					lock.unlock();

					if (item != null) {
						if (item.response != null) {
							item.statusCode = item.response.getStatusLine().getStatusCode();
						}

						item.endTime = System.currentTimeMillis();
						// Only status 200 goes to dispatchComplete here; any other value,
						// including 0 when there was no response, goes to handleResponse.
						if (item.statusCode == 200) {
							responseHandler.dispatchComplete(item, true);
						}
						else {
							responseHandler.handleResponse(item, true);
						}

                        // The main thread receives REQUEST_FAILED, which always goes to
                        // handleResponse there.
                        Message msg = messageHandler.obtainMessage(ResultCode.toCode(ResultCode.REQUEST_FAILED));
                        msg.obj = item;
                        msg.sendToTarget();
						item = null;
					}
					continue;
				}
				else {
					try {
						// 100 ms pause between attempts on the same item.
						sleep(100L);
					} catch (InterruptedException e) {
						continue;
					}
				}
			}

			// Nothing queued: check again after 100 ms.
			if (item == null) {
				try {
					sleep(100L);
				} catch (Exception e) {
					continue;
				}
				continue;
			}

			HttpResponse response = null;

			try {
				if (item.request != null) {
					// Counted before execute, so an attempt that throws still uses up one of the
					// three.
					item.retryCount++;

					// Drops pooled connections whose keep-alive has expired before one is reused.
					httpClient.getConnectionManager().closeExpiredConnections();

					response = httpClient.execute(item.request);
					// A missing response or status line leaves item set, so the next pass treats
					// this as a failed attempt.
					if (response == null || response.getStatusLine() == null) {
						continue;
					}
				}
			} catch (UnknownHostException he) {
				item.statusCode = 600;	// Custom code for an unresolved host
				continue;
			} catch (Exception e) {
				// Any other error, including a timeout, is a failed attempt and will be retried.
				continue;
			}

			lock.lock();
			// Same head check as above: a result for an item that is no longer queued is
			// discarded.
			item = queue.peek() == item ? queue.poll() : null;
			lock.unlock();

			if (item != null) {
				item.response = response;

				if (item.request.getClass().isAnnotationPresent(ResponseParser.class)) {
					// Parse the JSON response into the declared result type
					try {
						// The annotation names the class the body is read into; that class must
						// extend ApiResult for the cast to work, otherwise the catch below keeps
						// only the status.
						ResponseParser annot = item.request.getClass().getAnnotation(ResponseParser.class);

						Class<?> resultType = annot.value();
						// The whole body is read as UTF-8 and also kept in responseBody.
						String content = EntityUtils.toString(item.response.getEntity(), "utf-8");
						Gson gson = gsonBuilder.create();

						item.statusCode = item.response.getStatusLine().getStatusCode();
						item.responseBody = content;
						// parsed is set before fromJson, so malformed JSON leaves parsed true and
						// apiResult null, with statusCode already recorded.
						item.parsed = true;
						item.apiResult = (ApiResult) gson.fromJson(content, resultType);
					} catch (Exception e) {
						// A failed read or parse still records the HTTP status for the handlers.
						if (item.response != null && item.response.getStatusLine() != null) {
							item.statusCode = item.response.getStatusLine().getStatusCode();
						}
						else {
							continue;
						}
					}
				}
				else if (item.response != null) {
					// Without a parser only the status code is taken; the body stays unread until
					// ResultHandler consumes it.
					item.statusCode = item.response.getStatusLine().getStatusCode();
				}

				item.endTime = System.currentTimeMillis();
				// Any 2xx status goes to dispatchComplete; everything else, e.g. 404, goes to
				// handleResponse.
				if (item.statusCode >= 200 && item.statusCode < 300) {
					responseHandler.dispatchComplete(item, true);
				}
				else {
					responseHandler.handleResponse(item, true);
				}

                // Posted after the background call, so for each item the main-thread delivery
                // comes after the fromThread true delivery.
                Message msg = messageHandler.obtainMessage(ResultCode.toCode(ResultCode.REQUEST_COMPLETE));
                msg.obj = item;
                msg.sendToTarget();
				item = null;
			}
		}
	}

    /**
     * Second delivery stage on the main thread, fed by messages from run and from RetryTask.
     */
    private final class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Unknown what values map to NO_MESSAGE and only reach the cleanup below.
            ResultCode resultCode = ResultCode.fromCode(msg.what);
            ApiRequest item = (ApiRequest) msg.obj;

            switch (resultCode) {
                case REQUEST_COMPLETE: {
                    // The status is checked again because REQUEST_COMPLETE is also posted for
                    // error statuses.
                    if (item.statusCode >= 200 && item.statusCode < 300) {
                        responseHandler.dispatchComplete(item, false);
                    }
                    else {
                        responseHandler.handleResponse(item, false);
                    }
                    break;
                }

                case REQUEST_FAILED: {
                    responseHandler.handleResponse(item, false);
                    break;
                }

                default:
                    break;
            }

            // Consume content explicitly
            try {
                // Consuming the rest of the body lets the connection return to the pool; with no
                // response the exception is ignored.
                item.response.getEntity().consumeContent();
            }
            catch (Exception e) {
                // Silently drop
            }
        }
    }

	//// ==========================================================================================
	////  RetryTask
	//// ==========================================================================================
	private final class RetryTask extends AsyncTask<Void, Void, Void> {

		private final ApiRequest item;

		public RetryTask(ApiRequest item) {
			this.item = item;
		}

		/**
		 * Makes up to three attempts on an AsyncTask background thread, independent of the queue
		 * worker. Unlike run, an unresolved host is retried at once with no pause; only other
		 * errors wait 100 ms.
		 */
		@Override
		protected final Void doInBackground(Void... params) {
			item.startTime = System.currentTimeMillis();

			while (item.retryCount < 3) {
				try {
					item.retryCount++;

					httpClient.getConnectionManager().closeExpiredConnections();

					// The response is stored directly on the item, so item.response holds the
					// attempt that returned.
					item.response = httpClient.execute(item.request);
				} catch (UnknownHostException he) {
					item.statusCode = 600;	// Custom code for an unresolved host
					continue;
				} catch (Exception e) {
					try {
						Thread.sleep(100L);
					} catch (Exception ex) {
						// Ignore exception
					}
					continue;
				}

				// A completed logout empties the shared cookie store, whatever its status code.
				if (item.request instanceof LogoutRequest) {
					cookieStore.clear();
				}

				if (item.request.getClass().isAnnotationPresent(ResponseParser.class)) {
					// Parse the JSON response into the declared result type
					try {
						ResponseParser annot = item.request.getClass().getAnnotation(ResponseParser.class);

						Class<?> resultType = annot.value();
						String content = EntityUtils.toString(item.response.getEntity(), "utf-8");
						Gson gson = gsonBuilder.create();

						// Here apiResult is assigned first, so malformed JSON leaves parsed false
						// and the catch records the status.
						item.apiResult = (ApiResult) gson.fromJson(content, resultType);
						item.statusCode = item.response.getStatusLine().getStatusCode();
						item.responseBody = content;
						item.parsed = true;
					} catch (Exception t) {
						if (item.response != null && item.response.getStatusLine() != null) {
							item.statusCode = item.response.getStatusLine().getStatusCode();
						}
						else {
							continue;
						}
					}
				}
				else if (item.response != null) {
					item.statusCode = item.response.getStatusLine().getStatusCode();
				}

				item.endTime = System.currentTimeMillis();
				// Any response ends the loop with REQUEST_COMPLETE; a 5xx status is not retried.
				if (item.statusCode >= 200 && item.statusCode < 300) {
					responseHandler.dispatchComplete(item, true);
				}
				else {
					responseHandler.handleResponse(item, true);
				}

                Message msg = messageHandler.obtainMessage(ResultCode.toCode(ResultCode.REQUEST_COMPLETE));
                msg.obj = item;
                msg.sendToTarget();
				return null;
            }

            // All three attempts threw; item.response is only set when an attempt returns, so
            // statusCode usually keeps 600 or 0.
            if (item.response != null) {
                item.statusCode = item.response.getStatusLine().getStatusCode();
            }

            item.endTime = System.currentTimeMillis();
            responseHandler.handleResponse(item, true);

            // The failure goes to handleResponse here and again on the main thread through
            // REQUEST_FAILED.
            Message msg = messageHandler.obtainMessage(ResultCode.toCode(ResultCode.REQUEST_FAILED));
            msg.obj = item;
            msg.sendToTarget();

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
		}
	}
}
