/*
 * Shows the phrase-book ("kaiwasyu") screen as a fragment: a two-level list of numbered corners
 * and their scenes in English, French or German, with one button per language. On first view
 * creation it reads its arguments, restores the selected corner and scene from a breadcrumb,
 * builds the list rows from the data loaded into the static mKaiwasyu, and re-expands the restored
 * corner. That order matters, because openCornerList needs both the restored corner name and the
 * filled lists. Clicking a row builds a content ID and breadcrumb and forwards to the detail
 * fragment with arguments in the same format this fragment reads back. The static getKaiwasyuData
 * exposes the shared loaded data to other code.
 */
package jp.co.welvolio.android.search.dictionary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.search.KaiwasyuDetailActivity;
import jp.co.welvolio.android.util.Util;

/**
 * 会話集の画面
 */
public class KaiwasyuActivity extends BaseTabChildFragment {

	/** コーナが格納されるキー */
	private static final String CORNER_TITLE = "groupTitle";
	/** 場面が格納されるキー */
	private static final String BAMEN_TITLE = "childTitle";

	/** 会話集データ設定用 */
	private static Kaiwasyu mKaiwasyu = null;

	/** 画面設定用 */
	private View view = null;
	/** 辞書ID設定用 */
	private String mDicId = null;
	/** 辞書情報設定用 */
	private DictionaryContext.WelvolioDictionary mWelvolioDictionary = null;
	/** コーナ名表設用 */
	private List<Map<String, String>> mGroupList = null;
	/** コーナ名設定用 */
	private String mSelectedCornerName = null;
	/** 場面表示用 */
	private List<List<Map<String, String>>> mChildList = null;
	/** 場面設定用(選択された場面名を格納) */
	private String mSelectedBamenName = null;
	/** 会話集選択言語設定用 */
	private KaiwasyuLanguage mLanguage = KaiwasyuLanguage.English;
	/** コーナIDを格納用 */
	private int mSelectedGroupPosition = -1;
	/** 初期処理判定用 */
	private boolean mInitFg = false;

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is cached in the field, so later calls return it with its existing
		// state instead of re-reading the arguments or rebuilding the list.
		if (view == null) {

			// このコンテナが保持するレイアウトをインフレート
			view = inflater.inflate(R.layout.kaiwasyu, container, false);

			// 引数取得
			Bundle args = getArguments();
			mDicId = args.getString("dicId");
			String kaiwasyuCornerId = args.getString("kaiwasyuCornerId");
			if (kaiwasyuCornerId != null && kaiwasyuCornerId.length() > 0) {
				// This is the group position written by showDetailPage, so it arrives as a decimal
				// string; a non-numeric value would make Integer.valueOf throw
				// NumberFormatException.
				mSelectedGroupPosition = Integer.valueOf(kaiwasyuCornerId);
			}
			String language = args.getString("kaiwasyuLanguage");

			DictionaryContext context = DictionaryContext.getInstance();

			mWelvolioDictionary = context.getDictionaryMap().get(mDicId);

			// 会話集データ設定用
			mGroupList = new ArrayList<Map<String, String>>();
			mChildList = new ArrayList<List<Map<String, String>>>();

			// 会話集表示言語設定
			KaiwasyuLanguage kaiwasyuLanguage = KaiwasyuLanguage.English;
			// The language arrives as the display name from kaiwasyu_language_list, not as an enum
			// constant. Entries 1 and 2 select French and German, and any other string, including
			// entry 0, leaves English. getIndex maps the enum back to the same entries, so the
			// name round-trips through the detail screen's arguments.
			if (language != null) {
				String[] kaiwasyuLanguageList = getResources().getStringArray(R.array.kaiwasyu_language_list);
				if (language.equals(kaiwasyuLanguageList[1])) {// 仏
					kaiwasyuLanguage = KaiwasyuLanguage.French;
				} else if (language.equals(kaiwasyuLanguageList[2])) {// 独
					kaiwasyuLanguage = KaiwasyuLanguage.German;
				}
			}
			mLanguage = kaiwasyuLanguage;

			String kaiwasyuBreadCrumb = args.getString("kaiwasyuBreadCrumb");
			// This must run before openCornerList, which expands the corner named in the
			// breadcrumb.
			if (kaiwasyuBreadCrumb != null && kaiwasyuBreadCrumb.length() > 0) {
				separateBreadCrumb(kaiwasyuBreadCrumb);
			}

			initView();
			// mInitFg is still false here, so getListData always builds the lists on the first
			// pass, even though mLanguage already equals the argument.
			getListData(kaiwasyuLanguage);
			openCornerList();

			mInitFg = true;
		}
		return view;
	}

	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The screen name reported is the fixed prefix plus the current language's display name,
		// the same string changeLanguage sends.
		String[] kaiwasyuLanguageList = getResources().getStringArray(R.array.kaiwasyu_language_list);
		int index = getIndex(mLanguage);
		String str = "会話集" + ":" + kaiwasyuLanguageList[index];
		XyApplication application = (XyApplication) this.getActivity().getApplication();
		application.sendScreen(this, str);
	}

	/**
	 * 会話集を取得する
	 *
	 * @param aLanguage 表示言語
	 * @param aId 場面ID
	 * @return hyougenMap 会話集
	 */
	public static Map<String, KaiwasyuDetail.Hyougen> getKaiwasyuData(KaiwasyuLanguage aLanguage, String aId) {
		// This returns null until some instance of this fragment has loaded the static mKaiwasyu
		// through getListData. Once loaded, the data is shared by every instance for the life of
		// the class.
		Map<String, KaiwasyuDetail.Hyougen> hyougenMap = null;
		if (mKaiwasyu != null) {
			KaiwasyuDetail kaiwasyuDetail = mKaiwasyu.getKaiwasyuDetailMap().get(aLanguage);
			hyougenMap = kaiwasyuDetail.getHyougenMap(aId);
		}
		return hyougenMap;
	}

	/**
	 * 画面の設定処理を行う
	 */
	private void initView() {
		// 辞書名を設定する
		TextView kaiwasyuTitle = (TextView)view.findViewById(R.id.kaiwasyu_title);
		kaiwasyuTitle.setText(mWelvolioDictionary.getName());

		Button englishButton = (Button) view.findViewById(R.id.kaiwasyu_english_button);
		// The active language's button is drawn white with dark text and the others inverted;
		// changeLanguage repaints them with the same scheme.
		if (mLanguage == KaiwasyuLanguage.English) {
			englishButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext()));
			englishButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext()));
		} else {
			englishButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext()));
			englishButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext()));
		}
		englishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(R.id.kaiwasyu_english_button);
			}
		});

		Button frenchButton = (Button) view.findViewById(R.id.kaiwasyu_french_button);
		if (mLanguage == KaiwasyuLanguage.French) {
			frenchButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext()));
			frenchButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext()));
		} else {
			frenchButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext()));
			frenchButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext()));
		}
		frenchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(R.id.kaiwasyu_french_button);
			}
		});

		Button germanButton = (Button) view.findViewById(R.id.kaiwasyu_german_button);
		if (mLanguage == KaiwasyuLanguage.German) {
			germanButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext()));
			germanButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext()));
		} else {
			germanButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext()));
			germanButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext()));
		}
		germanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(R.id.kaiwasyu_german_button);
			}
		});


		ExpandableListView exList = (ExpandableListView) view.findViewById(R.id.kaiwasyu_corner_list);
		/** ListのGroupを選択 */
		exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView  parent, View v, int groupPosition, long id){
				// mGroupList and mChildList are filled in step, so the same position indexes a
				// corner's title and its scene list.
				Map<String, String> groupMap = mGroupList.get(groupPosition);
				mSelectedCornerName = groupMap.get(CORNER_TITLE);
				mSelectedGroupPosition = groupPosition;
				List<Map<String, String>> childList = mChildList.get(groupPosition);
				// A corner without scenes has nothing to expand, so it goes straight to the detail
				// page. Passing child -1 gives a content ID with no scene suffix, and the empty
				// scene name reduces the breadcrumb to the corner title alone.
				if (childList.size() == 0) {
					// 場面のないコーナは閉じたまま詳細画面へ遷移する
					parent.collapseGroup(groupPosition);
					mSelectedBamenName = "";
					showDetailPage(getContentsId(groupPosition, -1));
				}
				// Returning false lets ExpandableListView perform its default expand or collapse
				// for corners that do have scenes.
				return false; // 既定の開閉処理を行わせるためfalseを返す
			}
		});

		/** Listの子を選択 */
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
				// The scene's own corner is the selected one, whichever corner was expanded last.
				mSelectedCornerName = mGroupList.get(groupPosition).get(CORNER_TITLE);
				mSelectedGroupPosition = groupPosition;
				List<Map<String, String>> childList = mChildList.get(groupPosition);
				if (!childList.isEmpty()) {
					Map<String, String> map = childList.get(childPosition);
					// The scene title keeps its "n." prefix, so the breadcrumb holds the same text
					// shown in the row.
					mSelectedBamenName = map.get(BAMEN_TITLE);
				}
				showDetailPage(getContentsId(groupPosition, childPosition));
				return false;
			}
		});
	}

	/**
	 * 会話集詳細画面に遷移する
	 *
	 * @param aContentsId コンテンツID
	 */
	private void showDetailPage(String aContentsId) {
		String[] kaiwasyuLanguageList = getResources().getStringArray(R.array.kaiwasyu_language_list);
		int index = getIndex(mLanguage);
		String kaiwasyuLanguage = kaiwasyuLanguageList[index];
		String kaiwasyuBreadCrumb = "";
		// The breadcrumb is either the corner title and scene title joined by the
		// kaiwasyu_bread_crumb_splitter string, or the corner title alone when no scene is
		// selected. separateBreadCrumb splits it again when this screen is rebuilt from these
		// arguments.
		if (mSelectedCornerName != null && mSelectedBamenName != null && mSelectedBamenName.length() > 0) {
			kaiwasyuBreadCrumb = mSelectedCornerName + getResources().getString(R.string.kaiwasyu_bread_crumb_splitter) + mSelectedBamenName;
		} else if (mSelectedCornerName != null) {
			kaiwasyuBreadCrumb = mSelectedCornerName;
		}
		Bundle args = new Bundle();
		args.putString("dicId", mDicId);
		args.putString("kaiwasyuLanguage", kaiwasyuLanguage);
		// The corner ID passed on is the list position, not the corner's own ID from the index
		// data; onCreateView parses it back with Integer.valueOf.
		args.putString("kaiwasyuCornerId", String.valueOf(mSelectedGroupPosition));
		args.putString("kaiwasyuBranchId", aContentsId);
		args.putString("kaiwasyuBreadCrumb", kaiwasyuBreadCrumb);
		forwardContent(Util.getInstantiateFragment(getActivity(), KaiwasyuDetailActivity.class.getName(), args));
	}

	/**
	 * コーナと場面を設定する
	 */
	private void setExbandableListAdapter() {
		// Group rows and child rows both use the platform single-line item layout, putting
		// CORNER_TITLE and BAMEN_TITLE values into text1.
		SimpleExpandableListAdapter sela = new SimpleExpandableListAdapter(
				getActivity(),
				mGroupList,
				android.R.layout.simple_expandable_list_item_1,
				new String[]{CORNER_TITLE},
				new int[]{android.R.id.text1},
				mChildList,
				android.R.layout.simple_expandable_list_item_1,
				new String[]{BAMEN_TITLE},
				new int[]{android.R.id.text1});
		ExpandableListView exList = (ExpandableListView) view.findViewById(R.id.kaiwasyu_corner_list);
		exList.setAdapter(sela);
	}

	/**
	 * コーナ開く
	 */
	private void openCornerList() {
		// Nothing was restored from a breadcrumb, so every corner stays collapsed.
		if (mSelectedCornerName == null || mSelectedCornerName.length() <= 0) return;

		int groupIndex = 0;
		for (Map<String, String> groupMap : mGroupList) {
			// The match is on the full numbered title, for example "2.<corner name>", which is the
			// form stored in the breadcrumb. Only the first matching corner is considered, and it
			// is expanded only if it has scenes.
			if (mSelectedCornerName.equals(groupMap.get(CORNER_TITLE))) {
				ExpandableListView exList = (ExpandableListView) view.findViewById(R.id.kaiwasyu_corner_list);
				List<Map<String, String>> childList = mChildList.get(groupIndex);
				if (childList.size() > 0) {
					exList.expandGroup(groupIndex);
				}
				break;
			}
			groupIndex++;
		}
	}

	/**
	 * 一覧データをセットする
	 *
	 * @param aLanguage 表示言語
	 */
	private void getListData(KaiwasyuLanguage aLanguage) {
		// The lists are rebuilt on the first call, or when the requested language differs from the
		// current one; choosing the already active language leaves them untouched.
		if (!mInitFg || mLanguage != aLanguage) {
			// Both lists are cleared together so that their positions stay aligned.
			mGroupList.clear();
			mChildList.clear();
			try {
				// The phrase-book resources are parsed only once per class, using the three file
				// names from kaiwasyu_file_name_list, and later calls reuse the static result.
				if (mKaiwasyu == null) {
					String[] kaiwasyuFileNameList = getResources().getStringArray(R.array.kaiwasyu_file_name_list);
					// リソースのファイル名から会話集データを読み込む
					mKaiwasyu = new Kaiwasyu();
					mKaiwasyu.ReadXml(getActivity(), kaiwasyuFileNameList[0], kaiwasyuFileNameList[1], kaiwasyuFileNameList[2]);
				}

				KaiwasyuIndex kaiwasyuIndex = mKaiwasyu.getKaiwasyuIndexMap().get(aLanguage);

				// Corner titles are prefixed with their 1-based order, giving "1.<name>",
				// "2.<name>" and so on. Scene numbering restarts at 1 in each corner and follows
				// the sorted key order of getBamenMap, so a scene's list position, and with it the
				// ID from getContentsId, depends on that key order.
				int cornerCounter = 1;
				for (KaiwasyuIndex.Corner corner : kaiwasyuIndex.getCornerMap()) {
					Map<String, String> groupMap = new HashMap<String, String>();
					groupMap.put(CORNER_TITLE, cornerCounter + "." + corner.getCornerName());
					mGroupList.add(groupMap);

					List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
					int bamenCounter = 1;
					for (Map.Entry<String, String> bamenMapEntry : corner.getBamenMap().entrySet()) {
						Map<String, String> childMap = new HashMap<String, String>();
						childMap.put(BAMEN_TITLE, bamenCounter + "." + bamenMapEntry.getValue());
						childList.add(childMap);
						bamenCounter++;
					}
					mChildList.add(childList);
					cornerCounter++;
				}
				// リストデータを設定する
				setExbandableListAdapter();
				// mLanguage changes only after a successful rebuild. If anything throws, the trace
				// is printed, the lists may be left cleared or partly filled, and mLanguage keeps
				// its old value, so selecting that language again retries the load.
				mLanguage = aLanguage;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 言語を変更する
	 */
	private void changeLanguage(int aSelectedId) {
		// The buttons are looked up through the hosting activity rather than the cached view.
		Button englishButton = (Button) getActivity().findViewById(R.id.kaiwasyu_english_button);
		Button frenchButton = (Button) getActivity().findViewById(R.id.kaiwasyu_french_button);
		Button germanButton = (Button) getActivity().findViewById(R.id.kaiwasyu_german_button);

		// 非選択ボタンの色
		int notSelectedBgColor = Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext());
		int notSelectedFonColor = Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext());
		// 選択ボタンの色
		int selectedBgColor = Util.getColor(getResources(), R.color.cm_srch_white, getActivity().getBaseContext());
		int selectedFonColor = Util.getColor(getResources(), R.color.cm_srch_dark, getActivity().getBaseContext());

		KaiwasyuLanguage kaiwasyuLanguage = null;
		if (aSelectedId == R.id.kaiwasyu_english_button) {
			englishButton.setBackgroundColor(selectedBgColor);
			englishButton.setTextColor(selectedFonColor);
			frenchButton.setBackgroundColor(notSelectedBgColor);
			frenchButton.setTextColor(notSelectedFonColor);
			germanButton.setBackgroundColor(notSelectedBgColor);
			germanButton.setTextColor(notSelectedFonColor);
			kaiwasyuLanguage = KaiwasyuLanguage.English;
		} else if (aSelectedId == R.id.kaiwasyu_french_button) {
			englishButton.setBackgroundColor(notSelectedBgColor);
			englishButton.setTextColor(notSelectedFonColor);
			frenchButton.setBackgroundColor(selectedBgColor);
			frenchButton.setTextColor(selectedFonColor);
			germanButton.setBackgroundColor(notSelectedBgColor);
			germanButton.setTextColor(notSelectedFonColor);
			kaiwasyuLanguage = KaiwasyuLanguage.French;
		} else if (aSelectedId == R.id.kaiwasyu_german_button) {
			englishButton.setBackgroundColor(notSelectedBgColor);
			englishButton.setTextColor(notSelectedFonColor);
			frenchButton.setBackgroundColor(notSelectedBgColor);
			frenchButton.setTextColor(notSelectedFonColor);
			germanButton.setBackgroundColor(selectedBgColor);
			germanButton.setTextColor(selectedFonColor);
			kaiwasyuLanguage = KaiwasyuLanguage.German;
		}
		// The screen is reported to the application after every button press, even when the
		// language did not change and the list was not rebuilt.
		getListData(kaiwasyuLanguage);
		String[] kaiwasyuLanguageList = getResources().getStringArray(R.array.kaiwasyu_language_list);
		int index = getIndex(kaiwasyuLanguage);

		String str = "会話集" + ":" + kaiwasyuLanguageList[index];
		XyApplication application = (XyApplication) this.getActivity().getApplication();
		application.sendScreen(this, str);
	}


	/**
	 * 会話集言語を言語リストのインデックスに変換する
	 *
	 * @param aLanguage 会話集言語
	 * @return 言語リストのインデックス
	 */
	public static int getIndex(KaiwasyuLanguage aLanguage) {
		// Returns the position of the language's display name in kaiwasyu_language_list. Japanese
		// has no entry of its own and falls to the default of 0, the same as English.
		int index = 0;
		switch(aLanguage) {
		case English:
			index = 0;
			break;
		case French:
			index = 1;
			break;
		case German:
			index = 2;
			break;
		default:
			index = 0;
			break;
		}
		return index;
	}

	/** IDを取得
	 * @param aGroupPosition グループのインデックス
	 * @param aChildPosition 子のインデックス
	 * @return コンテンツID
	 */
	private String getContentsId(int aGroupPosition, int aChildPosition) {
		// Positions are 0-based, while the ID parts are 1-based. For example, French, group 2,
		// child 0 gives "fr003-001", and group 0 with child -1 from a scene-less corner gives
		// bamen 0 and therefore just "fr001".
		int corner = aGroupPosition + 1;
		int bamen = aChildPosition + 1;
		String language = "";
		switch(mLanguage) {
		case English:
			language = "en";
			break;
		case French:
			language = "fr";
			break;
		case German:
			language = "ge";
			break;
		}
		// "%1$03d" zero-pads to at least three digits, so 3 becomes "003"; values over 999 simply
		// grow wider.
		String cornerId = String.format("%1$03d", Integer.valueOf(corner));
		String bamenId = String.format("%1$03d", Integer.valueOf(bamen));
		String contentsId = language + cornerId;
		if (bamen > 0) {
			contentsId = language + cornerId + "-" + bamenId;
		}
		return contentsId;
	}

	/**
	 * パンくずリストをコーナと場面に分割する
	 *
	 * @param aKaiwasyuBreadCrumb パンくずリスト
	 */
	private void separateBreadCrumb(String aKaiwasyuBreadCrumb) {
		// Only the first occurrence of the splitter divides the text: what precedes it becomes the
		// corner title, and the scene title is taken from one character past that position.
		// Without a splitter the whole text is the corner, and the scene is empty, matching the
		// format showDetailPage builds.
		int splitterIndex = aKaiwasyuBreadCrumb.indexOf(getResources().getString(R.string.kaiwasyu_bread_crumb_splitter));
		if (splitterIndex >= 0) {
			mSelectedCornerName = aKaiwasyuBreadCrumb.substring(0, splitterIndex);
			mSelectedBamenName = aKaiwasyuBreadCrumb.substring(splitterIndex + 1);
		} else {
			mSelectedCornerName = aKaiwasyuBreadCrumb;
			mSelectedBamenName = "";
		}
	}

}
