/*
 * Reads a Shift_JIS XML asset, either usage notes or legends, with a pull parser and builds plain
 * text from the section for one dictionary ID. In header mode it returns every header of that
 * dictionary, each followed by a comma, for the caller to split. In text mode it returns the body
 * under the one header equal to headerTitle. A single forward pass is steered by flags for a
 * matching dic, a matching header and pending gi output. It stops at the close of the matching
 * dic, and any exception returns an empty string.
 */
package jp.co.welvolio.android.information;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import jp.co.welvolio.android.util.Util;

import org.xmlpull.v1.XmlPullParser;

/**
 * お知らせ（使い方・凡例）のxmlパーサ
 *
 */
public class InformationXMLParser {
	public static int SENTENTCE_TYPE_USAGE = 0;
	public static int SENTENTCE_TYPE_PRECEDENT = 1;
	public static int SENTENTCE_TYPE_HOW_TO_USE = 2;
	/**
	 * Output modes for parseXml: a comma list of headers, or one section's body.
	 */
	public static int BODY_TYPE_HEADER = 0;
	public static int BODY_TYPE_TEXT = 1;
	private static final String ENCODE = "Shift_JIS";
	private final Context context;

	public InformationXMLParser(Context context){
		this.context = context;
	}

	/**
	 * headerTitle is read only in body mode.
	 */
	public String parseXml(int sentenceType, int dicId, String headerTitle, int type) {
		StringBuilder text = new StringBuilder(10000);
		AssetManager am = context.getAssets();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		InputStreamReader input = null;
		try {
			if (sentenceType == SENTENTCE_TYPE_USAGE) {
				input = new InputStreamReader(am.open("use.xml"), ENCODE);
			}else if (sentenceType == SENTENTCE_TYPE_PRECEDENT) {
				input = new InputStreamReader(am.open("hanrei.xml"), ENCODE);
			}
			xmlPullParser.setInput(input);

			int eventType = xmlPullParser.getEventType();
			boolean isEnd = false;
			String tagName = null;
			boolean isTargetDic = false;
			boolean isTargetMessage = false;
			boolean addStartGi = false;
			boolean addEndGi = false;
			boolean useNumbered = false;
			int messageNumber = 0;
			while (eventType != XmlPullParser.END_DOCUMENT && !isEnd) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// The name is kept after the start tag so the next TEXT event knows its
						// element; END_TAG resets it to empty.
						tagName = xmlPullParser.getName().toLowerCase();

						// 本文取得時は対象の辞書・見出しの中のタグだけを処理する
						if (BODY_TYPE_TEXT != type
								|| !isTargetDic
								|| !isTargetMessage) {
							break;
						}
						if (tagName.equals("message")) {
							String numbered = xmlPullParser.getAttributeValue(null, "num");
							// Numbering turns on when num is empty or yes in any case; other
							// values leave the flag as it was, and each closing message clears it.
							if (Util.isEmpty(numbered) || "yes".equalsIgnoreCase(numbered)) {
								useNumbered = true;
							}
						}else if (tagName.equals("gi")) {
							int count = xmlPullParser.getAttributeCount();
							// A gi with no attributes defers output: the next TEXT is written
							// wrapped in angle brackets. With attributes, the first attribute's
							// value is wrapped and written at once.
							if (count <= 0) {
								addStartGi = true;
							}else {
								String name = xmlPullParser.getAttributeValue(0);
								text.append("<" + name + ">");
							}
						}
						if (tagName.equals("br")) {
							text.append("\n");
						}
						if (tagName.equals("copyright")) {
							Calendar calendar = Calendar.getInstance();
							text.append(calendar.get(Calendar.YEAR));
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xmlPullParser.getName().toLowerCase();

						// Closing the matching dic ends the loop, so later dictionaries are never
						// read.
						if (tagName.equals("dic")) {
							if (isTargetDic) {
								isEnd = true;
							}
						}
						// Closing content ends the selected header's body.
						if (tagName.equals("content")) {
							if (isTargetMessage) {
								isTargetMessage = false;
							}
						}
						// 閉じるタグの場合の処理
						if (isTargetMessage
								&& isTargetDic) {
							if (tagName.equals("other")
									|| tagName.equals("hyoki")
									|| tagName.equals("sample")) {
								text.append("\n");
							}else if (tagName.equals("message")) {
								// Messages are separated by a blank line.
								text.append("\n\n");
								useNumbered = false;
							}
						}
						// 閉じるタグの場合の処理
						if (isTargetMessage
								&& isTargetDic
								&& type == BODY_TYPE_TEXT) {
							if (tagName.equals("gi")) {
								addEndGi = true;
							}
						}
						tagName = "";
						break;
					case XmlPullParser.TEXT:
						// Pending gi flags win over every other rule and each consumes exactly one
						// TEXT event.
						if (addStartGi) {
							addStartGi = false;
							text.append("<" + xmlPullParser.getText() + ">");
							break;
						}
						if (addEndGi) {
							addEndGi = false;
							text.append(xmlPullParser.getText());
							break;
						}

						if (tagName.equals("dic-id")) {
							// The dic-id text must parse as an integer; if not, the exception
							// makes the call return an empty string.
							int dicid = Integer.parseInt(xmlPullParser.getText());
							if (dicid == dicId) {
								isTargetDic = true;
							}else {
								isTargetDic = false;
							}
						}
						if (isTargetDic) {
							if (type == BODY_TYPE_HEADER) {
								if (tagName.equals("header")) {
									// Example: headers A and B give "A,B,".
									text.append(xmlPullParser.getText() + ",");
								}
							}else if (type == BODY_TYPE_TEXT) {
								if (tagName.equalsIgnoreCase("header")) {
									// The match is exact string equality, whitespace included.
									if(headerTitle.equals(xmlPullParser.getText())){
										isTargetMessage = true;
									}
								}

								if (isTargetMessage) {
									if (tagName.equals("message")) {
										if (useNumbered) {
											messageNumber ++;
											text.append(messageNumber + ". ");
										}
										text.append(xmlPullParser.getText());
									}else if (tagName.equals("")) {
										// An empty tag name means text after a closing tag inside
										// the section, such as words following a gi.
										text.append(xmlPullParser.getText());
									}else {
										if (tagName.equals("other")
												|| tagName.equals("hyoki")
												|| tagName.equals("sub")
												|| tagName.equals("sup")
												|| tagName.equals("sample")) {
											text.append(xmlPullParser.getText());
										}
										// Text in any other element resets the count, so the next
										// numbered message starts again at 1.
										messageNumber = 0;
									}
								}
							}
						}
						break;
					default:

				}
				eventType = xmlPullParser.next();
			}
		}catch(Exception e) {
			e.printStackTrace();
			return "";
		}finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return text.toString();
	}

}
