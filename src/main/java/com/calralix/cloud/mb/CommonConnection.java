/*
 * Sends one signed HTTP request to the service and keeps its outcome for the caller to read
 * afterwards. Each constructor fixes one of three modes (JSON call, file download, multipart
 * upload), and execute runs the matching method. All three build a fresh client with 10-second
 * timeouts, attach the common headers through addHeader, run the request, and record statusCode,
 * result or resultData, and exception; network, HTTP and JSON failures go into exception.
 * addHeader must run after the request object and type are set, because the signature reads the
 * method name, the URL and the timestamp header just added. Every path ends in shutdown, and
 * cancel aborts the stored request.
 */
package com.calralix.cloud.mb;

import android.os.StrictMode;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.calralix.cloud.mb.CommonConstant.ConnectType;

/**
 * HTTP通信
 * 
 */
class CommonConnection {

    /*
     * 定数
     */
    private static final String TAG = "com.calralix.cloud.mb.CommonConnection";
    // ヘッダー
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Default Content-Type for JSON calls and downloads; uploads replace it with the multipart
     * entity's own type.
     */
    static final String HEADER_CONTENT_TYPE_VALUE = "application/json";
    /**
     * The application-key and timestamp names also serve as parameter names inside the signed
     * string built by makeSignatureHashData.
     */
    static final String HEADER_APPLICATION_KEY = "X-NCMB-Application-Key";
    static final String HEADER_TIMESTAMP = "X-NCMB-Timestamp";
    static final String HEADER_SIGNATURE = "X-NCMB-Signature";
    /**
     * Sent by addHeader when sessionToken is non-empty.
     */
    static final String HEADER_APPS_SESSION_TOKEN = "X-NCMB-Apps-Session-Token";
    static final String HEADER_ADMS_SESSION_TOKEN = "X-NCMB-Adms-Session-Token";
    static final String HEADER_DEVS_SESSION_TOKEN = "X-NCMB-Devs-Session-Token";
    static final String HEADER_ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";

    /**
     * Appended as SignatureMethod=HmacSHA256 to the sorted parameter list that is signed, matching
     * the algorithm makeSignature uses.
     */
    private static final String SIGNATURE_METHOD_KEY = "SignatureMethod";
    private static final String SIGNATURE_METHOD_VALUE = "HmacSHA256";

    /**
     * Appended as SignatureVersion=2 to the signed parameters.
     */
    private static final String SIGNATURE_VERSION_KEY = "SignatureVersion";
    private static final String SIGNATURE_VERSION_VALUE = "2";

    // コネクション種類
    private static final int CONNECT_EVENT_NORMAL = 1;
    /**
     * Set by the constructors and read only by execute, to choose connect, getFile or postFile.
     */
    private static final int CONNECT_EVENT_FILE_GET = 2;
    private static final int CONNECT_EVENT_FILE_POST = 3;

    // デバッグ用URL
    private static final String DEBUG_URL = "https://www.google.co.jp/";

    /** ソケットタイムアウト **/
    private static final int SO_TIMEOUT = 10 * 1000;

    /** コネクションタイムアウト **/
    private static final int CONNECTION_TIMEOUT = 10 * 1000;

    /*
     * メンバ変数
     */
    private int statusCode = 0;
    /**
     * Outputs of a run. result holds the response body as text and is left null by a successful
     * download. exception holds any recorded failure, and resultData holds downloaded bytes.
     * statusCode stays 0 if no response arrives.
     */
    private String result = null;
    private NCMBException exception = null;
    private byte[] resultData = null;

    /**
     * Request inputs set by the constructors. Which ones are filled depends on the mode, so a
     * field the chosen mode does not use stays null.
     */
    private int connectEvent = CONNECT_EVENT_NORMAL;
    private String url = null;
    /**
     * For downloads and uploads this starts null and is set by getFile or postFile, because the
     * signature needs the method name.
     */
    private ConnectType type = null;
    private String sessionToken = null;
    private String content = null;
    private String contentType = null;
    private JSONObject jsonContent = null;
    private byte[] postData = null;
    private ProgressCallback callback = null;

