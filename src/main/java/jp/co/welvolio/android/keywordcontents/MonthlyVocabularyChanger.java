/*
 * Cycles the month's headwords through a WebView every two seconds. start copies the words from
 * MonthlyVocabulary, converting each with Util.parseMidashi. It then schedules a background tick
 * that posts to the main thread, where the current word is loaded through
 * SearchActivity.loadHTMLDirectly. stop ends the schedule.
 */
package jp.co.welvolio.android.keywordcontents;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.welvolio.android.SearchActivity;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.util.Util;

/**
 * 今月の見出しを定期的に変更します。
 *
 */
public class MonthlyVocabularyChanger {
	private List<String> mvWordlist = new ArrayList<String>();
	private int mvCounter;
	private boolean isActive = false;
	private Handler handler;
	private ScheduledExecutorService srv;
	private SearchActivity activity;
	private WebView targetView;

	public MonthlyVocabularyChanger(SearchActivity searchActivity,
			WebView targetView) {
		super();
		this.activity = searchActivity;
		this.targetView = targetView;
	}

	public void start() {
		if (isActive) {
			return;
		}
		// 見出しデータリストの作成
		for (ResponseItem i : MonthlyVocabulary.getInstance().getWordlist()) {
			DictionarySearchResultItem item = (DictionarySearchResultItem) i;
			String midashi = item.getMidashi();
			midashi = Util.parseMidashi(midashi);
			mvWordlist.add(midashi);
		}

		// With no words, the changer stays inactive and nothing is scheduled.
		if (mvWordlist.size() == 0) {
			return;
		}

		handler = new Handler(Looper.getMainLooper());
		// 「今月の見出し」一覧を一定間隔（2秒）で順番に表示する
		srv = Executors.newSingleThreadScheduledExecutor();
		// The first tick runs immediately. The WebView is touched only inside the posted runnable,
		// on the main looper.
		srv.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mvWordlist.size() == 0) {
							return;
						}
						activity.loadHTMLDirectly(targetView,
								mvWordlist.get(mvCounter));
						mvCounter++;
						// Wraps the index: with three words the shown order is 0, 1, 2, 0, and so
						// on.
						mvCounter = mvCounter == mvWordlist.size() ? 0
								: mvCounter;
					}
				});
			}

		}, 0, 2, TimeUnit.SECONDS);
		isActive = true;
	}

	public void stop() {
		// srv is assigned only by a start that found words. shutdown stops further ticks, though
		// an update already posted may still run.
		srv.shutdown();
		isActive = false;
	}

	public boolean isActive() {
		return isActive;
	}

}
