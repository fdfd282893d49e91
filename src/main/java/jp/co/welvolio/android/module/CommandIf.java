/*
 * A single no-argument action, used to pass deferred work such as menu taps.
 */
package jp.co.welvolio.android.module;

/**
 * 画面Callbackをもつ型で、返す型(Void)と引数(なし）の関数が定義できる。
 *
 */
public interface CommandIf {
	public void execute();
}
