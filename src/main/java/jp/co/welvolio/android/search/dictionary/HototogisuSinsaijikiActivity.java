/*
 * Top screen fragment for a single dictionary chosen by the "dicId" argument, offering five search
 * buttons, a monthly kigo list link and a picker for related dictionaries. onCreateView builds the
 * view once and keeps it in the view field, so every later call returns the same widgets and
 * listeners. Each search button leads into showSearchResult, which maps the button to a condition
 * id from a resource array, packs the typed word and that id into a Bundle, forwards to the result
 * fragment and logs an analytics event. The monthly list link and the other-dictionary dialog also
 * navigate through forwardContent with a "dicId" bundle.
 */
package jp.co.welvolio.android.search.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.List;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.DictionaryContext.WelvolioDictionary;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.search.HototogisuSearchResultActivity;
import jp.co.welvolio.android.search.MonthlyKigoKanaActivity;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.util.DictionaryListAdapter;
import jp.co.welvolio.android.util.Util;

/**
 * ホトトギス新歳時記トップ画面
 */
@GaScreen(name = "ホトトギス新歳時記トップ")
public class HototogisuSinsaijikiActivity extends BaseTabChildFragment {
	/** Viewオブジェクト */
	private View view;
	/** 辞書ID */
	private String mDicId = null;
	/** ホトトギス新歳時記のSanseidoDictionaryオブジェクト */
	private WelvolioDictionary mWelvolioDictionary = null;
	/** 他辞書選択リスト */
	private List<WelvolioDictionary> mOtherDictionaryList = null;
	/** 検索条件ID */
	private int mSearchConditionId = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call; later calls skip this block, so
		// the arguments are not read again and the same listeners stay attached.
		if (view == null) {
			View v = inflater.inflate(R.layout.hototogisu_sinsaijiki, container, false);
			// 辞書情報を取得
			Bundle b = getArguments();
			// The arguments Bundle must be present and carry "dicId"; getArguments() returns null
			// if none were set, and the next call would then fail.
			mDicId = b.getString("dicId");
			// The id must be a key of the dictionary map, otherwise this field is null and
			// initView fails when it reads the name for the title.
			mWelvolioDictionary = DictionaryContext.getInstance().getDictionaryMap().get(mDicId);
			// 各種プレビューの設定
			initView(v);
			// 辞書切り替えボタンの設定
			setOtherDictionary(v);
			// 背面へのタッチイベントを遮断する
			v.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true for every event marks each touch as handled at the root view,
					// whatever its action.
					return true;
				}
			});
			view = v;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// タイトルにフォーカスを当てる
		TextView title = (TextView) getView().findViewById(R.id.hototogisu_sinsaijiki_title);
		// requestFocus returns false when the view cannot take focus in the current mode, so
		// requestFocusFromTouch is tried as a fallback to still place focus on the title.
		if (!title.requestFocus()){
			title.requestFocusFromTouch();
		}
	}

	/**
	 * 画面の各種プレビューの設定をします。
	 * @param v Viewオブジェクト
	 */
	private void initView(View v) {
		// タイトル
		TextView title =
				(TextView) v.findViewById(R.id.hototogisu_sinsaijiki_title);
		title.setText(mWelvolioDictionary.getName());
		// 季語ボタン
		Button hototo_kigo_b = (Button) v.findViewById(R.id.hototogisu_search_kigo_button);
		// All five search buttons share showSearchResult and differ only in the id they pass,
		// which selects the condition index there.
		hototo_kigo_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult(R.id.hototogisu_search_kigo_button);
			}
		});
		// 句ボタン
		Button hototo_ku_b = (Button) v.findViewById(R.id.hototogisu_search_ku_button);
		hototo_ku_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult(R.id.hototogisu_search_ku_button);
			}
		});
		// 上句ボタン
		Button hototo_kamiku_b = (Button) v.findViewById(R.id.hototogisu_search_kamiku_button);
		hototo_kamiku_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult(R.id.hototogisu_search_kamiku_button);
			}
		});
		// 中句ボタン
		Button hototo_nakaku_b = (Button) v.findViewById(R.id.hototogisu_search_nakaku_button);
		hototo_nakaku_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult(R.id.hototogisu_search_nakaku_button);
			}
		});
		// 下句ボタン
		Button hototo_shimoku_b = (Button) v.findViewById(R.id.hototogisu_search_shimoku_button);
		hototo_shimoku_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResult(R.id.hototogisu_search_shimoku_button);
			}
		});
		// 検索ワード入力部の処理
		EditText et = (EditText) v.findViewById(R.id.hototogisu_sinsaijiki_search_word);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 月別季語リスト
		TextView monthlyKigoList = (TextView) v.findViewById(R.id.hototogisu_sinsaijiki_monthly_kigo_list_text);
		monthlyKigoList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("dicId", mDicId);
				// The monthly kigo screen gets the same dictionary id this screen was opened with.
				Fragment f = Util.getInstantiateFragment(getActivity(), MonthlyKigoKanaActivity.class.getName(), b);
				forwardContent(f);
				// Google Analytics
				XyApplication xyApplication = (XyApplication)getMainActivity().getApplication();
				// The event uses the search-method category, the dictionary type's name as action
				// and the monthly kigo search type as label.
				xyApplication.sendEvent(
						GaEventMeta.CategotyType.検索方法選択.name(),
						DictionaryType.ホトトギス新歳時記.getName(),
						GaEventMeta.HototogisuSearchType.月別季語.name());
			}
		});
	}

	/**
	 * 他辞書ボタンの設定をします。
	 * @param v Viewオブジェクト
	 */
	private void setOtherDictionary(View v) {
		// The list is read once when the view is built; the dialog below uses it at click time,
		// and its position argument indexes this same list because the adapter is built from it.
		mOtherDictionaryList = DictionaryContext.getInstance()
				.getSubDictionaries(mDicId);
		// 他辞書
		Button otherDic = (Button) v.findViewById(R.id.hototogisu_sinsaijiki_other_dictionary_button);
		otherDic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ダイアログで使う辞書リストを作成
				DictionaryListAdapter ad = new DictionaryListAdapter(
						getMainActivity(), mOtherDictionaryList,
						0,
						Util.getColor(getMainActivity().getResources(), R.color.mediumblue, getMainActivity().getBaseContext()));
				// ダイアログを生成
				new AlertDialog.Builder(getMainActivity())
				.setTitle(R.string.other_dictionaly_title)
				.setAdapter(ad, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final WelvolioDictionary d = mOtherDictionaryList.get(which);
						// Entries with a null or empty class name do nothing when tapped.
						if (d.getClassName() != null && d.getClassName().length() > 0) {
							// Any exception from building or forwarding the target fragment is
							// caught, so the screen stays as it is.
							try {
								// 各画面に飛ぶ
								Bundle b = new Bundle();
								b.putString("dicId", d.getId());
								// The fragment class name is the package_search string, a dot, and
								// the entry's class name.
								Fragment f = Util.getInstantiateFragment(
										getActivity(),
										getMainActivity().getString(R.string.package_search) + "." + d.getClassName(), b);
								forwardContent(f);
								// Google Analytics
								XyApplication xyApplication = (XyApplication)getMainActivity().getApplication();
								xyApplication.sendEvent(
										GaEventMeta.CategotyType.辞書選択.name(),
										GaEventMeta.ActionType.ボタンクリック.name(),
										d.getName());
							} catch (Exception e) {
							}
						}
					}
				}).show();
			}
		});
	}

	/**
	 * ホトトギス新歳時記の検索をします。
	 * @param buttonId 押された検索ボタンのID
	 */
	private void showSearchResult(int buttonId) {

		String eventActionLabel;
		// 検索条件IDの一覧
		int[] conditionIds = getMainActivity().getResources().getIntArray(R.array.hototogisu_sinsaijiki_search_condition_id_list);
		if (buttonId == R.id.hototogisu_search_kigo_button) { // 季語ボタンが押された場合
			mSearchConditionId = conditionIds[0];
			eventActionLabel = GaEventMeta.HototogisuSearchType.季語.name();
		} else if (buttonId == R.id.hototogisu_search_ku_button) { // 句ボタンが押された場合
			mSearchConditionId = conditionIds[1];
			eventActionLabel = GaEventMeta.HototogisuSearchType.句.name();
		} else if (buttonId == R.id.hototogisu_search_kamiku_button) { // 上句ボタンが押された場合
			mSearchConditionId = conditionIds[2];
			eventActionLabel = GaEventMeta.HototogisuSearchType.上句.name();
		} else if (buttonId == R.id.hototogisu_search_nakaku_button) { // 中句ボタンが押された場合
			mSearchConditionId = conditionIds[3];
			eventActionLabel = GaEventMeta.HototogisuSearchType.中句.name();
		} else if (buttonId == R.id.hototogisu_search_shimoku_button) { // 下句ボタンが押された場合
			mSearchConditionId = conditionIds[4];
			eventActionLabel = GaEventMeta.HototogisuSearchType.下句.name();
		} else { // ありえないはず
			// Any other id falls back to index 0, the same condition as the kigo button, but is
			// logged with the default label.
			mSearchConditionId = conditionIds[0];
			eventActionLabel = GaEventMeta.HototogisuSearchType.デフォルト.name();
		}
		// 検索要求をして終了
		final String name = mWelvolioDictionary.getName();
		final String dicId = mDicId;
		// The search word is read from the activity's view hierarchy instead of this fragment's
		// cached view; it is trimmed only when stored in the Bundle.
		final String searchKey = ((EditText)getMainActivity().findViewById(R.id.hototogisu_sinsaijiki_search_word)).getText().toString();
		final String condition = String.valueOf(mSearchConditionId);
		// The current time in milliseconds serves as the search id, so searches started in
		// different milliseconds get different ids.
		long searchId = new Date().getTime();
		Bundle b = new Bundle();
		b.putString("dictionary_name", name);
		b.putString("dicId", dicId);
		b.putString("search_word", searchKey.trim());
		b.putString("matching_pattern", condition);
		b.putLong("search_id", searchId);
		// For a word search the month and kana keys are still put, with null values.
		b.putString("search_month", null);
		b.putString("search_kana", null);
		Fragment f = Util.getInstantiateFragment(getActivity(), HototogisuSearchResultActivity.class.getName(), b);
		forwardContent(f);
		// GoogleAnalytics
		XyApplication xyApplication = (XyApplication)getMainActivity().getApplication();
		xyApplication.sendEvent(
				GaEventMeta.CategotyType.検索.name(),
				DictionaryType.ホトトギス新歳時記.getName(),
				eventActionLabel);
	}
}
