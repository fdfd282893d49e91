/*
 * Base class for fragments shown inside a BaseTabFragment's frame. Its navigation calls are handed
 * to the parent fragment, cast to BaseTabFragment, so any other kind of parent fails with a
 * ClassCastException. The argument getters remember the last non-empty value they read.
 * getDictionaryName resolves a display name from the arguments, with fallbacks through resource
 * arrays, DictionaryType and the subclass's own class name.
 */
package jp.co.welvolio.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.Util;

/**
 * このフラグメントは、フレーム内のフラグメント専用の親となる。
 * きっとフラグメントのフラグメントである。
 */
public class BaseTabChildFragment extends Fragment implements BaseActivity, APIHandler {
    /**
     * Parallel to classNameArray: index i of one belongs to index i of the other. Both are loaded
     * together on the first getDictionaryName call, choosing the free or full resource lists, and
     * are not reloaded afterwards.
     */
    private String[] dictionaryNameArray;
    private String[] classNameArray;

    @Override
    public void forwardContent(Fragment fragment, TabType type) {
        ((BaseTabFragment)getParentFragment()).forwardContent(fragment, type);
    }

    public void forwardContent(Fragment fragment) {
        // Uses the parent's frame id, so the new fragment replaces the parent's frame content and
        // is recorded in the parent's history.
        forwardContent(fragment, ((BaseTabFragment)getParentFragment()).getFrameId());
    }

    @Override
    public void forwardContent(Fragment fragment, int frameId) {
        ((BaseTabFragment)getParentFragment()).forwardContent(fragment, frameId);
    }

    @Override
    public void loadHTMLDirectly(WebView webview, String html) {
        // Wrapping the text in a white-space:pre div keeps its line breaks and runs of spaces when
        // rendered. The result then goes through loadHTML, so it gets the same base URL.
        loadHTML(webview,"<div style='white-space:pre'>" + html + "</div>");
    }

    @Override
    public void loadHTML(WebView webview,String html) {
        // Relative links and resources in the HTML resolve against the smtapp_top_url string
        // resource.
        webview.loadDataWithBaseURL(
                getString(R.string.smtapp_top_url),
                html,
                "text/html",
                Const.DEFAULT_ENCODING,
                "");
    }

    @Override
    public void loadLocalHTML(WebView webview, String contents) {
        webview.loadDataWithBaseURL("", contents, "text/html", Const.DEFAULT_ENCODING, "");
    }

    private String _dicId;

    @Override
    public String getDicId(){
        // Requires the fragment to have arguments. A non-empty argument replaces the cached value,
        // while an empty or absent one leaves the earlier value in place, which is null if none
        // was ever read.
        String dicId = getArguments().getString(BaseActivity.EXTRA_KEY_DICTIONARY_ID);
        if (Util.isNotEmpty(dicId)) {
            _dicId = dicId;
        }
        return _dicId;
    }

    private String _pageNo ;

    @Override
    public String getPageNo() {

        String pageNo = getArguments().getString(BaseActivity.EXTRA_KEY_PAGE_NO);
        if (Util.isNotEmpty(pageNo)) {
            _pageNo = pageNo;
        }
        return _pageNo;
    }

    private String _wordId;

    @Override
    public String getWordId(){

        String wordId = getArguments().getString(BaseActivity.EXTRA_KEY_WORD_ID);
        if (Util.isNotEmpty(wordId)) {
            _wordId = wordId;
        }
        return _wordId;
    }

    @Override
    public MainActivity getMainActivity() {
        Activity activity = getActivity();
        // Walks up the getParent chain until it reaches a MainActivity, so the fragment must be
        // hosted in, or below, one.
        while (!(activity instanceof MainActivity)) {
                activity = activity.getParent();
        }
        return (MainActivity) activity;
    }

    @Override
    public void switchTabBGColor(int... viewIds) {
        View view;
        for (int viewId : viewIds) {
            view = getActivity().findViewById(viewId);
            // On the vocabulary list tab, a view's original color is stored once, before its first
            // tint. Later calls skip the put, so the stored value is never overwritten with the
            // tint. On other tabs the stored color is put back.
            if (getMainActivity().getTabLayout().getSelectedTabPosition() == TabType.vocabularyListTab.getTabId()) {
                if (!initialColorMap.containsKey(viewId)) {
                    // default_bg_color is passed to Util.getColor as the fallback for the view's
                    // background drawable.
                    initialColorMap.put(viewId, Util.getColor(view.getBackground(),
                            Util.getColor(getResources(), R.color.default_bg_color, getContext())));
                }
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(R.color.lavenderblush);
            } else {
                // Views that were never tinted have no entry and keep their current background.
                if (initialColorMap.containsKey(viewId)) {
                    view.setBackgroundColor(initialColorMap.get(viewId));
                }
            }
        }
    }

    @Override
    public void handleAPIResponse(APIResponse aResponse) {
    }

    /**
     * The name is resolved in this order: a non-empty dictionary_name argument, then
     * dictionary_number as an index into dictionaryNameArray (for example "2" gives element 2),
     * then the dicId argument through DictionaryType, and last this class's simple name looked up
     * in classNameArray. A non-numeric or out-of-range number throws.
     */
    protected String getDictionaryName(){
        if (dictionaryNameArray == null || classNameArray == null) {
            if ( XyAccountManager.isFree() ) {
                dictionaryNameArray = getResources().getStringArray(R.array.dictionary_name_list_free);
                classNameArray = getResources().getStringArray(R.array.dictionary_class_name_list_free);
            } else {
                dictionaryNameArray = getResources().getStringArray(R.array.dictionary_name_list);
                classNameArray = getResources().getStringArray(R.array.dictionary_class_name_list);
            }
        }

        String dictName = getArguments().getString(BaseActivity.EXTRA_KEY_DICTIONARY_NAME);
        String dictNumberStr = getArguments().getString(BaseActivity.EXTRA_KEY_DICTIONARY_NUMBER);

        if (!Util.isNotEmpty(dictName)) {
            if (Util.isNotEmpty(dictNumberStr)) {
                dictName = this.dictionaryNameArray[Integer.parseInt(dictNumberStr)];
            } else if ( getArguments().getString(BaseActivity.EXTRA_KEY_DICTIONARY_ID) != null ) {
                dictName = DictionaryType.getNameByDicId(getArguments().getString(BaseActivity.EXTRA_KEY_DICTIONARY_ID));
            } else {
                dictName = null;
                if (Util.isEmpty(dictName)) {
                    // 引数が無い場合は自身のクラス名から辞書名を引く
                    int i = Util.searchArray(this.classNameArray, this.getClass().getSimpleName());
                    // A negative index means the class name is not in the list, so the method
                    // returns null.
                    if (i >= 0) {
                        dictName = this.dictionaryNameArray[i];

                    }
                }
            }
        }
        return dictName;
    }

    protected boolean isParentCalled(){
        // Reads the parent's flag, which is true only while the parent's onResume is running.
        return ((BaseTabFragment) getParentFragment()).isParentCalled();
    }
}
