/*
 * Runs a person-name kanji search with two entry paths. Typed text is sent whole with search type
 * 4 to the result list. A hiragana grid is built from a string array resource. Tapping a non-empty
 * cell sends that kana with search type 8 to the syllabary result list. Each bundle also carries a
 * millisecond timestamp as search_id. The inflated view is kept in `view`, so the adapter and
 * listeners are set up once. onResume puts focus on the title.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "漢字辞典(人名検索)")
public class SearchPersonActivity extends BaseTabChildFragment implements View.OnClickListener {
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
		// Inflation, adapter creation and listener setup happen only on the first call; later
		// calls reuse the cached view.
		if(view == null) {
			view = inflater.inflate(R.layout.search_kanji_person, container, false);
			mTvTitle = (TextView) view.findViewById(R.id.textViewTitle);
			mTvExample = (TextView) view.findViewById(R.id.textViewExample);

			mEtInput = (EditText)view.findViewById(R.id.editTextInputWord);

			mBtSearch = (Button)view.findViewById(R.id.buttonSearch);
			mBtSearch.setOnClickListener(this);
			
			// かな表作成
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					getContext(),
					R.array.person_hiragana_list,
					R.layout.kana_table_item
					);
			
			GridView gridView = (GridView) view.findViewById(R.id.japanese_person_table);
			// The adapter shows the array entries in order, so a grid position is also an index
			// into person_hiragana_list.
			gridView.setAdapter(adapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		        	// The key is read again from the same array resource by position rather than
		        	// from the adapter; both come from the same resource, so they match.
		        	String search_key = getResources().getStringArray(R.array.person_hiragana_list)[position];
		        	// Empty entries in the array give cells that do nothing when tapped.
		        	if(!search_key.equals("")) {
		                Bundle firstBundle = new Bundle();
		                firstBundle.putInt("search_type", 8);
		                firstBundle.putString("search_key", search_key);
		                firstBundle.putLong("search_id", new Date().getTime());
		                Fragment search_result = Util.getInstantiateFragment(getActivity(), SearchSyllabaryResultListActivity.class.getName(),firstBundle);
		                forwardContent(search_result);
		            }
		        }
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// タイトルにフォーカスを移動
		TextView tv = (TextView)getView().findViewById(R.id.textViewTitle);
		if(!tv.requestFocus()){
			tv.requestFocusFromTouch();
		}
	}

	@Override
	public void onClick(View v) {
		// Empty input is ignored, so no search starts without a key.
		if(mEtInput.getText().length() <= 0){
			return;
		}
		
		int id = v.getId();
		// Unlike the single-kanji screen, the full text is sent as typed, with no trimming.
		String inputWord = String.valueOf(mEtInput.getText());

		if (id == R.id.buttonSearch) {
            Bundle firstBundle = new Bundle();
            firstBundle.putInt("search_type", 4);
            firstBundle.putString("search_key", inputWord);
            firstBundle.putLong("search_id", new Date().getTime());
            Fragment search_result = Util.getInstantiateFragment(this.getActivity(), SearchResultListActivity.class.getName(),firstBundle);
            forwardContent(search_result);
		}
	}
}
