/*
 * Stores this month's list of dictionary words in the "monthly" SharedPreferences file and keeps a
 * copy in memory as wordlist. The lazily created singleton loads on construction, and saveValues
 * rewrites the file and reloads it. needUpdate and hasWords read the in-memory count and target.
 * clear, saveCount and saveTarget write the file without reloading memory.
 */
package jp.co.welvolio.android.keywordcontents;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.ResponseItem;

public class MonthlyVocabulary {
	private static final String KEY_WORD_MIDASHI = "monthly.midashi";
	private static final String KEY_WORD_DICID = "monthly.dicid";
	private static final String KEY_WORD_WORDID = "monthly.wordid";
	private static final String KEY_TARGET_DATE = "monthly.target";
	private static final String KEY_COUNT = "monthly.word.count";
	private static MonthlyVocabulary instance = null;
	/**
	 * Year and month only, so needUpdate reports false for any date within the stored month.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
	/**
	 * シングルトン
	 *
	 * @return
	 */
	public static MonthlyVocabulary getInstance() {
		if (instance == null) {
			instance = new MonthlyVocabulary();
		}
		return instance;
	}

	private SharedPreferences pref = null;
	/**
	 * getWordlist returns this live list. loadValues clears and refills it in place, so anyone
	 * holding the reference sees each reload.
	 */
	private List<ResponseItem> wordlist = new ArrayList<ResponseItem>();
	private String target = null;
	private int count = -1;

	public List<ResponseItem> getWordlist() {
		return wordlist;
	}

	private MonthlyVocabulary() {
		// インスタンスの初期化
		pref = XyApplication.getInstance().getApplicationContext()
				.getSharedPreferences("monthly", Context.MODE_PRIVATE);
		if (pref == null) {
			Log.d("MonthlyVocabulary", "pref is null");
			return;
		}
		loadValues();
	}

	private void loadValues() {
		// 再ロード時に古い単語が残らないようにする
		wordlist.clear();
		// monthly wordからの読み込み
		count = pref.getInt(KEY_COUNT, -1);
		Log.d("MonthlyVocabulary", "monthly.word.count is [" + count + "]");
		if (count < 0) {
			Log.d("MonthlyVocabulary", "monthly.word.count is -1. end.");
			return;
		}

		// ターゲット日付の読み込み
		String t = pref.getString(KEY_TARGET_DATE, "");
		if (!"".equals(t)) {
			target = t;
		}
		Log.d("MonthlyVocabulary", "target=[" + target + "]");

		// カウント数分繰り返し読み
		for (int i = 0; i < count; i++) {
			// Entries are read from indexed keys such as "monthly.dicid.0". An index with an empty
			// dictionary id is skipped, so wordlist can hold fewer than count items.
			DictionarySearchResultItem item = new DictionarySearchResultItem();
			String dicid = pref.getString("monthly.dicid." + i, "");
			if (!"".equals(dicid)) {
				// あれば登録
				item.setDictId(dicid);
				item.setWordId(pref.getString("monthly.wordid." + i, ""));
				item.setMidashi(pref.getString("monthly.midashi." + i, ""));
				wordlist.add(item);
				Log.d("MonthlyVocabulary", "item setup: " + item);
			}
		}
	}

	/**
	 * 値を保存する
	 *
	 * @param list
	 */
	public void saveValues(final Date targetDate, final List<ResponseItem> list) {
		Log.d("MonthlyVocabulary", "save start");
		SharedPreferences.Editor e = pref.edit();
		e.clear();
		// 必要な情報を保存します
		e.putInt(KEY_COUNT, list.size());
		e.putString(KEY_TARGET_DATE, sdf.format(targetDate));
		for (int i = 0; i < list.size(); i++) {
			// Each element must be a DictionarySearchResultItem or the cast throws
			// ClassCastException. Item i is written to keys ending in "." + i, which is what
			// loadValues reads.
			DictionarySearchResultItem item = (DictionarySearchResultItem) list.get(i);
			e.putString(KEY_WORD_DICID + "." + i, item.getDictId());
			e.putString(KEY_WORD_WORDID + "." + i, item.getWordId());
			e.putString(KEY_WORD_MIDASHI + "." + i, item.getMidashi());
		}
		e.commit();

		// メモリに再ロード
		loadValues();
		Log.d("MonthlyVocabulary", "save end.");
	}

	/**
	 * データの更新が必要かどうかを取得します。
	 *
	 * @return
	 */
	public boolean needUpdate(Date now) {
		Log.d("MonthlyVocabulary", "start needUpdate");
		boolean needUpdate = true;
		if (count >= 0) {
			// データいれずみ
			String currentTarget = sdf.format(now);
			// ターゲットが現在の時刻と同じならまだ新規更新不要
			needUpdate = !target.equals(currentTarget);
		}
		Log.d("MonthlyVocabulary", "needUpdate:" + needUpdate);
		return needUpdate;
	}

	/**
	 * 単語をすでにダウンロードしているか否か
	 *
	 * @return
	 */
	public boolean hasWords() {
		// True once a count of 0 or more has been loaded into memory, even when that count is 0.
		return count >= 0;
	}

	/**
	 * すべてのデータをクリアする
	 *
	 */
	public void clear() {
		// Only the file is emptied. count, target and wordlist in memory keep their values until
		// the next load.
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}


	/**
	 * カウントを保存する
	 *
	 * @param count カウント
	 */
	public void saveCount(int count) {
		SharedPreferences.Editor editor = pref.edit();
		// Like saveTarget, this writes only the file and leaves the in-memory value unchanged.
		editor.putInt(KEY_COUNT, count);
		editor.commit();
	}

	/**
	 *  ターゲットを保存する
	 *
	 * @param target
	 */
	public void saveTarget(String target) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_TARGET_DATE, target);
		editor.commit();
	}
}
