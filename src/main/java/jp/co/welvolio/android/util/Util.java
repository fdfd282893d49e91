/*
 * Collects helpers shared across the app: empty-string and e-mail checks, turning API result codes
 * into alert dialogs, finding and building fragments through the support FragmentManager,
 * SDK-version branches for HTML, colors, WebView, progress dialogs and Bundle reads, and tag
 * numbering. getUniqueId and removeEndNumber both depend on SEPARATER and the pattern built from
 * it, so a tag made by one can be stripped by the other. In responseErrorProcess, the NO_REMAIN
 * dialog buttons call getTabCurrentFragment and getInstantiateFragment to swap what the current
 * tab shows. The two constants are the only shared state.
 */
package jp.co.welvolio.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.Const;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.MainActivity;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.SearchActivity;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.types.APIResultType;

public class Util {

	/** 一意なIDと連番の区切り文字 */
	private static final String SEPARATER = "_";
	/** 末尾に付く連番を取り出す正規表現 */
	private static final Pattern UNIQUE_NUMBER_PATTERN = Pattern.compile(".*("+SEPARATER+"[0-9]+)$");

	/**
	 * 空文字列か null かを調べます。
	 * null の 場合、 length メソッドは実行できないので、利便のためにもうけました。
	 *
	 * @param cs
	 * @return cs が null あるいは cs.length()==0 のときに true
	 */
	public static boolean isEmpty(final CharSequence cs) {
	    return (cs == null) || (cs.length() == 0);
	}

