package com.lanvedor.ml.queryparser.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvedor.ml.queryparser.bean.TagName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
	 * Return the tag list defined in the tag definition resource, a JSON list of
	 * {"name": tag, "file": language model name}.
	 * @return the tags, or an empty list when the resource is missing
	 */
	public List<TagName> getTaggerList() {
		// A new list is returned on each call, so callers may change it without touching shared
		// state.
		List<TagName> tagList = new ArrayList<TagName>();
		
		InputStream in = TagUtil.class.getResourceAsStream(Constants.TAG_DEFINE_JSON);
		if (in == null) {
			return tagList;
		}
		Reader reader = null;
		try {
			reader = new InputStreamReader(in, "UTF-8");
			tagList.addAll(new Gson().<List<TagName>>fromJson(reader, new TypeToken<List<TagName>>() {
			}.getType()));
		} catch (IOException e) {
			throw new RuntimeException("Can't read " + Constants.TAG_DEFINE_JSON, e);
		} finally {
			IOUtils.close(reader);
		}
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
