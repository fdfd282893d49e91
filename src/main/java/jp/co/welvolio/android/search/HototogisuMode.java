/*
 * Search mode of the result list; None holds until onResume picks one.
 */
package jp.co.welvolio.android.search;

public enum HototogisuMode {
	None,
	TukibetuKigo,
	Hototogisu,
}
