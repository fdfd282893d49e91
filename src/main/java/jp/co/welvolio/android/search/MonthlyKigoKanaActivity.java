/*
 * Shows a hiragana grid for one month and opens HototogisuSearchResultActivity with that month and
 * the tapped kana. The month starts as the "search_month" argument or the current month and can be
 * changed in a dialog opened by the month button. mISelectedMonth holds it as a 0-based index
 * shared by onResume, the dialog listener and the grid listener. onCreateView must load
 * mJapaneseMonthNumberArray before createSelectMonthDialog, which builds its item labels from that
 * array.
 */
package jp.co.welvolio.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

/**
 * ホトトギス新歳時記_月別季語（かな）画面。
 *
 */
@GaScreen(name="ホトトギス新歳時記（月別季語(かな)）")
public class MonthlyKigoKanaActivity extends BaseTabChildFragment {

	/** 選択月ボタン押下時のダイアログ。 */
	private AlertDialog mSelectMonthDialog;

	/** 最初に表示する月（デフォルトは今月）。 */
	private int mISelectedMonth;

	/** 日本語月数値の配列。 */
	private String[] mJapaneseMonthNumberArray;

	/** 辞典ID。 */
	private String mDicId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.monthly_kigo_kana, container, false);

		mJapaneseMonthNumberArray = getResources().getStringArray(R.array.japanese_month_list);

		// ボタンにクリックリスナーをセットする
		Button monthlyButton = (Button)view.findViewById(R.id.monthly_kigo_monthly_button);
		monthlyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is built once in onCreateView and reused on every press.
				mSelectMonthDialog.show();
			}
		});

		// 月選択ダイアログを作成する。
		createSelectMonthDialog();

		// グリッドビューにひらがな配列をセットする
		String[] kanaArray = getResources().getStringArray(R.array.hiragana_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.kana_table_item, kanaArray);
		GridView kanaGridView = (GridView)view.findViewById(R.id.kana_table);
		kanaGridView.setAdapter(adapter);

		// クリックリスナーを設定する
		kanaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String[] kanaArray = getResources().getStringArray(R.array.hiragana_list);

				// Empty entries in hiragana_list are blank cells, and tapping one does nothing.
				if(kanaArray[position].length() > 0) {

					// 遷移パラメータを作成する
	                Bundle bundle = new Bundle();
	                bundle.putString("dicId", mDicId);
	                // Sent as 1-based text: with the third month selected (index 2) the search
	                // gets "3".
	                bundle.putString("search_month", String.valueOf(mISelectedMonth + 1));
	                bundle.putString("search_kana", kanaArray[position]);
	                // The current time in milliseconds gives each tap its own search id.
	                bundle.putLong("search_id", (new Date()).getTime());
			        // Word and matching pattern are set to null because this search goes by month
			        // and kana only.
			        bundle.putString("search_word", null);
			        bundle.putString("matching_pattern", null);
	                // 画面遷移
	                Fragment fragment = Util.getInstantiateFragment(getActivity(), HototogisuSearchResultActivity.class.getName(), bundle);

					forwardContent(fragment);
				}
			}
        });

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 遷移時に渡されたBundleから検索パラメータを取得する
		Bundle bundle = getArguments();
		// Read on every resume; grid taps use the value read here.
		mDicId = bundle.getString("dicId");

		// ボタンに月を表示する
		Button	monthlyButton = (Button)getView().findViewById(R.id.monthly_kigo_monthly_button);
		// Every resume resets the month to the one passed as "search_month" (0-based), or to the
		// current one when none is passed, replacing any earlier choice made in the dialog.
		mISelectedMonth = bundle.getInt("search_month", getThisMonth());
		monthlyButton.setText(mJapaneseMonthNumberArray[mISelectedMonth] +
				getResources().getString(R.string.month));
	}

	/**
	 * 今月を取得する。
	 *
	 * @return int　今月　(Calendar.JANUARY-Calendar.DECEMBER)
	 */
	private int getThisMonth() {

	    // Calendar.MONTH is 0-11, the same indexing as the month array and the dialog items.
	    return Calendar.getInstance().get(Calendar.MONTH);
	}

	/**
	 * 月選択ダイアログを作成する。
	 */
	private void createSelectMonthDialog() {

	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getMainActivity());
	    String dialogTitle = getResources().getString(R.string.monthly_kigo_list_select_month_dialog_title);

        // Dialog items match the month array one to one, so the chosen index is valid wherever
        // that array is indexed.
        int length = mJapaneseMonthNumberArray.length;  // カレンダの月は0-11。

        // 選択用に日本語月数値の配列の末尾に'月'を付ける。

        final String[] arrMonthList = new String[length];  // カレンダの月は0-11。
        String month = getResources().getString(R.string.month);

		for(int index = 0; index < length; index++){
			arrMonthList[index] = mJapaneseMonthNumberArray[index] + month;
		}

		alertDialogBuilder.setTitle(dialogTitle);
		alertDialogBuilder.setItems(arrMonthList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the 0-based item index, so the fourth item sets 3; the choice holds
				// until the next onResume resets it.
				mISelectedMonth = which;

				// ボタンに月を表示する
				Button monthlyButton = (Button)getView().findViewById(R.id.monthly_kigo_monthly_button);
				monthlyButton.setText(arrMonthList[which]);
			}
		});

		mSelectMonthDialog = alertDialogBuilder.create();
	}
}
