/*
 * Shows the user's saved word list in a fragment, lets the user tick rows and delete them through
 * the API, and reloads the list from the API on every resume. loadVocabularyList sends a request
 * whose answer comes back through handleAPIResponse into setListAdapter, which carries tick marks
 * over from the old rows to the new ones by matching dictionary and word ids. The adapter keeps
 * each row's selected flag and a checked count, and checkAll, setListAdapter and the delete flow
 * each update that count together with the delete button's visibility.
 */
package jp.co.welvolio.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.api.VocabularyListAdapter;
import jp.co.welvolio.android.api.VocabularyListResultItem;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;
import jp.co.welvolio.android.vocabulary.VocabularyListInformationActivity;

@GaScreen(name = "単語帳トップ")
public class VocabularyListActivity extends BaseTabFragment {
	/**
	 * Created only once in init and reused when the view is rebuilt, so rows and their selected
	 * flags outlive a new layout inflation.
	 */
	private VocabularyListAdapter mVocabularyListAdapter;
	TextView vocabularyNumTextView;
	/**
	 * Set to true by loadVocabularyList and read by setListAdapter to decide whether the word
	 * count text is replaced with the new list size; nothing in this class sets it back to false.
	 */
	private boolean countRefleshFlag = false;
	private ReproWrapper reproWrapper;

	@Override
	public int getFrameId() {
		return R.id.vocablary_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once here, so the same wrapper serves every resume; whether tracking is active
		// depends on the module factory.
		reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
	}

