/*
 * Sends form-encoded and multipart POST requests to a backend and downloads files, each on its own
 * AsyncTask subclass. The backend base address comes from an app string resource. Each static
 * factory method takes a listener, builds the matching task, starts it and returns it so the
 * caller can later call cancelAsyncTask. In doInBackground every task returns a string: the server
 * body, or an error JSON object it builds when the request fails. onPostExecute parses that string
 * on the UI thread and routes it to the listener's callbacks. Endpoint URLs are read from the
 * mutable static baseUrl each time an ApiEndpoints constant is turned into a string.
 */
package com.cyrirex.boilerplate.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

import krk.anime.animekeyboard.MyKeyboardApplication;

import common.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shared request settings, the three task types and the listener contracts they call
 * back into.
 */
public class FbbApi {

    /**
     * Sent as the _appId payload key by the JSON task and as the X-App-Id header by the download
     * task.
     */
    public static final String APP_ID = "krk.anime.animekeyboard";
    public static final int APP_VERSION_CODE = 1;

    /**
     * Read once, when the class is first loaded, so the application context must already be
     * available by then.
     */
    public static String baseUrlPort80 = MyKeyboardApplication.getContext().getString(krk.anime.animekeyboard.R.string.erp_base_url);
    /**
     * Starts as the same value as baseUrlPort80; reassigning it redirects every endpoint except
     * CONVERT_STICKER_TO_WEBP_PORT_80, which always reads baseUrlPort80.
     */
    public static String baseUrl = baseUrlPort80;

    /**
     * The listener's subtype (ObjectResultListener or ArrayResultListener) decides whether the
     * result arrives as an object or an array.
     */
    public static JsonApiRequestTask executeApiRequest(ApiRequestListener listener) {
        JsonApiRequestTask task = new JsonApiRequestTask(listener);
        task.executeOnPreferredExecutor();
        return task;
    }

    public static FileDownloadTask downloadFile(FileDownloadListener listener) {
        FileDownloadTask task = new FileDownloadTask(listener);
        task.executeOnPreferredExecutor();
        return task;
    }

    public static MultipartApiRequestTask executeMultipartApiRequest(MultipartApiRequestListener listener) {
        MultipartApiRequestTask task = new MultipartApiRequestTask(listener);
        task.executeOnPreferredExecutor();
        return task;
    }

    /**
     * Each constant maps to a path under the current base address through toString, so passing a
     * constant where a String is expected yields a full URL.
     */
    public enum ApiEndpoints {
        REGISTER_DEVICE,
        UPDATE_CURRENT_APP_VERSION_IN_ERP,
        REPORT_APP_CRASH,
        GET_LATEST_PROMO_DETAILS,
        GET_LATEST_APP_VERSION_DETAILS,
        UPDATE_LAST_SEEN_OF_DEVICE,
        TOGGLE_VERIFIED_STATUS_OF_TRENDING_WORK,
        ADD_EXPORTED_IMAGE_AS_TRENDING,
        REMOVE_EXPORTED_IMAGE_FROM_TRENDING,
        GET_TRENDING_WORKS,
        GET_FACEBOOK_PAGE_POSTS,
        GET_FACEBOOK_PAGE_POSTS_GIF,
        GET_ALL_BACKGROUND_FRAMES_DATA,
        GET_ALL_CLIP_ARTS_DATA,
        GET_ALL_CUSTOM_FONTS_DATA,
        GET_ALL_TAGGED_IMAGE_TAGS,
        GET_TAGGED_IMAGES,
        TOGGLE_FAVORITE_STATUS_OF_TRENDING_WORK,
        GET_ALL_TEMPLATES_DATA,
        UPLOAD_TEMPLATE,
        GET_ERP_UPDATES,
        GET_LATEST_ERP_UPDATE,
        GET_LATEST_ERP_UPDATE_FOR_DAILY_NOTIFICATION,
        GET_WATERMARKS,
        GET_ALL_QUOTES_DATA,
        GET_ALL_PATTERNS_DATA,
        INSERT_WATERMARK_REMOVAL_HISTORY,
        UPDATE_FACEBOOK_LOGIN_INFORMATION,
        TRACK_ERP_UPDATE_ACTION_STATUS,
        CONVERT_STICKER_TO_WEBP,
        CONVERT_STICKER_TO_WEBP_PORT_80,
        SUBMIT_FEEDBACK;

