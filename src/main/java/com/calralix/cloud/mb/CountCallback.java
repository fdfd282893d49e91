package com.calralix.cloud.mb;

/**
 * 件数取得コールバック
 * 
 */
public abstract class CountCallback extends NCMBCallback<Integer> {

    /**
     * 件数取得後の処理
     * 
     * @param count
     * @param e
     */
    public abstract void done(int count, NCMBException e);

    /**
     * 件数取得後の内部処理
     */
    @Override
    final void internalDone(Integer t, NCMBException e) {
        // A failure comes with its error and no count, which is passed on as 0.
        done(null != t ? t : 0, e);
    }
}
