/*
 * Shows search-history entries as list rows, each with a WebView heading and a selection checkbox.
 * Checkbox clicks keep a running count that switches the host's delete button on or off. Each
 * item's selected flag follows its checkbox. Touching a heading opens that entry's detail screen.
 * The host fragment passed in must be a SearchHistoryActivity, because the click handler casts it
 * to one.
 */
package jp.co.welvolio.android.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import androidx.fragment.app.Fragment;

import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.SearchHistoryActivity;
import jp.co.welvolio.android.search.SearchResultDetailActivity;
import jp.co.welvolio.android.util.Util;

public class SearchHistoryAdapter extends ArrayAdapter<SearchHistoryResultItem> {

	BaseTabFragment context;
	private final LayoutInflater inflater;
	/**
	 * Number of checked rows, kept at zero or above. Only clicks change it, so the owner must
	 * reset it through setCheckedCount when the items or their selection change.
	 */
	private int checkedCnt = 0;

	public SearchHistoryAdapter(BaseTabFragment context, int layout) {
		super(context.getContext(), layout);
		this.context = context;
        inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCheckedCount(int cnt) {
		this.checkedCnt = cnt;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if (convertView == null) {
        	// Views are inflated only for new rows. The holder caches their lookups, and a
        	// recycled row reuses both.
        	convertView = inflater.inflate(R.layout.history_list_row, null);

            // 見出し欄
            viewHolder = new ViewHolder();
            viewHolder.midashiView = (WebView)convertView.findViewById(R.id.search_history_row_midashi);
            viewHolder.midashiView.setFocusable(false);

            // checkbox設定
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.search_history_row_checkbox);
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setFocusable(false);
            // Set once per inflated row because it does not depend on position. By the time
            // onClick runs the box has already toggled, so isChecked gives the new state: +1 when
            // checked, -1 when cleared.
            viewHolder.checkBox.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				Log.d("checkbox onclick", "start onclick");

    				CheckBox checkBox = (CheckBox)view;

    				// Check状態を参照し、チェックが入ったか外れたかを判断
    				checkedCnt += checkBox.isChecked() ? 1 : - 1;
    				checkedCnt = checkedCnt < 0 ? 0 : checkedCnt;
    				SearchHistoryActivity shia = (SearchHistoryActivity)context;
    				Log.d("checkbox onclick", "checkedCnt:" + checkedCnt);
    				if (checkedCnt == 0) {
    					shia.adjustDeleteBution(false);
    				} else {
    					shia.adjustDeleteBution(true);
    				}
    			}
    		});
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.midashiView.setBackgroundColor(Color.TRANSPARENT);
        context.loadHTML(viewHolder.midashiView, getItem(position).getMidashi());
        // This listener is replaced before setChecked below. A recycled row therefore writes its
        // state into the item now shown, not into the one it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton buttonView, boolean isChecked) {
				getItem(position).setSelected(isChecked);
			}
		});

        viewHolder.checkBox.setChecked(getItem(position).isSelected());

        viewHolder.midashiView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent m) {
				// Returning false in all paths lets the WebView still receive the touch. Only a
				// finished tap (ACTION_UP) navigates, and only while the fragment reports it is
				// clickable.
				if (!context.getClickable()){
					return false;
				}
				//タッチの終端のみを処理する
				if (m.getAction() == MotionEvent.ACTION_UP) {
					if (view.getId() == R.id.search_history_row_midashi) {
						Bundle bundle = new Bundle();
						bundle.putString("dicId", getItem(position).getDicId());
						bundle.putString("wordId", getItem(position).getWordId());
						// The extra flag tells the detail screen it was opened from the history
						// list.
						bundle.putBoolean("search_history_require", true);
						Fragment wd = Util.getInstantiateFragment(context.getActivity(), SearchResultDetailActivity.class.getName(), bundle);
	        	    	context.forwardContent(wd);
					}
				}
				return false;
			}
		});

        return convertView;
	}

    private static class ViewHolder {
        private WebView midashiView;
        private CheckBox checkBox;
    }

}
