/*
 * Performs one signed JSON POST for a named API method on a pool thread and reports the outcome
 * through EventBus. The constructor fixes the URL from the ApiType base, an optional gateway.url
 * override and the method suffix, and it reads the stored access token once. run then sends the
 * request with timestamp and signature headers. It turns the response into an HttpMsg that carries
 * the original context and method, which CoreActivity.httpNotify consumes on the main thread.
 */
package com.core.http;

import android.content.Context;

import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.core.utils.Preference;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Http worker.
 */
public class HttpWorker implements Runnable {

    /**
     * The Media type.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private String mUrl = "http://gateway.example/console";

    private Context mContext;
    /**
     * The M access token.
     */
    private String mAccessToken;
    /**
     * The M ok http client.
     */
    private OkHttpClient mOKHttpClient;
    /**
     * The M api type.
     */
    private ApiType mApiType;
    /**
     * The M method.
     */
    private String mMethod;
    /**
     * The M params.
     */
    private Object[] mParams;
    /**
     * The M current method.
     */
    private String mCurrentMethod;

    /**
     * Instantiates a new Http worker.
     *
     * @param context the context
     * @param client  the client
     * @param apiType the api type
     * @param method  the method
     * @param param   the param
     */
    public HttpWorker(Context context, OkHttpClient client, ApiType apiType, String method, Object... param){
        // The token is read at construction, so a token stored after this worker is created is not
        // used by it.
        mAccessToken =  Preference.getString(context, true,"preference_key_access_token","");

        mContext = context;

        mOKHttpClient = client;
        mApiType = apiType;
        mMethod = method;
        mParams = param;

        // Console keeps the default base; Control and Hotel replace it before any override or
        // suffix is applied.
        if (ApiType.Control == mApiType){
            mUrl = "http://gateway.example/ctl";
        }else if(ApiType.Hotel == mApiType){
            mUrl = "http://gateway.example/hotel";
        }

        // The system property gateway.url (e.g. "http://127.0.0.1:8090") replaces the host part.
        String gatewayUrl = System.getProperty("gateway.url");
        if (gatewayUrl != null && !gatewayUrl.isEmpty()) {
            mUrl = mUrl.replace("http://gateway.example", gatewayUrl);
        }

        // The method is appended as is, so it must carry its own separator: Control with method
        // "/open" yields the ctl base followed by /open.
        mUrl += method;

    }

    /**
     * Run.
     */
    @Override
    public void run() {
        LogUtil.Log( "HttpWorker-run");
        httpRequest();
    }

    /**
     * Http request.
     */
    private void httpRequest() {

        try {

            // Seconds since the epoch as text; for example, 12345678 ms gives "12345". The same
            // string goes into both the signature and the verifyTime header.
            String verifyTime = (System.currentTimeMillis()/1000)+"";
            // request signature: salt, timestamp and body, hashed with MD5
            String verifySign = "SIGN_SALT_PLACEHOLDER@"+verifyTime+mParams[0];
            String md5VerifySign = HttpUtil.getMD5String(verifySign);

            LogUtil.Log( "HttpWorker-mUrl:"+mUrl);
            LogUtil.Log( "HttpWorker-verifyTime:"+verifyTime);
            LogUtil.Log( "HttpWorker-md5VerifySign:"+md5VerifySign);
            LogUtil.Log( "HttpWorker-mParam:"+mParams[0]);

            // params[0] must be a String, or this cast fails; its text is also what the signature
            // above covered.
            RequestBody body = RequestBody.create((String) mParams[0], MEDIA_TYPE);
            Request request = new Request.Builder()
                    .url(mUrl)
                     .addHeader("verifyTime", verifyTime)
                     .addHeader("verifySign", md5VerifySign)
                    .addHeader("Authorization", "Bearer "+mAccessToken)
                    .post(body)
                    .build();
            // execute blocks this pool thread until a response arrives or an IOException is
            // raised, and the outer catch reports any IOException.
            Response response = mOKHttpClient.newCall(request).execute();

            int responseCode = response.code();

            if (HttpURLConnection.HTTP_OK == responseCode ) {

                String jsonString = response.body().string();

                LogUtil.Log( "HttpWorker-Method:"+mMethod+"; result: "+jsonString);

                // Stays 0 if the code field is missing or not a number, so such a parse failure
                // reports "(0)". If only message is missing, the parsed code is shown instead.
                int code = 0;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");

                    if(Constants.HttpCode_success == code){

                        Object result = null;

                        try {
                            // A success without a data field still posts a message, with a null
                            // result.
                            result = jsonObject.get("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        EventBus.getDefault().post(new HttpMsg(mContext, mMethod, code, result));
                    }else {
                        // The server's own code is passed through, so CoreActivity sends it to
                        // httpReport unless it equals HttpCode_fail_error.
                        EventBus.getDefault().post(new HttpMsg(mContext, mMethod, code, message+"("+code+")"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is reported with HttpCode_fail_error, which CoreActivity
                    // shows as a toast.
                    EventBus.getDefault().post(new HttpMsg(mContext, mMethod, Constants.HttpCode_fail_error, e.getMessage()+"("+code+")"));
                }

            } else {
                LogUtil.Log( "HttpWorker-Method:"+mMethod+"; result:"+response.message()+"("+responseCode+")");
                response.close();

                // The HTTP status itself becomes the message code; for example, a 404 gives code
                // 404 and a result ending in "(404)".
                EventBus.getDefault().post(new HttpMsg(mContext, mMethod, responseCode, response.message()+"("+responseCode+")"));
            }

        }catch (IOException e) {
            e.printStackTrace();
            LogUtil.Log( "HttpWorker-Method:"+mMethod+"; result:"+e.getMessage());
            // Network failures and timeouts also post a message, which lets the caller's queue
            // slot be freed.
            EventBus.getDefault().post(new HttpMsg(mContext, mMethod, Constants.HttpCode_fail_error, e.getMessage()));
        }
    }

}
