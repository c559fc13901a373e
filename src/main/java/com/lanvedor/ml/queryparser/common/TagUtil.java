package com.lanvedor.ml.queryparser.common;

import com.lanvedor.ml.queryparser.bean.TagName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TagUtil {
	/**
	 * Guards lazy creation so that concurrent first calls build only one instance.
	 */
	private static final Object LOCK = new Object();
	
	private static TagUtil util = null;

	private TagUtil() {
	}

	public static TagUtil getInstance() {
		synchronized (LOCK) {
			if (util == null) {
				util = new TagUtil();
			}
		}
		return util;
	}
	
	/**
	 * Return the tag list; currently always empty.
	 * @return an empty list
	 */
	public List<TagName> getTaggerList() {
		// A new list is returned on each call, so callers may change it without touching shared
		// state.
		List<TagName> tagList = new ArrayList<TagName>();
		
		return tagList;
	}
	
	/**
	 * Return the words of a tag; currently always empty.
	 * @param tag - the tag name
	 * @return an empty set
	 */
	public Set<String> loadWordsFromTagFile(String tag) {

		// A new empty set is returned for every tag, whatever name is given.
		Set<String> wordPros = new HashSet<String>();
		
		return wordPros;
	}
}
