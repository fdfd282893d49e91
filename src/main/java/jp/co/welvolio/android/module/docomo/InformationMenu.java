/*
 * Builds the ordered information menu, pairing titles from the information_title_list array with
 * CommandIf actions. Two flags fixed in the constructor pick optional entries: take-over appears
 * only for menu50 or menu100, and a registered user gets the withdraw screen while others get the
 * entry web page. Each entry either opens another screen through forwardContent or comes from
 * getGoWebNewInstance with the secure top URL and a path.
 */
package jp.co.welvolio.android.module.docomo;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvolio.android.InformationActivity;
import jp.co.welvolio.android.InformationActivity.MenuElement;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.information.PopularityActivity;
import jp.co.welvolio.android.information.TakeOverActivity;
import jp.co.welvolio.android.information.WithdrawActivity;
import jp.co.welvolio.android.module.CommandIf;
import jp.co.welvolio.android.types.AffiliateMenuType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

public class InformationMenu {
	private InformationActivity fragment;
	/**
	 * True when the menu number saved under key_menu_number maps to menu50 or menu100.
	 */
	private boolean isMenuTypeContinue = false;
	/**
	 * Copied from XyAccountManager.isPayment at construction; later changes are not seen by this
	 * instance.
	 */
	private boolean isRegisted = false;

	public InformationMenu(InformationActivity infoFragment) {
		fragment = infoFragment;

	    PreferenceAccesser pAccesser = new PreferenceAccesser(fragment.getActivity().getApplicationContext());
	    // Reads the menu number from preferences rather than from XyAccountManager, unlike
	    // CreateWithdrawUrl.
	    AffiliateMenuType menuType = AffiliateMenuType.getByMenuNumber(pAccesser.getString("key_menu_number",""));
		isMenuTypeContinue = (menuType==AffiliateMenuType.menu50 || menuType==AffiliateMenuType.menu100);

		isRegisted = XyAccountManager.isPayment();
	}

	public List<MenuElement> getMenuList() {
		List<MenuElement> listItems = new ArrayList<>();
		// Titles are taken by fixed index 0 to 11, so the array needs at least 12 items; index 2,
		// 9 or 10 goes unused when its entry is skipped.
		String[] titles = fragment.getResources().getStringArray(R.array.information_title_list);

		// Base URL shared by every web entry; each adds its own path string.
		String parentPath = fragment.getString(R.string.smtapp_secure_top_url);

		// アプリの使い方：アプリ内取得
		listItems.add(new MenuElement(titles[0], fragment.getAppUsage()));

		// 辞典の使い方：アプリ内取得
		listItems.add(new MenuElement(titles[1], fragment.getDictUsage()));

		// 引継ぎ（menu50/menu100のみ）
		if (isMenuTypeContinue) {
			// The TakeOverActivity screen is created only when the entry's command runs.
			listItems.add(new MenuElement(titles[2], new CommandIf(){
				public void execute() {
					Fragment se = Util.getInstantiateFragment(fragment.getActivity(), TakeOverActivity.class.getName());
					fragment.forwardContent(se);
				}
			}));
		}

		// 対応機種：ｗｅｂ参照
		listItems.add(new MenuElement(titles[3],
				fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.available_phones_path))));

		// 「利用規約」：ｗｅｂ参照
		listItems.add(new MenuElement(titles[4],
				fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.terms_of_service_path))));

		// 「プライバシーポリシー」：ｗｅｂ参照
		listItems.add(new MenuElement(titles[5],
				fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.privacy_policy_path))));

		// 「特商法表記」：ｗｅｂ参照
		listItems.add(new MenuElement(titles[6],
				fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.commercial_transactions_law_path))));

		// 「よくある質問」：ｗｅｂ参照
		listItems.add(new MenuElement(titles[7],
				fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.faq_welvolio_support))));

		// Always present; opens PopularityActivity the same way as the take-over entry.
		listItems.add(new MenuElement(titles[8], new CommandIf(){
			public void execute() {
				Fragment se = Util.getInstantiateFragment(fragment.getActivity(), PopularityActivity.class.getName());
				fragment.forwardContent(se);
			}
		}));

		// 退会、未登録時は登録ページ
		if (isRegisted) {
			listItems.add(new MenuElement(titles[9], new CommandIf(){
				public void execute() {
					Fragment se = Util.getInstantiateFragment(fragment.getActivity(), WithdrawActivity.class.getName());
					fragment.forwardContent(se);
				}
			}));
		} else {
			// Unregistered users see titles[10] instead of titles[9], so the list keeps the same
			// length either way.
			listItems.add(new MenuElement(titles[10],
					fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.entry_page_path))));
		}

		// トップ：ｗｅｂ参照
		listItems.add(new MenuElement(titles[11],
				fragment.getGoWebNewInstance(parentPath, fragment.getString(R.string.top_path))));

		// Size is 10, or 11 when the take-over entry is included.
		return listItems;
	}
}
