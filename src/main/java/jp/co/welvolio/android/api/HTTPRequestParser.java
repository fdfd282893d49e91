/*
 * Sends an API request as an HTTP GET and turns the Shift_JIS XML reply into an APIResponse.
 * doRequest builds the query string and opens the connection, then hands the stream to parseXml.
 * parseXml walks the XML with a pull parser. It chooses how to read each element from the response
 * type, which is itself set from the RESPONSE element as the document is read. Elements that no
 * type-specific branch claims fall through to a shared block of response-wide fields. When a
 * debugger is attached, debugInputStream buffers and logs the raw reply before parsing.
 */
package jp.co.welvolio.android.api;

import android.os.Debug;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.welvolio.android.util.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless apart from local variables, so one instance can serve any number of requests in turn.
 */
public class HTTPRequestParser {
	/**
	 * Codes compared with the integer read from the RESPONSE element; they decide which parseXml
	 * branch handles the item elements that follow.
	 */
	public static final int RESPONSE_TYPE_SEARCH_WORD_LIST = 1;
	public static final int RESPONSE_TYPE_SEARCH_WORD_DETAIL = 2;
	public static final int RESPONSE_TYPE_SEARCH_KIGO_LIST = 3;
	public static final int RESPONSE_TYPE_SEARCH_HOTOTOGISU_DETAIL = 4;
	public static final int RESPONSE_TYPE_MONTHLY_WORD_LIST = 5;
	public static final int RESPONSE_TYPE_MYWORD_LIST = 6;
	public static final int RESPONSE_TYPE_HISTORY_LIST = 7;
	public static final int RESPONSE_TYPE_VERION = 8;
	public static final int RESPONSE_TYPE_LOGIN = 9;
	public static final int RESPONSE_TYPE_ACCOUNT = 10;
	public static final int RESPONSE_TYPE_QUESTION = 11;
	public static final int RESPONSE_TYPE_KATUYOU = 12;
	public static final int RESPONSE_TYPE_KATUYOU_DETAIL = 13;
	public static final int RESPONSE_TYPE_KANREN = 14;
	
	public HTTPRequestParser() {
		//do nothing.
	}
	
