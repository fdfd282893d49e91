/*
 * Shows the search methods of the kanji dictionary as a list and, on a tap, opens the fragment
 * whose class name sits at the same position in a parallel string array under the search package.
 * It also sends an analytics event for the choice. A button opens a dialog of the dictionary's
 * sub-dictionaries, and choosing one opens that dictionary's fragment with its id passed as dicId.
 * The dictionary and the button are set up in onCreateView, while the list is rebuilt on each
 * onResume.
 */
package jp.co.welvolio.android.search.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.util.DictionaryListAdapter;
import jp.co.welvolio.android.util.Util;

/**
 * 漢字辞典選択画面.<br>
 */
@GaScreen(name = "漢字辞典トップ")
public class KanjiJitenActivity extends BaseTabChildFragment {

	/**
	 * Fixed to the kanji dictionary id rather than read from arguments.
	 */
	private String mDicId = DictionaryType.漢字辞典.getDicId();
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
		// The dictionary and the other-dictionary button are set up unless there is saved state and
		// a view to keep; when recreated, getView() is still null here, so they are set up anew.
		if (savedInstanceState == null || getView() == null) {
			view = inflater.inflate(R.layout.kanji_jiten, container, false);
			mWelvolioDictionary = DictionaryContext.getInstance()
					.getDictionaryMap().get(mDicId);
			setOtherDictionary(view);
		} else {
			view = getView();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		String[] kanjiTypes = getResources().getStringArray(
				R.array.kanji_search_type_list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.simple_list_item);

		// Copies each label from the string array into the adapter in order.
		for (int i = 0;  kanjiTypes.length > i; i++) {
			adapter.add(kanjiTypes[i]);
		}
		// Captured once, so taps at positions equal to or past the number of labels are ignored.
		final int count = adapter.getCount();

		ListView listView = (ListView)getView().findViewById(R.id.search_type_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < count) {
					Class<?> forwardClass = null;
					// This array must run parallel to kanji_search_type_list: the label at
					// position i opens the class named at index i.
					String[] kanjiClass = getResources().getStringArray(
							R.array.kanji_class_name_list);

					try {
						forwardClass = Class.forName(getString(R.string.package_search) + "." + kanjiClass[position]);
					} catch (ClassNotFoundException e) {
						Log.e("KanjiJitenActivity", e.getMessage());
					}

					Fragment f = Util.getInstantiateFragment(KanjiJitenActivity.this.getActivity(),
							forwardClass.getName());
					// The event records the category, the dictionary name and the tapped label,
					// looked up again from the same array.
					forwardContent(f);
					((XyApplication)getActivity().getApplication())
							.sendEvent(
									GaEventMeta.CategotyType.検索方法選択.name(), DictionaryType.漢字辞典.getName(),
									getResources().getStringArray(R.array.kanji_search_type_list)[position]);
				}
			}
		});
	}

	private void setOtherDictionary(View view) {
		// Fetched once when the view is built; the dialog reads this list each time it is shown or
		// tapped.
		mOtherDictionaryList = DictionaryContext.getInstance().getSubDictionaries(mDicId);
		Button otherDictionary = (Button)view.findViewById(R.id.search_filter_other_dictionary_button);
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

}
