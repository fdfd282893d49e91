/*
 * Binds vocabulary items to list rows that each show an HTML headword in a WebView beside a
 * checkbox. The adapter keeps a running count of checked boxes and tells the host screen to enable
 * or disable its delete button as that count moves between zero and nonzero; the owner can
 * overwrite the count through setCheckedCount. Each item's selected flag follows its checkbox.
 * Releasing a touch on a headword opens the word's detail screen, passing its dictionary and word
 * IDs, and sends a tracking event.
 */
package jp.co.welvolio.android.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.VocabularyListActivity;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.search.SearchResultDetailActivity;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

public class VocabularyListAdapter extends ArrayAdapter<VocabularyListResultItem> {

	private final LayoutInflater inflater;
	/**
	 * Changed by one on each checkbox click and floored at zero; it is never recomputed from the
	 * items' selected flags.
	 */
	private int checkedCnt = 0;
	private final BaseTabFragment context;
	private ReproWrapper reproWrapper;

	public VocabularyListAdapter(BaseTabFragment context, int layout) {
		super(context.getContext(), layout);
		this.context = context;
		this.inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
	}

	public void setCheckedCount(int cnt) {
		checkedCnt = cnt;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// Only a newly inflated row gets a holder and the click listener; that listener stays with
		// the view across recycling, so it reads the box state rather than any position.
		if (view == null) {
			view = inflater.inflate(R.layout.vocabulary_list_row, null);

			holder = new ViewHolder();

			holder.midashiView = (WebView) view.findViewById(R.id.vocabulary_row_midashi);
			holder.midashiView.setFocusable(false);
			holder.checkBox = (CheckBox) view.findViewById(R.id.vocabulary_row_checkbox);
			holder.checkBox.setChecked(false);
			holder.checkBox.setFocusable(false);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Log.d("checkbox onclick", "start onclick");
							CheckBox c = (CheckBox) v;
							// チェックが入っていたらプラス1、入っていなければマイナス1をcheckedCntに入れる
							checkedCnt += c.isChecked() ? 1 : -1;
							// Example: after setCheckedCount(0), an uncheck click would give -1,
							// so the count is clamped back to 0.
							checkedCnt = (checkedCnt < 0) ? 0 : checkedCnt;
							VocabularyListActivity ctx = (VocabularyListActivity)context;
							Log.d("checkbox onclick", "checkedCnt:" + checkedCnt);

							if (checkedCnt == 0) {
								ctx.adjustDeleteBution(false);
							} else {
								ctx.adjustDeleteBution(true);
							}

						}
					});

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.midashiView.setBackgroundColor(Color.TRANSPARENT);
		context.loadHTML(holder.midashiView, getItem(position).getMidashi());
		// The listener is replaced before setChecked below, so restoring the box writes this
		// position's own value back to its item instead of firing a recycled row's listener for
		// another item.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						getItem(position).setSelected(isChecked);
					}
				});
		holder.checkBox.setChecked(getItem(position).isSelected());

		holder.midashiView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// While the host reports it is not clickable, touches on the headword do
						// nothing here.
						if(!context.getClickable()){
							return false;
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == R.id.vocabulary_row_midashi) {
								Bundle bundle = new Bundle();
								bundle.putString("dicId", getItem(position).getDicId());
								bundle.putString("wordId", getItem(position).getWordId());
								bundle.putBoolean("vocabulary_require", true);

								Fragment f = Util.getInstantiateFragment(context.getActivity(),
										SearchResultDetailActivity.class.getName(), bundle);
								context.forwardContent(f);
								reproWrapper.track(context.getResources().getString(R.string.repro_track_25));
								Log.d("Repro_tracking", context.getResources().getString(R.string.repro_track_25));
							}
						}
						// Returning false leaves the event unconsumed, so the WebView still
						// handles it.
						return false;
					}
				});

		return view;
	}

	private static class ViewHolder {

		private WebView midashiView;
		private CheckBox checkBox;
	}
}