	/**
	 * Returns the parsed response, or null if URL building, the connection, reading or parsing
	 * throws. The input stream is closed in every case.
	 */
	public APIResponse doRequest(APIRequest request) {
		InputStream is = null;
		StringBuffer url;

		try {
			// リクエストURLを組み立てる
			url = new StringBuffer();
			url.append(request.getUrl());
	
			Map<String, String> params = request.getParams();
			// With no parameters the request URL is used unchanged. If every value is empty,
			// postParams stays empty and the URL is also unchanged.
			if (params.size() > 0) {
				//1. クエリ文字列を組み立てる
				StringBuffer postParams = new StringBuffer();
				Set<String> keys = params.keySet();
				// Parameters appear in the map's key iteration order. For example, {q="abc",
				// page=""} yields "?q=abc", because the empty page is skipped and the first kept
				// pair gets the "?".
				for (String key : keys) {
					// 値が空のパラメータは送らない
					if (Util.isEmpty(params.get(key))) {
						continue;
					}
					
					if (postParams.length() == 0) {
						postParams.append("?");
					} else {
						postParams.append("&");
					}
					postParams.append(key);
					postParams.append("=");
					
					// Only the value is percent-encoded, using Shift_JIS bytes, and a space
					// becomes "+". The key is appended raw, so keys must already be URL-safe.
					postParams.append(URLEncoder.encode(params.get(key), "Shift_JIS"));
				}

				Log.d("HTTP Request URL", url.toString());
				Log.d("HTTP Request params", postParams.toString());
				//2. クエリ文字列をURLに付ける
				url.append(postParams);
			}
			 
	        // Opening the stream performs the GET. There is no explicit timeout or response-code
	        // check here; an HTTP error surfaces as an exception from getInputStream and ends in
	        // the null return below.
	        URL inputStreamUrl = new URL(url.toString());
	        is = inputStreamUrl.openConnection().getInputStream();
	        
	        return parseXml(is, "Shift_JIS");
		} catch (Exception e) {
			// Log.e needs a message, so a substitute text is used when the exception has none.
			Log.e("HTTPRequestParser.doRequest", e.getMessage() == null ? "Exception message is null." : e.getMessage());
			return null;
		} finally {
			// close released resource
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ignored) {
				//do nothing
			}
		}
	}

	/**
	 * Builds one APIResponse with an empty item list and fills it in a single forward pass. Any
	 * exception inside the loop, including a NumberFormatException from a non-numeric RESULT,
	 * RESPONSE, PAGENO, TOTAL, KANJISEARCHTYPE or LOGIN value, makes it return null rather than a
	 * partial result.
	 */
	public APIResponse parseXml(InputStream is, String charset) throws IOException, XmlPullParserException {
		APIResponse result = new APIResponse();
		result.setResponseItemList(new ArrayList<ResponseItem>());
		
		XmlPullParser xmlPullParser = Xml.newPullParser();

		int xmlEventType;
		try {
	        // デバッグ時はレスポンスをログに出力する
	        if (Debug.isDebuggerConnected()) {
	            is = debugInputStream(is, charset);
	        }
	        // The reader decodes with the caller's charset; the XML's own encoding declaration is
	        // not used to pick the decoder.
	        xmlPullParser.setInput(new InputStreamReader(is, charset));

			// Each of these holds the item most recently opened by a WORD element, and later child
			// elements are written into it. kigoId holds a KIGOID seen outside any item until the
			// next WORD consumes it.
			DictionarySearchResultItem resultItem = null;
			DictionarySearchDetialResultItem detialResultItem = null;
			SearchHistoryResultItem historyResultItem = null;
			VocabularyListResultItem myWordResultItem = null;
			String kigoId = null;
			xmlEventType = xmlPullParser.getEventType();
	        while (xmlEventType != XmlPullParser.END_DOCUMENT) {
				// nextText reads an element's text and leaves the parser on its END_TAG, so the
				// next() at the bottom of the loop moves past that element.
				if (xmlEventType == XmlPullParser.START_TAG) {
	                String tag = xmlPullParser.getName();

	                boolean skip = false;
	                // The dispatch reads the response type as set so far. RESPONSE must therefore
	                // come before the item elements; items read earlier are handled under whatever
	                // type was current then.
	                switch(result.getResponseType()) {
	                // A response type of 0 is subdivided by KANJISEARCHTYPE, which must likewise
	                // appear before the WORD elements it governs.
	                case 0:
	                	switch (result.getKanjiSearchType()) {
	                	case 2:
	                	case 3:
	                	case 4:
	                	case 5:
	                	case 6:
	                	case 8:
	                		if (tag.equals("WORD")) {
	                			resultItem = new DictionarySearchResultItem();
	                			result.getResponseItemList().add(resultItem);
	                		} else if (resultItem != null) {
	                			if (tag.equals("WORDID")) {
	                				resultItem.setWordId(xmlPullParser.nextText());
	                			} else if (tag.equals("MIDASHI")) {
	                				resultItem.setMidashi(xmlPullParser.nextText());
	                			}
	                		}
	                		break;
	                	case 7:
	                		if (tag.equals("WORD")) {
	                			detialResultItem = new DictionarySearchDetialResultItem();
	                			result.getResponseItemList().add(detialResultItem);
	                		} else if (detialResultItem != null) {
	                			if (tag.equals("WORDID")) {
	                				detialResultItem.setWordId(xmlPullParser.nextText());
	                			} else if (tag.equals("DETIAL")) {
	                				detialResultItem.setDetail(xmlPullParser.nextText());
	                			} else if (tag.equals("BUSHUYOMI")) {
	                				// BUSHUYOMI may repeat. The list is created on first use and
	                				// each occurrence appends one reading in document order.
	                				List<String> bushuYomi = detialResultItem.getBushuYomi();
	                				if (bushuYomi == null) {
	                					bushuYomi = new ArrayList<String>();
	                					detialResultItem.setBushuYomi(bushuYomi);
	                				}
	                				bushuYomi.add(xmlPullParser.nextText());
	                			}
	                		}
	                		break;
	                	default:
	                		break;
	                	}
	                	// 共通要素も続けて確認する
	                	skip = true;
	                	// skip is always true here, so shared fields such as RESULT or TOTAL are
	                	// still recorded for this type.
	                	break;
	                case RESPONSE_TYPE_SEARCH_WORD_LIST:
	                	if (tag.equals("WORD")){
	                		resultItem = new DictionarySearchResultItem();
	                		result.getResponseItemList().add(resultItem);
	                	} else if (resultItem != null) {
	                		if (tag.equals("DICID")) {
		                		resultItem.setDictId(xmlPullParser.nextText());
		                	} else if (tag.equals("WORDID")) {
		                		resultItem.setWordId(xmlPullParser.nextText());
		                	} else if (tag.equals("MIDASHI")) {
		                		resultItem.setMidashi(xmlPullParser.nextText());
		                	} else if (tag.equals("HOTOID")) {
		                		resultItem.setHotoId(xmlPullParser.nextText());
		                	} else if (tag.equals("KIGOID")) {
		                		resultItem.setKigoId(xmlPullParser.nextText());
		                	} else {
	                			// Unknown child tags of an item, and tags seen before the first
	                			// WORD, are passed to the shared block below.
	                			skip = true;
	                		}
	                	} else {
	                		skip = true;
	                	}
	                	break;
	                // These four types share one element set, so all produce
	                // DictionarySearchDetialResultItem entries.
	                case RESPONSE_TYPE_SEARCH_WORD_DETAIL:
	                case RESPONSE_TYPE_KATUYOU:
	                case RESPONSE_TYPE_KATUYOU_DETAIL:
	                case RESPONSE_TYPE_KANREN:
	                	if (tag.equals("WORD")){
	                		detialResultItem = new DictionarySearchDetialResultItem();
	                		result.getResponseItemList().add(detialResultItem);
	                	} else if (detialResultItem != null) {
	                		if (tag.equals("DICID")) {
	                			detialResultItem.setDictId(xmlPullParser.nextText());
		                	} else if (tag.equals("WORDID")) {
		            			detialResultItem.setWordId(xmlPullParser.nextText());
		                	} else if (tag.equals("DICNAME")) {
		            			detialResultItem.setDicName(xmlPullParser.nextText());
		                	} else if (tag.equals("MIDASHI")) {
		                		detialResultItem.setMidashi(xmlPullParser.nextText());
		                	} else if (tag.equals("DETIAL")) {
		                		detialResultItem.setDetail(xmlPullParser.nextText());
		                	} else if (tag.equals("ISMYWORDREGISTABLE")) {
		                		detialResultItem.setRegistable(xmlPullParser.nextText());
		                	} else {
	                			skip = true;
	                		}
	                	} else {
	                		skip = true;
	                	}
	                	break;
	                case RESPONSE_TYPE_SEARCH_KIGO_LIST:
	                	if (tag.equals("WORD")){
	                		resultItem = new DictionarySearchResultItem();
	                		result.getResponseItemList().add(resultItem);
	                	} else if (resultItem != null) {
	                		if (tag.equals("DICID")) {
		                		resultItem.setDictId(xmlPullParser.nextText());
		                	}  else if (tag.equals("MIDASHI")) {
		                		resultItem.setMidashi(xmlPullParser.nextText());
		                	}  else if (tag.equals("KIGOID")) {
		                		resultItem.setKigoId(xmlPullParser.nextText());
		                	} else {
	                			skip = true;
	                		}
	                	} else {
	                		skip = true;
	                	}
	                	break;
	                case RESPONSE_TYPE_SEARCH_HOTOTOGISU_DETAIL:
	                	// KIGOKAISETU is stored on the response itself, not on an item.
	                	if (tag.equals("KIGOKAISETU")) {
	            			result.setKigoKaisetu(xmlPullParser.nextText());
	                	} else if (tag.equals("WORD")){
	                		detialResultItem = new DictionarySearchDetialResultItem();
	                		// A KIGOID read before this WORD, which went to the shared block
	                		// because no item existed yet, is attached to the new item and
	                		// cleared. It therefore applies to one WORD only. For example, KIGOID
	                		// "5", WORD, WORD gives the first item kigoId "5" and the second none,
	                		// unless the second has its own KIGOID.
	                		if (kigoId != null) {
	                			detialResultItem.setKigoId(kigoId);
	                			kigoId = null;
	                		}
	                		
	                		result.getResponseItemList().add(detialResultItem);
	                	} else if (detialResultItem != null) {
		                	if (tag.equals("DICID")) {
		                		detialResultItem.setDictId(xmlPullParser.nextText());
		                	}  else if (tag.equals("HOTOID")) {
		                		detialResultItem.setHotoId(xmlPullParser.nextText());
		                	}  else if (tag.equals("KIGOID")) {
		                		detialResultItem.setKigoId(xmlPullParser.nextText());
		                	}  else if (tag.equals("DETIAL")) {
		                		detialResultItem.setDetail(xmlPullParser.nextText());
		                	} else {
	                			skip = true;
	                		}
	                	} else {
	                		skip = true;
	                	}
	                	break;
	                case RESPONSE_TYPE_MONTHLY_WORD_LIST:
	                	if (tag.equals("WORD")){
	                		resultItem = new DictionarySearchResultItem();
	                		result.getResponseItemList().add(resultItem);
	                	} else if (resultItem != null) {
	                		if (tag.equals("DICID")) {
		                		resultItem.setDictId(xmlPullParser.nextText());
		                	} else if (tag.equals("WORDID")) {
		                		resultItem.setWordId(xmlPullParser.nextText());
		                	} else if (tag.equals("MIDASHI")) {
		                		resultItem.setMidashi(xmlPullParser.nextText());
		                	} else {
	                			skip = true;
	                		}
	                	} else {
	                		skip = true;
	                	}
	                	break;
	                case RESPONSE_TYPE_MYWORD_LIST:
	                	// Unlike the search branches, this branch does not check for an open item;
	                	// DICID and the other fields go to whatever item the latest WORD created.
	                	if (tag.equals("WORD")) {
	                		myWordResultItem = new VocabularyListResultItem();
	                		result.getResponseItemList().add(myWordResultItem);
	                	} else if (tag.equals("DICID")) {
	                		myWordResultItem.setDicId(xmlPullParser.nextText());
	                	} else if (tag.equals("WORDID")) {
	                		myWordResultItem.setWordId(xmlPullParser.nextText());
	                	} else if (tag.equals("MIDASHI")) {
	                		myWordResultItem.setMidashi(xmlPullParser.nextText());
	                	} else if (tag.equals("DELCOND")) {
	                		myWordResultItem.setDelCond(xmlPullParser.nextText());
	                	} else {
                			skip = true;
                		}
	                	break;
	                case RESPONSE_TYPE_HISTORY_LIST:
	                	if (tag.equals("WORD")) {
	                		historyResultItem = new SearchHistoryResultItem();
	                		result.getResponseItemList().add(historyResultItem);
	                	} else if (tag.equals("DICID")) {
	                		historyResultItem.setDicId(xmlPullParser.nextText());
	                	} else if (tag.equals("WORDID")) {
	                		historyResultItem.setWordId(xmlPullParser.nextText());
	                	} else if (tag.equals("MIDASHI")) {
	                		historyResultItem.setMidashi(xmlPullParser.nextText());
	                	} else if (tag.equals("DELCOND")) {
	                		historyResultItem.setDelCond(xmlPullParser.nextText());
	                	} else {
                			skip = true;
                		}
	                	break;
					case RESPONSE_TYPE_VERION:
						// The constant compared on the left avoids a null dereference if getName
						// returns null.
						if ("VERSION".equals(tag)) {
							result.setVersion(xmlPullParser.nextText());
						} else {
							skip = true;
						}
						break;
					case RESPONSE_TYPE_LOGIN:
						if ("LOGIN".equals(tag)) {
							// The LOGIN text must be an integer; anything else aborts the parse
							// through the outer catch.
							result.setLogin(Integer.parseInt(xmlPullParser.nextText()));
						} else {
							skip = true;
						}
						break;
					case RESPONSE_TYPE_ACCOUNT:
						if ("ACCOUNT1".equals(tag)) {
							result.setAccount1(xmlPullParser.nextText());
						} else {
							skip = true;
						}
						break;
					default:
						// Codes with no branch of their own, such as RESPONSE_TYPE_QUESTION, read
						// only the shared fields.
						skip = true;
						break;
	                }
	                
	                // 共通要素
	                if (skip) {
	                	// These shared fields are read only when no type-specific branch consumed
	                	// the tag. A KIGOID is therefore stored in the local kigoId only when no
	                	// item took it.
	                	if ("RESULT".equals(tag)) {
		        			result.setResultType(Integer.parseInt(xmlPullParser.nextText()));
		        		} else if ("RESPONSE".equals(tag)) {
		        			result.setResponseType(Integer.parseInt(xmlPullParser.nextText()));
		        		} else if ("PAGENO".equals(tag)) {
		        			result.setPageNo(Integer.parseInt(xmlPullParser.nextText()));
		        		} else if ("TOTAL".equals(tag)) {
		        			result.setTotal(Integer.parseInt(xmlPullParser.nextText()));
		        		} else if ("SEARCHCOND".equals(tag)) {
		        			result.setSearchCond(xmlPullParser.nextText());
		        		} else if ("TITLE".equals(tag)) {
		        			result.setTitle(xmlPullParser.nextText());
		        		} else if ("KANJISEARCHTYPE".equals(tag)) {
		        			result.setKanjiSearchType(Integer.parseInt(xmlPullParser.nextText()));
		        		} else if (tag.equals("KIGOID")) {
	                		kigoId = xmlPullParser.nextText();
	                	} else if (tag.equals("REMAIN")) {
	                		result.setRemainNum(xmlPullParser.nextText());
	                	} else if (tag.equals("TIME")) {
	                		result.setSearchTime(xmlPullParser.nextText());
	                	}
		        	}
	            } else if (xmlEventType == XmlPullParser.END_TAG) {
	            	xmlPullParser.getName();
	            }
	            // Advances past text, end tags and whitespace as well as start tags; the loop ends
	            // at END_DOCUMENT.
	            xmlEventType = xmlPullParser.next();
	        }
	    } catch (Exception e) {
	    	// 例外情報を出力する
	    	e.printStackTrace();
	    	// The stack trace goes to standard error, not to Log, and the caller sees only null.
	    	return null;
	    }
		return result;
	}

    /**
     * Reads the whole stream into memory, logs it, and returns a new in-memory stream of the same
     * text re-encoded in the same charset. The original stream is consumed and closed here. Line
     * breaks are normalised to "\n", and a trailing newline is added. Returns null if reading
     * fails.
     */
    public InputStream debugInputStream(InputStream in, String charset) {
        BufferedReader oReader = null;
        InputStreamReader isr = null;
        StringBuffer oSb = null;
        try {
            oSb = new StringBuffer();
            isr = new InputStreamReader(in, charset);
            oReader = new BufferedReader(isr);

            String sLine;
            // readLine strips the line terminator, so "\n" is appended to keep the lines separate
            // in the rebuilt text.
            while ((sLine = oReader.readLine()) != null) {
                oSb.append(sLine);
                oSb.append("\n");
            }
            String responseStr = oSb.toString(); 
            Log.d("HTTP Response:", responseStr);

            return new ByteArrayInputStream(responseStr.getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // close released resource
            try {
                // Each close is guarded separately, so a failure or null reader on one still lets
                // the other be attempted.
                oReader.close();
            } catch (Exception ignored) {
            }
            try {
                isr.close();
            } catch (Exception ignored) {
            }
        }
    }
}
