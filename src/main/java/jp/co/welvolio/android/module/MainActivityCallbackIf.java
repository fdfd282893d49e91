/*
 * Lists the main-screen operations handed to modules: finishing, starting an activity, dictionary
 * setup, reading resources and system services, and getting or replacing the shared alert dialog
 * and its builder.
 */
package jp.co.welvolio.android.module;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

/**
 * MainActivityからの呼び出し情報を集めたインターフェース
 *
 */
public interface MainActivityCallbackIf {

	public void finish();
	public void startActivity(Intent bootActIntent);
	public void initDictionary();
	public Dialog getAlert();
	public void setAlert(Dialog alert);
	public AlertDialog.Builder getBuilder();
	public LayoutInflater getInflater();
	public Object getSystemService(String name);
	public String getString(int resId);
	public String getPackageName();
	public Context getContext();
}
