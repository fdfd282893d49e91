/*
 * A feedback form. The send button checks name, mail address and comment in that order and shows
 * the first failure in an error dialog. Valid input opens a confirmation dialog; confirming posts
 * the three values as named parameters to the comment endpoint through AsyncRequestTask.
 * handleAPIResponse shows a success message only for an OK result code. A second button opens the
 * privacy policy page through an ACTION_VIEW intent, and two WebViews show HTML notes from string
 * resources.
 */
package jp.co.welvolio.android.information;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.types.APIResultType;
import jp.co.welvolio.android.util.Util;

@GaScreen(name="ご意見・ご要望")
public class PopularityActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popularity, parent, false);

		Button sendButton = (Button)view.findViewById(R.id.popularity_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendPopularity();
			}
		});
		Button privacyPolicyButton = (Button)view.findViewById(R.id.popularity_about_privacy);
		privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.smtapp_secure_top_url)
						+ getString(R.string.privacy_policy_path));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// SINGLE_TOP reuses the target activity when it is already on top instead of
				// stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		WebView otherWayView = (WebView) view.findViewById(R.id.popularity_other_way_body);
		loadHTML(otherWayView, getString(R.string.popularity_other_way_body));

		WebView commentAnnotationView = (WebView) view.findViewById(R.id.popularity_comment_annotation);
		loadHTML(commentAnnotationView, getString(R.string.popularity_comment_annotation));

		return view;
	}

	private void sendPopularity() {
		// Fields are read from getView at click time, so this needs the fragment's view to exist.
		TextView nameView = (TextView) getView().findViewById(R.id.popularity_name);
		TextView mailAddressView = (TextView) getView().findViewById(R.id.popularity_mail_address);
		TextView commentView = (TextView) getView().findViewById(R.id.popularity_comment);
		CharSequence name = nameView.getText();
		CharSequence mailAddress = mailAddressView.getText();
		CharSequence comment = commentView.getText();
		String errorMessage = null;
		// Checks stop at the first failure, so only one message is shown; for example, an empty
		// name hides an invalid address.
		if (Util.isEmpty(name)) {
			errorMessage = getString(R.string.empty_name_message);
		} else if (Util.isEmpty(mailAddress)) {
			errorMessage = getString(R.string.empty_mail_message);
		} else if (!Util.isMailAddr(mailAddress.toString())) {
			errorMessage = getString(R.string.invalid_mail_message);
		} else if (Util.isEmpty(comment)) {
			errorMessage = getString(R.string.empty_comment_message);
		}

		// errorMessage is still null only when every check has passed.
		if (Util.isNotEmpty(errorMessage)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
			builder.setTitle(getString(R.string.input_error));
			builder.setMessage(errorMessage);
			builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}

		// The inputs are turned into strings only when the user confirms, inside the positive
		// button's handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
		builder.setMessage(getString(R.string.send_confirm_title));
		builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.send_confirm),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				APIRequest request = new APIRequest();
				request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_comment_send));
				Map<String, String> params = new Hashtable<String, String>();
				params.put(APIParamType.name.getName(), name.toString());
				params.put(APIParamType.mailAdd.getName(), mailAddress.toString());
				params.put(APIParamType.comment.getName(), comment.toString());
				request.setParams(params);
				// The task is given this fragment, and the request carries the URL and the three
				// parameters.
				new AsyncRequestTask(PopularityActivity.this).execute(request);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void handleAPIResponse(APIResponse response) {
		// Any other result code shows nothing.
		if (response.getResultType() == APIResultType.OK.getCode()) {
			String message = getString(R.string.popularity_send_ok_message);
			AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}
