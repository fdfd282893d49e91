/*
 * Runs one CommonConnection on an AsyncTask worker thread, then hands its status, text, bytes and
 * error to a callback on the main thread. Cancelling the task aborts the connection's request.
 */
package com.calralix.cloud.mb;

import android.os.AsyncTask;

/**
 * 非同期通信タスク
 * 
 */
class CommonConnectionTask extends AsyncTask<Void, Integer, Void> {

    /*
     * メンバ変数
     */
    private CommonConnection connection = null;
    private CommonConnectionCallback callback = null;
    private String cacheKey;

    /*
     * コンストラクタ
     */

    /**
     * コンストラクタ
     * 
     * @param connection
     *            リクエスト情報
     * @param callback
     *            コールバック
     */
    CommonConnectionTask(CommonConnection connection, CommonConnectionCallback callback) {
        this(connection, callback, null);
    }

    /**
     * cacheKey may be null, in which case a JSON response is not cached.
     */
    CommonConnectionTask(CommonConnection connection, CommonConnectionCallback callback, String cacheKey) {
        this.connection = connection;
        this.callback = callback;
        this.cacheKey = cacheKey;
    }

    /*
     * 非同期処理
     */

    @Override
    protected Void doInBackground(Void... params) {
        if (connection != null) {
            // The blocking network work happens here, off the main thread; its outcome is read
            // later in onPostExecute.
            connection.execute(cacheKey);
        }

        return null;
    }

    /**
     * リクエスト後処理
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Also passes this task to the callback. AsyncTask skips onPostExecute for a cancelled
        // task, so a cancelled request never reaches the callback here.
        if ((connection != null) && (callback != null)) {
            // リクエスト完了
            callback.done(connection.getStatusCode(), connection.getResult(),
                    connection.getResultData(), connection.getException(),
                    this);
        }
    }

    /**
     * リクエストキャンセル
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (connection != null) {
            // Aborts the in-flight HTTP request, if one has been created.
            connection.cancel();
        }
    }

}
