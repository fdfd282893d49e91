/*
 * Builds a dialog with no title that cannot be cancelled and has four buttons, and hands it to the
 * activity through setAlert. The activity holds the one shared reference, and every handler reads
 * it back with getAlert. The constructor builds the dialog, so it runs before execute, which shows
 * the stored dialog and records a tracking event and a date profile value. The free button marks
 * the account free and initializes the dictionary. Cancel closes the dialog and finishes the
 * activity. The pay and login buttons open a page under the secure top URL, then finish the
 * activity and kill the package's background processes.
 */
package jp.co.welvolio.android.module.docomo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Date;

import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.module.CommandIf;
import jp.co.welvolio.android.module.MainActivityCallbackIf;
import jp.co.welvolio.android.util.ReproWrapper;

public class ShowInitDialog implements CommandIf
{

    /**
     * Built with the module factory's needRepro() flag; every tracking and profile call in this
     * class goes through this one instance.
     */
    private ReproWrapper   reproWrapper;

    private MainActivityCallbackIf activity;

    /**
     * Creates the dialog at once, so the activity already holds it through getAlert() by the time
     * execute runs.
     */
    public ShowInitDialog(MainActivityCallbackIf activity) {
        this.activity = activity;
        this.reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
        Log.i("ShowInitDialog", "activity:"+ this.activity);
        //ダイアログを作成
        this.initDialog();
    }

    /**
     * Inflates entry_dialog, wires all four buttons and stores the dialog in the activity; nothing
     * is shown here.
     */
    public void initDialog() {
        final Dialog alert = new Dialog(activity.getContext());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close it, so the user has to pick one of the
        // four buttons.
        alert.setCancelable(false);
        View view = this.activity.getInflater().inflate(R.layout.entry_dialog, null);
        alert.setContentView(view);

        Button freeButton = (Button)view.findViewById(R.id.free_button);
        Button payButton = (Button)view.findViewById(R.id.pay_button);
        Button loginButton = (Button)view.findViewById(R.id.login_button);
        Button cancelButton = (Button)view.findViewById(R.id.cancel);

        freeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Each handler acts only while getAlert() returns a dialog, and each one ends by
                // passing null to setAlert.
                if(ShowInitDialog.this.activity.getAlert() != null) {
                    XyAccountManager.setFree();
                    ShowInitDialog.this.activity.initDictionary();

                    // GA
                    XyApplication
                            .getInstance()
                            .sendEvent(
                                    GaEventMeta.CategotyType.会員登録.name(),
                                    GaEventMeta.ActionType.無料会員登録.name(),
                                    "アプリ起動");

                    ShowInitDialog.this.activity.getAlert().dismiss();
                    ShowInitDialog.this.activity.setAlert(null);

                    // Repro タグ設定
                    ShowInitDialog.this.reproWrapper.setStringUserProfile(ShowInitDialog.this.activity.getString(R.string.repro_profile_3), "無料");
                    Log.d("Repro_tracking_profile", ShowInitDialog.this.activity.getString(R.string.repro_profile_3) + ": 無料");
                    // Repro タグ追跡
                    ShowInitDialog.this.reproWrapper.track(ShowInitDialog.this.activity.getString(R.string.repro_track_2));
                    Log.d("Repro_tracking", ShowInitDialog.this.activity.getString(R.string.repro_track_2));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Cancel only finishes the activity; unlike pay and login it does not call
                // finishApplication.
                if(ShowInitDialog.this.activity.getAlert() != null) {
                    ShowInitDialog.this.activity.getAlert().dismiss();
                    ShowInitDialog.this.activity.setAlert(null);
                    ShowInitDialog.this.activity.finish();
                }
            }
        });

        // Pay and login send the same event, repro_track_3, and differ only in the page path
        // appended to the secure top URL.
        payButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(ShowInitDialog.this.activity.getAlert() != null) {
                    // Reporタグを送信
                    ShowInitDialog.this.reproWrapper.track(ShowInitDialog.this.activity.getString(R.string.repro_track_3));
                    Log.d("Repro_tracking", ShowInitDialog.this.activity.getString(R.string.repro_track_3));
                    // 申し込みTOPページを開く
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.smtapp_secure_top_url)+activity.getString(R.string.entry_page_path)));
                    // The URL is a plain concatenation of two string resources, so the path
                    // resource must carry any separating slash itself; the page is opened before
                    // this activity is finished.
                    ShowInitDialog.this.activity.startActivity(intent);
                    ShowInitDialog.this.activity.getAlert().dismiss();
                    finishApplication(ShowInitDialog.this.activity);
                    // The reference is cleared only after finishApplication has returned.
                    ShowInitDialog.this.activity.setAlert(null);
                }

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(ShowInitDialog.this.activity.getAlert() != null) {
                    // Reporタグを送信
                    ShowInitDialog.this.reproWrapper.track(ShowInitDialog.this.activity.getString(R.string.repro_track_3));
                    Log.d("Repro_tracking", ShowInitDialog.this.activity.getString(R.string.repro_track_3));
                    // ログインTOPページを開く
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.smtapp_secure_top_url)+activity.getString(R.string.login_page_path)));
                    ShowInitDialog.this.activity.startActivity(intent);
                    ShowInitDialog.this.activity.getAlert().dismiss();
                    finishApplication(ShowInitDialog.this.activity);
                    ShowInitDialog.this.activity.setAlert(null);
                }
            }
        });

        // The dialog is stored but not shown; execute shows it.
        activity.setAlert(alert);



    }

    /**
     * 認証ダイアログを表示する
     */
    @Override
    public void execute() {
        // Shows the dialog built in the constructor, tracks repro_track_1, and stores
        // getExecutedDate() as a date profile value; that value goes through new Date(long), so it
        // is read as milliseconds since the epoch.
        Log.i("ShowInitDialog", "title:" + activity.getString(R.string.auth_title));
        // ダイアログを表示
        this.activity.getAlert().show();

        // Repro タグ追跡
        reproWrapper.track(this.activity.getString(R.string.repro_track_1));
        Log.d("Repro_tracking", this.activity.getString(R.string.repro_track_1));
        // Repro タグ設定
        reproWrapper.setDateUserProfile(this.activity.getString(R.string.repro_profile_1), new Date(XyApplication.getInstance().getExecutedDate()));
        Log.d("Repro_tracking_profile", this.activity.getString(R.string.repro_profile_1) + ": "+ new Date(XyApplication.getInstance().getExecutedDate()));
    }

    /**
     * Locks on the activity object so two calls on the same activity do not interleave, finishes
     * the activity first, then asks ActivityManager to kill this package's background processes.
     */
    public void finishApplication(MainActivityCallbackIf activity){
        synchronized (activity) {
            activity.finish();		//Activityを終了する
            // バックグラウンドプロセスを終了する
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and does not
            // end a process that is in the foreground.
            am.killBackgroundProcesses(activity.getPackageName());
        }
    }

}
