package jp.co.welvolio.android.api;

/**
 * Marker type, so one list can hold every kind of parsed item. Readers cast by response type.
 */
public interface ResponseItem {
	//just a mark
	
}
