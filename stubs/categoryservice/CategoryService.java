// Stand-in for the category prediction service that CategoryPredictionQParserPlugin calls, which
// can't be had here: an HTTP server on loopback that scores the categories of a keyword table for
// a phrase. GET <url>?phrase=<text>&topN=<n> answers
// {"cp":[{"vcsObject":{"vertical":...,"category":...},"score":...}, ...]}, best first.
package categoryservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import loopback.JsonService;

public class CategoryService extends JsonService {

    /** A row of the keyword table, "vertical|category|keyword keyword ...". */
    private static final class Category {
        final String vertical;
        final String category;
        final Set<String> keywords;

        Category(String line) {
            String[] columns = line.split("\\|");
            vertical = columns[0].trim();
            category = columns[1].trim();
            keywords = new HashSet<String>(Arrays.asList(columns[2].trim().toLowerCase().split("\\s+")));
        }
    }

    private final List<Category> categories = new ArrayList<Category>();

    private CategoryService(int port, File keywordTable) throws IOException {
        super(port, "/cp");
        for (String line : Files.readAllLines(keywordTable.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                categories.add(new Category(line));
            }
        }
    }

    /** Starts the service on the loopback port given, 0 for any free one. */
    public static CategoryService start(int port, File keywordTable) throws IOException {
        return new CategoryService(port, keywordTable);
    }

    /**
     * Scores each category by the share of the phrase's words among its keywords and keeps the
     * topN categories that score above 0.
     */
    List<Map.Entry<Category, Double>> predict(String phrase, int topN) {
        String[] words = phrase.toLowerCase().split("[^\\p{L}\\p{N}]+");
        List<Map.Entry<Category, Double>> found = new ArrayList<Map.Entry<Category, Double>>();
        for (Category category : categories) {
            int matches = 0;
            for (String word : words) {
                if (category.keywords.contains(word)) {
                    matches++;
                }
            }
            if (matches > 0) {
                found.add(new AbstractMap.SimpleEntry<Category, Double>(category, (double) matches / words.length));
            }
        }
        found.sort((first, second) -> Double.compare(second.getValue(), first.getValue()));
        return found.subList(0, Math.min(topN, found.size()));
    }

    @Override
    protected JsonObject answer(Map<String, String> params) {
        JsonArray cp = new JsonArray();
        for (Map.Entry<Category, Double> scored : predict(params.get("phrase"), Integer.parseInt(params.get("topN")))) {
            JsonObject vcs = new JsonObject();
            vcs.addProperty("vertical", scored.getKey().vertical);
            vcs.addProperty("category", scored.getKey().category);
            JsonObject prediction = new JsonObject();
            prediction.add("vcsObject", vcs);
            prediction.addProperty("score", scored.getValue());
            cp.add(prediction);
        }
        JsonObject answer = new JsonObject();
        answer.add("cp", cp);
        return answer;
    }

    /** Usage: CategoryService <port> <keyword table>; serves until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), new File(args[1])).getUrl());
    }
}
