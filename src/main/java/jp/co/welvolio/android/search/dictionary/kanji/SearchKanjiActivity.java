/*
 * Runs a single-kanji search: the typed text is cut to its first character and sent to the result
 * list screen. The inflated view is kept in `view`, so the widgets and click listener are set up
 * only once. onResume moves focus to the title each time the screen is shown.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

/**
 * 漢字辞典画面
 *
 */
@GaScreen(name = "漢字辞典トップ")
public class SearchKanjiActivity extends BaseTabChildFragment implements View.OnClickListener {
	TextView mTvTitle;
	TextView mTvExample;
	EditText mEtInput;
	Button mBtSearch;

	private View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only on the first call; later calls return the same hierarchy, so
		// the widget fields and listener stay valid.
		if(view == null) {
			view = inflater.inflate(R.layout.search_kanji, container, false);
			mTvTitle = (TextView) view.findViewById(R.id.textViewTitle);
			mTvExample = (TextView) view.findViewById(R.id.textViewExample);

			mBtSearch = (Button)view.findViewById(R.id.buttonSearch);
			mBtSearch.setOnClickListener(this);

			mEtInput = (EditText)view.findViewById(R.id.editTextInputWord);

		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// タイトルにフォーカスを移動
		TextView tv = (TextView)getView().findViewById(R.id.textViewTitle);
		// If a plain focus request is refused, requestFocusFromTouch is tried as a fallback.
		if(!tv.requestFocus()){
			tv.requestFocusFromTouch();
		}
	}

	@Override
	public void onClick(View v) {
		// Empty input returns here, before codePointAt, which would throw on an empty string.
		if(mEtInput.getText().length() <= 0){
			return;
		}

		int id = v.getId();
		// 先頭の1文字のみで検索する
		String inputWord = String.valueOf(mEtInput.getText()).substring(0,Character.charCount(Character.codePointAt(mEtInput.getText(),0)));
		// Character.charCount keeps a whole surrogate pair, so a kanji above U+FFFF (two chars) is
		// not split in half. The field is then overwritten so it shows exactly the one character
		// searched.
		mEtInput.setText(inputWord);
		if (id == R.id.buttonSearch) {
			Bundle firstBundle = new Bundle();
			firstBundle.putInt("search_type", 1);
			firstBundle.putString("search_key", inputWord);
			// Each tap gets a fresh millisecond timestamp as search_id, so every search carries
			// its own id.
			firstBundle.putLong("search_id", new Date().getTime());
			Fragment search_result = Util.getInstantiateFragment(this.getActivity(), SearchResultListActivity.class.getName(),firstBundle);
			
			forwardContent(search_result);
		}
	}
}
