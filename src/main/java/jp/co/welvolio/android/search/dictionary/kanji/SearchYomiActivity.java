/*
 * Starts a kanji search by reading, either from a grid of kana filled from a string array or from
 * typed text. A tap on a non-empty grid cell opens SearchSyllabaryResultListActivity with search
 * type 3 and that kana. The search button opens SearchResultListActivity with type 2 and the typed
 * text. Both pass the current time in milliseconds as search_id, so the result screen sees each
 * one as a new search.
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

@GaScreen(name = "漢字辞典(読み仮名選択)")
public class SearchYomiActivity extends BaseTabChildFragment implements View.OnClickListener {

    TextView mTvTitle;
    EditText mEtInput;
    Button mBtSearch;
    TextView mTvExample;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_yomi, container, false);

        mTvTitle = (TextView) view.findViewById(R.id.textViewTitle);
        mTvExample = (TextView) view.findViewById(R.id.textViewExample);
        mEtInput = (EditText) view.findViewById(R.id.editTextInputWord);
        mBtSearch = (Button) view.findViewById(R.id.buttonSearch);
        mBtSearch.setOnClickListener(this);


        ArrayAdapter<CharSequence> adapterHiragana = ArrayAdapter.createFromResource(getContext(),
                R.array.hiragana_list, R.layout.kana_table_item);

        GridView gvJapaneseSyllabaryTable = (GridView) view.findViewById(R.id.japanese_syllabary_table);

        gvJapaneseSyllabaryTable.setAdapter(adapterHiragana);

        gvJapaneseSyllabaryTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {

                // The key is read from the same array that fills the grid, so the clicked position
                // indexes it directly; empty entries do nothing.
                String key = getResources().getStringArray(R.array.hiragana_list)[pos];

                if (!key.equals("")) {
                    Bundle data = new Bundle();
                    data.putInt("search_type", 3);
                    data.putString("search_key", key);
                    long timeStamp = new Date().getTime();
                    // A new timestamp makes the result list reset and fetch, even for a kana
                    // picked before.
                    data.putLong("search_id", timeStamp);

                    Fragment fragment = Util.getInstantiateFragment(getActivity(), SearchSyllabaryResultListActivity.class.getName(),
                            data);

                    forwardContent(fragment);

                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Move focus to the title rather than the input field
        TextView t = (TextView) getView().findViewById(R.id.textViewTitle);
        // Focus goes to the title on resume; if requestFocus fails, touch-mode focus is tried
        // instead.
        if (!t.requestFocus()) {
            t.requestFocusFromTouch();
        }


    }

    @Override
    public void onClick(View v) {
        // Empty input is ignored before the clicked view is checked.
        if (mEtInput.getText().length() <= 0) {
            return;
        }
        int id = v.getId();
        String inputString = String.valueOf(mEtInput.getText());

        // Only the search button starts a search; any other view sharing this listener does
        // nothing.
        if (id == R.id.buttonSearch) {
            Bundle data = new Bundle();
            data.putInt("search_type", 2);
            data.putString("search_key", inputString);
            long timeStamp = new Date().getTime();
            data.putLong("search_id", timeStamp);

            Fragment fragment = Util.getInstantiateFragment(getActivity(), SearchResultListActivity.class.getName(),
                    data);

            forwardContent(fragment);

        }

    }

}
