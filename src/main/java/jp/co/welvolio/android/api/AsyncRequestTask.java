/*
 * Runs one API request on a worker thread and hands the reply to an APIHandler on the main thread.
 * execute shows the main activity's dialog on the calling thread, then runs doInBackground on a
 * new single-thread executor, which adds carrier, member id and, for free users with no id, a
 * token to the request parameters before sending it. The result is posted to the main looper,
 * where onPostExecute closes the dialog, drops replies for detached fragments, runs error
 * processing and passes a non-null response on.
 */
package jp.co.welvolio.android.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.welvolio.android.APIHandler;
import jp.co.welvolio.android.BaseActivity;
import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.MainActivity;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.util.CryptoUtil;
import jp.co.welvolio.android.util.Util;

public class AsyncRequestTask {

    /**
     * When false, onPostExecute leaves the dialog showing after the reply arrives.
     */
    private boolean closeDialog = true;

    private Dialog mDialog;

    private APIHandler mHandler;

    /**
     * Stays null when the one-argument constructor gets a handler that is not a BaseActivity; then
     * no dialog is shown and a context can come only from a fragment handler.
     */
    private MainActivity mActivity;

    /**
     * Bound to the main looper so onPostExecute runs on the main thread whatever thread the worker
     * used.
     */
    private final Handler executorHandler = new Handler(Looper.getMainLooper());

    public AsyncRequestTask(APIHandler handler) {
        mHandler = handler;

        if (handler instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) handler;
            mActivity = activity.getMainActivity();
        }
    }

    public AsyncRequestTask(APIHandler handler, MainActivity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    public AsyncRequestTask(APIHandler handler, MainActivity activity, boolean close) {
        mHandler = handler;
        mActivity = activity;
        closeDialog = close;
    }

    /**
     * Called directly by execute on the caller's thread, so execute should be called from the main
     * thread; an already showing dialog is left as is.
     */
    protected void onPreExecute() {
        if (null != mActivity) {
            mDialog = mActivity.getDialog();
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * Only the first request is used; an empty array throws ArrayIndexOutOfBoundsException, which
     * execute catches, so the handler gets the empty fallback response.
     */
    protected APIResponse doInBackground(APIRequest... apiRequestArray) {
        APIRequest request = apiRequestArray[0];

        final Context applicationContext;
        // Fragment handlers supply their context first; with no fragment handler and no activity
        // the method returns null before any parameter is added.
        if (mHandler instanceof BaseTabFragment) {
            applicationContext = ((BaseTabFragment) mHandler).getContext().getApplicationContext();
        } else if (mHandler instanceof BaseTabChildFragment) {
            applicationContext = ((BaseTabChildFragment) mHandler).getContext().getApplicationContext();
        } else if (null != mActivity) {
            applicationContext = mActivity.getBaseContext().getApplicationContext();
        } else {
            return null;
        }

        // スマホアプリ識別（キャリア）
        String carrier = XyAccountManager.getCarrier();
        // Writes into the request's own parameter map, so a request sent twice already carries
        // these values.
        request.getParams().put(APIParamType.smtapp.getName(), carrier);

        // 会員ID
        String openId = XyAccountManager.getMemberUid();
        request.getParams().put(APIParamType.openId.getName(), openId);
        // 会員IDのない無料ユーザーはトークンを付与
        if (Util.isEmpty(openId) && XyAccountManager.isFree()) {
            final String key = applicationContext.getResources().getString(R.string.free_user_token_key);
            final String token = CryptoUtil.makeToken(key);
            request.getParams().put(APIParamType.token.getName(), token);
        }

        HTTPRequestParser httpRequest = new HTTPRequestParser();
        return httpRequest.doRequest(request);
    }

    protected void onPostExecute(APIResponse response) {

        // The dialog is closed before the detached-fragment check so it does not stay up when the
        // reply is dropped.
        if (null != mDialog && mDialog.isShowing() && closeDialog) {
            mDialog.dismiss();
        }

        // A screen that has been left gets no answer.
        if (mHandler instanceof Fragment && !((Fragment) mHandler).isAdded()) {
            return;
        }

        // Error processing sees the raw response, which may still be null, before the fallback
        // below replaces it.
        if (mHandler instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mHandler;
            Util util = new Util();
            util.responseErrorProcess(activity.getMainActivity(), response);
        } else if (null != mActivity) {
            Util util = new Util();
            util.responseErrorProcess(mActivity, response);
        }

        // The handler never receives null: a missing reply becomes a response with zero codes and
        // an empty item list.
        if (null == response) {
            response = new APIResponse();
            response.setResponseItemList(new ArrayList<ResponseItem>());
        }

        mHandler.handleAPIResponse(response);
    }

    public final void execute(final APIRequest... apiRequestArray) {

        ExecutorService es = Executors.newSingleThreadExecutor();

        this.onPreExecute();

        es.submit(new Runnable() {

            @Override
            public void run() {
                // raise in background thread; a step that throws gives no response, and
                // onPostExecute still runs, so the dialog closes
                APIResponse response = null;
                // Only RuntimeException is caught; any other throwable ends the worker without
                // posting onPostExecute.
                try {
                    response = AsyncRequestTask.this.doInBackground(apiRequestArray);
                } catch (RuntimeException e) {
                    // the response stays null
                }
                final APIResponse result = response;
                executorHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        AsyncRequestTask.this.onPostExecute(result);
                    }
                });
            }
        });
        // The one worker thread ends once its request is done.
        es.shutdown();
    }
}
