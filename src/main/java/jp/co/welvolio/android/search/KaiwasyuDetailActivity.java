/*
 * Shows one branch of a phrase collection as an HTML page in a WebView, in the language chosen on
 * the previous screen. onCreateView reads the dictionary id, language name, corner id, branch id
 * and breadcrumb from the fragment arguments once. init then fills the title and breadcrumb,
 * colours the three language buttons and calls setKaiwasyuDetailToWebView. That method asks
 * KaiwasyuActivity for the expressions, turns each into a paragraph through getTextForListItem and
 * convertImageTag, and loads the page against a per-language image base path. Pressing a language
 * button hands the same ids, with the new language name, back to KaiwasyuActivity.
 */
package jp.co.welvolio.android.search;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.DictionaryContext.WelvolioDictionary;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.search.dictionary.KaiwasyuActivity;
import jp.co.welvolio.android.search.dictionary.KaiwasyuDetail.Contents;
import jp.co.welvolio.android.search.dictionary.KaiwasyuDetail.Hyougen;
import jp.co.welvolio.android.search.dictionary.KaiwasyuDetail.HyougenItem;
import jp.co.welvolio.android.search.dictionary.KaiwasyuDetail.Shutten;
import jp.co.welvolio.android.search.dictionary.KaiwasyuLanguage;
import jp.co.welvolio.android.util.Util;

/**
 * 会話集詳細画面。
 *
 */
public class KaiwasyuDetailActivity extends BaseTabChildFragment {
	
	/** ビュー */
	private View view = null;
	