        @Override
        public String toString() {
            // The URL is built at call time, so a change to baseUrl affects requests started
            // afterwards. Example: with baseUrl "X", GET_WATERMARKS becomes "X/getWatermarks".
            switch (this) {
                case REGISTER_DEVICE:
                    return baseUrl + "/registerDevice";
                case UPDATE_CURRENT_APP_VERSION_IN_ERP:
                    return baseUrl + "/updateCurrentAppVersionInErp";
                case REPORT_APP_CRASH:
                    return baseUrl + "/reportAppCrash";
                case GET_LATEST_PROMO_DETAILS:
                    return baseUrl + "/getLatestPromoDetails";
                case UPDATE_LAST_SEEN_OF_DEVICE:
                    return baseUrl + "/updateLastSeenOfDevice";
                case INSERT_WATERMARK_REMOVAL_HISTORY:
                    return baseUrl + "/insertWatermarkRemovalHistory";
                case GET_LATEST_APP_VERSION_DETAILS:
                    return baseUrl + "/getLatestAppVersionDetails";
                case ADD_EXPORTED_IMAGE_AS_TRENDING:
                    return baseUrl + "/addExportedImageAsTrending";
                case REMOVE_EXPORTED_IMAGE_FROM_TRENDING:
                    return baseUrl + "/removeExportedImageFromTrending";
                case GET_TRENDING_WORKS:
                    return baseUrl + "/getTrendingWorks";
                case GET_ALL_BACKGROUND_FRAMES_DATA:
                    return baseUrl + "/getAllBackgroundFramesData";
                case GET_ALL_CLIP_ARTS_DATA:
                    return baseUrl + "/getAllClipArtsData";
                case GET_ALL_TEMPLATES_DATA:
                    return baseUrl + "/getAllTemplatesData";
                case GET_ALL_TAGGED_IMAGE_TAGS:
                    return baseUrl + "/getAllTaggedImageTags";
                case GET_TAGGED_IMAGES:
                    return baseUrl + "/getTaggedImages";
                case GET_ERP_UPDATES:
                    return baseUrl + "/getErpUpdates";
                case GET_LATEST_ERP_UPDATE:
                    return baseUrl + "/getLatestErpUpdate";
                case GET_LATEST_ERP_UPDATE_FOR_DAILY_NOTIFICATION:
                    return baseUrl + "/getLatestErpUpdateForDailyNotification";
                case GET_WATERMARKS:
                    return baseUrl + "/getWatermarks";
                case GET_ALL_QUOTES_DATA:
                    return baseUrl + "/getAllQuotesData";
                case GET_ALL_PATTERNS_DATA:
                    return baseUrl + "/getAllPatternsData";
                case GET_ALL_CUSTOM_FONTS_DATA:
                    return baseUrl + "/getAllCustomFontsData";
                case TOGGLE_FAVORITE_STATUS_OF_TRENDING_WORK:
                    return baseUrl + "/toggleFavoriteStatusOfTrendingWork";
                case TOGGLE_VERIFIED_STATUS_OF_TRENDING_WORK:
                    return baseUrl + "/toggleVerifiedStatusOfTrendingWork";
                case UPLOAD_TEMPLATE:
                    return baseUrl + "/uploadTemplate";
                case GET_FACEBOOK_PAGE_POSTS:
                    return baseUrl + "/getFacebookPagePosts";
                case GET_FACEBOOK_PAGE_POSTS_GIF:
                    return baseUrl + "/getFacebookPagePosts_Gif";
                case SUBMIT_FEEDBACK:
                    return baseUrl + "/submitFeedback";
                case TRACK_ERP_UPDATE_ACTION_STATUS:
                    return baseUrl + "/trackErpUpdateActionStatus";
                case UPDATE_FACEBOOK_LOGIN_INFORMATION:
                    return baseUrl + "/updateFacebookLoginInformation";
                case CONVERT_STICKER_TO_WEBP:
                    return baseUrl + "/convertStickerToWebp";
                // Same path as CONVERT_STICKER_TO_WEBP, but pinned to the resource address even if
                // baseUrl has been changed.
                case CONVERT_STICKER_TO_WEBP_PORT_80:
                    return baseUrlPort80 + "/convertStickerToWebp";

                // Every current constant has a case; a constant added without one yields null, and
                // the request task using it then fails inside its catch block and reports an
                // error.
                default:
                    return null;

            }
        }
    }

