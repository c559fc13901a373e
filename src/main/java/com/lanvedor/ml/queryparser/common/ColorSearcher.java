/*
 * Asks an image color service for the colors of an image and keeps those whose share reaches a
 * minimum, up to a maximum count. colorSearch fetches the JSON and takes its "result" object. It
 * feeds the "ColorCluster" array and, when enabled, the "ColorFamily" array through addColor,
 * which converts the percentage, filters it, drops duplicate names and counts what it keeps. The
 * colors list and count live on the instance and are never reset, so repeated calls on one
 * searcher add to the same list and share one maxColors limit.
 */
package com.lanvedor.ml.queryparser.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvedor.ml.queryparser.bean.ImageColor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ColorSearcher {

	private Logger logger = Logger.getLogger(this.getClass());

	private final int maxColors;
	private final String colorServiceUrl;
	private final boolean includeColorFamily;
	private final float minimumPercentage;
	private static final String COLOR_CLUSTER = "ColorCluster";
	private static final String COLOR_FAMILY = "ColorFamily";
	private static final String COLOR_NAME = "name";
	private static final String COLOR_PERCENTAGE = "percentage";
	private static final String COLOR_CLUSTER_FAMILY = "colorfamily";

	/**
	 * Number of colors added so far; both array loops stop once it reaches maxColors.
	 */
	private int count;
	private final List<ImageColor> colors;

    public ColorSearcher(String colorServiceUrl, int maxColors, boolean includeColorFamily, float minimumPercentage) {
		this.maxColors = maxColors;
		this.colorServiceUrl = colorServiceUrl;
		this.includeColorFamily = includeColorFamily;
		this.minimumPercentage = minimumPercentage;

		this.colors = new ArrayList<ImageColor>();
	}

	/**
	 * Returns the shared colors list itself, in the order the colors were added: cluster colors
	 * first, then family colors. Any exception, such as a missing array or an entry that is not an
	 * object, is logged, and the colors gathered before it are returned.
	 */
	public List<ImageColor> colorSearch(String imageUrl) {

		String response = null;
		String url = null;
		try {

			url = colorServiceUrl + "?url=" + URLEncoder.encode(imageUrl, "utf-8");

			response = HttpClientUtils.getResponseByGet(url);

            JsonElement element = new JsonParser().parse(response);

            if ((element == null) || element.isJsonNull()) {
                logger.warn("Failed call: " + imageUrl);
                return colors;
            }

            element = element.getAsJsonObject().get("result");

            if (!element.isJsonNull()) {
                JsonObject results = element.getAsJsonObject();
                
                if (results != null) {
                    getColorCluster(results);
                    if (includeColorFamily) {
                        getColorFamily(results);
                    }
                }
            }
		} catch (Exception e) {
			logger.error("Response: " + response + " \r\n\t Image: [" + imageUrl + "] \r\n\t Search URL : [" + url + "]\r\n\t" + e.toString());
		}
		return colors;
	}

	/**
	 * Adds the colors of the "ColorCluster" array, whose entries carry
	 * a "colorfamily" and a "percentage" value such as "45.04%".
	 */
	private void getColorCluster(JsonObject results) {

		if (results == null)
			return;

		JsonArray array = results.get(COLOR_CLUSTER).getAsJsonArray();

		// The check runs before each entry is added, so at most maxColors colors are kept.
		for (int i = 0; i < array.size() && count < maxColors; i++) {
			JsonObject jsonObject = array.get(i).getAsJsonObject();
			if (jsonObject.has(COLOR_CLUSTER_FAMILY) && jsonObject.has(COLOR_PERCENTAGE)) {
				String color = jsonObject.get(COLOR_CLUSTER_FAMILY).getAsString();
				String percentage = jsonObject.get(COLOR_PERCENTAGE).getAsString();
				addColor(color, percentage);
			}
		}
	}

	/**
	 * Walks the "ColorFamily" array the same way getColorCluster walks its array, but reads the
	 * color from "name". It runs only after the cluster colors, so it can fill only the slots they
	 * left under maxColors.
	 */
	private void getColorFamily(JsonObject results) {

        if (results == null)
            return;

		JsonArray array = results.get(COLOR_FAMILY).getAsJsonArray();
		for (int i = 0; i < array.size() && count < maxColors; i++) {
			JsonObject jsonObject = array.get(i).getAsJsonObject();
			if (jsonObject.has(COLOR_NAME) && jsonObject.has(COLOR_PERCENTAGE)) {
				String color = jsonObject.get(COLOR_NAME).getAsString();
				String percentage = jsonObject.get(COLOR_PERCENTAGE).getAsString();
				addColor(color, percentage);
			}
		}
	}

	private void addColor(String color, String percentage) {
		float perc = convertPercentage(percentage);
		// A color already kept, from the cluster or the family array, is not added again.
		if (perc >= minimumPercentage && colors.stream().noneMatch(kept -> kept.getColor().equals(color))) {
			colors.add(new ImageColor(color, perc));
			count++;
		}
	}

	/**
	 * Turns "45.04%" into 0.4504, so minimumPercentage is compared as a fraction. Text without a
	 * trailing % yields 0, which passes only when the minimum is 0 or less.
	 */
	private float convertPercentage(String percentage) {
		if (percentage.endsWith("%")) {
			return Float.parseFloat(percentage.substring(0, percentage.length() - 1)) / 100;
		} else {
			return 0;
		}
	}
}
