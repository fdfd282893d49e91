/*
 * Maps each request parameter to the key string sent with it and an optional fixed value; smtapp
 * is the only constant with a value ("11"), and every other constant carries null.
 */
package jp.co.welvolio.android.types;

/**
 * API Parameters Type
 * 
 */
public enum APIParamType {
	smtapp("smtapp", "11"),
	dicId("dicId", null),
	key("key", null),
	search("search", null),
	wordId("wordId", null),
	next("next", null),
	type("type", null),
	pageno("pageno", null),
	hotoId("hotoId", null),
	kigoId("kigoId", null),
	month("month", null),
	kana("kana", null),
	delCond("delCond", null),
	y("y", null),
	m("m", null),
	openId("openId", null),
	name("name", null),
	mailAdd("mailAdd", null),
	comment("comment", null),
	enqid("enqid", null),
	choicecount("choicecount", null),
	/**
	 * Here the key differs from the constant name: getName returns "enq1" while the enum's own
	 * name() returns "enquete1", so keys must come from getName.
	 */
	enquete1("enq1", null),
	enquete2("enq2", null),
	gid("gid", null),
	ggm("ggm", null),
	katuyouId("katuyouId", null),
	katuyouType("katuyouType", null),
	menu("menu", null),
	carrier("carrier", null),
	token("token", null),
	pageId("pageId", null);
	
	/********* instance fields ************************************/
	
	String _name;
	String _value;
	
	/********* constructor ****************************************/
	
	APIParamType(String name, String value) {
		_name = name;
		_value = value;
	}
	
	/****************************************
	 * getter
	 ****************************************/
	
	public String getName() {
		return _name;
	}

	/**
	 * Returns null for every constant except smtapp.
	 */
	public String getValue() {
		return _value;
	}

}
