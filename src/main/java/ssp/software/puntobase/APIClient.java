/*
 * Sends GET and POST requests to the backend API through one shared asynchronous HTTP client and
 * hands each result to a ResponseListener as a Response. get and post build the full address with
 * getUrl, wrap the parameter map in RequestParams and attach a ResponseHandler, whose success and
 * failure callbacks each build a Response holding the JSON body, if there is one, and an error
 * text. Callers should check getError first: it is non-null on every failure path, and also after
 * a success whose JSON object carries a non-empty ErrorDescription. getAbsoluteImageUrl separately
 * turns relative image paths into addresses on the same host.
 */
package ssp.software.puntobase;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIClient
{
    /**
     * Called once per request, from the ResponseHandler callback, after the request has finished
     * or failed.
     */
    public static interface ResponseListener
    {
        public void onComplete(Response response);
    }

    /**
     * At most one of the two JSON fields is set; both stay null when there is no body or the
     * failure body was not JSON.
     */
    public static class Response
    {
        private JSONArray mResponseJSONArray;
        private JSONObject mResponseJSONObject;

        private String mError;

        private void setError(String error)
        {
            // Empty text is turned into null, so callers only need a null test; a missing
            // ErrorDescription comes back from optString as "" and so leaves no error.
            mError = (error == null || error.isEmpty()) ? null : error;
        }

        public String getError()
        {
            return mError;
        }

        public JSONArray getResponseJSONArray()
        {
            return mResponseJSONArray;
        }

        public void setResponseJSONArray(JSONArray responseJSONArray)
        {
            this.mResponseJSONArray = responseJSONArray;
        }

        public JSONObject getResponseJSONObject()
        {
            return mResponseJSONObject;
        }

        public void setResponseJSONObject(JSONObject responseJSONObject)
        {
            // A successful HTTP answer still counts as an error when its object has a non-empty
            // ErrorDescription.
            setError(responseJSONObject.optString("ErrorDescription"));
            this.mResponseJSONObject = responseJSONObject;
        }

        private void setResponseObject(Object object)
        {
            if (object != null)
            {
                // A JSONObject also picks up its ErrorDescription; any other non-null object is
                // stored as the array, and null leaves both fields empty.
                if (object.getClass() == JSONObject.class)
                {
                    setResponseJSONObject((JSONObject) object);
                }
                else
                {
                    setResponseJSONArray((JSONArray) object);
                }
            }
        }

        public Response(Object object)
        {
            setResponseObject(object);
        }

        public Response(Object object, String error)
        {
            setResponseObject(object);
            // setError runs last, so the given text replaces any ErrorDescription read from the
            // body: a failure whose body is {"ErrorDescription":"x"} reports the throwable's text
            // or the status line, not "x".
            setError(error);
        }
    }

    public static final String BASE_URL = "http://backend.example:19887";
    /**
     * getUrl("scenes") yields BASE_URL + "/index.php/api/scenes".
     */
    private static final String BASE_API_PATH = "index.php/api";

    /**
     * One client instance serves every request made through this class.
     */
    private static AsyncHttpClient sHttpClient = new AsyncHttpClient();
    private static final Pattern sUrlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
            + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
            + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private APIClient()
    {
    }

    protected static AsyncHttpClient getHttpClient()
    {
        return sHttpClient;
    }

    /**
     * The raw HashMap is why the unchecked warning is suppressed. The call returns at once; the
     * listener runs later from ResponseHandler.
     */
    @SuppressWarnings("unchecked")
    public static void get(String url, HashMap params, ResponseListener responseListener)
    {
        sHttpClient.get(getUrl(url), new RequestParams(params), new ResponseHandler(responseListener));
    }

    @SuppressWarnings("unchecked")
    public static void post(String url, HashMap params, ResponseListener responseListener)
    {
        sHttpClient.post(getUrl(url), new RequestParams(params), new ResponseHandler(responseListener));
    }

    /**
     * Hands the listener a Response built from the JSON answer, or from the failure and its error.
     */
    private static class ResponseHandler extends JsonHttpResponseHandler
    {
        private ResponseListener mListener;

        ResponseHandler(ResponseListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            mListener.onComplete(new Response(response));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response)
        {
            mListener.onComplete(new Response(response));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            mListener.onComplete(new Response(errorResponse, errorText(statusCode, throwable)));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
        {
            mListener.onComplete(new Response(errorResponse, errorText(statusCode, throwable)));
        }

        /**
         * Used when the failure body is not JSON; that body text is dropped and the Response
         * carries only the error.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            mListener.onComplete(new Response(null, errorText(statusCode, throwable)));
        }

        private static String errorText(int statusCode, Throwable throwable)
        {
            // Never empty, so a failure always reads as an error.
            return throwable != null ? throwable.toString() : "HTTP status " + statusCode;
        }
    }

    public static String getAbsoluteImageUrl(String relativeImageUrl)
    {
        return isUrl(relativeImageUrl) ? relativeImageUrl : (BASE_URL + "/" + relativeImageUrl);
    }

    private static boolean isUrl(String url)
    {
        return sUrlPattern.matcher(url).matches();
    }

    private static String getUrl(String relativeUrl)
    {
        return BASE_URL + "/" + BASE_API_PATH + "/" + relativeUrl;
    }
}
