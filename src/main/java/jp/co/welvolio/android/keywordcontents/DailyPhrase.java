/*
 * Keeps one dictionary word per day in the "daily" SharedPreferences file and mirrors it in
 * memory. The lazily created singleton loads the stored entry when it is constructed. saveValue
 * replaces the whole file and reloads it, and needUpdate compares the stored day with a given
 * date.
 */
package jp.co.welvolio.android.keywordcontents;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.ResponseItem;

public class DailyPhrase {
	/**
	 * These keys carry a "monthly." prefix but live in the separate "daily" file, so they do not
	 * collide with MonthlyVocabulary's entries.
	 */
	private static final String KEY_WORD_MIDASHI = "monthly.midashi";
	private static final String KEY_WORD_DICID = "monthly.dicid";
	private static final String KEY_WORD_WORDID = "monthly.wordid";
	private static final String KEY_TARGET_DATE = "monthly.target";
	private static final String KEY_COUNT = "monthly.word.count";
	private static DailyPhrase instance = null;
	/**
	 * Year, month and day digits, so two dates match exactly when they fall on the same calendar
	 * day.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * シングルトン
	 *
	 * @return
	 */
	public static DailyPhrase getInstance() {
		if (instance == null) {
			instance = new DailyPhrase();
		}
		return instance;
	}

	private SharedPreferences pref = null;
	private DictionarySearchResultItem word = null;
	private String target = null;
	/**
	 * -1 means nothing has been saved. saveValue always stores 1.
	 */
	private int count = -1;

	public ResponseItem getWord() {
		return word;
	}

	private DailyPhrase() {
		// インスタンスの初期化
		pref = XyApplication.getInstance().getApplicationContext()
				.getSharedPreferences("daily", Context.MODE_PRIVATE);
		if (pref == null) {
			Log.d("DailyPhrase", "pref is null");
			return;
		}
		loadValues();
	}

	private void loadValues() {
		// 保存済みの単語の読み込み
		count = pref.getInt(KEY_COUNT, -1);
		Log.d("DailyPhrase", "word.count is [" + count + "]");
		// With nothing stored, target and word keep their current values, which are null on the
		// first load.
		if (count < 0) {
			Log.d("DailyPhrase", "word.count is -1. end.");
			return;
		}

		// ターゲット日付の読み込み
		String t = pref.getString(KEY_TARGET_DATE, "");
		if (!"".equals(t)) {
			target = t;
		}
		Log.d("DailyPhrase", "target=[" + target + "]");

		String dicid = pref.getString(KEY_WORD_DICID, "");
		// An entry without a dictionary id builds no item, and any word loaded earlier stays in
		// memory.
		if (!"".equals(dicid)) {
			// あれば登録
			word = new DictionarySearchResultItem();
			word.setDictId(dicid);
			word.setWordId(pref.getString(KEY_WORD_WORDID, ""));
			word.setMidashi(pref.getString(KEY_WORD_MIDASHI, ""));
			Log.d("DailyPhrase", "item setup: " + word);
		}
	}

	/**
	 * 値を保存する
	 *
	 * @param item
	 */
	public void saveValue(final Date targetDate, final DictionarySearchDetialResultItem item) {
		Log.d("DailyPhrase", "save start");
		SharedPreferences.Editor e = pref.edit();
		// clear() drops every earlier key, so the file holds only this entry. commit writes
		// synchronously before loadValues rereads it.
		e.clear();
		// 必要な情報を保存します
		e.putInt(KEY_COUNT, 1);
		e.putString(KEY_TARGET_DATE, sdf.format(targetDate));
		e.putString(KEY_WORD_DICID, item.getDictId());
		e.putString(KEY_WORD_WORDID, item.getWordId());
		e.putString(KEY_WORD_MIDASHI, item.getMidashi());
		e.commit();

		// メモリに再ロード
		loadValues();
		Log.d("DailyPhrase", "save end.");
	}

	/**
	 * データの更新が必要かどうかを取得します。
	 *
	 * @return
	 */
	public boolean needUpdate(Date now) {
		Log.d("DailyPhrase", "start needUpdate");
		boolean needUpdate = true;
		// With count -1 an update is always needed. Otherwise one is needed whenever now falls on
		// a different day than the stored target.
		if (count >= 0) {
			// データいれずみ
			String currentTarget = sdf.format(now);
			// ターゲットが現在の時刻と同じならまだ新規更新不要
			needUpdate = !target.equals(currentTarget);
		}
		Log.d("DailyPhrase", "needUpdate:" + needUpdate);
		return needUpdate;
	}
}
