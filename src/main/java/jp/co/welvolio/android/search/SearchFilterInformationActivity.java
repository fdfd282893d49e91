/*
 * Shows the static search_filter_information layout with no logic of its own; the GaScreen
 * annotation names the screen.
 */
package jp.co.welvolio.android.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;

@GaScreen(name="検索について")
public class SearchFilterInformationActivity extends BaseTabChildFragment {

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.search_filter_information, container, false);
    }
}