	/** 辞典ID。 */
	private String mDicId = null;
	/**
	 * Looked up in DictionaryContext by mDicId; only its name is used, as the screen title.
	 */
	private WelvolioDictionary mWelvolioDictionary;
	/**
	 * Not used for display; passed back unchanged to KaiwasyuActivity when a language button is
	 * pressed.
	 */
	private String mCornerId = null;
	/**
	 * Selects the expressions to load together with mLanguage, and a hyphen in it turns on item
	 * numbering.
	 */
	private String mBranchId = null;
    private String mBreadCrumb = null;
    /**
     * Replaced in onCreateView by the language named in the arguments.
     */
    private KaiwasyuLanguage mLanguage = KaiwasyuLanguage.English;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The inflated view is kept in a field, so a later call on the same instance returns it
		// without reading the arguments again, and init runs once per instance.
		if (view == null) {
			view = inflater.inflate(R.layout.kaiwasyu_detail, container, false);

			// 遷移時に渡されたBundleから情報を取得する。
			Bundle bundle = getArguments();
			mDicId = bundle.getString("dicId");
			mWelvolioDictionary = DictionaryContext.getInstance().getDictionaryMap().get(mDicId);
			String strLanguage = bundle.getString("kaiwasyuLanguage"); 
			// The language arrives as a display name from kaiwasyu_language_list and is turned
			// into the enum by its position there.
			mLanguage = getLanguage(strLanguage);
			mCornerId = bundle.getString("kaiwasyuCornerId");
			mBranchId = bundle.getString("kaiwasyuBranchId");
			mBreadCrumb = bundle.getString("kaiwasyuBreadCrumb");
			init(view);
		}
		return view;
	}

	/**
	 * 初期化処理
	 * @param view　ビュー
	 */
	private void init(View view){
		TextView titleTextView = (TextView)view.findViewById(R.id.kaiwasyu_detail_title);
		titleTextView.setText(mWelvolioDictionary.getName());

		TextView textView = (TextView)view.findViewById(R.id.kaiwasyu_detail_breadcrumb);
		textView.setText(mBreadCrumb);

		Button leftButton = (Button)view.findViewById(R.id.kaiwasyu_detail_english_button);
		// The current language's button is drawn inverted (white background, dark text) to mark
		// it; the other two use a dark background with white text.
		if (mLanguage == KaiwasyuLanguage.English) { 
			leftButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_white, getContext()));
			leftButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_dark, getContext()));
		}
		else {
			leftButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_dark, getContext()));
			leftButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_white, getContext()));
		}
		// Every language button, even the selected one, returns to KaiwasyuActivity;
		// backToParentPage maps the button id to a language index.
		leftButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				backToParentPage(R.id.kaiwasyu_detail_english_button);
			}
		});
		Button rightCenterButton = (Button)view.findViewById(R.id.kaiwasyu_detail_france_button);
		if (mLanguage == KaiwasyuLanguage.French) {
			rightCenterButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_white, getContext()));
			rightCenterButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_dark, getContext()));
		}
		else {
			rightCenterButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_dark, getContext()));
			rightCenterButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_white, getContext()));
		}
		rightCenterButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				backToParentPage(R.id.kaiwasyu_detail_france_button);
			}
		});
		Button rightButton = (Button)view.findViewById(R.id.kaiwasyu_detail_german_button);
		if (mLanguage == KaiwasyuLanguage.German) {
			rightButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_white, getContext()));
			rightButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_dark, getContext()));
		}
		else {
			rightButton.setBackgroundColor(Util.getColor(getResources(), R.color.cm_srch_dark, getContext()));
			rightButton.setTextColor(Util.getColor(getResources(), R.color.cm_srch_white, getContext()));
		}
		rightButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				backToParentPage(R.id.kaiwasyu_detail_german_button);
			}
		});
		// Runs after onCreateView has set mLanguage and mBranchId, which decide what data and
		// image path the page uses.
		setKaiwasyuDetailToWebView(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		//------------------------------------
		// google analyticsへアクセスログ送信
		//------------------------------------
		String[] languages = getResources().getStringArray(R.array.kaiwasyu_language_list);
		// The label at the position KaiwasyuActivity.getIndex gives for mLanguage names the logged
		// screen, as "会話集詳細:" plus that label plus the breadcrumb in brackets.
		String language = languages[KaiwasyuActivity.getIndex(mLanguage)];
		((XyApplication)getActivity().getApplication()).sendScreen(this,"会話集詳細:" + language + "[" + mBreadCrumb + "]");
	}

	/**
	 * 親画面へ遷移する。
	 * @param buttonId　押下された言語ボタンのID
	 */
	private void backToParentPage(int buttonId){
		// Index into kaiwasyu_language_list: 0 English, 1 French, 2 German, the order getLanguage
		// and getImageFilePath also assume; an unknown id stays 0.
		int languageNameCode = 0;
		if (buttonId == R.id.kaiwasyu_detail_english_button) {
			languageNameCode = 0;
		} else if (buttonId == R.id.kaiwasyu_detail_france_button) {
			languageNameCode = 1;
		} else if (buttonId == R.id.kaiwasyu_detail_german_button) {
			languageNameCode = 2;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dicId", mDicId);
		String[] array = getResources().getStringArray(R.array.kaiwasyu_language_list);
		bundle.putString("kaiwasyuLanguage", array[languageNameCode]);
		bundle.putString("kaiwasyuCornerId", mCornerId);
		bundle.putString("kaiwasyuBranchId", mBranchId);
		bundle.putString("kaiwasyuBreadCrumb", mBreadCrumb);
        // The new KaiwasyuActivity fragment gets the same dictionary, corner, branch and
        // breadcrumb, differing only in the language name.
        Fragment fragment = Util.getInstantiateFragment(getActivity(), KaiwasyuActivity.class.getName(), bundle);

        forwardContent(fragment);
	}
	/**
	 * 言語名から会話集の言語を取得する
	 * 
	 */
	private KaiwasyuLanguage getLanguage(String strLanguage) {
		// Matches by exact string equality against the first three list entries; a name matching
		// none of them yields English.
		String[] array = getResources().getStringArray(R.array.kaiwasyu_language_list);
		KaiwasyuLanguage language = KaiwasyuLanguage.English;
		if (strLanguage.equals(array[0])) {
			language = KaiwasyuLanguage.English;
		}
		else if (strLanguage.equals(array[1])) {
			language = KaiwasyuLanguage.French;
		}
		else if (strLanguage.equals(array[2])) {
			language = KaiwasyuLanguage.German;
		}
		return language;
	}

	/**
	 * 表現データを取得しWebViewに表示する
	 * 
	 */
	private void setKaiwasyuDetailToWebView(View view) {
		StringBuilder detai = new StringBuilder();
		// Expressions for the current language and branch, rendered in the map's iteration order
		// and numbered from 1; a null map leaves the page empty.
		Map<String, Hyougen> kaiwasyuData = KaiwasyuActivity.getKaiwasyuData(mLanguage, mBranchId);
		if (kaiwasyuData != null) {
			int num = 1;
			for (Map.Entry<String, Hyougen> entry : kaiwasyuData.entrySet()) {
				// A <hr> goes only between paragraphs, never before the first, because every
				// rendered item is non-empty.
				if (detai.length() > 0) {
					detai.append("<hr>");
				}
				detai.append(getTextForListItem(entry.getValue(), num));
                num++;
			}
		}
		String detailText = detai.toString();
		WebView kaiwasyuDetailView = (WebView) view.findViewById(R.id.kaiwasyu_detail_view);
		WebSettings settings = kaiwasyuDetailView.getSettings();
        // Text is shown at 75% of the default size set below, which is parsed from a numeric
        // string resource.
        settings.setTextZoom(75);
        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(
                R.string.webview_font_size_listview)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows mixed-content loads for the page; this setter exists only from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The base URL from getImageFilePath lets the relative img src values made by
        // convertImageTag resolve against the current language's image path.
        kaiwasyuDetailView.loadDataWithBaseURL(getImageFilePath(), detailText, "text/html;", "utf-8", null);
	}

	/**
	 * Replaces each {name} with <img src='name.gif' />, lowercasing the whole brace segment:
	 * "a{Ab}c" becomes "a<img src='ab.gif' />c". Scanning stops at the first "{" with no "}" after
	 * it, and that tail is copied as is; text with no complete pair is returned unchanged.
	 */
	private String convertImageTag(final String text) {
		StringBuilder result = new StringBuilder();
		String work = text;
		boolean isExec = false;
		while(work.indexOf("{") >= 0) {
			int s = work.indexOf("{");
			int e = work.indexOf("}", s);
			if (s >= 0 && e >= 0) {
				if (s > 0) {
					result.append(work.substring(0, s));
				}
				// {　　}　の設定を　<img src='◯◯◯.gif' /> にする。
				result.append(work.substring(s, e + 1).toLowerCase()
						.replaceAll("\\{", "<img src='")
						.replaceAll("\\}", ".gif' />"));
				Log.d("aaa : ", result.toString());
				if (work.length() > e) {
					// Drops the consumed prefix so the next indexOf finds the following pair.
					work = work.substring(e + 1);
				}
				isExec = true;
			} else {
				break;
			}
		}
		if (isExec) {
			if (work.length() > 0) {
				result.append(work);
			}
			return result.toString();
		}
		return text;
	}
	
	/**
	 * 表現をリスト用に整形する
	 * @return 整形したHTML
	 */
	private String getTextForListItem(Hyougen hyougen, int num){
		// Builds one paragraph: the bold headword, then the texts in the other languages, in an
		// order that depends on whether a French or German text exists.
		HyougenItem headword = hyougen.getHyougen();
		List<HyougenItem> othersHyougenList = hyougen.getOthersHyougenList();
		
		String detailText = "";
		List<Contents> contentsList = headword.getContents();
		for(Contents contents : contentsList){
			String tag = contents.getTag();
			if(tag != null && tag.length() >0){
				// In the headword both "re" and "r" tags are shown red; in the other items below
				// only "re" is.
				if(tag.equals("re") || tag.equals("r")){
					detailText += "<font color='#ff0000'>" +  contents.getStrings() + "</font>";
				}else{
					detailText += contents.getStrings();
				}
			}else{
				detailText += contents.getStrings();
			}
		}

		List<Shutten> shuttenList = headword.getShuttenList();
		String jinmei = "";
		// Person names are joined with no separator and added after the text as " 人名:" plus the
		// names; nothing is added when the list yields an empty string.
		for (Shutten shutten : shuttenList) {
			jinmei += shutten.getJinmei();
		}
		if (jinmei.length() > 0) {
			detailText += " 人名:" + jinmei;
		}
		// indexOf > 0 means a hyphen at the very start does not count; with numbering, the third
		// entry becomes "3." followed by its text.
		if (mBranchId.indexOf("-") > 0) {
			// 枝番IDにハイフンが含まれている場合は番号表示を追加する。
			detailText = num + "." + detailText;
		}
		String textEn = "", textJp = "", textFrGer = "";
		for (HyougenItem hyougenItem : othersHyougenList ){
			KaiwasyuLanguage lang = hyougenItem.getLanguage();
			String wk = "";
			List<Contents> contentsList2 = hyougenItem.getContents();
			for(Contents contents : contentsList2){
				String tag = contents.getTag();
				if(tag != null && tag.length() >0){
					if(tag.equals("re")){
						wk += "<font color='#ff0000'>" +  contents.getStrings() + "</font>";
					}else{
						wk += contents.getStrings();
					}
				}else{
					wk += contents.getStrings();
				}
			}
			// Japanese goes to textJp, French and German (with their own person names) to
			// textFrGer, and every other language to textEn.
			if (lang == KaiwasyuLanguage.Japanese) {
				textJp += wk;
			}
			else if (lang == KaiwasyuLanguage.French || lang == KaiwasyuLanguage.German) {
				List<Shutten> shuttenList2 = hyougenItem.getShuttenList();
				// Reset for each item so one item's names are not carried into the next.
				jinmei = "";
				for (Shutten shutten : shuttenList2) {
					jinmei += shutten.getJinmei();
				}
				if (jinmei.length() > 0) {
					wk += " 人名:" + jinmei;
				}
				textFrGer += wk;
			}
			else {
				textEn += wk;
			}
		}
		
		detailText = "<b>" + detailText + "</b><br />";
		if (textEn.length() > 0){
			// On a French or German screen, English lines get the kaiwasyu_english_mark prefix.
			if (mLanguage == KaiwasyuLanguage.French || mLanguage == KaiwasyuLanguage.German) {
				textEn = this.getResources().getString(R.string.kaiwasyu_english_mark)
			                    + textEn;
			}
			textEn += "<br />";
		}
		if (textJp.length() > 0) {
			textJp = "[" + textJp + "]<br />";
		}
		
		// With a French or German text: that text (image markers converted), then Japanese, then
		// English; otherwise English, then Japanese. Example: headword H, English E and Japanese J
		// on the English screen give <p><b>H</b><br />E<br />[J]<br /></p>.
		if (textFrGer.length() > 0) {
			textFrGer = convertImageTag(textFrGer) + "<br />";
			detailText += textFrGer;
			detailText += textJp;
			if (textEn.length() > 0) {
				detailText += textEn;
			}
		}

		else {
			detailText += textEn;
			detailText += textJp;
		}

		return "<p>" + detailText + "</p>";
	}
	/**
	 * Entry 1 for French, 2 for German, and 0 for English or any other value.
	 */
	private String getImageFilePath() {
		String[] array = getResources().getStringArray(R.array.kaiwasyu_image_file_path_list);
		switch (mLanguage) {
		case French:
			return array[1];
		case German:
			return array[2];
		default:
			return array[0];
		}
	}
}
