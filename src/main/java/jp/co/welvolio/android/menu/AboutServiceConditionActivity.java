/*
 * Shows a fixed screen by inflating the about_service_condition layout; the GaScreen annotation
 * gives it a screen name, and onCreate only defers to the base class.
 */
package jp.co.welvolio.android.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;

@GaScreen(
	name = "ご利用にあたり/使用条件について"
)
public class AboutServiceConditionActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the caller attach the returned view to the container.
        return inflater.inflate(R.layout.about_service_condition, container, false);
	}

}
