/*
 * Entry point through which shared code gets module-specific parts: account checker, version-check
 * and init-dialog commands, environment settings, the information menu list and the withdraw URL.
 */
package jp.co.welvolio.android.module;

import android.app.Activity;

import java.util.List;

import jp.co.welvolio.android.InformationActivity;
import jp.co.welvolio.android.InformationActivity.MenuElement;

/**
 * モジュールを返すためのインターフェース。
 *
 */
public interface ModuleFactoryIf {

	public AccountCheckerIf getAccountChecker(Activity activity);
	public CommandIf getCheckAppVersion(Activity activity);
	public AppEnvIf getAppEnv();
	public boolean needRepro();
	public CommandIf getShowInitDialog(MainActivityCallbackIf maci);

	public List<MenuElement> getMenuList(InformationActivity infoFragment);
	public String getWithdrawWebUrl() throws Exception;
}