	/**
	 * 空文字列か否かを判定します。
	 * null の 場合、 length メソッドは実行できないので、利便のためにもうけました。
	 *
	 * @param cs
	 * @return cs が null あるいは cs.length()==0 のときに false
	 */
	public static boolean isNotEmpty(final CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * Linear scan that returns the first index whose element equals key, or -1 when none does.
	 * Equality is decided by key's own equals, so key must be non-null, null elements never match,
	 * and a String key won't equal a non-String CharSequence with the same text.
	 */
	public static int searchArray(final CharSequence[] array, final CharSequence key) {
		int ret = -1;
		for (int i = 0; i < array.length; i++) {
			if (key.equals(array[i])) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	public static boolean isMailAddr(final String mailaddress) {
		boolean ret = false;
		// matches() requires the whole address to fit the pattern, not just a part of it; a null
		// address throws NullPointerException from Pattern.matcher.
		final Matcher mailcheck = Const.MAILADDRESS_PATTERN.matcher(mailaddress);
		if (mailcheck.matches()) {
			ret = true;
		}
		return ret;
	}

	public boolean responseErrorProcess(final Activity baseActivity, final APIResponse response) {
		// Defaults: the close button only cancels the dialog, and an authentication error returns
		// true so the caller can handle it.
		return responseErrorProcess(baseActivity, response, false, true);
	}

	/**
	 * Returns true when the caller may go on: a code not listed here, or an authentication error
	 * with needAuth for a non-free member. Returns false after showing a dialog or opening the
	 * entry page. Codes that set no title or message fall through to true.
	 */
	public boolean responseErrorProcess(final Activity baseActivity, final APIResponse response, final boolean errorFinishFlag, boolean needAuth) {
		final Resources res = baseActivity.getResources();
		final ReproWrapper wrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
		String title = null;
		String message = null;
		// A null response is treated as a connection failure; errorFinishFlag decides whether
		// closing the dialog also finishes the activity.
		if (response == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			builder.setTitle(baseActivity.getString(R.string.error));
			builder.setMessage(baseActivity.getString(R.string.connection_error_message));
			builder.setPositiveButton(baseActivity.getString(R.string.close),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (errorFinishFlag) {
								baseActivity.finish();
							} else {
								dialog.cancel();
							}
						}
					});
			builder.create().show();
			return false;
			//認証エラーで無料会員の場合には会員登録画面へ
		} else if (APIResultType.AUTH_ERROR.getCode() == response.getResultType()) {
			if (XyAccountManager.isFree()) {
				// A free member with an authentication error is sent to the browser at the secure
				// top URL plus the entry path, with no dialog shown.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseActivity.getString(R.string.smtapp_secure_top_url) + baseActivity.getString(R.string.entry_page_path)));
				baseActivity.startActivity(intent);					// エントリー画面ヘ
				return false;
			} else if (needAuth) {
				return true;
			} else {
				// ID/パスが見つからないエラーを処理
				title = baseActivity.getString(R.string.error);
				message = baseActivity.getString(R.string.auth_error_message);
			}

			//システムエラーが返ってきた場合。
		} else if (APIResultType.SYSTEM_ERROR.getCode() == response.getResultType()) {
			title = baseActivity.getString(R.string.error);
			message = baseActivity.getString(R.string.system_error_message);
		} else if (APIResultType.MAINTENANCE.getCode() == response.getResultType()) {
			title = baseActivity.getString(R.string.error);
			message = baseActivity.getString(R.string.maintenance_message);
		} else if (APIResultType.CANTADDVACABULARY.getCode() == response.getResultType()) {
			title = baseActivity.getString(R.string.error);
			message = baseActivity.getString(R.string.cant_add_vocabulary);
		} else if (APIResultType.NO_REMAIN.getCode() == response.getResultType()) {
			// Only a message is set here, so this dialog has no title; the event is also recorded
			// through the tracking wrapper and the log.
			message = baseActivity.getString(R.string.remain_limit);
			wrapper.track(res.getString(R.string.repro_track_11));
			Log.d("Repro_tracking",res.getString(R.string.repro_track_11));
		}
		// Any branch above that set text shows exactly one dialog and returns false.
		if (isNotEmpty(title) || isNotEmpty(message)) {
			// エラーがあった場合
			final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			if (title != null && title.length() > 0) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			// NO_REMAIN replaces the single close button with an entry button and a button that
			// returns to free content.
			if (APIResultType.NO_REMAIN.getCode() != response.getResultType()) {
				builder.setPositiveButton(baseActivity.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (errorFinishFlag) {
									baseActivity.finish();
								} else {
									dialog.cancel();
								}
							}
						});
			} else {
				builder.setPositiveButton(baseActivity.getString(R.string.entry_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final ReproWrapper wrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
								wrapper.track(res.getString(R.string.repro_track_12));
								Log.d("Repro_tracking", res.getString(R.string.repro_track_12));
								// エントリーへ
								final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseActivity.getString(R.string.smtapp_secure_top_url) + baseActivity.getString(R.string.entry_page_path)));
								baseActivity.startActivity(intent);
								//エントリーしたらタブを建て替え
								BaseTabFragment currentFragment = (BaseTabFragment) Util.getTabCurrentFragment((MainActivity)baseActivity);
								Fragment tab = Util.getInstantiateFragment((FragmentActivity)baseActivity, currentFragment.getClass().getName());
								Fragment childFlagment = currentFragment.getChildFlagment();
								if(childFlagment != null) {
									((BaseTabChildFragment) childFlagment).forwardContent(tab,currentFragment.getFrameId());
								}
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(baseActivity.getString(R.string.free_top_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BaseTabFragment currentFragment = (BaseTabFragment) Util.getTabCurrentFragment((MainActivity)baseActivity);
								// The visible tab's content is replaced by a new SearchActivity
								// instance, which must be a Fragment for this cast to succeed,
								// placed in that instance's own frame id.
								SearchActivity tab = (SearchActivity) Util.getInstantiateFragment(currentFragment.getActivity(),SearchActivity.class.getName());
								currentFragment.forwardContent(tab,tab.getFrameId());
								dialog.dismiss();

								final ReproWrapper wrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
								wrapper.track(res.getString(R.string.repro_track_13));
								Log.d("Repro_tracking",res.getString(R.string.repro_track_13));
							}
						});
			}
			builder.create().show();
			return false;
		}
		return true;
	}
	/**
	 * For a ColorDrawable, the private mBaseColor field is read by reflection from its constant
	 * state. In every other case colorId is returned unchanged, so it acts as a fallback value
	 * rather than being resolved as a resource.
	 */
	public static Integer getColor(final Drawable drawable,int colorId) {
	    Integer retValue = colorId;
	    if (drawable instanceof ColorDrawable) {
	        ColorDrawable cd = (ColorDrawable) drawable;
	        Drawable.ConstantState state = cd.getConstantState();
	        try {
	            // ColorDrawable#mBaseColor private変数を取得
	            Field f = state.getClass().getDeclaredField("mBaseColor");
	            if (!f.isAccessible()) {
	                // The field is private, so getInt would throw IllegalAccessException unless
	                // access is opened first.
	                f.setAccessible(true);
	            }
	            retValue = f.getInt(state);
	        } catch (NoSuchFieldException e) {
	            Log.d("Util ColorDrawable", e.getMessage());
	        } catch (IllegalAccessException e) {
		    }
	    }
	    return retValue;
	}

	/**
	 * Counts up from 1 until no fragment in list has the tag title_i. With tags "Dict_1" and
	 * "Dict_2" and title "Dict", the result is "Dict_3"; with only "Dict_2", the result is
	 * "Dict_1", because gaps are reused. Each try scans the whole list, and null tags never match.
	 */
	static public String getUniqueId(List<Fragment> list, String title) {
		String id;
		int i = 0;
		boolean used;
		do {
			i = i + 1;
			id = title + SEPARATER + Integer.toString(i);
			used = false;
			for (Fragment fragment : list) {
				used = used || id.equals(fragment.getTag());
			}
		} while (used);
		return id;
	}

	/**
	 * Strips trailing "_digits" groups repeatedly until none is left. For "x_12", the group is
	 * "_12" at index 1, giving "x". For "a_1_2", the result is "a_1" and then "a", so a title that
	 * itself ends in "_number" loses that part too. "a_b" is returned as is.
	 */
	static public String removeEndNumber(String tag) {
		String ret = tag;
		for (;;) {
			final Matcher uniqueMatcher = UNIQUE_NUMBER_PATTERN.matcher(ret);
			if (uniqueMatcher.matches()) {
				final String uniqueNumber = uniqueMatcher.group(1);
				// Because the captured group is anchored at the end, lastIndexOf finds that final
				// occurrence and not an earlier identical run.
				ret = ret.substring(0,ret.lastIndexOf(uniqueNumber));
			} else {
				break;
			}
		}
		return ret;
	}

	public static void finishApplication(Activity act) {
		synchronized (act) {
			// The activity is finished before the package's background processes are killed; the
			// platform requires the KILL_BACKGROUND_PROCESSES permission for that call to take
			// effect.
			act.finish();

			final ActivityManager am = (ActivityManager)act.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(act.getPackageName());
		}
	}

	/**
	 * 体験版で使用可能な画像辞書リストに含まれない辞書か否かチェック
	 * @param path 辞書のクラス名
	 * @return 体験版で使用可能な辞書リストに含まれない場合 true
	 */
	public static boolean isTrialDictionary(final String path, final Context context) {

		// The resource array holds dictionary-map keys. A key missing from the map is skipped, and
		// an empty array makes every path return true.
		final Map<String, DictionaryContext.WelvolioDictionary> map = DictionaryContext.getInstance().getDictionaryMap();

		//体験版で使用可能な辞書リスト
		final String[] freeDictList = context.getResources().getStringArray(R.array.free_image_dictionary_list);

		for(final String value:freeDictList) {
			if (map.containsKey(value)) {
				// Returns false as soon as path equals the class name of a free dictionary that is
				// present.
				if (path.equals(map.get(value).getClassName())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Html形式の文字列からSpannedオブジェクトに変換するメソッド
	 * SDKのバージョンにより取得方法／使用するメソッドが異なるため。
	 * @param html html形式の文字列
	 * @return html形式の文字列を整形したSpanned
	 */
	public static Spanned getFromHtml(String html) {
		// From Android N onward, each flag inserts a single line break after its block element
		// type; older SDKs fall back to the legacy single-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
									Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
									Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
									Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE);
		} else {
			return Html.fromHtml(html);
		}
	}
	/**
	 * 見出しを取り出すメソッド
	 *		引数の文字列から読み「[」が出てくる頭までの文字列を取得する。
	 * @param line　テキスト
	 * @return	見出しを取り出した文字列
	 */
	public static String parseMidashi(String line){
		String key;
			// Keeps only the text before the last "[" and then removes bold tags, so
			// "<b>run</b>[noun]" gives "run". The line must contain "[", because lastIndexOf
			// returns -1 otherwise and substring throws StringIndexOutOfBoundsException.
			key = line.substring(0, line.lastIndexOf("["));
			key = key.replace("<b>","");
			key = key.replace("</b>","");
		return key;
	}
	/**
	 * 日付
	 */
	public static String getDateStr(Date d) {
		int year;
		int month;
		int day;
		int dayW;
		String strDayW;
		String strYear;
		Calendar cl;
		String date;
		// The calendar uses the default time zone and locale.
		cl = Calendar.getInstance();
		cl.setTime(d);
		year = cl.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, so 1 is added for display.
		month = cl.get(Calendar.MONTH) + 1;
		day = cl.get(Calendar.DATE);
		strYear = Integer.toString(year);
		dayW = cl.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the leading space fills index 0,
		// so 1 selects 日 and 3 selects 火.
		strDayW = " 日月火水木金土".substring(dayW, dayW + 1);
		// %2d pads single digits with a space, so month 3, day 5, Tuesday formats as " 3月 5日（火）"
		// after the year; the first %s adds only an empty string.
		date =
				String.format("%s%s年%2d月%2d日（%s）", "",
						strYear, month, day, strDayW);
		return date;
	}

	/**
	 * 行数×高さ(dp)をpxに変換
	 */
	public static int getListHeightPx(int lines_cnt,int height) {
		float density = XyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Converts dp to px and rounds by adding 0.5 before truncating: 5 lines × 33 dp at density
		// 1.5 gives 247.5, plus 0.5 gives 248.
		double density_d = lines_cnt*height*density;
		density_d += 0.5;
		int px = (int) density_d;
		Log.d("getListHeight", "dencity:" +
				Float.toString(density) + "/ px:" + Integer.toString(px));
		return px;
	}
	public static int getColor(Resources resources,int colorId,Context context){
		int retColor = 0;
		// API 22 and below use the deprecated overload without a theme; newer SDKs resolve the
		// color against the context's theme.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			retColor = resources.getColor(colorId);
		} else {
			retColor = resources.getColor(colorId, context.getTheme());
		}
		return retColor;
	}
	public static void clearView(WebView view){
		// API 17 and below call clearView; later versions blank the page by loading about:blank.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
			view.clearView();
		}else{
			view.loadUrl("about:blank");
		}
	}
	//子のバックスタック最上位のフラグメントを返す。バックスタックがない場合は引数のフラグメント
	public static Fragment getCurrentFragment(Fragment fragment){
		FragmentManager currentManager = fragment.getChildFragmentManager();
		int index = currentManager.getBackStackEntryCount();
		// With child back stack entries present, the fragment is looked up through the last
		// entry's id via findFragmentById, which returns null when nothing matches, so the result
		// may be null instead of the argument.
		if(index > 0){
			index -= 1;
			int id =currentManager.getBackStackEntryAt(index).getId();
			fragment =	currentManager.findFragmentById(id);
		}
		return fragment;
	}
	//表示中のフラグメントを返す。なければバックスタック最上位、それもない場合にnull
	public static Fragment getTabCurrentFragment(FragmentActivity fragmentActivity){
		FragmentManager currentManager = fragmentActivity.getSupportFragmentManager();
		List<Fragment> list = currentManager.getFragments();
		if(list != null && list.size() > 0){
			// The first non-null visible fragment in the manager's list wins. Only if none is
			// visible does the back stack fallback run, and that fallback returns null when the
			// back stack is empty.
			for(Fragment f:list){
				if(f != null && f.isVisible()){
					return f;
				}
			}
		}

		int index = currentManager.getBackStackEntryCount();
		Fragment f = null;
		if(index > 0){
			index -= 1;
			int id =currentManager.getBackStackEntryAt(index).getId();
			f =	currentManager.findFragmentById(id);
		}
		return f;
	}

	public static Dialog Progress(Context context){
		Dialog dialog = null;
		//SDK21未満はデフォルトを使用
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			dialog = new ProgressDialog(context);
			((ProgressDialog) dialog).setMessage(context.getResources().getString(R.string.wait_a_momemt));
		} else{
			//SDK21以降はスタイルをカスタマイズ
			dialog = new Dialog(context);
			ColorStateList activeColor = ColorStateList.valueOf(getColor(context.getResources(), R.color.lightskyblue, context));
			View view = LayoutInflater.from(context).inflate(R.layout.progress_bar,null );
			ProgressBar progressBar = view.findViewById(R.id.bar);
			progressBar.setIndeterminateTintList(activeColor);
			// SRC_IN makes the tint fully replace the bar's own color.
			progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
			progressBar.setScaleY(1.5f);
			// The no-title feature has to be requested before setContentView, because the platform
			// rejects feature requests once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
		}
		return dialog;
	}

	public static Fragment getInstantiateFragment(FragmentActivity activity,String className){
		return 	getInstantiateFragment(activity,className,null);
	}

	public static Fragment getInstantiateFragment(FragmentActivity activity,String className,Bundle bundle){
		FragmentFactory fragmentFactory = activity.getSupportFragmentManager().getFragmentFactory();
		ClassLoader classLoader = activity.getClassLoader();
		// className must name a Fragment subclass that the factory can create; the default factory
		// uses its no-argument constructor.
		Fragment fragment = fragmentFactory.instantiate(classLoader, className);
		if(bundle != null) {
			// The bundle gets the fragment's class loader so custom Serializable or Parcelable
			// values inside it can be unmarshalled.
			bundle.setClassLoader(fragment.getClass().getClassLoader());
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * FragmentからFragmentManagerを取得するメソッド
	 * @param fragment 起点となるフラグメント
	 * @return FragmentManagerインスタンス
	 */
	public static FragmentManager getFragmentManager(Fragment fragment) {
		// getParentFragmentManager throws IllegalStateException when the fragment is not
		// associated with a manager.
		return fragment.getParentFragmentManager();
	}
	/**
	 * BundleからSerializableデータを取得するメソッド
	 * SDKのバージョンにより取得方法／使用するメソッドが異なるため。
	 * public <T extends Serializable> T getSerializable(String key, Class<T> clazz) ← API33以上
	 * public Serializable getSerializable(String key); ← API32以下
	 * @param bundle バンドルインスタンス
	 * @param key 取得対象を判断するキーの値
	 * @param clazz 取得したいデータの型
	 * @return 取得したデータ
	 */
	public static <T extends Serializable> T getSerializable(Bundle bundle, String key, Class<T> clazz) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			// Before API 33, clazz.cast throws ClassCastException when the stored value has
			// another type; a missing key gives null, which cast lets through.
			return clazz.cast(bundle.getSerializable(key));
		} else {
			return bundle.getSerializable(key, clazz);
		}
	}
}
