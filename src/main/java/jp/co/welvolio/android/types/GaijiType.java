/*
 * Maps gaiji names to the GIF file names of their images; IMAGE_DIR_PATH is the Android resource
 * URL prefix for those files.
 */
package jp.co.welvolio.android.types;

/**
 * GaijiType
 *
 */
public enum GaijiType {
	si_1125("1125", "si_1125.gif"),
	si_465a("465A", "si_465a.gif"),
	
	acaron("acaron", "acaron.gif"),
	auml("auml", "auml.gif"),
	doon1("doon1", "doon1.gif"),
	doon2("doon2", "doon2.gif"),
	doon3("doon3", "doon3.gif"),
	doon4("doon4", "doon4.gif"),
	eacute("eacute", "eacute.gif"),
	ouml("ouml", "ouml.gif"),
	sign_man("sign_man", "sign_man.gif"),
	sign_place("sign_place", "sign_place.gif"),
	sz("sz", "sz.gif"),
	uuml("uuml", "uuml.gif");

	public static final String IMAGE_DIR_PATH = "file:///android_res/drawable/";

	String name;
	String imageFileName;
	
	private GaijiType(String name, String imageFileName) {
		this.name = name;
		this.imageFileName = imageFileName;
	}
	
	public String getName() {
		return name;
	}
	
	public String getImageFileName() {
		return imageFileName;
	}

	/**
	 * The match is exact and case-sensitive, so "465a" finds nothing while "465A" finds si_465a.
	 */
	public static GaijiType getByName(String name) {
		for (GaijiType g : GaijiType.values()) {
			if (g.name.equals(name))
				return g;
		}
		return null;
	}
	
	/**
	 * Returns an empty string, not null, when no constant has the name.
	 */
	public static String getImageFileNameByName(String name) {
		GaijiType type = getByName(name);
		return type == null ? "" : type.getImageFileName();
	}
}
