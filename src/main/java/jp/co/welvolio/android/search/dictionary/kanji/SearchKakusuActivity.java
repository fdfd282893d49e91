/*
 * Lets the user pick a stroke count from a dialog and then opens a result screen for that count.
 * The chosen entry is written into the select button's label. A text watcher enables the search
 * button only while that label differs from the default prompt. The search click turns the label
 * into a number for the request.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

/**
 * 画数選択画面
 *
 */
@GaScreen(name="漢字辞典(画数選択)")
public class SearchKakusuActivity extends BaseTabChildFragment implements View.OnClickListener{
	private View view;
	TextView mTvTitle;
	Button mBtSelect;
	Button mBtSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.search_kanji_kakusu,
					container, false);
			mTvTitle = (TextView) view.findViewById(R.id.textViewTitle);
			mBtSelect = (Button) view.findViewById(R.id.buttonSelectCount);
			mBtSearch = (Button) view.findViewById(R.id.buttonSearch);
			mBtSearch.setOnClickListener(this);

			mBtSelect.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Compares the label with the default prompt text, so picking any dialog entry
					// enables search. Before the first change of text, this watcher has not run.
					if(String.valueOf(mBtSelect.getText()).equals(getText(R.string.search_kakusu_select_count_button).toString())) {
						mBtSearch.setEnabled(false);
					} else {
						mBtSearch.setEnabled(true);
					}
				}
			});

			mBtSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog entries come from kakusu_list. The chosen entry's text replaces
					// the button label, which fires the watcher above.
					final CharSequence[] items = getResources().getStringArray(R.array.kakusu_list);

					new AlertDialog.Builder(getMainActivity())
					.setTitle(R.string.search_kakusu_popup_title)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtSelect.setText(String.valueOf(items[which]));
						}
					}).show();
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// フォーカスセット(フォーカス外れるとシャドー表示されるため)
		TextView titleTv = (TextView) getView().findViewById(R.id.textViewTitle);
		if(!titleTv.requestFocus()) {
			titleTv.requestFocusFromTouch();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.buttonSearch == v.getId()) {
			// 「画」を抜いた画数を取得
			String kakusuLabel = String.valueOf(mBtSelect.getText());
			try {
				// Keeps only the digits and parses them, so "12画" gives "12" and a leading zero is
				// dropped. A label with no digits makes parseInt throw, and the empty catch then
				// leaves the screen unchanged, so no result screen opens.
				String kakusu = String.valueOf(Integer.parseInt(kakusuLabel.replaceAll("[^0-9]", "")));
				Bundle bundle = new Bundle();
				bundle.putInt("search_type", 5);
				bundle.putString("search_key", kakusu);
				bundle.putLong("search_id", new Date().getTime());
				Log.d("kakusuStr2 : ", kakusu);
				Fragment f = Util.getInstantiateFragment(getActivity(), SearchResultListActivity.class.getName(), bundle);
				forwardContent(f);
			} catch(Exception e) {

			}
        }
	}
}
