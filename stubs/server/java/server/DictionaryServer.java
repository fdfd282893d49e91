/*
 * 辞書Web APIの代わり: a replacement of the dictionary web API for this machine. It answers the
 * paths of res/values/api.xml from stubs/server/data/words.tsv with the settings of
 * stubs/server/server.properties (paths relative to the repo root), in Shift_JIS XML as
 * api/HTTPRequestParser reads it. Started by the tests and by the README's start command.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DictionaryServer {

	private static final Charset SJIS = Charset.forName("Shift_JIS");
	/** お試し検索の1日の回数 */
	private static final int TRIAL_PER_DAY = 3;
	/** 漢字検索の条件名 (type 1-8) */
	private static final String[] KANJI_COND = {"", "漢字", "よみ", "よみ", "人名", "総画数", "部首", "", "人名"};

	private static DictionaryServer running;

	/** 受け付けた意見・退会アンケート (feedback and questionnaire answers, kept while running) */
	public final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> answers = Collections.synchronizedList(new ArrayList<>());

	private final Properties conf;
	private final List<Entry> all = new ArrayList<>();
	private final Map<Integer, Entry> byId = new HashMap<>();
	private final Map<Integer, String> names = new HashMap<>();
	private final Map<String, Entry> pages = new HashMap<>();
	/** openId → wordIds, newest first */
	private final Map<String, List<Integer>> mywords = new HashMap<>();
	private final Map<String, List<Integer>> histories = new HashMap<>();
	private final Map<String, Function<Req, String>> api = new HashMap<>();

	/** 見出し: a word, a kanji (dic 16), a seasonal word or a verse under it (dic 18), or a page */
	private static class Entry {
		int id, dic, num; // num: the month of a monthly or seasonal word, the strokes of a kanji
		String key, word = "", text = "";
		List<String> yomi = new ArrayList<>(), nanori = new ArrayList<>(), bushu = new ArrayList<>();
		Entry parent;
		List<Entry> kids = new ArrayList<>();
	}

	private static class Req {
		final Map<String, String> q;
		final boolean member, trial;
		final int page;

		Req(Map<String, String> q) {
			this.q = q;
			member = q.containsKey("openId") && q.containsKey("smtapp");
			trial = !member && ("true".equals(q.get("trial")) || "1".equals(q.get("trial")));
			page = q.containsKey("pageno") ? Math.max(1, num("pageno")) : 1;
		}

		String need(String k) {
			String v = q.get(k);
			if (v == null) throw new IllegalArgumentException(k);
			return v;
		}

		int num(String k) {
			return Integer.parseInt(need(k));
		}
	}

	public static synchronized DictionaryServer start(int port) {
		if (running == null) {
			try {
				running = new DictionaryServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException("DictionaryServer on port " + port, e);
			}
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(settings().getProperty("port")));
	}

	private static Properties settings() throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(Path.of("stubs/server/server.properties"))) {
			p.load(r);
		}
		return p;
	}

	private DictionaryServer(int port) throws IOException {
		conf = settings();
		load();
		routes();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// ---------------------------------------------------------------- data

	private void load() throws IOException {
		int dic = -1;
		Entry last = null;
		for (String line : Files.readAllLines(Path.of("stubs/server/data/words.tsv"))) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] c = line.split("\t", -1);
			if (c[0].startsWith("@")) {
				dic = c[0].equals("@P") ? -1 : Integer.parseInt(c[0].substring(1));
				if (dic >= 0) names.put(dic, c[1]);
				continue;
			}
			Entry e = new Entry();
			e.dic = dic;
			if (dic < 0) { // type dicId id title text
				e.dic = Integer.parseInt(c[1]);
				e.word = c[3];
				e.text = c[4];
				pages.put(c[0] + ":" + c[2], e);
				continue;
			}
			if (dic == 16 && c[0].equals("*")) {
				for (int i = 0; i < c[2].length(); i++) {
					Entry k = find(16, c[2].substring(i, i + 1));
					if (k == null) {
						k = new Entry();
						k.dic = 16;
						k.key = c[2].substring(i, i + 1);
						add(k);
					}
					if (!k.yomi.contains(c[1])) k.yomi.add(c[1]);
				}
				continue;
			}
			if (dic == 16) {
				e.key = c[0];
				e.num = Integer.parseInt(c[1]);
				e.bushu = List.of(c[2].split("\\|"));
				e.yomi = new ArrayList<>(List.of(c[3].split(" ")));
				e.nanori = c[4].isEmpty() ? List.of() : List.of(c[4].split(" "));
				e.text = c[5];
			} else if (c[0].equals("-")) { // verse: upper middle lower, poet
				e.word = c[1];
				e.key = c[2];
				e.parent = last;
				last.kids.add(e);
			} else {
				e.key = c[0];
				e.word = c[1];
				e.text = c[2];
				e.num = c.length > 3 ? Integer.parseInt(c[3]) : 0;
				last = e;
			}
			add(e);
		}
	}

	private void add(Entry e) {
		e.id = all.size() + 1;
		all.add(e);
		byId.put(e.id, e);
	}

	/** the entry of a dictionary whose key or notation is w */
	private Entry find(int dic, String w) {
		for (Entry e : all) {
			if (e.dic == dic && e.parent == null && (w.equals(e.key) || w.equals(e.word))) return e;
		}
		return null;
	}

	private Entry entry(Req r, int dic) {
		Entry e = byId.get(r.num("wordId"));
		if (e == null || e.dic != dic || e.parent != null || dic == 18) throw new IllegalArgumentException("wordId");
		return e;
	}

	/** 照合用: katakana as hiragana, lower case, no accents */
	static String norm(String s) {
		StringBuilder b = new StringBuilder();
		String d = Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("[\u0300-\u036f]", "");
		for (char c : d.replace("ß", "ss").toLowerCase(Locale.ROOT).toCharArray()) {
			b.append(c >= 'ァ' && c <= 'ヶ' ? (char) (c - 0x60) : c);
		}
		return Normalizer.normalize(b.toString(), Normalizer.Form.NFC);
	}

	private static boolean match(int how, String k, String... in) {
		for (String s : in) {
			s = norm(s);
			if (!s.isEmpty() && (how == 1 ? s.startsWith(k) : how == 2 ? s.equals(k) : how == 3 ? s.endsWith(k) : s.contains(k))) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- XML

	private static String esc(Object o) {
		StringBuilder b = new StringBuilder();
		CharsetEncoder enc = SJIS.newEncoder();
		o.toString().codePoints().forEach(c -> {
			if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '&') b.append("&amp;");
			else if (c < 0x80 || enc.canEncode(Character.toString(c))) b.appendCodePoint(c);
			else b.append("&#").append(c).append(';');
		});
		return b.toString();
	}

	private static String tag(String name, Object v) {
		return v == null ? "" : "<" + name + ">" + esc(v) + "</" + name + ">";
	}

	private static String ok(int response) {
		return tag("RESULT", 1) + tag("RESPONSE", response);
	}

	private static String w(String inner) {
		return "<WORD>" + inner + "</WORD>";
	}

	private void handle(HttpExchange ex) throws IOException {
		String xml;
		try {
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0 && i < kv.length() - 1) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), SJIS));
			}
			xml = reply(ex.getRequestURI().getPath().substring(1), new Req(q));
		} catch (SecurityException e) {
			xml = tag("RESULT", 2);
		} catch (Exception e) {
			xml = tag("RESULT", 4);
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n<SMTAPP>" + xml + "</SMTAPP>\n").getBytes(SJIS);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=Shift_JIS");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String reply(String path, Req r) {
		Function<Req, String> h = api.get(path);
		if (h == null) return tag("RESULT", 4);
		// 会員 (openId and smtapp) or a free user with today's token; the membership paths are open
		if (!r.member && !path.matches("suid_auth.*|smtapp_auth.*|smtapp_check_account.*|smtapp_version_check.*")
				&& !tokenOk(r.q.get("token"))) return tag("RESULT", 2);
		return h.apply(r);
	}

	/** the token of CryptoUtil.makeToken: hex HMAC-SHA256 of yyyyMMdd, a day of clock skew allowed */
	private boolean tokenOk(String token) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(conf.getProperty("free_user_token_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			for (int d = -1; d <= 1; d++) {
				String day = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(new Date(System.currentTimeMillis() + d * 86400000L));
				if (HexFormat.of().formatHex(mac.doFinal(day.getBytes(StandardCharsets.UTF_8))).equals(token)) return true;
			}
		} catch (Exception e) {
			// no token, no key
		}
		return false;
	}

	// ---------------------------------------------------------------- paths

	private void routes() {
		api.put("suid_auth.action", r -> ok(9) + tag("LOGIN", 2));
		api.put("smtapp_auth.action", r -> ok(9) + tag("LOGIN", 2));
		api.put("smtapp_check_account.action", r -> ok(10));
		api.put("smtapp_version_check.action", r -> ok(8) + tag("VERSION", System.getProperty("server.version", conf.getProperty("version"))));

		api.put("smtapp_search_word_list.action", r -> {
			int dic = r.num("dicId"), how = r.num("search");
			String k = norm(r.need("key"));
			if (!names.containsKey(dic) || how < 1 || how > 4) throw new IllegalArgumentException();
			List<Entry> hits = hits(e -> e.dic == dic && e.parent == null && match(how, k, e.key, e.word));
			return list(r, hits, tag("RESPONSE", 1) + tag("SEARCHCOND", r.q.get("key")), 20,
					e -> tag("DICID", e.dic) + tag("WORDID", e.id) + tag("MIDASHI", midashi(e)),
					e -> tag("RESPONSE", 2) + detail(r, e));
		});
		api.put("smtapp_search_word_detail.action", r -> ok(2) + detail(r, entry(r, r.num("dicId"))));
		api.put("smtapp_search_daily_hitokoto.action", r -> {
			List<Entry> p = hits(e -> e.dic == 6);
			return ok(2) + detail(r, p.get((int) (LocalDate.now().toEpochDay() % p.size())));
		});
		api.put("smtapp_monthly_word_list.action", r -> {
			r.num("year");
			int m = r.num("month");
			StringBuilder b = new StringBuilder(ok(5));
			for (Entry e : hits(e -> e.num == m && e.dic != 16 && e.dic != 18)) {
				b.append(w(tag("DICID", e.dic) + tag("WORDID", e.id) + tag("MIDASHI", "<b>" + e.word + "</b>[" + e.key + "]")));
			}
			return b.toString();
		});
		api.put("smtapp_search_word_example.action", r -> page(r, "example:" + entry(r, r.num("dicId")).key, 2));
		api.put("smtapp_search_word_summary.action", r -> page(r, "summary:" + entry(r, r.num("dicId")).key, 2));
		api.put("smtapp_katuyou.action", r -> page(r, "katuyou:" + r.need("katuyouType"), 12));
		api.put("smtapp_katuyou_detail.action", r -> page(r, "katuyouDetail:" + r.need("katuyouId"), 13));
		api.put("smtapp_kanrenpage.action", r -> page(r, "kanrenpage:" + r.need("pageId"), 14));
		api.put("smtapp_henkapage.action", r -> page(r, "henkapage:" + r.need("pageId"), 14));

		api.put("smtapp_search_kanji_list.action", r -> {
			int type = r.num("type");
			String key = r.need("key"), k = norm(key);
			Predicate<Entry> p = switch (type) {
				case 1 -> e -> e.key.equals(key.substring(0, 1));
				case 2, 3 -> e -> e.yomi.stream().anyMatch(y -> match(type == 2 ? 2 : 1, k, y.replace("-", "")));
				case 4, 8 -> e -> e.nanori.stream().anyMatch(y -> match(type == 4 ? 2 : 1, k, y));
				case 5 -> e -> e.num == Integer.parseInt(key);
				case 6 -> e -> !Collections.disjoint(e.bushu, List.of(key.split("\\|")));
				default -> throw new IllegalArgumentException("type");
			};
			List<Entry> hits = hits(e -> e.dic == 16 && p.test(e));
			String cond = hits.isEmpty() ? "" : tag("SEARCHCOND", KANJI_COND[type] + "：" + key.replace("|", "・") + (type == 5 ? "画" : ""));
			return list(r, hits, tag("KANJISEARCHTYPE", type == 1 ? 2 : type) + cond, 100,
					e -> tag("WORDID", e.id) + tag("MIDASHI", type != 3 && type != 8 ? e.key
							: e.key + "　" + (type == 3 ? yomi(e.yomi) : String.join("・", e.nanori))),
					e -> tag("KANJISEARCHTYPE", 7) + cond + tag("TOTAL", 1) + tag("PAGENO", 1) + w(tag("WORDID", e.id)));
		});
		api.put("smtapp_search_kanji_detail.action", r -> {
			Entry e = entry(r, 16);
			if (r.q.containsKey("dicId")) return ok(2) + detail(r, e);
			viewed(r, e);
			StringBuilder b = new StringBuilder(tag("WORDID", e.id) + tag("DETIAL", html(e)));
			e.bushu.forEach(y -> b.append(tag("BUSHUYOMI", y)));
			return tag("RESULT", 1) + tag("KANJISEARCHTYPE", 7) + w(b.toString());
		});

		api.put("smtapp_search_hototogisu_list.action", r -> {
			int how = r.num("search");
			String k = norm(r.need("key"));
			if (how < 1 || how > 5) throw new IllegalArgumentException("search");
			// 1 季語, 2 句, 3 上句, 4 中句, 5 下句
			List<Entry> hits = hits(e -> e.dic == 18 && (how == 1 ? e.parent == null && match(4, k, e.key, e.word)
					: e.parent != null && match(4, k, how == 2 ? e.word.replace(" ", "") : e.word.split(" ")[how - 3])));
			return list(r, hits, tag("RESPONSE", 1), 20, e -> tag("DICID", 18) + kigoIds(e) + tag("MIDASHI", e.parent == null ? kigo(e) : verse(e)), this::haiku);
		});
		api.put("smtapp_search_kigo_list.action", r -> {
			int m = r.num("month");
			String k = norm(r.need("kana"));
			List<Entry> hits = hits(e -> e.dic == 18 && e.parent == null && e.num == m && match(1, k, e.key));
			return list(r, hits, tag("RESPONSE", 3), 20, e -> tag("DICID", 18) + tag("MIDASHI", kigo(e)) + tag("KIGOID", e.id), this::haiku);
		});
		api.put("smtapp_search_hototogisu_detail.action", r -> {
			Entry s = seasonal(r.num("kigoId"));
			StringBuilder b = new StringBuilder(ok(4) + tag("SEARCHCOND", kigo(s)) + tag("KIGOKAISETU", s.text));
			s.kids.forEach(v -> b.append(w(tag("DICID", 18) + kigoIds(v) + tag("DETIAL", verse(v)))));
			return b.toString();
		});
		api.put("smtapp_search_hototogisu_detail2.action", r -> {
			Entry s = seasonal(r.num("kigoId")), v = byId.get(r.num("hotoId"));
			if (v == null || v.parent != s) throw new IllegalArgumentException("hotoId");
			return ok(4) + haiku(v);
		});

		api.put("smtapp_myword_top.action", r -> ok(6) + rows(mine(mywords, r)));
		api.put("smtapp_myword_reg.action", r -> {
			List<Integer> l = mine(mywords, r);
			Entry e = byId.get(r.num("wordId"));
			if (e == null || e.parent != null || e.dic == 18 || !r.need("dicId").equals(String.valueOf(e.dic))) return tag("RESULT", 8);
			if (!l.contains(e.id)) l.add(0, e.id);
			return tag("RESULT", 1);
		});
		api.put("smtapp_myword_del.action", r -> ok(6) + rows(delete(mine(mywords, r), r)));
		api.put("smtapp_history_top.action", r -> ok(7) + rows(mine(histories, r)));
		api.put("smtapp_history_del.action", r -> ok(7) + rows(delete(mine(histories, r), r)));

		api.put("smtapp_comment_send.action", r -> {
			r.need("name");
			r.need("mailAdd");
			r.need("comment");
			comments.add(Map.copyOf(r.q));
			return tag("RESULT", 1);
		});
		api.put("smtapp_question_answer.action", r -> {
			r.num("enqid");
			r.num("choicecount");
			r.need("enq1");
			answers.add(Map.copyOf(r.q));
			return ok(11);
		});
	}

	private List<Entry> hits(Predicate<Entry> p) {
		List<Entry> l = new ArrayList<>();
		for (Entry e : all) if (p.test(e)) l.add(e);
		return l;
	}

	/**
	 * 検索結果: one page of hits, or the single hit itself. Free users' trial searches are counted
	 * per day from the remainNum / searchDate they echo: REMAIN is the number used today (the app
	 * shows 3 - REMAIN as left), TIME the time of this search; later pages and zero hits don't count.
	 */
	private String list(Req r, List<Entry> hits, String head, int size, Function<Entry, String> row, Function<Entry, String> one) {
		String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date());
		String date = r.q.get("searchDate");
		int used = date != null && date.startsWith(now.substring(0, 8)) && r.q.getOrDefault("remainNum", "").matches("\\d+")
				? Integer.parseInt(r.q.get("remainNum")) : 0;
		if (r.trial && r.page == 1 && used >= TRIAL_PER_DAY) return tag("RESULT", 9) + head;
		String t = r.trial ? tag("REMAIN", used + (r.page == 1 && !hits.isEmpty() ? 1 : 0)) + tag("TIME", now) : tag("TIME", date);
		if (hits.size() == 1) return tag("RESULT", 1) + t + one.apply(hits.get(0));
		StringBuilder b = new StringBuilder(tag("RESULT", 1) + head + t + tag("TOTAL", hits.size()) + tag("PAGENO", r.page));
		for (int i = (r.page - 1) * size; i < Math.min(r.page * size, hits.size()); i++) b.append(w(row.apply(hits.get(i))));
		return b.toString();
	}

	private static String midashi(Entry e) {
		return "<b>" + e.key + "</b>" + (e.word.isEmpty() ? "" : "【" + e.word + "】");
	}

	private String detail(Req r, Entry e) {
		viewed(r, e);
		return w(tag("DICID", e.dic) + tag("WORDID", e.id) + tag("DICNAME", names.get(e.dic)) + tag("MIDASHI", midashi(e))
				+ tag("DETIAL", html(e)) + tag("ISMYWORDREGISTABLE", 1));
	}

	private String html(Entry e) {
		if (e.dic != 16) return "<p>" + midashi(e) + "</p><p>" + render(e.text, e) + "</p>";
		StringBuilder b = new StringBuilder("<p style=\"font-size:3em;text-align:center\">" + e.key + "</p><p>");
		if (e.num > 0) b.append("総画数：").append(e.num).append("画<br>部首：").append(String.join("・", e.bushu)).append("<br>");
		b.append("よみ：").append(yomi(e.yomi));
		if (!e.nanori.isEmpty()) b.append("<br>名乗り：").append(String.join("・", e.nanori));
		b.append("</p><p>").append(e.text).append("</p>");
		List<Entry> same = hits(k -> k != e && k.dic == 16 && !Collections.disjoint(k.bushu, e.bushu));
		if (!same.isEmpty()) b.append("<p>同じ部首：");
		same.forEach(k -> b.append("<a href=\"kanjidetail:dicId=16,wordId=").append(k.id).append("\">").append(k.key).append("</a> "));
		return b.append(same.isEmpty() ? "" : "</p>").toString();
	}

	/** 送り仮名を括弧に: む-く → む（く） */
	private static String yomi(List<String> l) {
		return String.join("・", l).replaceAll("-([^・]+)", "（$1）");
	}

	private static final Pattern LINK = Pattern.compile("\\{([^}>]*)(?:>([^}]*))?\\}");

	/** {w} / {label>target} as the detail screens' links (DetailLinkType: name:key=value,...) */
	private String render(String s, Entry cur) {
		Matcher m = LINK.matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String label = m.group(1), t = m.group(2) == null ? label : m.group(2), href;
			String a = t.contains(":") ? t.substring(0, t.indexOf(':')) : "", v = t.substring(a.isEmpty() ? 0 : a.length() + 1);
			if (t.equals("example") || t.equals("summary")) href = t + ":dicId=" + cur.dic + ",wordId=" + cur.id;
			else if (a.equals("katuyou")) href = "katuyou:dicId=" + cur.dic + ",katuyouType=" + v;
			else if (a.equals("katuyouDetail")) href = "katuyouDetail:katuyouId=" + v;
			else if (a.endsWith("page")) href = a + ":dicId=" + cur.dic + ",pageId=" + v;
			else {
				Entry e = find(a.isEmpty() ? cur.dic : Integer.parseInt(a), v);
				href = e == null ? null : (e.dic == 16 ? "kanjidetail" : "detail") + ":dicId=" + e.dic + ",wordId=" + e.id;
			}
			m.appendReplacement(b, Matcher.quoteReplacement(href == null ? label : "<a href=\"" + href + "\">" + label + "</a>"));
		}
		return m.appendTail(b).toString();
	}

	/** 活用表・用例などのページ */
	private String page(Req r, String id, int response) {
		Entry p = pages.get(id);
		if (p == null) throw new IllegalArgumentException(id);
		return ok(response) + w(tag("DICID", p.dic) + tag("DICNAME", names.get(p.dic)) + tag("MIDASHI", p.word)
				+ tag("DETIAL", "<p><b>" + p.word + "</b></p><p>" + render(p.text, p) + "</p>") + tag("ISMYWORDREGISTABLE", 0));
	}

	private Entry seasonal(int id) {
		Entry s = byId.get(id);
		if (s == null || s.dic != 18 || s.parent != null) throw new IllegalArgumentException("kigoId");
		return s;
	}

	private static String kigo(Entry s) {
		return "<b>" + s.word + "</b>（" + s.key + "）";
	}

	private static String verse(Entry v) {
		return v.word.replace(" ", "") + "　" + v.key;
	}

	private static String kigoIds(Entry e) {
		return e.parent == null ? tag("KIGOID", e.id) : tag("HOTOID", e.id) + tag("KIGOID", e.parent.id);
	}

	/** RESPONSE 4 の本体: a seasonal word, or a verse with its seasonal word */
	private String haiku(Entry e) {
		Entry s = e.parent == null ? e : e.parent;
		return tag("RESPONSE", 4) + tag("KIGOKAISETU", "<p>" + kigo(s) + "　" + s.num + "月</p><p>" + s.text + "</p>")
				+ w(tag("DICID", 18) + kigoIds(e) + tag("DETIAL", e.parent == null ? kigo(e) : verse(e)));
	}

	// ---------------------------------------------------------------- members

	private List<Integer> mine(Map<String, List<Integer>> lists, Req r) {
		if (!r.member) throw new SecurityException();
		return lists.computeIfAbsent(r.q.get("openId"), k -> new ArrayList<>());
	}

	/** 会員の閲覧履歴 */
	private void viewed(Req r, Entry e) {
		if (!r.member) return;
		List<Integer> l = mine(histories, r);
		l.remove(Integer.valueOf(e.id));
		l.add(0, e.id);
	}

	private static List<Integer> delete(List<Integer> l, Req r) {
		r.need("delCond1");
		for (int i = 1; r.q.containsKey("delCond" + i); i++) l.remove(Integer.valueOf(r.need("delCond" + i)));
		return l;
	}

	private String rows(List<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			Entry e = byId.get(id);
			b.append(w(tag("DICID", e.dic) + tag("WORDID", id) + tag("MIDASHI", midashi(e)) + tag("DELCOND", id)));
		}
		return b.toString();
	}
}
