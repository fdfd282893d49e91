/*
 * Runs the withdrawal questionnaire. The user either sends a reason and comment or skips the
 * questions, and both paths end in withdraw() followed by killing the app's own process.
 * sendEnquete checks that a reason is chosen and posts the answers, with the stored member uid and
 * carrier, through AsyncRequestTask. It withdraws only after a successful response and a tap on
 * the thank-you dialog's OK. withdraw() opens the withdrawal web page, calls
 * XyAccountManager.setNop and deletes the current NCMBInstallation.
 */
package jp.co.welvolio.android.information;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calralix.cloud.mb.NCMBInstallation;

import java.util.Hashtable;
import java.util.Map;

import jp.co.welvolio.android.APIHandler;
import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

/**
 * 退会アンケートアクティビティ
 *
 */
@GaScreen(name="退会アンケート")
public class WithdrawEnqueteActivity extends BaseTabChildFragment {

	private View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and both listeners are built once and reused on later onCreateView calls.
		if (view == null) {
			view = inflater.inflate(R.layout.withdraw_enquete, container,
					false);
			//アンケートに答えずに退会
			Button btn = (Button)view.findViewById(R.id.withdraw_no_enquete_button);
			// Skipping the questionnaire withdraws at once with no request sent. killProcess then
			// ends this process, so nothing after it runs.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 退会処理
					withdraw();
					//アプリケーションの終了
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

			//送信ボタン
			btn = (Button)view.findViewById(R.id.withdraw_button);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEnquete();
				}
			});
		}
		return view;
	}

	//アンケートの送信処理
	private boolean sendEnquete() {
		//退会理由
		int checkedId = ((RadioGroup)getView().findViewById(R.id.withdraw_enquete_radio_group)).getCheckedRadioButtonId();
		//コメント
		TextView commentText = (TextView)getView().findViewById(R.id.withdraw_enquete_comment);
		CharSequence charSequence = commentText.getText();
		//エラーチェック
		if(checkedId < 0) {
			AlertDialog.Builder dlg;
			dlg = new AlertDialog.Builder(getContext());
	    	dlg.setTitle(getString(R.string.input_error));
	    	dlg.setMessage(getString(R.string.withdraw_enquete_reason_error_message));
	    	dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.cancel();
	    		}
	    	});
	    	dlg.show();
			return false;
		}

		int reason;
		// Maps the five radio buttons to reasons 1 to 5. Any other checked id is sent as 0.
		if (checkedId == R.id.withdraw_enquete_radio_1) {
			reason = 1;
		} else if (checkedId == R.id.withdraw_enquete_radio_2) {
			reason = 2;
		} else if (checkedId == R.id.withdraw_enquete_radio_3) {
			reason = 3;
		} else if (checkedId == R.id.withdraw_enquete_radio_4) {
			reason = 4;
		} else if (checkedId == R.id.withdraw_enquete_radio_5) {
			reason = 5;
		} else {
			reason = 0;
		}

		//アンケート送信
		APIRequest req = new APIRequest();
		String url = getString(R.string.smtapp_top_url) + getString(R.string.smtapp_question_answer) ;
		req.setUrl(url);
		Map<String, String> reqParams = new Hashtable<String, String>();
		// The questionnaire id and the choice count are both sent as "2". enquete1 carries the
		// reason number, and enquete2 carries the comment text, which is empty if nothing was
		// typed.
		reqParams.put(APIParamType.enqid.getName() , Integer.toString(2));
		reqParams.put(APIParamType.choicecount.getName(), Integer.toString(2));
		reqParams.put(APIParamType.enquete1.getName(), Integer.toString(reason));
		reqParams.put(APIParamType.enquete2.getName(), charSequence.toString());
		String openId = "";
		String smtapp = "";
		PreferenceAccesser accesser = new PreferenceAccesser(getContext().getApplicationContext());
		openId = accesser.getString("key_member_uid", "");
		smtapp = accesser.getString("key_carrier", "");
		reqParams.put(APIParamType.openId.getName() , openId);
		reqParams.put(APIParamType.smtapp.getName() , smtapp);
		req.setParams(reqParams);

		AsyncRequestTask task = new AsyncRequestTask(new APIHandler() {
			@Override
			public void handleAPIResponse(APIResponse response) {
				Util util = new Util();

				// When responseErrorProcess reports failure the handler stops here, so no
				// thank-you dialog appears and no withdrawal happens.
				if(!util.responseErrorProcess(getActivity(), response)) {
					return;
				}

				AlertDialog.Builder dlg;
				dlg = new AlertDialog.Builder(getContext());
		    	dlg.setMessage(getString(R.string.withdraw_enquete_thanks_message));
		    	// Withdrawal happens only when OK is tapped: withdraw() runs, the dialog is
		    	// dismissed, and then the process is killed.
		    	dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			//退会処理
		    			withdraw();
		    			dialog.dismiss();
		    			//アプリケーションの終了
		    			android.os.Process.killProcess(android.os.Process.myPid());
		    		}
		    	});
		    	dlg.show();

			}
		}, getMainActivity());
		task.execute(req);

		// This always returns false. The request runs asynchronously, so its outcome is seen only
		// in the handler above.
		return false;
	}


	//退会処理
	private boolean withdraw() {
		// If any step throws, the later steps are skipped and false is returned. For example, a
		// failing startActivity leaves setNop and deleteNCMB uncalled. Both callers ignore the
		// result.
		try {
			String url = XyApplication.getModuleFactory().getWithdrawWebUrl();
			Log.i("withdraw", "url=[" + url + "]");
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			//会員IDをクリア
			XyAccountManager.setNop();
			// deleteNCMB catches its own exceptions and only logs them, so a failed deletion
			// neither stops withdraw nor changes its result.
			deleteNCMB();
		} catch(Throwable t) {
			t.printStackTrace();
			return false;
		}
		return true;
	}

    private void deleteNCMB() {
        try {
			NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
			installation.delete();
        } catch(Exception e)  {
			Log.w("WithdrawEnqueteActivity", "NCMBに登録されているデバイス削除に失敗しました:"+ e.getMessage());
        }
    }

}
