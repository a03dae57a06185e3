package com.hg.townsmen6.util;

import java.util.Hashtable;

/**
 * Texts by id, from the language file.
 */
public class Language {

	private static Hashtable texts;

	public static String get(final int id) {
		if (texts == null) texts = Util.readTable("/lang/en.txt");
		return (String)texts.get(String.valueOf(id));
	}
}
