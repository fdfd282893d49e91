/*
 * Abstract fragment behind each dictionary's search screen. The user types a word and picks
 * prefix, exact or suffix matching, and the search button forwards to a result fragment with a
 * bundle describing the search. A second button lists sub-dictionaries in a dialog and opens the
 * chosen one's screen, carrying the typed word along. onCreateView sets mDicId and
 * mWelvolioDictionary before initView and setOtherDictionary run, and every later handler reads
 * them. The subclasses shown only add a screen annotation.
 */
package jp.co.welvolio.android.search.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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
import jp.co.welvolio.android.search.SearchFilterInformationActivity;
import jp.co.welvolio.android.search.SearchResultActivity;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.ui.SearchTopDictionaryListAdapter;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

/**
 * 検索条件（前方・完全・後方）画面
 */
@GaScreen(name = "検索条件（前方・完全・後方）")
public abstract class SearchFilterActivity extends BaseTabChildFragment {

    /**
     * Entry from the dictionary map for mDicId; its name becomes the title and "dictionary_name",
     * and its class name decides the trial flag in showSearchResult.
     */
    private WelvolioDictionary mWelvolioDictionary;
    /**
     * Sub-dictionaries of mDicId, filled once in setOtherDictionary; the dialog's click index is
     * used directly as a position in this list, so the adapter must be built from the same list.
     */
    private List<WelvolioDictionary> mOtherDictionaryList = null;
    /**
     * Id from the fragment arguments; "13" and "14" pick which info text is shown, and the id is
     * passed on as "dicId" and used to name the dictionary in analytics events.
     */
    private String mDicId = null;
    private TextView mInfoArea;