	protected View init(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflator.inflate(R.layout.vocabulary_list, container, false);

		vocabularyNumTextView = (TextView) view.findViewById(R.id.vocabulary_num_title);

		// 削除ボタン
		Button delete = (Button) view.findViewById(R.id.vocabulary_delete_button);
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored while the inherited clickable flag is false; the other buttons
				// use the same guard.
				if (!clickable) {
					return;
				}

				// deleteVocabularyList returns false on every path, so this reload does not run
				// from here; the list is reloaded from the delete request's callback instead.
				if (deleteVocabularyList()) {
					// 一覧再読み込み
					loadVocabularyList();
				}
			}
		});
		// Hidden until at least one row is ticked; INVISIBLE rather than GONE keeps its space in
		// the layout.
		delete.setVisibility(View.INVISIBLE);

		// 全選択ボタン
		((Button) view.findViewById(R.id.vocabulary_list_check_all_button)).setOnClickListener(new OnClickListener() {
			Resources resource = getResources();

			public void onClick(View v) {
				if (!clickable) {
					return;
				}

				// ダイアログを開いてユーザに選択させる
				CharSequence[] item = new CharSequence[2];
				item[0] = resource.getString(R.string.check_all);
				item[1] = resource.getString(R.string.uncheck_all);
				new AlertDialog.Builder(getMainActivity()).setTitle(R.string.vocabulary_list_check_all_title).setItems(item, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Dialog item 0 ticks every row and shows the delete button, and
								// item 1 clears every tick and hides it.
								switch (which) {
								case 0:
									// 全選択
									checkAll(true);
									adjustDeleteBution(true);
									break;
								case 1:
									// 全選択解除
									checkAll(false);
									adjustDeleteBution(false);
									break;
								}
							}
						})
						.show();
			}
		});

		// 説明
		((TextView) view.findViewById(R.id.vocabulary_list_information_title)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (!clickable) {
							return;
						}

						Fragment fragment = Util.getInstantiateFragment(getActivity(), 
								VocabularyListInformationActivity.class.getName());
						
						forwardContent(fragment);
							
					}
				});

		// ページ構築
		if (mVocabularyListAdapter == null) {
			mVocabularyListAdapter = new VocabularyListAdapter(this,
					R.layout.vocabulary_list_row);
		}
		((ListView) view.findViewById(R.id.vocabulary_list))
				.setAdapter(mVocabularyListAdapter);

		return view;
	}

	private void checkAll(boolean selected) {
		int count = 0;

		ListView listView = (ListView) getView().findViewById(
				R.id.vocabulary_list);
		// Every adapter position gets its selected flag set, but only positions that currently
		// have a child view get their check box changed; getChildAt returns null for the rest,
		// which is why the view is tested before use.
		for (int index = 0; index < listView.getCount(); index++) {
			((VocabularyListResultItem) (listView.getItemAtPosition(index)))
					.setSelected(selected);

			View view = listView.getChildAt(index);
			if (view != null) {
				View checkBoxView = view
						.findViewById(R.id.vocabulary_row_checkbox);
				if (checkBoxView != null) {
					((CheckBox) checkBoxView).setChecked(selected);
				}
			}
		}

		// check数を再セットする
		if (selected) {
			// With all rows ticked the checked count equals the row count, so 12 rows give 12;
			// clearing sets it to 0.
			count = listView.getCount();
		}

		mVocabularyListAdapter.setCheckedCount(count);
	}

	public void handleAPIResponse(APIResponse response) {
		setListAdapter(response);
	}

	private void setListAdapter(APIResponse response) {
		List<ResponseItem> itemList = response.getResponseItemList();
		// 既存の選択状態を新しいリストに反映
		int checkedCount = 0;
		// Compares every old row with every new row and copies the selected flag onto each new row
		// with the same dictionary id and word id. For example, if old rows A (ticked) and B
		// (unticked) come back as B, C, A, the new A is ticked, B stays unticked, C keeps its own
		// flag and the count becomes 1.
		for (int existingIndex = 0; existingIndex < mVocabularyListAdapter
				.getCount(); existingIndex++) {
			VocabularyListResultItem existingItem = mVocabularyListAdapter
					.getItem(existingIndex);

			for (int i = 0; i < itemList.size(); i++) {
				VocabularyListResultItem newItem = (VocabularyListResultItem) itemList
						.get(i);

				if (existingItem.getDicId().equals(newItem.getDicId())
						&& existingItem.getWordId().equals(newItem.getWordId())) {
					// 同一の単語とみなせる
					newItem.setSelected(existingItem.isSelected());

					checkedCount += ((existingItem.isSelected()) ? 1 : 0);
				}
			}
		}
		// The count and button are updated before the adapter is cleared, because the loop above
		// still reads the old rows.
		mVocabularyListAdapter.setCheckedCount(checkedCount);
		adjustDeleteBution((checkedCount > 0));

		mVocabularyListAdapter.clear();

		// 単語数を表示する
		if (this.countRefleshFlag) {
			// Shows the number of items in the response, so 35 rows show "35".
			vocabularyNumTextView.setText(Integer.toString(itemList.size()));
		}

		Iterator<ResponseItem> it = itemList.iterator();
		while (it.hasNext()) {
			mVocabularyListAdapter.add(((VocabularyListResultItem) it.next()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		loadVocabularyList();
		// Sends the same tracking event each time the fragment resumes.
		reproWrapper.track(getString(R.string.repro_track_24));
		Log.d("Repro_tracking", getString(R.string.repro_track_24));
	}

	/**
	 * APIアクセスし、単語一覧をロードする。
	 */
	private void loadVocabularyList() {
		// The placeholder count stays until the response arrives.
		vocabularyNumTextView.setText(getString(R.string.initial_count));
		// 単語帳冊数の取得と一覧取得を同時にAPIアクセスして取得する
		this.countRefleshFlag = true;

		// API実行
		APIRequest request = new APIRequest();
		request.setUrl(getString(R.string.smtapp_top_url)
				+ getString(R.string.smtapp_myword_top));

		Hashtable<String, String> params = new Hashtable<String, String>();
		request.setParams(params);

		// The fragment itself is the response target, so the result arrives through
		// handleAPIResponse.
		new AsyncRequestTask(this).execute(request);
	}

	/**
	 * APIアクセスし、チェックされた単語を削除する。
	 */
	private boolean deleteVocabularyList() {
		// checkされている単語の削除条件を取得していく
		Map<String, String> deleteParams = new Hashtable<String, String>();
		for (int index = 0; index < mVocabularyListAdapter.getCount(); index++) {
			VocabularyListResultItem item = mVocabularyListAdapter.getItem(index);
			if (item.isSelected()) {
				// Keys are the delCond parameter name followed by a running number that starts at
				// 1, taken from the map's size; three ticked rows at positions 0, 2 and 5 give
				// suffixes 1, 2 and 3.
				deleteParams.put(APIParamType.delCond.getName()
						+ Integer.toString(deleteParams.size() + 1), item.getDelCond());
			}
		}

		// 対象がない場合
		if (deleteParams.size() == 0) {
			// With nothing ticked no request is sent; the user only sees a closable message.
			AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
			builder.setMessage(getString(R.string.error_select_delete_vocabulary));
			builder.setPositiveButton(getString(R.string.close), null);
			AlertDialog dialog = builder.create();
			dialog.show();
			return false;
		}

		// API削除
		APIRequest request = new APIRequest();
		request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_myword_del));
		request.setParams(deleteParams);

		AsyncRequestTask task = new AsyncRequestTask(new APIHandler() {
			public void handleAPIResponse(APIResponse response) {
				// On success the response is first run through setListAdapter so current tick
				// marks are kept, and the list is then fetched again; on failure the main
				// activity's dialog is dismissed.
				boolean result = new Util().responseErrorProcess(getMainActivity(), response);
				if (result) {
					// 表示中のチェック状態等を維持するため、簡易的にCheck状態を判断して、
					// その後の表示処理は、setListAdapter()を通す
					setListAdapter(response);

					// 一覧再読み込み
					loadVocabularyList();
				} else {
					getMainActivity().getDialog().dismiss();
				}
			}
		}, getMainActivity(), false);

		// These two entries are added to the map after it was handed to the request and before the
		// task runs.
		deleteParams.put(APIParamType.smtapp.getName(), XyAccountManager.getCarrier());
		deleteParams.put(APIParamType.openId.getName(),	XyAccountManager.getMemberUid());
		task.execute(request);
		return false;
	}

	/**
	 * 削除ボタンの表示・非表示判定
	 */
	public void adjustDeleteBution(boolean mayDisplay) {
		Button button = (Button) getView().findViewById(R.id.vocabulary_delete_button);
		// setListAdapter calls this with checked count > 0, so the button shows whenever at least
		// one row stays ticked.
		button.setVisibility((mayDisplay) ? View.VISIBLE : View.INVISIBLE);
	}
	
}
