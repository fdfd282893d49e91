/*
 * Shows a notice about carrying over member-menu benefits. It sets a fixed title, then maps the
 * account's menu number to AffiliateMenuType and picks one body text for menu50 and another for
 * menu100.
 */
package jp.co.welvolio.android.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.types.AffiliateMenuType;

@GaScreen(name="マイメニュー引継特典についての注意文")
public class TakeOverActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.take_over, parent, false);

		TextView takeOverTitleView = (TextView) view.findViewById(R.id.take_over_title);
		TextView takeOverBodyView = (TextView) view.findViewById(R.id.take_over_body);
		// メニュー番号を取得
		String menuNo = XyAccountManager.getMenuNumber();
		// メニュー番号をenum型にする
		AffiliateMenuType menuType = AffiliateMenuType.getByMenuNumber(menuNo);
		// 注意文のタイトルをセットする
		takeOverTitleView.setText(getString(R.string.member_menu_title));

		// メニュー番号で注意文を変える
		if (AffiliateMenuType.menu50.equals(menuType)) {
			// Comparing from the constant's side keeps a null menu type from throwing.
			takeOverBodyView.setText(getString(R.string.menu_50_body));
		}else if (AffiliateMenuType.menu100.equals(menuType)) {
			takeOverBodyView.setText(getString(R.string.menu_100_body));
		}

		// For any other menu type, the body keeps whatever text the layout gives it.
		return view;
	}

}
