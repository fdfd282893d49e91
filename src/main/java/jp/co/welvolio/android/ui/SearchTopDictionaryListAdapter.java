/*
 * Adds no behaviour of its own: every constructor argument goes straight to DictionaryListAdapter,
 * so rows, text colour and the free mark appear exactly as there.
 */
package jp.co.welvolio.android.ui;

import android.content.Context;

import java.util.List;

import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.util.DictionaryListAdapter;

/**
 * 検索トップの辞書一覧: the same rows as DictionaryListAdapter.
 */
public class SearchTopDictionaryListAdapter extends DictionaryListAdapter {

	public SearchTopDictionaryListAdapter(Context context, List<DictionaryContext.WelvolioDictionary> list, int layoutId, int textColor) {
		super(context, list, layoutId, textColor);
	}
}
