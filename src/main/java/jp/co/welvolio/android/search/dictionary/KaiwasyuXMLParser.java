/*
 * Reads a Shift_JIS XML asset with a pull parser and fills one KaiwasyuIndex (language name,
 * corners, their bamen ids and names) and one KaiwasyuDetail (bamen groups of hyougen entries with
 * their language items, contents and sources). ParseXml walks the events once and keeps a stack of
 * open tag names, so text is routed by its innermost element and each end tag is checked against
 * its start. Every step writes into the most recently added corner, bamen map or hyougen, so the
 * order of elements in the document decides where data lands. Callers run ParseXml first and then
 * read the two results through the getters.
 */
package jp.co.welvolio.android.search.dictionary;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.InputStreamReader;
import java.util.SortedMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class KaiwasyuXMLParser {
	/**
	 * The asset bytes are decoded with this charset by the InputStreamReader, and the parser only
	 * ever sees the resulting characters.
	 */
	private static final String XML_ENCODE_NAME = "Shift_JIS";
	private final Context context;
	private final String xmlFileName;
	/**
	 * Both results are created once in the constructor with the same language and filled in place
	 * by ParseXml, so the getters return the same instances before and after parsing.
	 */
	private final KaiwasyuIndex kaiwasyuIndex;
	private final KaiwasyuDetail kaiwasyuDetail;
	
	
	public KaiwasyuIndex getKaiwasyuIndex(){
		return this.kaiwasyuIndex;
	}
	
	
	public KaiwasyuDetail getKaiwasyuDetail(){
		return this.kaiwasyuDetail;
	}
	
	
	/**
	 * Constructor
	 */
	public KaiwasyuXMLParser(Context context, String xmlFileName, KaiwasyuLanguage language){
		this.context = context;
		this.xmlFileName = xmlFileName;
		this.kaiwasyuIndex = new KaiwasyuIndex(language);
		this.kaiwasyuDetail = new KaiwasyuDetail(language);
	}
	
	
	/**
	 * XMLファイルのパース
	 */
	public void ParseXml() {
		AssetManager am = this.context.getAssets();
		XmlPullParser parser = Xml.newPullParser();
		InputStreamReader isr = null;
		
		try {
			// A missing asset or unknown charset throws here and goes to the catch below, so
			// nothing is added to the index or detail.
			isr = new InputStreamReader(am.open(xmlFileName), XML_ENCODE_NAME);
			parser.setInput(isr);

			int eventType = parser.getEventType();
			// Holds the name of the previous start tag, whatever end tags came in between; only
			// the item branch reads it.
			String prevTagName = null;
			// Mirrors the chain of open elements; its top is the element whose text is being read.
			Stack<String> stack = new Stack<String>();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String strTagFullName;
				KaiwasyuDetail.HyougenItem hyougenItem;
				SortedMap<String,KaiwasyuDetail.Hyougen> 
						KaiwasyuDetailHyougenMap;
				KaiwasyuDetail.Hyougen kaiwasyuDetailHyougen; 
				String strTagName = "";
				switch (eventType) {
				case XmlPullParser.START_TAG:
					strTagName = parser.getName();
					stack.push(strTagName);
					if(strTagName.equals("corner")){
						// 出現場面の定義の開始
						KaiwasyuIndex.Corner kaiwasyuIndexCorner = kaiwasyuIndex.new Corner();
						kaiwasyuIndex.getCornerMap().add(kaiwasyuIndexCorner);
						// id属性の取得
						strTagFullName = this.getAttributeValue(parser,"id");
						if(strTagFullName != null){
							// convertId normalizes the id, e.g. "ab1-2" becomes "ab001-002".
							kaiwasyuIndexCorner.setCornerId(convertId(strTagFullName));
						}
					}
					else
					if(strTagName.equals("bamen")){
						// bamen id属性の取得→シーンに追加
						strTagFullName = this.getAttributeValue(parser,"id");
						if(strTagFullName != null){
							strTagFullName = convertId(strTagFullName);
							// Indexのbamenに追加
							KaiwasyuIndex.Corner kaiwasyuIndexCorner = kaiwasyuIndex.getCornerMap().get(kaiwasyuIndex.getCornerMap().size()-1);
							// The bamen is stored with an empty name first; the TEXT event of the
							// same element fills the name in later through lastKey.
							kaiwasyuIndexCorner.getBamenMap().put(strTagFullName,"");
							// Detailのbamenに追加
							kaiwasyuDetail.addBamen(strTagFullName);
						}
					}
					else
					if(strTagName.equals("item")){
						// 直前がlistエレメントか、cornerエレメントの場合に
						if("list".equals(prevTagName) || "corner".equals(prevTagName)){
							// 追加
							KaiwasyuIndex.Corner kaiwasyuIndexCorner = kaiwasyuIndex.getCornerMap().get(kaiwasyuIndex.getCornerMap().size()-1);
							// Only an item whose preceding start tag was list or corner adds the
							// current corner's id to the detail as a bamen; later sibling items
							// follow other start tags and add nothing.
							kaiwasyuDetail.addBamen(kaiwasyuIndexCorner.getCornerId());
						}
					}
					else
					if(strTagName.equals("hyougen")){
						// 表現の開始
						// id属性の取得
						strTagFullName = this.getAttributeValue(parser,"id");
						if(strTagFullName != null){
							strTagFullName = this.convertId(strTagFullName);
							// 表現を追加
							KaiwasyuDetailHyougenMap = kaiwasyuDetail.getLastHyougenMap();
							// Keyed by the converted id, so a repeated id replaces the earlier
							// Hyougen in the same map.
							KaiwasyuDetailHyougenMap.put(strTagFullName, kaiwasyuDetail.new Hyougen(strTagFullName));
						}
					}
					else
					if(strTagName.equals("fr") || strTagName.equals("jp") || strTagName.equals("en") || strTagName.equals("ge")){
						// Hyougenのworkingを取得
						KaiwasyuDetailHyougenMap = kaiwasyuDetail.getLastHyougenMap();
						// lastKey returns the greatest key of this SortedMap, which is the newest
						// entry only while ids arrive in ascending order; on an empty map it
						// throws and the parse ends.
						kaiwasyuDetailHyougen = KaiwasyuDetailHyougenMap.get(KaiwasyuDetailHyougenMap.lastKey());
						// Hyougenタグ以外の言語を示すタグの場合
						hyougenItem = kaiwasyuDetail.new HyougenItem();
						// fr, en and ge map to their languages; jp maps to Japanese.
						hyougenItem.setLanguage(LanguageString2EnumValue(strTagName));
						kaiwasyuDetailHyougen.getOthersHyougenList().add(hyougenItem);
					}
					// 直前の開始タグ名を保持
					prevTagName = strTagName;
					break;

				case XmlPullParser.END_TAG:
					strTagName = parser.getName();
					// The pop comes before the compare, so the stack stays in step even when the
					// mismatch exception is thrown.
					strTagFullName = stack.pop();
					if (!strTagFullName.equals(strTagName)) {
						throw new Exception("tag is disagreement. start["
								+ strTagFullName + "] end[" + strTagName + "]");
					}
					break;
				case XmlPullParser.TEXT:
					String dataString = stack.peek();
					strTagFullName = parser.getText();
					// Only empty text is skipped; whitespace between child tags is not, so it
					// reaches the branch of the enclosing element.
					if(strTagFullName.length() > 0){
						if (dataString.equals("gengo")) {
							// 言語のセット
							kaiwasyuIndex.setLanguageName(strTagFullName);
						} else if(dataString.equals("corner")){
							// 出現場面のセット
							KaiwasyuIndex.Corner kaiwasyuIndexCorner = kaiwasyuIndex.getCornerMap().get(kaiwasyuIndex.getCornerMap().size()-1);
							kaiwasyuIndexCorner.setCornerName(strTagFullName);
						} else if(dataString.equals("bamen")){
							// 出現場面配下の場面のセット
							KaiwasyuIndex.Corner kaiwasyuIndexCorner = kaiwasyuIndex.getCornerMap().get(kaiwasyuIndex.getCornerMap().size()-1);
							// Fills the name of the bamen under the greatest key, which is the one
							// stored with an empty name at its start tag if ids ascend.
							kaiwasyuIndexCorner.getBamenMap().put(kaiwasyuIndexCorner.getBamenMap().lastKey(), strTagFullName);
						} else if(dataString.equals("hyougen")){
							// Hyougenのworkingを取得
							KaiwasyuDetailHyougenMap = kaiwasyuDetail.getLastHyougenMap();
							kaiwasyuDetailHyougen = KaiwasyuDetailHyougenMap.get(KaiwasyuDetailHyougenMap.lastKey());
							// Hyougenタグの場合
							// ->Hyougen自身は言語を持たない(Hyougenの配下に言語タグが付くので)ので、
							//   Detail側の言語をセット
							kaiwasyuDetailHyougen.getHyougen().setLanguage(kaiwasyuDetail.getLanguage());
							// 表現本文を追加
							kaiwasyuDetailHyougen.getHyougen().getContents().add(kaiwasyuDetail.new Contents("", strTagFullName));
						} else if(dataString.equals("fr")
								|| dataString.equals("jp")
								|| dataString.equals("en")
								|| dataString.equals("ge")
								|| dataString.equals("re")
								|| dataString.equals("sup")
								|| dataString.equals("r")
								){
							// Hyougenのworkingを取得
							KaiwasyuDetailHyougenMap = kaiwasyuDetail.getLastHyougenMap();
							kaiwasyuDetailHyougen = KaiwasyuDetailHyougenMap.get(KaiwasyuDetailHyougenMap.lastKey());
							// 表現本文（及び、関連語）を追加
							if(stack.contains("hyougen")){
								// hyougenタグの配下
								hyougenItem = kaiwasyuDetailHyougen.getHyougen();
							}
							else{
								// With no language item yet this calls get(-1) and ends the parse;
								// the jinmei branch checks the size instead.
								hyougenItem = kaiwasyuDetailHyougen.getOthersHyougenList().get(kaiwasyuDetailHyougen.getOthersHyougenList().size()-1);
							}
							// re, sup and r keep their tag name as the content type and the
							// language tags get an empty type, e.g. text inside sup becomes
							// Contents("sup", text).
							hyougenItem.getContents().add(kaiwasyuDetail.new Contents(( dataString.equals("re") || dataString.equals("sup") || dataString.equals("r") ) ? dataString : "",strTagFullName));
						} else if (dataString.equals("jinmei")) {
							// Hyougenのworkingを取得
							KaiwasyuDetailHyougenMap = kaiwasyuDetail.getLastHyougenMap();
							kaiwasyuDetailHyougen = KaiwasyuDetailHyougenMap.get(KaiwasyuDetailHyougenMap.lastKey());
							// 出典の場合、人名を取得
							if(stack.contains("hyougen")){
								// hyougenタグの配下
								hyougenItem = kaiwasyuDetailHyougen.getHyougen();
							}
							else{
								if(kaiwasyuDetailHyougen.getOthersHyougenList().size() == 0){
									// A jinmei outside hyougen that has no language item to attach
									// to is dropped.
									hyougenItem = null;
								}
								else{
									hyougenItem = kaiwasyuDetailHyougen.getOthersHyougenList().get(kaiwasyuDetailHyougen.getOthersHyougenList().size()-1);
								}
							}
							if(hyougenItem != null){
								// 出典を追加
								KaiwasyuDetail.Shutten shutten = kaiwasyuDetail.new Shutten();
								shutten.setJinmei(strTagFullName);
								hyougenItem.getShuttenList().add(shutten);
							}
						}
					}
					break;
				}
				// 次のイベント
				eventType = parser.next();
			}
		}catch(Exception e){
			// The exception is only logged, so the index and detail keep whatever was added before
			// the failure.
			Log.w("KaiwasyuXMLParser.ParseXml", "Parse Exception", e);

		}finally {
			// The reader is closed on success and on failure alike, and a failing close is
			// ignored.
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}		
	}

	
	/**
	 * Returns the value of the first attribute whose name matches exactly, or null when none does.
	 */
	private String getAttributeValue(XmlPullParser parser,String attribteName){
		String returnValue = null;
		
		for(int i = 0 ; i < parser.getAttributeCount() ; i++){
			if(parser.getAttributeName(i).equals(attribteName)){
				returnValue = parser.getAttributeValue(i);
				break;
			}
		}
		
		return returnValue;
	}

	
	/**
	 * Keeps the first two characters of the first hyphen-separated part and pads every number to
	 * at least three digits, e.g. "kw12-3" gives "kw012-003" and "kw1234" gives "kw1234"; a first
	 * part shorter than two characters or a non-numeric part throws, which ends ParseXml through
	 * its catch.
	 */
	private String convertId(String strID){
		String returnID = strID;
		String[] wktag = strID.split("-");
		
		if(wktag.length > 0){
			StringBuilder returnSB = new StringBuilder();
			// 先頭2文字を出力
			returnSB.append(wktag[0].substring(0,2));
			// 3文字目以降の数値を3桁でゼロうめ
			Integer i = Integer.valueOf(wktag[0].substring(2).trim());
			returnSB.append(String.format("%1$03d",i));
			// ハイフン以降の数値も3桁でゼロうめ
			for(int j = 1 ; j < wktag.length ; j++){
				returnSB.append("-");
				i = Integer.valueOf(wktag[j].trim());
				returnSB.append(String.format("%1$03d",i));
			}
			returnID = returnSB.toString();
		}
		return returnID;
	}
	
	/**
	 * Any tag other than en, fr or ge, including jp, yields Japanese.
	 */
	private KaiwasyuLanguage LanguageString2EnumValue(String languageString){
		KaiwasyuLanguage kValue = KaiwasyuLanguage.Japanese;
		if("en".equals(languageString)){
			kValue = KaiwasyuLanguage.English;
		}
		else
		if("fr".equals(languageString)){
			kValue = KaiwasyuLanguage.French;
		}
		else
		if("ge".equals(languageString)){
			kValue = KaiwasyuLanguage.German;
		}
		else{
			kValue = KaiwasyuLanguage.Japanese;
		}
		return kValue;
	}
	


}
