/*
 * Lists the months from japanese_month_list, each followed by the month suffix and a fixed figure
 * in parentheses, and opens MonthlyKigoKanaActivity for the tapped month. The row position is
 * passed as the int "search_month", so tapping the first row sends 0.
 */
package jp.co.welvolio.android.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

/**
 * ホトトギス新歳時記_月別季語一覧画面。
 *
 */
@GaScreen(name="ホトトギス新歳時記（月別季語一覧）")
public class MonthlyKigoActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.monthly_kigo, container, false);

		Resources resources = getResources();

		// リストビューのデータを作成する
		String[] monthList = resources.getStringArray(R.array.japanese_month_list);
		// Fixed figures shown in parentheses, matched to monthList by index; the first row shows
		// 235.
		int[] total = new int[]{235,312,524,62,132,231,322,97,152,234,452,321};
		
        // Created empty and filled below because each label is built from the month name, suffix
        // and figure.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.simple_list_item);
        for(int index = 0; monthList.length > index; index++){
    		adapter.add(monthList[index] +
    				resources.getString(R.string.month) + "(" + total[index] + ")");
        }

        // リストビューに月別季語件数をセットする
        ListView list = (ListView)view.findViewById(R.id.monthly_kigo_month_list);
        list.setAdapter(adapter);

        // クリックリスナーを設定する
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 遷移パラメータを作成する
				Bundle bundle = new Bundle();

				// 0-based row position, which MonthlyKigoKanaActivity reads with getInt to
				// preselect that month.
				bundle.putInt("search_month", position);
				Fragment fragment = Util.getInstantiateFragment(getActivity(), MonthlyKigoKanaActivity.class.getName(), bundle);

				forwardContent(fragment);
			}
        });
		return view;
	}
}
