/*
 * Shows one usage/legend text page: the title comes from the "header_title" argument, and the body
 * comes from InformationXMLParser, is rewritten into HTML and is loaded into a WebView. initView
 * runs on every onResume, so the page is parsed and reloaded each time the fragment returns.
 */
package jp.co.welvolio.android.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.types.GaijiType;

/**
 * 使い方・用例アクティビティ
 *
 */
@GaScreen(name="使い方・凡例(詳細)")
public class UsagePrecedentTextActivity extends BaseTabChildFragment {

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first inflated view is reused on later calls.
		if (view == null) {
			view = inflater.inflate(R.layout.usage_precedent_text,
					container, false);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

	private void initView() {
		// タイトル
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText(getArguments().getString("header_title"));

		// 本文
		StringBuilder bdr = new StringBuilder();
		InformationXMLParser parser = new InformationXMLParser(getContext().getApplicationContext());

		// getDicId must hold a decimal integer or parseInt throws. A missing "sentence_type"
		// passes -1. Tabs are stripped before the scan below.
		String xml = parser.parseXml(getArguments().getInt(
				"sentence_type", -1), Integer
				.parseInt(getDicId()),
				getArguments().getString("header_title"),
				InformationXMLParser.BODY_TYPE_TEXT).replace("\t", "");

		WebView bodyText = (WebView) getView().findViewById(R.id.usage_body);

		// 外字、改行処理
		int size = xml.length();
		for (int i = 0; i < size; i++) {
			char c = xml.charAt(i);
			// Each '<...>' run becomes an img tag whose file name GaijiType looks up from the text
			// between the brackets. With no closing '>', the '<' and all remaining text are copied
			// as they are.
			if (c == '<') {
				// 直前が改行なら消す
				if (bdr.length() > 0 && bdr.charAt(bdr.length() - 1) == '\n') {
					bdr.deleteCharAt(bdr.length() - 1);
				}
				// タグ要素の抽出
				boolean flag = false;
				StringBuilder tag = new StringBuilder();
				while (i + 1 < size) {
					i++;
					char t = xml.charAt(i);
					if (t == '>') {
						flag = true;
						break;
					}
					tag.append(t);
				}
				if (flag) {
					bdr.append("<img src=\""
							+ GaijiType.getImageFileNameByName(tag.toString())
							+ "\" />");
				} else {
					bdr.append("<");
					bdr.append(tag.toString());
				}
				continue;
			}
			// 改行処理
			if (c == '\n') {
				// The newline itself is kept after the <br />. For example, "a\n<x>" becomes "a<br
				// />" plus the img tag, because the '<' branch first drops that trailing newline.
				bdr.append("<br />");
			}
			bdr.append(c);
		}
		String bodyData = bdr.toString();
		String mime = "text/html";
		String encode = "UTF-8";
		// This base URL lets the relative img file names resolve against the app's drawable
		// resources.
		bodyText.loadDataWithBaseURL("file:///android_res/drawable/", bodyData,
				mime, encode, "");

	}

}
