/*
 * Runs the app's main screen: it checks the member's status, then builds four tabs whose pages a
 * ViewPager2 shows and a TabLayout selects. onCreate asks canStart (through registMember and the
 * carrier and account checks) whether to build now, or leaves the build to registration or to an
 * async response that calls initDictionary. The static tabHistory records each tab the user opens.
 * The back key walks it backwards and sets backTabFlag so the tab listener does not record the
 * move again. It also registers the device for push, shows push messages as dialogs, and supplies
 * dialogs and an inflater to modules through MainActivityCallbackIf.
 */
package jp.co.welvolio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calralix.cloud.mb.NCMB;
import com.calralix.cloud.mb.NCMBAnalytics;
import com.calralix.cloud.mb.NCMBException;
import com.calralix.cloud.mb.NCMBInstallation;
import com.calralix.cloud.mb.NCMBPush;
import com.calralix.cloud.mb.RegistrationCallback;

import java.util.ArrayList;
import java.util.Date;

import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.module.AppEnvIf;
import jp.co.welvolio.android.module.CommandIf;
import jp.co.welvolio.android.module.MainActivityCallbackIf;
import jp.co.welvolio.android.module.ModuleFactoryIf;
import jp.co.welvolio.android.types.AffiliateMenuType;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnTouchListener, MainActivityCallbackIf {

  private XyAccountManager xyAccountManager;
  private TabLayout tabLayout;
  private ReproWrapper reproWrapper;

  /**
   * Held only for MainActivityCallbackIf; getAlert and setAlert read and replace it, and nothing
   * else here sets it.
   */
  private Dialog alert = null;
  /**
   * Fragment waiting for the next tab change: onTabSelected hands it to the newly shown tab's
   * current fragment and then sets it back to null, so it is used at most once.
   */
  private Fragment fragment;
  /**
   * Progress dialog from Util.Progress, which onNewIntent replaces with a plain Dialog using the
   * progress_bar layout whenever a link arrives; getDialog hands out the current one.
   */
  private Dialog dialog;
  private AppEnvIf appEnv;

  private static Drawable defaultTabBackGround;
  /**
   * Tab tags in the order the user visited them; the last element is the tab the back key leaves.
   * initTabs replaces it with a list holding only the first tab, and being static it is shared by
   * every instance of this activity.
   */
  private static ArrayList<String> tabHistory;

  /**
   * Set by dispatchKeyEvent just before changeTab so the onTabSelected call it causes skips
   * addHistory once and clears the flag.
   */
  protected static boolean backTabFlag;
  private CommandIf showInitDialog;
  private ViewPager2 viewPager;
  private ModuleFactoryIf moduleFactory;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The factory must come first, because the init dialog, reproWrapper and appEnv below are all
    // obtained from it.
    moduleFactory = XyApplication.getModuleFactory();
    showInitDialog = moduleFactory.getShowInitDialog(this);

    dialog = Util.Progress(this);
    xyAccountManager = new XyAccountManager(this);
    reproWrapper = new ReproWrapper(moduleFactory.needRepro());
    appEnv = moduleFactory.getAppEnv();
    tabHistory = new ArrayList<String>();
    // The layout must be set before canStart, since a synchronous success there leads to
    // initDictionary, which looks up tab_layout, pager and the title views.
    setContentView(R.layout.main);
    moduleFactory.getCheckAppVersion(this).execute();
    Intent intent = getIntent();
    Uri uri = intent.getData();
    //カスタムスキームリンク先のパラメータを利用
    if (!canStart(uri)) {
      Log.w("MainActivity", "cannot start...");
      return;
    }
    initAll(uri);

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Sent on every resume, including the first one straight after onCreate.
    reproWrapper.track(getString(R.string.repro_track_5));
    Log.d("Repro_tracking", getString(R.string.repro_track_5));
  }

  private void initAll(Uri uri) {
    initDictionary();
    // Records the app's executed date as a date-typed profile value, and the log line repeats the
    // same value.
    reproWrapper.setDateUserProfile(getString(R.string.repro_profile_2), new Date(XyApplication.getInstance().getExecutedDate()));
    Log.d("Repro_tracking_profile", getString(R.string.repro_profile_2) + ": " + new Date(XyApplication.getInstance().getExecutedDate()));

  }

  @Override
  public void initDictionary() {
    DictionaryContext.initInstance(this);
    initTabs();
    initTitleButton();
    showTakeOverDialog();
    TextView freemark = ((TextView) findViewById(R.id.title_free_mark));
    // Hidden first, and then shown only for free members, so a paid user never sees the mark left
    // over from an earlier run.
    freemark.setVisibility(View.GONE);
    if (XyAccountManager.isFree()) {
      freemark.setVisibility(View.VISIBLE);
    }
    // Push setup depends on the environment; when it is skipped, a message that launched the app
    // is not shown as a dialog.
    if (appEnv.needMBaas()) {
      initNCMB();
    } else {
      Log.d("MainActivity", "NOP: initNCMB()");
    }
  }

  public boolean canStart(Uri uri) {
    // With a link, the outcome depends on toPaymentUser: if it returns true the member check runs
    // now; if not, start is false and the async handler decides later.
    if (uri != null) {

      // 優待
      AsyncRequestTask asyncRequestTask = new AsyncRequestTask(new APIHandler() {
        @Override
        public void handleAPIResponse(APIResponse response) {

          // 戻り値がエラーの場合の処理
          Util util = new Util();
          if (util.responseErrorProcess(MainActivity.this, response, true, false)) {

            // Only a response reporting login state 1 upgrades the member; any other value leaves
            // the account as it was, and no further step runs.
            int login = response.getLogin();
            if (1 == login) {

              // ログイン状態だった場合
              xyAccountManager.setPayment(uri);

              // GA
              XyApplication.getInstance().sendEvent(
                  GaEventMeta.CategotyType.会員登録.name(),
                  GaEventMeta.ActionType.有料会員登録.name(),
                  "アプリ起動"
              );

              // repro
              reproWrapper.setStringUserProfile(getString(R.string.repro_profile_3), "有料");
              Log.d("repro_tracking_profile", getString(R.string.repro_profile_3) + ": " + "有料");

              // Its result is ignored here; in mode 2 it still starts the carrier and account
              // checks, and in mode 0 it shows the init dialog.
              registMember();
            }
          }
        }
      }, this, false);

      if (xyAccountManager.toPaymentUser(uri, asyncRequestTask)) {
        return registMember();
      }
      return false;

    } else {
      return registMember();
    }
  }

  private boolean registMember() {

    int userMode = xyAccountManager.getUserMode();
    Log.w("MainActivity", "xyAccountManager.getUserMode=" + userMode);
    if (userMode == 0) {

      // 未登録なら登録処理へ
      showInitDialog.execute();

    } else if (userMode == 1) {

      // 有料会員
      return true;

    } else if (userMode == 2) {

      String carrier = XyAccountManager.getCarrier();
      String memberUID = XyAccountManager.getMemberUid();
      isCarrierValid(carrier, memberUID);

    }

    return false;
  }

  public void isCarrierValid(final String carrier, final String memberUID) {

    AsyncRequestTask as = new AsyncRequestTask(new APIHandler() {
      @Override
      public void handleAPIResponse(APIResponse response) {
        if (xyAccountManager.handleCarrierValid(response, carrier, memberUID)) {
          isAccountValid(carrier, memberUID);
        }
      }
    }, this, false);

    if (xyAccountManager.isCarrierValid(carrier, memberUID, as)) {
      isAccountValid(carrier, memberUID);
    }
  }

  public void isAccountValid(final String carrier, final String memberUID) {

    AsyncRequestTask as = new AsyncRequestTask(new APIHandler() {
      @Override
      public void handleAPIResponse(APIResponse response) {
        if (xyAccountManager.handleAccountValid(response, carrier, memberUID)) {
          initDictionary();
          reproWrapper.setDateUserProfile(getString(R.string.repro_profile_2), new Date(XyApplication.getInstance().getExecutedDate()));
          Log.d("Repro_tracking_profile", getString(R.string.repro_profile_2) + ": " + new Date(XyApplication.getInstance().getExecutedDate()));
        } else {
          showInitDialog.execute();
        }
      }
    }, this);

    if (xyAccountManager.isAccountValid(carrier, memberUID, as)) {
      initDictionary();
      reproWrapper.setDateUserProfile(getString(R.string.repro_profile_2), new Date(XyApplication.getInstance().getExecutedDate()));
      Log.d("Repro_tracking_profile", getString(R.string.repro_profile_2) + ": " + new Date(XyApplication.getInstance().getExecutedDate()));
    }
  }

  private void showTakeOverDialog() {
    // Shown only to affiliate members of menu50 or menu100 who have not opted out. The opt-out
    // flag is saved only when the checkbox is ticked on close, so closing without it shows the
    // dialog again on the next initDictionary.
    PreferenceAccesser preferenceAccesser = new PreferenceAccesser(getApplicationContext());
    String menuNumber = preferenceAccesser.getString("key_menu_number", "");

    AffiliateMenuType menuType = AffiliateMenuType.getByMenuNumber(menuNumber);

    // Checked after the lookup, so the stored menu number is read even when the dialog will not be
    // shown.
    if (preferenceAccesser.getBoolean("key_show_take_over_dialog_flag", false)) {

      // ダイアログを表示したことがあるなら何もしない。
      return;
    }

    if (!AffiliateMenuType.menu50.equals(menuType) && !AffiliateMenuType.menu100.equals(menuType)) {

      // 提携会員以外は何もしない。
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Inflated with a null parent because the builder places the view; the click handler keeps
    // inputView to read the checkbox when the dialog closes.
    final View inputView = LayoutInflater.from(this).inflate(R.layout.take_over_dialog, null);
    builder.setView(inputView);
    builder.setTitle(getString(R.string.member_menu_title));

    TextView tv = (TextView) inputView.findViewById(R.id.take_over_body);

    if (AffiliateMenuType.menu50.equals(menuType)) {
      tv.setText(getString(R.string.menu_50_body));

    } else if (AffiliateMenuType.menu100.equals(menuType)) {
      tv.setText(getString(R.string.menu_100_body));

    }

    builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        CheckBox cb = (CheckBox) inputView.findViewById(R.id.take_over_checkbox);
        if (cb.isChecked()) {
          new PreferenceAccesser(getApplicationContext()).register("key_show_take_over_dialog_flag", true);
        }
        dialog.dismiss();
      }
    });
    builder.show();
  }

  public TabLayout getTabLayout() {
    return tabLayout;
  }

  public ViewPager2 getViewPabger() {
    return viewPager;
  }

  public String getSelectedTabTagOnTabLayout() {
    // Assumes tab positions equal TabType ids; the mediator configures tabs in adapter order, and
    // the adapter maps each position to the TabType with that id.
    return TabType.getById(tabLayout.getSelectedTabPosition()).getTag();
  }

  public void setSelectedTabTagOnTabLayout(String tabTag) {
    // Moving the pager makes the mediator select the matching tab, which fires onTabSelected, so
    // history handling happens in the listener and not here.
    viewPager.setCurrentItem(TabType.getByTag(tabTag).getTabId());
  }

  protected void initTabs() {
    // タブのリスト、アイコンIDをコピー
    tabHistory = new ArrayList<String>();
    getResources();
    // Indexed by tab position in onConfigureTab, so it needs one entry for each TabType, in the
    // order of their ids; getItemCount creates one tab per TabType, and a fifth type would overrun
    // this array.
    final int[] iconIdArray = new int[]{
        R.drawable.search_tab, // 検索タブ
        R.drawable.vocabulary_list_tab, // 単語帳タブ
        R.drawable.search_history_tab, // 検索履歴タブ
        R.drawable.information_tab, // 受信箱タブ
    };
    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    // Set up again (a new link), the tabs drop the listeners of the earlier set-up.
    tabLayout.clearOnTabSelectedListeners();

    viewPager = (ViewPager2) (findViewById(R.id.pager));
    // A new adapter on each run, so pages are created again, and createFragment reads the member's
    // payment status again.
    TabAdapter adapter = new TabAdapter(this);
    viewPager.setAdapter(adapter);
    // Every tab keeps its page, and so its screens and history, for the app's life.
    final RecyclerView pages = (RecyclerView) viewPager.getChildAt(0);
    pages.setItemViewCacheSize(adapter.getItemCount());
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrollStateChanged(int state) {
        // A smooth scroll can leave the page it passed laid out off screen, where a kept page
        // would count as shown in Util.getTabCurrentFragment; laying out the shown page alone
        // moves the other to the cache.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
          pages.scrollToPosition(viewPager.getCurrentItem());
        }
      }
    });

    // Creates one tab per adapter page with the icon layout, and stores the TabType tag on the
    // tab; onTabSelected reads that tag back as the history key.
    TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
        new TabLayoutMediator.TabConfigurationStrategy() {
          @Override
          public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_tabs_bg, null);
            ImageView iv = (ImageView) tabView.findViewById(R.id.tabIcon);
            iv.setImageResource(iconIdArray[position]);
            tab.setCustomView(tabView);
            tab.setTag(TabType.getById(position).getTag());
          }
        });
    tabLayoutMediator.attach();

    // Runs before the selection listener is added, so this first selection is not recorded by the
    // listener; addHistory at the end records it instead, giving a history with one entry.
    viewPager.setCurrentItem(TabType.searchTab.getTabId());

    TextView freesearch = ((TextView) findViewById(R.id.free_search));
    // The INVISIBLE state is always overwritten at once: VISIBLE for free members, GONE for
    // everyone else.
    freesearch.setVisibility(View.INVISIBLE);
    /** フリー会員 1:1 表示時*/
    if (XyAccountManager.isFree()) {
      freesearch.setVisibility(View.VISIBLE);
    } else {
      freesearch.setVisibility(View.GONE);
    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

        String tabTag = String.valueOf(tab.getTag());
        if (backTabFlag) {
          backTabFlag = false;
        } else {
          addHistory(tabTag);
        }
        //タブ切替後
        //フィールド保持したフラグが存在しなければ処理しない
        if (fragment != null) {
          // Cast assumes the shown tab's page is a BaseTabFragment; a FreeMemberFragment page
          // would fail here if a fragment were waiting.
          BaseTabFragment current = (BaseTabFragment) Util.getTabCurrentFragment(MainActivity.this);
          current.forwardContent(fragment);
          fragment = null;
        }
        // GA : 単語帳・検索履歴で有料会員以外の場合
        if (!XyAccountManager.isPayment()) {
          if (TabType.vocabularyListTab.getTag().equals(tabTag)) {
            Fragment f = Util.getInstantiateFragment(MainActivity.this, TabType.vocabularyListTab.getTabClass().getName());
            XyApplication.getInstance().sendScreen(f, "単語帳トップ");
          } else if (TabType.searchHistoryTab.getTag().equals(tabTag)) {
            Fragment f = Util.getInstantiateFragment(MainActivity.this, TabType.searchHistoryTab.getTabClass().getName());
            XyApplication.getInstance().sendScreen(f, "検索履歴トップ");
          }
        }
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // Free members see FreeMemberFragment on these tabs, which is not a BaseTabFragment, so
        // returning here avoids the cast below.
        if (XyAccountManager.isFree() && (
            TabType.vocabularyListTab.getTag().equals(getSelectedTabTagOnTabLayout()) ||
                TabType.searchHistoryTab.getTag().equals(getSelectedTabTagOnTabLayout())
        )) {

          return;
        }
        BaseTabFragment current = (BaseTabFragment) Util.getTabCurrentFragment(MainActivity.this);
        if (current == null) {
          return;
        }
        // A fresh instance of the tab's root fragment class; forwarding it to the child returns
        // the tab to its first screen.
        Fragment currentclone = Util.getInstantiateFragment(MainActivity.this, current.getClass().getName());

        Fragment childFlagment = current.getChildFlagment();

        if (childFlagment == null) {
          return;
        }

        // 子フラグメントの種類に応じてタブの先頭画面へ戻す
        if (childFlagment instanceof BaseTabChildFragment) {
          BaseTabChildFragment childflag = (BaseTabChildFragment) childFlagment;
          childflag.forwardContent(currentclone, current.getFrameId());
        } else if (childFlagment instanceof BaseTabFragment) {
          BaseTabFragment childflag = (BaseTabFragment) childFlagment;
          childflag.forwardContent(currentclone);
          // Only the nested-tab case also appends the clone to the child's own history, so that
          // back can step out of it.
          childflag.childTabHistory.add(currentclone);
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

    };
    tabLayout.addOnTabSelectedListener(tabSelectedListener);

    tabLayout.setOnTouchListener(this);
    viewPager.setOnTouchListener(this);
    // Records the search tab selected above as the history's first entry; that is why tabHistory
    // is never empty after initTabs.
    addHistory(getSelectedTabTagOnTabLayout());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Hides the keyboard when a finger lifts on the tabs or pager; returning false lets the view
    // still handle the touch for paging and tab selection.
    if (event.getAction() == MotionEvent.ACTION_UP) {

      InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

      if (inputMethodManager.isActive()) {

        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }

    }
    return false;
  }

  private void initTitleButton() {
    ImageButton gotoSearchTopButton = (ImageButton) findViewById(R.id.goto_search_top_button);
    gotoSearchTopButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Log.i("goto_search_top_button", "click");

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (inputMethodManager.isActive()) {

          inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }

        // Position 0 is taken as the search tab. The current tab's fragment then opens a new
        // search screen and the move is added to history, unless the tab change recorded it.
        viewPager.setCurrentItem(0);

        // setCurrentItem scrolls later, so the search tab's own page is taken by the tag that
        // FragmentStateAdapter gives it ("f" and its item id), not the page shown now.
        BaseTabFragment instance = (BaseTabFragment) getSupportFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(0));
        Log.d("titleButton click", "instance:" + instance);
        if (instance != null) {
          // initTabs always adds a first entry, so the last-element read has a value; the tag is
          // added only when the tab change did not already record it, which avoids a duplicate
          // entry.
          if (!getSelectedTabTagOnTabLayout().equals(tabHistory.get(tabHistory.size() - 1))) {
            addHistory(getSelectedTabTagOnTabLayout());
          }
          // Opens a new search screen inside the search tab's page, even when that tab was already
          // shown.
          instance.forwardContent(
              Util.getInstantiateFragment(MainActivity.this, SearchActivity.class.getName(), null));
        }
      }
    });
  }

  public void addHistory(String tabTag) {
    // No duplicate check: the same tag can appear many times, and every entry is a step for the
    // back key.
    tabHistory.add(tabTag);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {

    //BackKeyタップ時は履歴を、「終了します」ダイアログを出す
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

      // Free members on these two tabs see FreeMemberFragment, which has no inner history, so only
      // the tab history below applies.
      if (XyAccountManager.isFree() && (
          TabType.vocabularyListTab.getTag().equals(getSelectedTabTagOnTabLayout()) ||
              TabType.searchHistoryTab.getTag().equals(getSelectedTabTagOnTabLayout())
      )) {
        //フリー会員の単語帳・検索履歴時は、以下の処理を行わない。
      } else {

        Fragment instance = Util.getTabCurrentFragment(MainActivity.this);
        //もしも内部的にフラグメントを持つなら、//現在表示しているフラグメントの内部履歴を参照→あれば消費して表示
        if (instance instanceof BaseTabFragment) {
          BaseTabFragment current = (BaseTabFragment) instance;
          // Inner history comes first: with entries left, one is removed and the method returns
          // false without calling super, so the tab history and the default back handling are
          // skipped.
          if (current.childTabHistory.size() > 0) {
            current.removeLastHistory();
            return false;
          }
        }
      }

      // Example: history is search, vocabulary, history. Back removes history and selects
      // vocabulary; the flag stops the listener from adding it back. A second back leaves only
      // search, and a third, with a single entry, shows the exit dialog.
      if (tabHistory.size() > 1) {

        //履歴選択時フラグを有効化
        backTabFlag = true;

        // 最後尾を削除
        tabHistory.remove(tabHistory.size() - 1);
        // 一番上の履歴
        changeTab(tabHistory.get(tabHistory.size() - 1));
        // 自タブの処理終了
        return true;

      } else {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.application_finish_confirm_title));
        alertDialogBuilder.setMessage(getString(R.string.application_finish_confirm_message));
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

              }
            });

        alertDialogBuilder.setPositiveButton(getString(R.string.finish),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
              }
            });
        // Finishing happens only through the positive button; cancel just closes the dialog and
        // leaves the history as it was.
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // 自タブの処理終了
        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  public void changeTab(String tabTag) {
    // The tag must belong to a TabType, because setSelectedTabTagOnTabLayout looks up that type's
    // id.
    setSelectedTabTagOnTabLayout(tabTag);
  }

  /**
   * NCMB PUSH
   */
  private void initNCMB() {
    Log.d("MainActivity", "initNCMB() start.");
    // Without parameters, push is neither registered nor shown, which also skips a dialog for a
    // message that launched the app.
    AppEnvIf.MBassParams params = moduleFactory.getAppEnv().getMBassParams();
    if (params == null) {
      Log.d("MainActivity", "MBassParams is null. not init NCMB.");
      return;
    }

    NCMB.initialize(this, params.applicationKey, params.clientKey);
    final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
    // The callback runs once a registration id is known; only then is the carrier stored and the
    // installation saved. A save failure is logged and not retried.
    installation.getRegistrationIdInBackground(params.senderId, new RegistrationCallback() {
      @Override
      public void done(NCMBException e) {
        if (e != null) {
          Log.w("initPush", "Failed to get deviceToken:" + e.getMessage());
        } else {
          try {
            installation.put("carrier", getString(R.string.carrier_type));
            installation.save();
          } catch (NCMBException e1) {
            // 2重登録処理など
            Log.e("initPush", "Failed to register installation:" + e1.getMessage());
          }
        }
      }
    });
    // Pushes then open this activity, so a message tapped while it runs arrives through
    // onNewIntent.
    NCMBPush.setDefaultPushCallback(this, MainActivity.class);
    // PUSHから起動した場合はhandlePushDataでダイアログ表示
    handlePushData(getIntent());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d("MainActivity", "onNewIntent start ");
    Uri uri = intent.getData();
    // A link replaces the progress dialog and reruns the member check; if that cannot start, the
    // method returns early and any push data in this intent is not shown.
    if (uri != null) {
      dialog = new Dialog(this);
      View dlgView = getInflater().inflate(R.layout.progress_bar, null);
      dialog.setContentView(dlgView);
      if (!canStart(uri)) {
        Log.w("MainActivity", "cannot start...");
        return;
      }
    }
    try {
      handlePushData(intent);
    } catch (Exception e) {
      Log.w("MainActivity", e.getMessage());
      try {
        NCMB.initialize(this, getString(R.string.push_application_key),
            getString(R.string.push_client_key));
        NCMBInstallation.getCurrentInstallation().deleteInBackground();
      } catch (Exception e1) {
        Log.w("MainActivity", "NCMBに登録されているデバイス削除に失敗しました:" + e1.getMessage());
      }
    }
  }

  private void handlePushData(Intent intent) {

    if (intent == null) {
      return;
    }
    // Push通知開封までのトラッキング
    NCMBAnalytics.trackAppOpened(intent);

    final String title = intent.getStringExtra("com.calralix.Title");
    final String message = intent.getStringExtra("com.calralix.Message");
    if (Util.isEmpty(title) || Util.isEmpty(message)) {
      return;
    }

    String richPushUrl = null;
    String jsonDataStr = intent.getStringExtra("com.calralix.Data");
    if (Util.isNotEmpty(jsonDataStr)) {
      JSONObject jsonData;
      try {
        jsonData = new JSONObject(jsonDataStr);
      } catch (JSONException e) {
        Log.w("MainActivity", "リッチプッシュデータが不正です:" + jsonDataStr + ", エラー:" + e.getMessage());
        // Invalid extra data stops all processing, so even the title and message dialog is not
        // shown.
        return;
      }
      // A missing key gives optString's default, so no view button is added unless a URL was sent.
      richPushUrl = jsonData.optString("richPushURL");
    }
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message);
    alertDialogBuilder.setNegativeButton(getString(R.string.close),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
    if (Util.isNotEmpty(richPushUrl)) {
      final String openUrl = richPushUrl;
      alertDialogBuilder.setPositiveButton(getString(R.string.view),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Uri uri = Uri.parse(openUrl);
              Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
              // A new-task flag lets the URL open in its own task, apart from this activity.
              viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(viewIntent);
              dialog.dismiss();
            }
          });
    }
    AlertDialog dialog = alertDialogBuilder.create();
    dialog.show();
  }

  @Override
  public Dialog getAlert() {
    return alert;
  }

  @Override
  public void setAlert(Dialog alert) {
    this.alert = alert;
  }

  @Override
  public AlertDialog.Builder getBuilder() {
    // Each call returns a new builder whose dialogs cannot be dismissed with the back key.
    return new AlertDialog.Builder(this).setCancelable(false);
  }

  @Override
  public LayoutInflater getInflater() {
    return LayoutInflater.from(this);
  }

  public Dialog getDialog() {
    return dialog;
  }

  @Override
  public Context getContext() {
    return this;
  }

  public class TabAdapter extends FragmentStateAdapter {
    private FragmentActivity fragmentActivity;

    public TabAdapter(@NonNull FragmentActivity fragmentActivity) {
      super(fragmentActivity);
      this.fragmentActivity = fragmentActivity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
      // Chosen by tab position: the vocabulary and history tabs show FreeMemberFragment unless the
      // member has paid when the page is created. A position with no TabType id reaches the final
      // return.
      if (position == TabType.searchTab.getTabId()) {
        return Util.getInstantiateFragment(fragmentActivity, SearchActivity.class.getName());
      } else if (position == TabType.vocabularyListTab.getTabId()) {
        // 有料会員でなければフリー画面を表示する。
        if (XyAccountManager.isPayment()) {
          return Util.getInstantiateFragment(fragmentActivity, VocabularyListActivity.class.getName());
        } else {
          return Util.getInstantiateFragment(fragmentActivity, FreeMemberFragment.class.getName());
        }
      } else if (position == TabType.searchHistoryTab.getTabId()) {
        // 有料会員でなければフリー画面を表示する。
        if (XyAccountManager.isPayment()) {
          return Util.getInstantiateFragment(fragmentActivity, SearchHistoryActivity.class.getName());
        } else {
          return Util.getInstantiateFragment(fragmentActivity, FreeMemberFragment.class.getName());
        }
      } else if (position == TabType.informationTab.getTabId()) {
        return Util.getInstantiateFragment(fragmentActivity, InformationActivity.class.getName());
      }
      return null;
    }

    @Override
    public int getItemCount() {
      return TabType.values().length;
    }
  }

  /**
   * Static so the fragment manager can create it again from its class; its button opens the
   * upgrade page in a browser, at a URL joined from two string resources.
   */
  public static class FreeMemberFragment extends Fragment {
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
      // Inflate the layout for this fragment
      return inflater.inflate(R.layout.free_tab_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

      getArguments();

      Button regist = view.findViewById(R.id.regist);
      regist.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
              getString(R.string.smtapp_secure_top_url) + getString(R.string.smtapp_upgrade)));
          startActivity(intent);
        }
      });
    }
  }

}