    /**
     * Kept as fields so that shutdown can close the client's connections and cancel can abort the
     * request while it runs.
     */
    private HttpClient httpClient = null;
    private HttpUriRequest httpRequest = null;

    /**
     * When true, connect sends no body and none of the common headers, and it swaps the received
     * text for a fixed JSON literal before the status checks.
     */
    private boolean isDebug = false;

    /*
     * 静的初期化子
     */
    static {
        // A permit-all thread policy on the thread that loads this class stops StrictMode from
        // flagging the blocking network I/O done on that thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .permitAll().build());
    }

    /*
     * コンストラクタ
     */

    /**
     * コンストラクタ
     * 
     * 通常のデータ通信用
     * 
     * @param url
     * @param type
     * @param sessionToken
     * @param content
     */
    public CommonConnection(String url, ConnectType type,
        String sessionToken, String content) {
        // JSON call mode; content is sent as the body only for POST and PUT.
        this.url = url;
        this.type = type;
        this.sessionToken = sessionToken;
        this.content = content;
        this.connectEvent = CONNECT_EVENT_NORMAL;
    }

    /**
     * コンストラクタ
     * 
     * ファイルダウンロード用
     * 
     * @param url
     * @param sessionToken
     */
    public CommonConnection(String url, String sessionToken,
        ProgressCallback callback) {
        // Download mode; type is left null here and set to GET by getFile.
        this.url = url;
        this.sessionToken = sessionToken;
        this.callback = callback;
        this.connectEvent = CONNECT_EVENT_FILE_GET;
    }

    /**
     * コンストラクタ
     * 
     * ファイルアップロード用
     * 
     * @param url
     * @param data
     * @param contentType
     * @param sessionToken
     */
    public CommonConnection(String url, byte[] data, String contentType,
        String sessionToken, JSONObject jsonContent, ProgressCallback callback) {
        // Upload mode. jsonContent must not be null, because postFile iterates its keys, and only
        // its "acl" entry is sent.
        this.url = url;
        this.postData = data;
        this.sessionToken = sessionToken;
        this.contentType = contentType;
        this.jsonContent = jsonContent;
        this.callback = callback;
        this.connectEvent = CONNECT_EVENT_FILE_POST;
    }

    /*
     * 実行
     */

    /* package */
    void execute(String cacheKey) {
        // Dispatches on the mode the constructor set. cacheKey only matters for JSON calls, where
        // a successful body is cached under it.
        switch (connectEvent) {
        case CONNECT_EVENT_FILE_GET:
            // ダウンロード
            getFile();
            break;
        case CONNECT_EVENT_FILE_POST:
            // アップロード
            postFile();
            break;
        case CONNECT_EVENT_NORMAL:
            // 通信
            connect(cacheKey);
            break;
        default:
            break;
        }

    }

    /**
     * REST API通信実行
     */
    /* package */void connect() {
        // Runs a JSON call without caching the response.
        connect(null);
    }