    /**
     * Callbacks for JsonApiRequestTask. The endpoint and payload getters are called from the
     * worker thread, and the result callbacks from onPostExecute.
     */
    public interface ApiRequestListener {
        ApiEndpoints getApiRequestEndPoint();

        /**
         * The returned object is modified in place: the task adds underscore-prefixed keys such as
         * _appId and _deviceUniqueId to it before sending. Returning null sends an empty JSON
         * object.
         */
        JSONObject getApiRequestPayloadConfig() throws JSONException;

        void onApiRequestError(String errorMessage);

        /**
         * Called after onApiRequestDone or onApiRequestError whenever the result parses as JSON,
         * but not when parsing or a listener callback throws.
         */
        void onApiRequestAlways(String response);
    }

    public interface ObjectResultListener extends ApiRequestListener {
        void onApiRequestDone(JSONObject result);
    }

    public interface ArrayResultListener extends ApiRequestListener {
        void onApiRequestArrayDone(JSONArray result);
    }

    /**
     * Callbacks for FileDownloadTask. onBeforeStart and the result callbacks run on the UI thread;
     * the URL, path and length getters are called from the worker thread.
     */
    public interface FileDownloadListener {
        void onBeforeStart();

        /**
         * Consulted only when the server reports no content length; it becomes the denominator of
         * the progress percentage.
         */
        int getFileLengthInBytes();

        /**
         * Receives a percentage only when it differs from the last one sent.
         */
        void onDownloadProgress(int percent);

        String getDownloadUrl();

        String getFilePathToSave();

        void onDownloadSuccessful();

        void onDownloadFailed(String errorMessage);

        void onDownloadAlways(String jsonResult);
    }

    public static void log(String message) {
        Logger.log("FbbApi", message);
    }

    /**
     * Performs a single URL-encoded POST with HttpURLConnection and delivers the parsed JSON to
     * the listener. Cancellation works through the cancelled flag, not AsyncTask.cancel.
     */
    public static class JsonApiRequestTask extends PreferredExecutorAsyncTask<String, String, String> {
        public ApiRequestListener listener;
        /**
         * Set to true by ConnectionCloser; onPostExecute checks it to drop the result.
         */
        public boolean cancelled;
        /**
         * After doInBackground, holds the listener's config with the added underscore keys, or
         * null if the listener returned null or threw.
         */
        public JSONObject payloadConfig = null;
        /**
         * Assigned in doInBackground and read by cancelAsyncTask, which skips closing while it is
         * still null.
         */
        public HttpURLConnection connection = null;

