/*
 * Shows the privacy policy page from a static layout; the fragment has no logic of its own.
 */
package jp.co.welvolio.android.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;

@GaScreen(name="ご利用にあたり/プライバシーポリシーについて")
public class AboutPrivacyActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment host attaches the returned view.
		return inflater.inflate(R.layout.about_privacy, parent, false);
	}

}