    /* package */void connect(String cacheKey) {
        // Each return below leaves its outcome in the fields. The finally block shuts the client
        // down on every exit, including an exception thrown while signing.
        try {
            /*
             * NB_HttpClientの設定
             */

            // httpクライアントの生成
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

            /*
             * NB_HttpRequestの設定
             */

            // メソッドに応じたリクエストの生成
            switch (this.type) {
            // type must be non-null here, since switching on a null enum throws
            // NullPointerException.
            case GET:
                httpRequest = new HttpGet(url);
                break;
            case POST:
                httpRequest = new HttpPost(url);
                break;
            case PUT:
                httpRequest = new HttpPut(url);
                break;
            case DELETE:
                httpRequest = new HttpDelete(url);
                break;
            }

            // In debug mode the request goes out with no body and none of the common headers.
            if (!isDebug) {
                // POST,PUT用Entityの設定
                if ((content != null) && (content.length() > 0)) {
                    try {
                        // Only POST and PUT carry a body, encoded as UTF-8; for GET and DELETE the
                        // content is ignored.
                        if (httpRequest instanceof HttpPost) {
                            ((HttpPost) httpRequest).setEntity(new StringEntity(
                                    content, "UTF-8"));
                        } else if (httpRequest instanceof HttpPut) {
                            ((HttpPut) httpRequest).setEntity(new StringEntity(
                                    content, "UTF-8"));
                        }

                    } catch (UnsupportedEncodingException e) {
                        // Support UTF-8のためにエラーにはならない
                    }
                }

                // 共通ヘッダ
                addHeader();
            }

            /*
             * NRESTFulを実行
             */
            HttpResponse response = null;

            try {
                // A transport failure leaves statusCode at 0 and result null, with the cause
                // wrapped in exception.
                response = httpClient.execute(httpRequest);

            } catch (ClientProtocolException e) {
                exception = new NCMBException(e);
                
                return;
                
            } catch (IOException e) {
                exception = new NCMBException(e);
                
                return;
            }

            /*
             * statusCode, result, errorMesssageの取得処理
             */

            // ステータスコードの取得
            statusCode = response.getStatusLine().getStatusCode();

            // レスポンスボディの取得
            try {
                // The whole body is buffered, then turned into a string with the platform default
                // charset.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                
                result = outputStream.toString();
                
                
            } catch (IOException e) {
                exception = new NCMBException(e);
                return;
            }
            
            NCMB.logD(TAG, result);
            // Debug mode replaces the received body with a fixed JSON literal; the status code
            // still comes from the real response.
            if (isDebug) {
                result = "{\"results\":[{\"objectId\":\"d9k32ja8Da\",\"createDate\":"
                        + "\"2013-04-16T10:24:41.214Z\",\"updateDate\":"
                        + "\"2013-04-16T10:24:41.214Z\"}]}";
            }

            // レスポンスのエラーチェック
            if ((statusCode == HttpStatus.SC_OK)
                    || (statusCode == HttpStatus.SC_CREATED)) {
                // リクエスト成功
                if (cacheKey != null) {
                    // Only 200 and 201 reach this branch. Here the raw body text is cached under
                    // cacheKey.
                    NCMB.saveToKeyValueCache(cacheKey, result);
                }
                
                return;

            } else {
                // リクエスト失敗
                try {
                    // Any other status is read as a JSON error body. For a body with
                    // "code":"E401001" the session check runs, and the exception carries both code
                    // and body. A body without "code" yields a null code, and a non-JSON body
                    // yields a wrapped JSONException.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = null;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                        checkInvalidSessionToken(code);
                    }
                    
                    exception = new NCMBException(code, result);
                    
                    return;
                    
                } catch (JSONException e) {
                    exception = new NCMBException(e);
                    
                    return;
                }
            }

        } finally {
            shutdown();
        }
    }

    /* package */void getFile() {
        try {
            // Set before addHeader because the signed string begins with the method name, and the
            // download constructor leaves type null.
            type = ConnectType.GET;

            // クライアントの作成
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
            
            // リクエストの作成
            httpRequest = new HttpGet(url);
            // Downloads send no body, yet still get the JSON Content-Type, the signature and the
            // session header.
            addHeader();

            /*
             * リクエストの実行
             */
            HttpResponse response = null;

            try {
                response = httpClient.execute(httpRequest);

            } catch (ClientProtocolException e) {
                exception = new NCMBException(e);
                
                return;
                
            } catch (IOException e) {
                exception = new NCMBException(e);
                
                return;
            }

            // ステータスコードの取得
            statusCode = response.getStatusLine().getStatusCode();

            // エラー処理
            if ((statusCode != HttpStatus.SC_OK)
                    && (statusCode != HttpStatus.SC_CREATED)) {
                // On an error status the body is read as text and parsed like a JSON call's error.
                // On success, result stays null and the body goes to resultData.
                try {
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        response.getEntity().writeTo(outputStream);
                        result = outputStream.toString();
                        
                    } catch (IOException e) {
                        exception = new NCMBException(e);
                        
                        return;
                    }

                    // エラーメッセージ解析
                    JSONObject jsonObject = new JSONObject(result);
                    String code = null;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                        checkInvalidSessionToken(code);
                    }

                    exception = new NCMBException(code, result);
                    
                    return;
                    
                } catch (JSONException e) {
                    exception = new NCMBException(e);
                    
                    return;
                }
            }
            
            try {
                // Stays -1 when there is no Content-Length header, which turns progress reporting
                // off.
                int totalSize = -1;

                Header[] headers = response.getHeaders("Content-Length");
                if (headers.length > 0) {
                    totalSize = Integer.parseInt(headers[0].getValue());
                }

                InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The body is copied in 32 KiB reads.
                byte[] buf = new byte[1024 * 32];
                int l;
                int totalLen = 0;

                while ((l = is.read(buf, 0, buf.length)) != -1) {
                    baos.write(buf, 0, l);
                    
                    totalLen += l;

                    // The percentage is rounded from bytes so far over the declared length: 16384
                    // of 65536 bytes reports 25. It is reported only when both a callback and a
                    // length exist, and it reaches 100 when the bytes read equal the length.
                    if ((callback != null) && (totalSize != -1)) {
                        // 進捗を通知
                        int newProgressPer = Math.round(((float) totalLen
                                / totalSize * 100.0f));
                        callback.internalDone(newProgressPer, null);
                    }
                }

                // Only a complete read reaches here; an I/O error mid-stream leaves resultData
                // null and sets exception.
                resultData = baos.toByteArray();

                baos.flush();
                
                return;
                
            } catch (IOException e) {
                exception = new NCMBException(e);
                
                return;
            }

        } finally {
            shutdown();
        }

    }

    /* package */void postFile() {
        try {
            // Set before addHeader for the same reason as in getFile: the signature starts with
            // the method name.
            type = ConnectType.POST;

            // クライアントの作成
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
            
            // リクエストの作成
            httpRequest = new HttpPost(url);

            // MultipartEntityの作成
            CountingMultipartEntity multipartEntity = new CountingMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, callback);

            // ファイルのポストデータ追加
            if (contentType != null) {
                // The file part is always named "file" with file name "file", and the MIME type is
                // passed only when contentType is non-null. Upload progress goes through the
                // callback handed to the multipart entity, not through this method.
                multipartEntity.addPart("file", new ByteArrayBody(postData,
                        contentType, "file"));

            } else {
                multipartEntity.addPart("file", new ByteArrayBody(postData,
                        "file"));
            }

            // 他入力パラメータの追加
            Iterator<String> iterator = jsonContent.keys();
            // Every key of jsonContent is visited, but only "acl" becomes a form part, with its
            // value read as a string; other keys are dropped. A failure here ends the upload
            // before any request is sent.
            while (iterator.hasNext()) {
                String key = iterator.next();

                // 現状サポートするのはACL指定のみ
                if (key.equals("acl")) {
                    try {
                        multipartEntity.addPart(key, new StringBody(jsonContent
                                .getString(key)));
                        
                    } catch (UnsupportedEncodingException e) {
                        exception = new NCMBException(e);
                        
                        return;
                        
                    } catch (JSONException e) {
                        exception = new NCMBException(e);
                        
                        return;
                    }
                }
            }

            ((HttpPost) httpRequest).setEntity(multipartEntity);
            // The Content-Type header is taken from the multipart entity, so it matches the
            // multipart body rather than JSON.
            addHeader(multipartEntity.getContentType().getValue());

            /*
             * リクエストの実行
             */
            HttpResponse response = null;

            try {
                response = httpClient.execute(httpRequest);

            } catch (ClientProtocolException e) {
                exception = new NCMBException(e);
                
                return;
                
            } catch (IOException e) {
                exception = new NCMBException(e);
                
                return;
            }

            /*
             * statusCode, result, errorMesssageの取得処理
             */

            // ステータスコードの取得
            statusCode = response.getStatusLine().getStatusCode();

            // レスポンスボディの取得
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                // The body is kept as result on success too, so callers receive the server's
                // reply.
                result = outputStream.toString();
                
            } catch (IOException e) {
                exception = new NCMBException(e);
                
                return;
            }

            NCMB.logD(TAG, result);

            // レスポンスのエラーチェック
            if ((statusCode == HttpStatus.SC_OK)
                    || (statusCode == HttpStatus.SC_CREATED)) {
                // リクエスト成功

            } else {
                // リクエスト失敗
                try {
                    // Error handling matches connect, but an upload caches nothing on success.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = null;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                        checkInvalidSessionToken(code);
                    }

                    exception = new NCMBException(code, result);
                    
                    return;
                    
                } catch (JSONException e) {
                    exception = new NCMBException(e);
                    
                    return;
                }
            }
            
        } finally {
            shutdown();
        }
    }

    /**
     * HTTPコネクションのキャンセル
     */
    /* package */void cancel() {
        // 通信のキャンセル
        if (httpRequest != null) {
            // Makes a blocking execute or body read fail, so that path records the failure in
            // exception. Does nothing before a request object exists.
            httpRequest.abort();
        }
    }

    /**
     * HttpClientをシャットダウンする
     */
    /* package */void shutdown() {
        if (httpClient != null) {
            // Closes the connections of this run's client; a later run creates a new client
            // anyway.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /*
     * アクセサ
     */

    /**
     * ステータスコードを取得
     * 
     * @return
     */
    int getStatusCode() {
        // Meaningful only after execute returns; 0 means no response arrived.
        return statusCode;
    }

    /**
     * リクエストの戻り値を取得
     * 
     * @return
     */
    String getResult() {
        // Response text; null for a successful download or when no response arrived.
        return result;
    }

    /**
     * リクエストのエラーを取得
     * 
     * @return
     */
    NCMBException getException() {
        // Null when the request ended with 200 or 201; every failure path shown sets it.
        return exception;
    }

    /**
     * リクエストのバイナリデータを取得
     * 
     * @return
     */
    byte[] getResultData() {
        // Set only by a completed download.
        return resultData;
    }

    /*
     * 通信ヘッダー
     */

    private void addHeader() {
        // Uses the JSON Content-Type.
        addHeader(null);
    }

    private void addHeader(String contentType) {
        // Content-Type, X-NCMB-Application-Key, X-NCMB-Timestamp, X-NCMB-Sign
        if (contentType != null) {
            httpRequest.addHeader(HEADER_CONTENT_TYPE, contentType);
        } else {
            httpRequest.addHeader(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_VALUE);
        }

        httpRequest.addHeader(HEADER_APPLICATION_KEY, NCMB.applicationKey);

        // The time is the current moment in GMT, formatted with milliseconds and a literal Z.
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        final DateFormat df = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
        df.setTimeZone(new SimpleTimeZone(0, "GMT"));
        try {
            // Order matters here. The URL-encoded timestamp is added first because
            // makeSignatureHashData reads that header value back, so the signed timestamp and the
            // sent one are identical. The Base64 signature is then URL-encoded for the header.
            httpRequest.addHeader(HEADER_TIMESTAMP, URLEncoder.encode(df.format(timestamp), "UTF-8"));
            httpRequest.addHeader(HEADER_SIGNATURE, URLEncoder.encode(makeSignature(makeSignatureHashData(), NCMB.clientKey), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            // Support UTF-8のためにエラーにはならない
        }

        httpRequest.addHeader(HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, "*");

        // An empty or null token sends no session header.
        if ((sessionToken != null) && (sessionToken.length() > 0)) {
            httpRequest.addHeader(HEADER_APPS_SESSION_TOKEN, sessionToken);
        }
    }

    /**
     * 署名ハッシュ生成用のデータ作成
     * @return
     */
    private String makeSignatureHashData() {

        StringBuilder sb = new StringBuilder();

        // The URL must begin with DOMAIN_URL, whose length is cut off; the rest is split at '?'
        // into path and query. For DOMAIN_URL + "/classes/Item?limit=5&skip=10" the path is
        // "/classes/Item" and the query gives "limit=5" and "skip=10".
        String[] urlElements = url.substring(CommonConstant.DOMAIN_URL.length()).split("\\?");
        String path = urlElements[0];
        String query = null;
        if(urlElements.length > 1) {
            query = urlElements[1];
        }

        List<String> params = new ArrayList<String>();
        if(query != null) {
            for(String e : query.split("\\&")) {
                params.add(e);
            }
        }
        // Query pairs are used as they appear in the URL, without decoding, and are mixed with the
        // four fixed pairs.
        params.add(SIGNATURE_METHOD_KEY + "=" + SIGNATURE_METHOD_VALUE);
        params.add(SIGNATURE_VERSION_KEY + "=" + SIGNATURE_VERSION_VALUE);
        params.add(HEADER_APPLICATION_KEY + "=" + NCMB.applicationKey);
        params.add(HEADER_TIMESTAMP + "=" + httpRequest.getHeaders(HEADER_TIMESTAMP)[0].getValue());

        // Plain String order puts uppercase before lowercase, so the example becomes
        // SignatureMethod, SignatureVersion, X-NCMB-Application-Key, X-NCMB-Timestamp, limit,
        // skip.
        Collections.sort(params);

        // The result is method, host and path on separate lines, then the sorted pairs joined by
        // '&', e.g. "GET\n" + DOMAIN + "\n/classes/Item\nSignatureMethod=HmacSHA256&...&skip=10".
        sb.append(type.toString())
        .append("\n")
        .append(CommonConstant.DOMAIN)
        .append("\n")
        .append(path)
        .append("\n");
        for(String e : params) {
            sb.append(e).append("&");
        }
        // Removes the trailing '&'; params always holds at least four entries, so there is always
        // one to remove.
        sb.delete(sb.length() - 1,  sb.length());

        return sb.toString();
    }

    /**
     * 署名生成
     * @param hashData
     * @return
     */
    private String makeSignature(String hashData, String clientKey) {
        try {
            // HMAC-SHA256 keyed with the UTF-8 bytes of clientKey over the UTF-8 bytes of
            // hashData, returned as Base64 without line breaks. Any failure, including a null key,
            // becomes an unchecked IllegalArgumentException that escapes the request method.
            SecretKeySpec secretKey = new SecretKeySpec(clientKey.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] rawHmac = mac.doFinal(hashData.getBytes("UTF-8"));
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException("signature");
        }
    }

    /**
     * データストアのレスポンスがInvalid Session Tokenか判定する.
     * @param code
     */
    private void checkInvalidSessionToken(String code) {
        // Only code E401001 triggers this. The current user is logged out locally only when this
        // request used the current user's session token; an error for another token leaves that
        // user alone.
        if("E401001".equals(code)) {
            // Invalid Session Token

            if(sessionToken != null && sessionToken.equals(NCMBUser.getCurrentSessionToken())) {
                NCMBUser.logOutEvent();

                // ログへ出力
                NCMB.logW(TAG, "currentUser is found. delete local data.");
            }
        }
    }
}