        public JsonApiRequestTask(ApiRequestListener listener) {
            this.listener = listener;
            cancelled = false;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            // Stays -1 in the error log when the failure happens before a response code is read.
            int responseCode = -1;
            try {
                // An endpoint whose toString is null makes this throw, and the outer catch turns
                // that into an error JSON.
                URL url = new URL(listener.getApiRequestEndPoint().toString());
                connection = (HttpURLConnection) url.openConnection();

                connection.setReadTimeout(30000);
                connection.setConnectTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Opening the output stream connects before the payload is built, so the
                // listener's getApiRequestPayloadConfig runs with the connection already open.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    // Any exception from the listener or the puts below is swallowed. If the
                    // listener throws, payloadConfig stays null and an empty object is sent; if a
                    // later put throws, the keys added so far are still sent.
                    payloadConfig = listener.getApiRequestPayloadConfig();
                    if (payloadConfig != null) {
                        payloadConfig.put("_appId", APP_ID);
                        payloadConfig.put("_appVersionCode", APP_VERSION_CODE);

                        if (MyKeyboardApplication.isRrmVersion()) {
                            payloadConfig.put("_isRrm", "1");
                        }

                        if (MyKeyboardApplication.isGlobalVersion()) {
                            payloadConfig.put("_isGlobalVersion", "1");
                        } else {
                            payloadConfig.put("_isMalayalamVersion", "1");
                        }

                        // The device id is added only for registered devices. The admin flags are
                        // added as booleans, unlike the string "1" variant flags above.
                        UserRegistrationManager userRegistrationManager = UserRegistrationManager.getInstance(MyKeyboardApplication.getContext());
                        if (userRegistrationManager != null) {
                            if (userRegistrationManager.isRegistered()) {
                                payloadConfig.put("_deviceUniqueId", userRegistrationManager.getDeviceUniqueId());
                            }
                            if (userRegistrationManager.hasTrendingAdminFile()) {
                                payloadConfig.put("_isTrendingAdmin", true);
                            }
                            if (userRegistrationManager.hasTemplateAdminFile()) {
                                payloadConfig.put("_isTemplateAdmin", true);
                            }
                        }
                    }
                } catch (Exception ex) {
                }

                // The wire format is a single form field, source, whose value is the URL-encoded
                // JSON, for example source=%7B%22config%22%3A%7B...%7D%7D, or the encoding of {}
                // when there is no config.
                JSONObject postData = new JSONObject();
                if (payloadConfig != null) {
                    postData.put("config", payloadConfig);
                }

                writer.write(URLEncoder.encode("source", "UTF-8") + "=" + URLEncoder.encode(postData.toString(), "UTF-8"));
                writer.flush();
                writer.close();
                os.close();

                responseCode = connection.getResponseCode();

                // Any status other than 200, including other 2xx codes, becomes an error object.
                // For example, 404 gives {"error": true, "errorMessage" : "Error code : 404"}, and
                // JSONObject.quote escapes the text.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote("Error code : " + responseCode) + " }";
                }

                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String jsonResult = "";
                String line;
                // Lines are joined without separators. This keeps JSON valid, because JSON strings
                // cannot contain raw newlines and newlines between tokens are optional.
                while ((line = rd.readLine()) != null) {
                    jsonResult += line;
                }

