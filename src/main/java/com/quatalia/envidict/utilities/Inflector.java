package com.quatalia.envidict.utilities;

/**
 * Turns an English plural noun into its singular; a word that is not a plural comes back as it is.
 */
public class Inflector {

	private static final String[][] IRREGULAR = {{"men", "man"}, {"children", "child"}, {"feet", "foot"},
			{"teeth", "tooth"}, {"mice", "mouse"}, {"people", "person"}};

	public String singularize(String word) {
		for (String[] pair : IRREGULAR) {
			// "women" ends with "men", so it becomes "woman".
			if (word.endsWith(pair[0])) {
				return word.substring(0, word.length() - pair[0].length()) + pair[1];
			}
		}
		if (word.length() > 3 && word.endsWith("ies")) {
			return word.substring(0, word.length() - 3) + "y";
		}
		if (word.endsWith("ives")) {
			return word.substring(0, word.length() - 4) + "ife";
		}
		if (word.endsWith("ves")) {
			return word.substring(0, word.length() - 3) + "f";
		}
		if (word.matches(".*(ss|x|z|ch|sh)es")) {
			return word.substring(0, word.length() - 2);
		}
		if (word.length() > 2 && word.endsWith("s") && !word.matches(".*(ss|us|is)")) {
			return word.substring(0, word.length() - 1);
		}
		return word;
	}
}
