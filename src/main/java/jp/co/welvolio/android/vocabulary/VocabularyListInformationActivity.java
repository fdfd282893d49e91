/*
 * Shows a fixed information screen inside a tab: onCreateView inflates the
 * vocabulary_list_information layout and sets its body TextView to the
 * vocabulary_list_information_body string passed through Util.getFromHtml.
 */
package jp.co.welvolio.android.vocabulary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.util.Util;

@GaScreen(name="単語帳について")
public class VocabularyListInformationActivity extends BaseTabChildFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to its
		// container itself.
		View view = inflater.inflate(R.layout.vocabulary_list_information, parent, false);

		TextView bodyView = (TextView) view.findViewById(R.id.vocabulary_list_information_body);
		bodyView.setText(Util.getFromHtml(getString(R.string.vocabulary_list_information_body)));
		return view;
	}

}
