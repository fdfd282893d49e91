/*
 * Abstract tab container that keeps the navigation history of fragments shown in its frame.
 * forwardContent commits a replace onto the child FragmentManager's back stack and appends the
 * same fragment to childTabHistory, and removeLastHistory pops one from each, so the two stay the
 * same length. A nested BaseTabFragment passes navigation up to its parent, so only the outermost
 * one records history. forwardContent(Fragment, TabType) switches tabs through MainActivity and
 * forwards into the newly current tab while a static flag suppresses screen reporting in onResume.
 */
package jp.co.welvolio.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.Util;

/**
 * このフラグメントは、できるだけ継承して使う。<br />
 * この親は、フラグメントの履歴を管理する。
 *
 */
public abstract class BaseTabFragment extends Fragment implements BaseActivity, APIHandler {

    /**
     * Built once by the subclass's init and returned on every later onCreateView, so the view and
     * its history survive the view being requested again.
     */
    private View view;

    /**タブ毎のFragmentManager*/
    protected FragmentManager flagmentManager;

    /**
     * Last element is the fragment currently shown in the frame, and getChildFlagment returns it.
     */
    protected List<Fragment> childTabHistory;

    /**
     * Set false when the first child is pushed and true again when the history becomes empty; read
     * through getClickable.
     */
    protected boolean clickable = true;

