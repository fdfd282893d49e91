package jp.co.welvolio.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;

/**
 * 辞書一覧: one row per dictionary of the list given, in its order. The name is shown in the
 * given colour, and a free user sees the free mark on the dictionaries open to free use.
 */
public class DictionaryListAdapter extends ArrayAdapter<DictionaryContext.WelvolioDictionary> {

	private final int layoutId;

	private final int textColor;

	/**
	 * @param layoutId row layout, or 0 for search_top_dictionary_list_item
	 */
	public DictionaryListAdapter(Context context, List<DictionaryContext.WelvolioDictionary> list, int layoutId, int textColor) {
		super(context, 0, list);
		this.layoutId = layoutId == 0 ? R.layout.search_top_dictionary_list_item : layoutId;
		this.textColor = textColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		DictionaryContext.WelvolioDictionary dictionary = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.search_top_dictname);
		name.setText(dictionary.getName());
		name.setTextColor(textColor);
		boolean freeMark = XyAccountManager.isFree() && dictionary.getId().matches("[0-9]+")
				&& DictionaryContext.isFreeCharge(Integer.parseInt(dictionary.getId()));
		convertView.findViewById(R.id.search_top_free_mark).setVisibility(freeMark ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