                return jsonResult;
            } catch (Exception ex) {
                FbbApi.log("Error in ExecuteApiRequest (" + listener.getApiRequestEndPoint() + " - " + responseCode + ") " + ex.toString());
                // Connection, timeout and read failures, including those triggered by
                // ConnectionCloser, end here as an error object whose message comes from
                // NetworkExceptionUtils.
                return "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote(NetworkExceptionUtils.getErrorMessage(ex)) + " }";
            }
        }

        @Override
        public void onPostExecute(String result) {
            // Logs the full response body on every call, including cancelled ones.
            FbbApi.log("onPostExecute  (" + cancelled + ") " + listener.getApiRequestEndPoint() + " ,, " + "\n" + result);
            if (cancelled) {
                return;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);
                // Success is decided by the presence of a success key, whatever its value. A body
                // without it, such as the error objects built above, goes to the error path.
                if (jsonResult.has("success")) {
                    // A listener of neither subtype gets only onApiRequestAlways on success. A
                    // result key holding the wrong JSON type throws and is reported through the
                    // catch block.
                    if (listener instanceof ObjectResultListener) {
                        JSONObject results = null;
                        // A missing result key passes null to onApiRequestDone rather than
                        // skipping the call.
                        if (jsonResult.has("result")) {
                            results = jsonResult.getJSONObject("result");
                        }
                        ((ObjectResultListener) listener).onApiRequestDone(results);
                    } else if (listener instanceof ArrayResultListener) {
                        JSONArray results = null;
                        if (jsonResult.has("result")) {
                            results = jsonResult.getJSONArray("result");
                        }
                        ((ArrayResultListener) listener).onApiRequestArrayDone(results);
                    }
                    listener.onApiRequestAlways(result);
                    return;
                }

                // optString falls back to a fixed message when the server reports failure without
                // an errorMessage.
                listener.onApiRequestError(jsonResult.optString("errorMessage", "Failed to execute Api Request"));
                listener.onApiRequestAlways(result);
            } catch (Exception ex) {
                // Reached for bodies that are not JSON, and for exceptions thrown by the
                // listener's own callbacks, so onApiRequestError can follow onApiRequestDone.
                // onApiRequestAlways is not called on this path.
                listener.onApiRequestError(NetworkExceptionUtils.getErrorMessage(ex));
            }
        }

        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {
            // mayInterruptIfRunning is ignored. If the connection is not yet open, nothing is done
            // and the result will still be delivered.
            if (connection != null && getStatus() != AsyncTask.Status.FINISHED) {
                // The stream calls in ConnectionCloser can touch the network, so they run on a new
                // thread instead of the caller's.
                Thread thread = new Thread(new ConnectionCloser());
                thread.start();
            }
        }

        @Override
        public Executor getPreferredExecutor() {
            return PreferredExecutorAsyncTask.AsyncTaskExecutors.POOL_EXECUTOR;
        }

        /**
         * Sets the cancel flag, then closes the connection's input stream if the connection still
         * hands out an output stream.
         */
        public class ConnectionCloser implements Runnable {
            @Override
            public void run() {
                try {
                    // Set before the stream calls, so even if they throw into the empty catch,
                    // onPostExecute still discards the result.
                    cancelled = true;
                    FbbApi.log("============= Closing os for " + listener.getApiRequestEndPoint() + " ============= " + connection.getOutputStream());
                    if (connection != null) {
                        if (connection.getOutputStream() != null) {
                            connection.getInputStream().close();
                        }
                    }
                } catch (Exception ex) {
                }
                FbbApi.log("============= Done cancelAsyncTask for api " + listener.getApiRequestEndPoint() + " =============");
            }
        }
    }

    public static class FileDownloadTask extends PreferredExecutorAsyncTask<String, Integer, String> {
        public final FileDownloadListener listener;
        /**
         * Assigned in doInBackground and nulled after a complete copy, so cancelAsyncTask closes
         * it only while a transfer is in progress.
         */
        public InputStream inputStream;

        public FileDownloadTask(FileDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the listener can prepare its UI
            // first.
            listener.onBeforeStart();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            listener.onDownloadProgress(values[0].intValue());
        }

        @Override
        public String doInBackground(String... params) {
            try {
                URL url = new URL(listener.getDownloadUrl());
                URLConnection connection = url.openConnection();

                // A header failure is only logged, and the download proceeds with whatever headers
                // were already added.
                try {
                    UserRegistrationManager userRegistrationManager = UserRegistrationManager.getInstance(MyKeyboardApplication.getContext());
                    if (userRegistrationManager != null && userRegistrationManager.isRegistered()) {
                        // The same device id is sent both as the Basic credential and in its own
                        // header, only for registered devices.
                        connection.addRequestProperty("Authorization", "Basic " + userRegistrationManager.getDeviceUniqueId());
                        connection.addRequestProperty("X-Device-Unique-Id", userRegistrationManager.getDeviceUniqueId());
                    }

                    connection.addRequestProperty("X-App-Id", APP_ID);
                    connection.addRequestProperty("X-App-Version-Code", String.valueOf(APP_VERSION_CODE));
                    if (MyKeyboardApplication.isRrmVersion()) {
                        connection.addRequestProperty("X-Is-Rrm", "1");
                    }

                    if (MyKeyboardApplication.isGlobalVersion()) {
                        connection.addRequestProperty("X-Is-Global-Version", "1");
                    } else {
                        connection.addRequestProperty("X-Is-Malayalam-Version", "1");
                    }
                } catch (Exception ex) {
                    FbbApi.log("Error adding headers to fbb api download async : " + ex);
                }

                // The stream is opened only after all headers are added, because request
                // properties cannot be changed once connected.
                connection.connect();
                int fileLength = connection.getContentLength();
                // getContentLength returns -1 when the server does not send a length, which is
                // when the listener's estimate is used.
                if (fileLength < 0) {
                    fileLength = listener.getFileLengthInBytes();
                }

                String saveFilePath = listener.getFilePathToSave();

                inputStream = new BufferedInputStream(connection.getInputStream());
                OutputStream output = new FileOutputStream(saveFilePath);

                // Copies in chunks of up to 4096 bytes, writing each chunk after its progress
                // check.
                byte data[] = new byte[4096];
                long total = 0;
                int count = 0;
                int lastProgressPercent = 0;
                int currentProgressPercent = 0;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // The product is computed in long arithmetic before the cast. For a 10000-byte
                    // file read in full 4096-byte chunks, the values are 40, 81 and then 100. A
                    // length of 0 throws ArithmeticException, which the catch returns as an error.
                    // An estimate smaller than the real size gives values above 100.
                    currentProgressPercent = (int) ((total * 100) / fileLength);
                    // Publishing only on change limits onProgressUpdate calls to at most one per
                    // whole percent.
                    if (lastProgressPercent != currentProgressPercent) {
                        lastProgressPercent = currentProgressPercent;
                        publishProgress(currentProgressPercent);
                    }
                    output.write(data, 0, count);
                }

                // Streams are closed only on this path. On an exception the catch returns an
                // error, and whatever was written stays at saveFilePath.
                output.flush();
                output.close();
                inputStream.close();
                inputStream = null;

                // Returned without a result key; onPostExecute only checks for the absence of
                // errorMessage.
                return "{\"success\" : true}";
            } catch (Exception ex) {
                FbbApi.log(" Exp in download file " + ex.getMessage());
                // Unlike the request tasks, the message is the raw exception text from
                // ex.toString().
                return " {\"error\" : true, \"errorMessage\" : " + JSONObject.quote(ex.toString()) + " } ";
            }
        }

        @Override
        public void onPostExecute(String result) {
            // Set by cancel(true) in cancelAsyncTask, so a cancelled download gets no callbacks.
            if (isCancelled()) {
                return;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);

                // The outcome is decided by the errorMessage key. The success string built above
                // has none.
                if (jsonResult.has("errorMessage")) {
                    listener.onDownloadFailed(jsonResult.getString("errorMessage"));
                } else {
                    listener.onDownloadSuccessful();
                }
                // Follows either outcome, but a JSONException skips every callback.
                listener.onDownloadAlways(result);
            } catch (JSONException ex) {
            }
        }

        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {
            if (getStatus() != AsyncTask.Status.FINISHED) {
                // Marks the task cancelled and interrupts the worker before the stream is closed.
                cancel(true);
                if (inputStream != null) {
                    // Closes the stream on the calling thread
                    Thread thread = new Thread(new StreamCloser());
                    thread.run();
                }
            }
        }

        @Override
        public Executor getPreferredExecutor() {
            // Downloads go through SERIAL_EXECUTOR, while both request tasks use POOL_EXECUTOR.
            return PreferredExecutorAsyncTask.AsyncTaskExecutors.SERIAL_EXECUTOR;
        }

        public class StreamCloser implements Runnable {
            @Override
            public void run() {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public static class MultipartApiRequestTask extends PreferredExecutorAsyncTask<String, String, String> {

        public MultipartApiRequestListener listener;
        /**
         * Each task builds its own client instead of sharing one.
         */
        public OkHttpClient client = new OkHttpClient();
        /**
         * Live only while execute is in progress; the finally block clears it, so a later
         * cancelAsyncTask does nothing.
         */
        public Call call = null;

        public MultipartApiRequestTask(MultipartApiRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {

            try {
                // The body comes from the listener on the worker thread, and a null endpoint URL
                // throws into the catch below.
                call = client.newCall(new Request.Builder()
                        .url(listener.getApiRequestEndPoint().toString())
                        .post(listener.getApiRequestBody())
                        .build());

                String result;
                Response response = call.execute();
                // isSuccessful accepts any 2xx code. Other codes become an error object whose
                // message includes the Response text (protocol, code, message, URL).
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    FbbApi.log("Error in ExecuteMultipartApiRequest (" + listener.getApiRequestEndPoint() + " - " + -1 + ") " + response);
                    result = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote("Unexpected code " + response) + " }";
                }

                return result;
            } catch (Exception ex) {
                return "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote(NetworkExceptionUtils.getErrorMessage(ex)) + " }";
            } finally {
                // Runs after the return value is computed, so cancelAsyncTask can reach the call
                // only while the request is in flight.
                call = null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            // AsyncTask.cancel is never called by this task's cancelAsyncTask, so a call cancelled
            // through OkHttp fails with an IOException and reaches the listener as
            // onApiRequestError.
            if (isCancelled()) {
                return;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);

                // Routing mirrors JsonApiRequestTask: the success key's presence decides the path,
                // and a missing result passes null.
                if (jsonResult.has("success")) {
                    if (listener instanceof MultipartObjectResultListener) {
                        JSONObject results = null;
                        if (jsonResult.has("result")) {
                            results = jsonResult.getJSONObject("result");
                        }
                        ((MultipartObjectResultListener) listener).onApiRequestDone(results);
                    } else if (listener instanceof MultipartArrayResultListener) {
                        JSONArray results = null;
                        if (jsonResult.has("result")) {
                            results = jsonResult.getJSONArray("result");
                        }
                        ((MultipartArrayResultListener) listener).onApiRequestArrayDone(results);
                    }
                    listener.onApiRequestAlways(result);
                    return;
                }

                // getString throws when errorMessage is absent, which sends the catch block's
                // message instead and skips onApiRequestAlways.
                listener.onApiRequestError(jsonResult.getString("errorMessage"));
                listener.onApiRequestAlways(result);
            } catch (Exception ex) {
                listener.onApiRequestError(NetworkExceptionUtils.getErrorMessage(ex));
            }
        }

        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {
            if (call != null && getStatus() != AsyncTask.Status.FINISHED) {
                // OkHttp's cancel aborts the in-flight execute, which then throws into
                // doInBackground's catch.
                call.cancel();
            }
        }

        @Override
        public Executor getPreferredExecutor() {
            return PreferredExecutorAsyncTask.AsyncTaskExecutors.POOL_EXECUTOR;
        }

    }

    /**
     * Callbacks for MultipartApiRequestTask. It has the same routing as ApiRequestListener, but
     * the listener supplies a ready-made OkHttp RequestBody instead of a JSON config.
     */
    public interface MultipartApiRequestListener {
        ApiEndpoints getApiRequestEndPoint();

        void onApiRequestError(String errorMessage);

        void onApiRequestAlways(String response);

        /**
         * Used as-is. Unlike the JSON task, no app id, version or device keys are added to it.
         */
        RequestBody getApiRequestBody();

        void onApiRequestProgress(int progress);
    }

    public interface MultipartObjectResultListener extends MultipartApiRequestListener {
        void onApiRequestDone(JSONObject result);
    }

    public interface MultipartArrayResultListener extends MultipartApiRequestListener {
        void onApiRequestArrayDone(JSONArray result);
    }

}