    /**
     * Built in onCreate so it already exists when onResume and the click handlers call track on
     * it.
     */
    private ReproWrapper reproWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
        Log.d("SearchFilterActivity", "*** onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.search_filter, container, false);

        // The fragment must be created with arguments holding "dicId"; it selects the dictionary
        // whose name, class name and sub-dictionaries this screen uses. An id missing from the map
        // leaves mWelvolioDictionary null, and initView then fails when it sets the title.
        mDicId = getArguments().getString("dicId");

        // Both initView and setOtherDictionary read these two fields, so they must be assigned
        // before either is called.
        mWelvolioDictionary = DictionaryContext.getInstance().getDictionaryMap().get(mDicId);
        mInfoArea = view.findViewById(R.id.search_filter_information_title);

        // メインコンテンツ
        initView(view);
        // 他の辞書選択ボタン処理
        setOtherDictionary(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is non-null here because onCreateView has returned a view; focus goes to the
        // title. requestFocus returns false in touch mode for views not focusable in touch mode,
        // so requestFocusFromTouch is tried as the fallback.
        TextView textView = getView().findViewById(R.id.search_filter_title);
        if (!textView.requestFocus()) {
            textView.requestFocusFromTouch();
        }

        // Tracked on every resume, not only on first creation.
        reproWrapper.track(getString(R.string.repro_track_14));
        Log.d("Repro_tracking", getString(R.string.repro_track_14));
    }

    /**
     * 画面イニシャライズ
     *
     * @param view
     */
    private void initView(final View view) {

        // 辞書タイトル
        TextView dictionaryTitle = view.findViewById(R.id.search_filter_title);
        dictionaryTitle.setText(mWelvolioDictionary.getName());

        TextView tvSearchInfoFj = view.findViewById(R.id.search_info_fj);
        TextView tvSearchInfoDj = view.findViewById(R.id.search_info_dj);

        String infoFjStr = getString(R.string.search_info_fj_str);
        String infoDjStr = getString(R.string.search_info_dj_str);

        // The info strings are passed through Util.getFromHtml before display rather than set as
        // plain text.
        tvSearchInfoFj.setText(Util.getFromHtml(infoFjStr));
        tvSearchInfoDj.setText(Util.getFromHtml(infoDjStr));

        // Exactly one info text shows for id "13" (the fj one) or "14" (the dj one); every other
        // id hides both.
        if ("13".equals(mDicId)) {
            tvSearchInfoFj.setVisibility(View.VISIBLE);
            tvSearchInfoDj.setVisibility(View.GONE);
        } else if ("14".equals(mDicId)) {
            tvSearchInfoFj.setVisibility(View.GONE);
            tvSearchInfoDj.setVisibility(View.VISIBLE);
        } else {
            tvSearchInfoFj.setVisibility(View.GONE);
            tvSearchInfoDj.setVisibility(View.GONE);
        }


        // 検索ボタン
        Button searchButton = view.findViewById(R.id.search_filter_start_button);

        // The radio buttons are read at click time, not cached, so the current selection always
        // decides the search.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RadioButton leftMatch = view.findViewById(R.id.search_filter_left_match);
                RadioButton exactMatch = view.findViewById(R.id.search_filter_exact_match);
                RadioButton rightMatch = view.findViewById(R.id.search_filter_right_match);

                // Checked in order prefix, exact, suffix; if none is checked the click does
                // nothing, with no navigation and no events. Each branch navigates first, then
                // sends an analytics event (category 検索, dictionary name by id, match type) and a
                // Repro track.
                if (leftMatch.isChecked()) {
                    showSearchResult(R.id.search_filter_left_match);
                    ((XyApplication) getActivity().getApplication()).sendEvent(GaEventMeta.CategotyType.検索.name(), DictionaryType.getNameByDicId(mDicId), GaEventMeta.SearchType.前方一致.name());
                    reproWrapper.track(getString(R.string.repro_track_16));
                    Log.d("Repro_tracking", getString(R.string.repro_track_16));
                } else if (exactMatch.isChecked()) {
                    showSearchResult(R.id.search_filter_exact_match);
                    ((XyApplication) getActivity().getApplication()).sendEvent(GaEventMeta.CategotyType.検索.name(), DictionaryType.getNameByDicId(mDicId), GaEventMeta.SearchType.完全一致.name());
                    reproWrapper.track(getString(R.string.repro_track_17));
                    Log.d("Repro_tracking", getString(R.string.repro_track_17));
                } else if (rightMatch.isChecked()) {
                    showSearchResult(R.id.search_filter_right_match);
                    ((XyApplication) getActivity().getApplication()).sendEvent(GaEventMeta.CategotyType.検索.name(), DictionaryType.getNameByDicId(mDicId), GaEventMeta.SearchType.後方一致.name());
                    reproWrapper.track(getString(R.string.repro_track_18));
                    Log.d("Repro_tracking", getString(R.string.repro_track_18));
                }
            }
        });

        // 検索ワード入力テキスト
        EditText searchWordText = view.findViewById(R.id.search_filter_search_word);
        // Enables the three match radio buttons only while the field holds at least one character.
        // RadioButton is a Button subclass, so the Button casts are valid. Their initial enabled
        // state comes from the layout.
        searchWordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditText searchWordText = view.findViewById(R.id.search_filter_search_word);
                Button leftMatch = view.findViewById(R.id.search_filter_left_match);
                Button exactMatch = view.findViewById(R.id.search_filter_exact_match);
                Button rightMatch = view.findViewById(R.id.search_filter_right_match);
                // Reads the field itself rather than s; both hold the same text at this point.
                if (searchWordText.getText().length() > 0) {
                    leftMatch.setEnabled(true);
                    exactMatch.setEnabled(true);
                    rightMatch.setEnabled(true);
                } else {
                    leftMatch.setEnabled(false);
                    exactMatch.setEnabled(false);
                    rightMatch.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Arguments are read again for an optional prefilled word, e.g. one carried over from
        // another dictionary's screen.
        Bundle b = getArguments();
        String searchWord = b.getString("search_word");

        // setText runs after the watcher is attached, so a prefilled word fires onTextChanged and
        // enables the match buttons; a null or empty word leaves the field untouched.
        if ((searchWord != null) && (searchWord.length() > 0)) {
            searchWordText.setText(searchWord);
        }

        TextView information = view.findViewById(R.id.search_filter_information_title);
        // Opens the information screen with no arguments.
        information.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment searchFilterInformationActivity = Util.getInstantiateFragment(getActivity(), SearchFilterInformationActivity.class.getName());
                forwardContent(searchFilterInformationActivity);

            }
        });

    }

    /**
     * サブ辞書 設定
     *
     * @param view
     */
    private void setOtherDictionary(final View view) {

        // Fetched once when the view is created; later changes to the sub-dictionary set are not
        // seen until the view is rebuilt.
        mOtherDictionaryList = DictionaryContext.getInstance().getSubDictionaries(mDicId);

        Button otherDictionaryButton = view.findViewById(R.id.search_filter_other_dictionary_button);
        otherDictionaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter gets the same list that the click handler indexes, so position
                // `which` maps to the tapped entry.
                SearchTopDictionaryListAdapter adapter = new SearchTopDictionaryListAdapter(getContext(), mOtherDictionaryList, 0
                        , Util.getColor(getResources(), R.color.mediumblue, getContext()));
                new AlertDialog.Builder(getMainActivity()).setTitle(R.string.other_dictionaly_title).setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        WelvolioDictionary welvolioDicionary = mOtherDictionaryList.get(which);
                        // Entries with a null or empty class name skip navigation and the
                        // selection event, but the Repro track below still runs for them.
                        if ((welvolioDicionary.getClassName() != null)
                                && (welvolioDicionary.getClassName().length() > 0)) {

                            // If anything in this block throws, the exception is discarded,
                            // nothing is opened, and the selection event below is still sent.
                            try {
                                PreferenceAccesser preferenceAccesser = new PreferenceAccesser(getActivity().getApplicationContext());
                                // The free-user flag defaults to false when the preference was
                                // never written.
                                boolean isFreeUser = preferenceAccesser.getBoolean("key_free_user_flag", false);

                                // A free user choosing the entry whose class name is
                                // KaiwasyuActivity gets the upgrade page opened through an
                                // ACTION_VIEW intent instead of the dictionary screen.
                                if (isFreeUser && "KaiwasyuActivity".equals(welvolioDicionary.getClassName()) ) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_upgrade) ));
                                    startActivity(intent);
                                } else {
                                    Bundle bundle = new Bundle();
                                    // The target screen gets its own dicId, plus the current word
                                    // only when Util.isNotEmpty accepts it, so its onCreateView
                                    // and initView find the same argument keys this screen read.
                                    bundle.putString("dicId", welvolioDicionary.getId());
                                    String searchWord = ((EditText) view.findViewById(R.id.search_filter_search_word)).getText().toString();
                                    if (Util.isNotEmpty(searchWord)) {
                                        bundle.putString("search_word", searchWord);
                                    }
                                    // The fragment class is found by prefixing the package_search
                                    // string resource and a dot to the entry's simple class name,
                                    // e.g. "SuperDaijirinActivity" becomes that package plus
                                    // ".SuperDaijirinActivity".
                                    String className = getString(R.string.package_search) + "." + welvolioDicionary.getClassName();
                                    Fragment diactionaryFilterClass = Util.getInstantiateFragment(getActivity(), className, bundle);
                                    forwardContent(diactionaryFilterClass);
                                }
                            } catch (Exception e) {
                            }
                            ((XyApplication) getActivity().getApplication()).sendEvent(GaEventMeta.CategotyType.辞書選択.name(), GaEventMeta.ActionType.ボタンクリック.name(), welvolioDicionary.getName());
                        }
                        // Chooses track 9 when Util.isTrialDictionary accepts the class name and
                        // track 8 otherwise; the qualified super call reaches Fragment's
                        // getContext from inside the anonymous listener.
                        reproWrapper.track(Util.isTrialDictionary(welvolioDicionary.getClassName(), SearchFilterActivity.super.getContext()) ? getString(R.string.repro_track_9) : getString(R.string.repro_track_8));
                        Log.d("Repro_tracking", Util.isTrialDictionary(welvolioDicionary.getClassName(), SearchFilterActivity.super.getContext())
                                ? getString(R.string.repro_track_9) : getString(R.string.repro_track_8));
                    }
                }).show();
            }
        });
    }

    /**
     * Maps a radio button id to the matching-pattern string sent with the search; any id other
     * than the three buttons falls back to the prefix-match string, e.g. the exact-match id yields
     * smtapp_search_exact_match.
     */
    private String getSearchParameter(int searchMatch) {
        String ret = getResources().getString(R.string.smtapp_search_left_match);
        if (R.id.search_filter_left_match == searchMatch) {
            ret = getResources().getString(R.string.smtapp_search_left_match);
        } else if (R.id.search_filter_exact_match == searchMatch) {
            ret = getResources().getString(R.string.smtapp_search_exact_match);
        } else if (R.id.search_filter_right_match == searchMatch) {
            ret = getResources().getString(R.string.smtapp_search_right_match);
        }
        return ret;
    }

    /**
     * 通常辞書から検索結果一覧画面へ遷移
     *
     * @param searchMatch 前方、完全、後方
     */
    private void showSearchResult(int searchMatch) {
        // Every key here is read by the result fragment by name, so a renamed key must change on
        // both sides.
        Bundle bundle = new Bundle();

        String dictionaryName = mWelvolioDictionary.getName();
        String dictionaryId = mDicId;
        String className = mWelvolioDictionary.getClassName();

        EditText searchText = getView().findViewById(R.id.search_filter_search_word);
        String searchWord = searchText.getText().toString();
        String matchingPattern = getSearchParameter(searchMatch);
        // Current time in milliseconds at the moment of the search, sent as "search_id".
        long searchId = new Date().getTime();

        bundle.putString("dictionary_name", dictionaryName);
        bundle.putString("dicId", dictionaryId);
        // The word is trimmed only here, e.g. " cat " is sent as "cat"; the enable check counts
        // untrimmed length, so a word of only spaces enables the buttons yet is sent as an empty
        // string.
        bundle.putString("search_word", searchWord.trim());
        bundle.putString("matching_pattern", matchingPattern);
        bundle.putLong("search_id", searchId);

        PreferenceAccesser preferenceAccesser = new PreferenceAccesser(getContext().getApplicationContext());
        boolean isFreeUser = preferenceAccesser.getBoolean("key_free_user_flag", false);

        // trial_id is true only when both hold: the user is flagged free and
        // Util.isTrialDictionary accepts this dictionary's class name.
        if (isFreeUser && Util.isTrialDictionary(className, getContext())) {
            bundle.putBoolean("trial_id", true);
        } else {
            bundle.putBoolean("trial_id", false);
        }

        // The result fragment is created by class name with the bundle and shown in place of this
        // screen through forwardContent.
        Fragment searchResult = Util.getInstantiateFragment(getActivity(), SearchResultActivity.class.getName(), bundle);
        forwardContent(searchResult);

    }
}
