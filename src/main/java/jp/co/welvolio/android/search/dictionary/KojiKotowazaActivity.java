/*
 * Home screen of a proverbs dictionary whose id comes from the dicId argument. It shows the
 * dictionary name and a search box, which is pre-filled from the search_word argument. The search
 * button forwards to SearchResultActivity with the trimmed query, a partial-match pattern, a
 * time-based search id, the dictionary name and id, and a trial flag read from preferences. A text
 * link opens the search help screen, and a button lists sub-dictionaries to switch to. onResume
 * moves focus to the title.
 */
package jp.co.welvolio.android.search.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.List;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.search.SearchFilterInformationActivity;
import jp.co.welvolio.android.search.SearchResultActivity;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.util.DictionaryListAdapter;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

/**
 * 故事ことわざ辞典ホーム画面.<br>
 */
@GaScreen(name = "故事ことわざトップ")
public class KojiKotowazaActivity extends BaseTabChildFragment {

	/**
	 * Set from the arguments in onCreateView; later search, analytics and sub-dictionary lookups
	 * all use this id.
	 */
	private String mDicId = null;
	private List<DictionaryContext.WelvolioDictionary> mOtherDictionaryList = null;
	private DictionaryContext.WelvolioDictionary mWelvolioDictionary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view;
		view = inflater.inflate(R.layout.search_filter_koji_kotowaza, container, false);
		// getArguments must be non-null here; the id read from it picks the dictionary entry from
		// the shared map.
		mDicId = this.getArguments().getString("dicId");
		mWelvolioDictionary = DictionaryContext.getInstance()
				.getDictionaryMap().get(mDicId);

		// initView needs mWelvolioDictionary assigned first, since it reads the dictionary name
		// for the title and for each search.
		initView(view);
		setOtherDictionary(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// タイトルにフォーカスを移す
		TextView titleTextView = (TextView) getView().findViewById(
				R.id.koji_kotowaza_title);
		// requestFocus fails for a view that is not focusable in touch mode; requestFocusFromTouch
		// then leaves touch mode and tries again.
		if (!titleTextView.requestFocus()) {
			titleTextView.requestFocusFromTouch();
		}
	}

	private void initView(View view) {
		// title
		TextView titleTextView = (TextView) view.findViewById(R.id.koji_kotowaza_title);
		titleTextView.setText(mWelvolioDictionary.getName());

		// 「検索」ボタン
		Button searchButton = (Button)view.findViewById(R.id.koji_kotowaza_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The name, the id and the typed text are read at click time, so each search uses
				// the box contents of that moment.
				String dictionaryName = mWelvolioDictionary.getName();
				String dicId = mDicId;

				TextView wordtTextView = (TextView)view.findViewById(R.id.koji_kotowaza_search_word);
				String query = wordtTextView.getText().toString();
				String matchingPattern = getSearchParameter();
				// searchIdを取得
				long searchId = new Date().getTime();
				
				Bundle args = new Bundle();
				// Only the query sent is trimmed; the text in the box is left as typed, and an
				// empty query is still forwarded.
				args.putString("search_word", query.trim());
				args.putString("matching_pattern", matchingPattern);
				args.putLong("search_id", searchId);
				args.putString("dictionary_name", dictionaryName);
				args.putString("dicId",dicId);

				PreferenceAccesser pref = new PreferenceAccesser(
						getContext().getApplicationContext());
				// trial_id mirrors key_free_user_flag and is false when the preference was never
				// set.
				boolean free_user_flag = pref.getBoolean("key_free_user_flag", false);
				if (free_user_flag==true) {
					args.putBoolean("trial_id",true);
				} else {
					args.putBoolean("trial_id",false);
				}

				Fragment f = Util.getInstantiateFragment(KojiKotowazaActivity.this.getActivity(),
						SearchResultActivity.class.getName(), args);
				forwardContent(f);
				((XyApplication)getActivity().getApplication())
						.sendEvent(
								GaEventMeta.CategotyType.検索.name(), DictionaryType.getNameByDicId(mDicId), GaEventMeta.SearchType.部分一致.name());
			}
		});

		EditText searchTextView = (EditText) view.findViewById(R.id.koji_kotowaza_search_word);
		String searchWord = this.getArguments().getString("search_word");
		// Only a non-null, non-empty search_word replaces the box contents; otherwise the layout's
		// text stays.
		if (searchWord != null && searchWord.length() > 0) {
			searchTextView.setText(searchWord.toString());
		}

		// 検索の仕方
		TextView infoTextView = (TextView) view.findViewById(R.id.search_filter_information_title);
		infoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SearchFilterInformationActivityを呼び出す
				Fragment f = Util.getInstantiateFragment(KojiKotowazaActivity.this.getActivity(),
						SearchFilterInformationActivity.class.getName());
				forwardContent(f);
			}
		});
	}

	private void setOtherDictionary(View view) {
		// 他の辞書へ飛ぶボタン
		mOtherDictionaryList = DictionaryContext.getInstance().getSubDictionaries(mDicId);
		Button otherDictionary = (Button)view.findViewById(R.id.koji_kotowaza_other_dictionary_button);
		otherDictionary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DictionaryListAdapter adapter = new DictionaryListAdapter(
						getContext(), mOtherDictionaryList,
						0,
						Util.getColor(getResources(),R.color.mediumblue,getContext()));

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getMainActivity())
						.setTitle(R.string.other_dictionaly_title)
						.setAdapter(adapter,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										DictionaryContext.WelvolioDictionary welvolioDictionary = mOtherDictionaryList.get(which);
										// Entries without a class name do nothing when tapped.
										if (welvolioDictionary.getClassName() != null
												&& welvolioDictionary.getClassName().length() > 0) {
											// Any failure while creating or forwarding the
											// fragment is swallowed, so a failing entry leaves the
											// screen unchanged.
											try {
												Bundle args = new Bundle();
												args.putString("dicId", welvolioDictionary.getId());

												Fragment f = Util.getInstantiateFragment(
														getActivity(),
														getString(R.string.package_search)+ "." + welvolioDictionary.getClassName(),
														args);
												forwardContent(f);
												((XyApplication)getActivity().getApplication())
														.sendEvent(
																GaEventMeta.CategotyType.辞書選択.name(), GaEventMeta.ActionType.ボタンクリック.name(), welvolioDictionary.getName());
											} catch (Exception ex) {
												// SKIP
											}
										}
									}
								});
				alertDialogBuilder.show();
			}
		});
	}

	/**
	 * 画面の検索方法（パターン）に応じた共通のパラメータを返す
	 * 故事ことわざ辞典は部分一致のみ
	 */
	private String getSearchParameter() {
		// Always the partial-match value, whatever is typed, so this screen has a single search
		// mode.
		return getResources().getString(R.string.smtapp_search_partial_match);
	}
}
