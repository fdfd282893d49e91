/*
 * Implements the factory by creating a new object on every call; nothing is cached, so each caller
 * gets its own checker, command or environment.
 */
package jp.co.welvolio.android.module.docomo;

import android.app.Activity;

import java.util.List;

import jp.co.welvolio.android.InformationActivity;
import jp.co.welvolio.android.InformationActivity.MenuElement;
import jp.co.welvolio.android.module.AccountCheckerIf;
import jp.co.welvolio.android.module.AppEnvIf;
import jp.co.welvolio.android.module.CommandIf;
import jp.co.welvolio.android.module.MainActivityCallbackIf;
import jp.co.welvolio.android.module.ModuleFactoryIf;

public class ModuleFactory implements ModuleFactoryIf {

	public ModuleFactory() {
	}

	public CommandIf getShowInitDialog(MainActivityCallbackIf mainActivity){
		return new ShowInitDialog(mainActivity);
	}

	@Override
	public List<MenuElement> getMenuList(InformationActivity infoFragment) {
		// A new InformationMenu reads preferences and payment state at this moment, so the list
		// reflects the current account.
		return new InformationMenu(infoFragment).getMenuList();
	}

	@Override
	public String getWithdrawWebUrl() {
		return new CreateWithdrawUrl().getUrl();
	}

	@Override
	public AccountCheckerIf getAccountChecker(Activity activity) {
		return new AccountChecker(activity);
	}

	@Override
	public boolean needRepro() {
		// Delegates to a fresh AppEnv, so it always matches getAppEnv().needRepro().
		return new AppEnv().needRepro();
	}

	@Override
	public AppEnvIf getAppEnv() {
		return new AppEnv();
	}

	@Override
	public CommandIf getCheckAppVersion(Activity activity) {
		return new CheckAppVersion(activity);
	}
}