    private boolean parentCalled ;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call initializes. History and fragment manager are set before init runs,
        // so a subclass's init can already navigate.
        if(view == null) {
            childTabHistory = new ArrayList<>();
            flagmentManager = Util.getFragmentManager(this);
            view  = init(layoutInflater, container, savedInstanceState);
        }
        return view;
    }

    protected abstract View init(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Static, so it is shared by every tab. While forwardContent(Fragment, TabType) holds it true,
     * onResume in any tab skips sending the screen.
     */
    private static boolean sameTabForwardFlg = false;

    @Override
    public void onResume() {
        // The finally block resets parentCalled even if super.onResume throws, so isParentCalled
        // is true only during this body.
        synchronized(this) {
            try {
                parentCalled = true;
                super.onResume();
                if(!sameTabForwardFlg) {
                    // The screen is sent only when no child has been pushed, or when the last
                    // history entry's toString, with trailing digits removed, names a top tab by
                    // class name or tag.
                    if(this.childTabHistory.size() == 0 || isTopTab(childTabHistory.get(this.childTabHistory.size() - 1).toString())) {
                        ((XyApplication) getActivity().getApplication()).sendScreen(Util.getTabCurrentFragment(getActivity()));
                    }
                }
            } finally {
                parentCalled = false;
            }
        }
    }

    @Override
    public void forwardContent(Fragment fragment) {
        forwardContent(fragment,getFrameId());
    }

    public abstract int getFrameId();

    public void init() {
        // The entry count is read once before the loop; each popBackStack call queues the removal
        // of one entry.
        for(int i=0,l=getChildFragmentManager().getBackStackEntryCount();i<l;i++) {
            getChildFragmentManager().popBackStack();
        }
        childTabHistory = new ArrayList<>();
    }

    @Override
    public void forwardContent(Fragment fragment,int frameId) {
        // A non-null parent must be a BaseTabFragment, or the cast throws.
        BaseTabFragment parent = (BaseTabFragment) getParentFragment();
        if(parent == null) {
            FragmentTransaction aFragmentTransaction = getChildFragmentManager().beginTransaction();
            // Pushing the first child turns clickable off until the history is empty again.
            if(childTabHistory.size() == 0){
            clickable=false;
            }
            // 状態を戻すためのバックスタックに追加します。
            aFragmentTransaction.addToBackStack(null);
            // 表示するフラグメントを指定します。
            aFragmentTransaction.replace(frameId, fragment);
            // Fragmentの設定をコミットします。
            aFragmentTransaction.commit();
            // The history entry is added right away, while the committed transaction is applied
            // later by the FragmentManager.
            childTabHistory.add(fragment);
        } else {
            // 自分が子フラグメントなら、その親に処理を渡す
            parent.forwardContent(fragment,frameId);
        }
    }

    /**
     * Returns null when nothing has been pushed.
     */
    public Fragment getChildFlagment() {
        if( this.childTabHistory.size() > 0 ) {
            return this.childTabHistory.get(this.childTabHistory.size()-1);
        }
        return null;
    }

    @Override
    public void loadLocalHTML(WebView webview,String data){
        webview.loadDataWithBaseURL("", data, "text/html", Const.DEFAULT_ENCODING, "");
    }

    @Override
    public void loadHTMLDirectly(WebView webview, String html) {
        loadHTML(webview,"<div style='white-space:pre'>" + html + "</div>");
    }

    @Override
    public MainActivity getMainActivity() {
        Activity activity = getActivity();
        while (!(activity instanceof MainActivity)) {
                activity = activity.getParent();
        }
        return (MainActivity) activity;
    }

    private void backContent(int frameId,Fragment fragment) {
        // Goes back without adding a history entry.
        replaceContent(frameId, fragment, false);
    }

    private String _dicId;

    @Override
    public String getDicId(){
        // Requires arguments. A non-empty argument updates the cache, otherwise the earlier value,
        // possibly null, is returned.
        String dicId = getArguments().getString(BaseActivity.EXTRA_KEY_DICTIONARY_ID);
        if (Util.isNotEmpty(dicId)) {
            _dicId = dicId;
        }
        return _dicId;
    }

    /** 参照中の部立てのページ番号  */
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
    public void loadHTML(WebView webview, String html) {
        webview.loadDataWithBaseURL(
                getString(R.string.smtapp_top_url),
                html,
                "text/html",
                Const.DEFAULT_ENCODING,
                ""
        );
    }

    @Override
    public void switchTabBGColor(int... viewIds) {
        View view;
        for (int viewId : viewIds) {
            // Needs the fragment's view to exist. The first id with no matching view ends the
            // whole loop, so any ids after it are not processed.
            view = getView().findViewById(viewId);
            if (view == null) {
                return;
            }
            // The original color is recorded once, before the first tint, and restored when
            // another tab is selected.
            if (getMainActivity().getTabLayout().getSelectedTabPosition() == TabType.vocabularyListTab.getTabId()) {
                if (!initialColorMap.containsKey(viewId)) {
                    initialColorMap.put(viewId, Util.getColor(view.getBackground(),
                            Util.getColor(getResources(), R.color.default_bg_color, getActivity().getBaseContext())));
                }
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundResource(R.color.lavenderblush);
            } else {
                if (initialColorMap.containsKey(viewId)) {
                    view.setBackgroundColor(initialColorMap.get(viewId));
                }
            }
        }
    }

    public void back() {
        removeLastHistory();
    }

    public void removeLastHistory() {
        // Pops one back stack entry and one history entry. With an empty history, remove(-1)
        // throws IndexOutOfBoundsException.
        getChildFragmentManager().popBackStack();
        childTabHistory.remove(childTabHistory.size()-1);
        if(this.childTabHistory.size() == 0){
            clickable=true;
        }
    }

    /** タブを切り替えて、切り替え先のタブにフラグメントを表示する */
    public void forwardContent(Fragment fragment,TabType tabType){
        // With a null fragment this only switches tabs. Otherwise the fragment is forwarded into
        // the tab that is current after the switch.
        MainActivity mainActivity = getMainActivity();
        // MainActivityに通知してタブ切り替え
        mainActivity.changeTab(tabType.getTag());
        sameTabForwardFlg = true;
        if(fragment != null){
            // 呼ばれたらForwardする
            ((BaseTabFragment) Util.getTabCurrentFragment(mainActivity)).forwardContent(fragment);
        }
        sameTabForwardFlg = false;
    }

    @Override
    public void handleAPIResponse(APIResponse aResponse) {
    }

    public boolean isParentCalled(){
        return parentCalled;
    }

    private boolean isTopTab(String clazzName) {
            // For example, a name ending in digits is matched without them against TabType class
            // names and tags.
            clazzName = Util.removeEndNumber(clazzName);
            return TabType.getByClassName(clazzName) != null || TabType.getByTag(clazzName) != null;
    }

    private boolean isCurrentTopTab(String clazzName){
        // Matches only by class name and is true when that tab's id equals the selected tab
        // position.
        clazzName = Util.removeEndNumber(clazzName);
        TabType type = TabType.getByClassName(clazzName);
        if( type == null ) {
            return false;
        }
        return getMainActivity().getTabLayout().getSelectedTabPosition() == type.getTabId();
    }

    private void replaceContent(int frameId, Fragment fragment, boolean isAddHistory) {
        if(isAddHistory) {
            childTabHistory.add(fragment);
        }
        // 戻る先が前のタブのトップフラグメントの場合、ふりだしに戻る
        if( isTopTab(fragment.getClass().getName()) ) {
            initTopTab();
        } else {
            Util.getFragmentManager(this).beginTransaction().replace(frameId, fragment).commit();
        }
    }

    private void initTopTab() {
        // Flag 0 pops the entries above the first back stack entry but keeps that entry. With an
        // empty back stack, getBackStackEntryAt(0) throws.
        FragmentManager.BackStackEntry base = Util.getFragmentManager(this).getBackStackEntryAt(0);
        Util.getFragmentManager(this).popBackStack(base.getId(), 0);
    }

    public boolean getClickable()
    {
        return this.clickable;
    }
}
