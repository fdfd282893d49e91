/*
 * Shows the withdrawal top screen, and its button moves on to the withdrawal questionnaire screen.
 */
package jp.co.welvolio.android.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

/**
 * 退会についてアクティビティ
 *
 */
@GaScreen(name="退会トップ")
public class WithdrawActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view is inflated and the listener attached on every onCreateView call. Nothing is
		// cached.
		View view = inflater.inflate(R.layout.withdraw, container, false);

		// 退会ボタン
		Button btn = (Button) view.findViewById(R.id.withdraw_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//退会アンケートへ
				Fragment fragment = Util.getInstantiateFragment(getActivity(),WithdrawEnqueteActivity.class.getName());
				forwardContent(fragment);
			}
		});
		return view;
	}

}
