// Stand-in for the image colour service that ColorSearchTokenFilterFactory calls, which can't be
// had here: an HTTP server on loopback that reads the image at the URL given (file: is enough),
// counts its pixels by the nearest colour of a small named palette and answers the shares.
// GET <url>?url=<image url> answers {"result":{"ColorCluster":[{"name":...,"colorfamily":...,
// "percentage":"45.04%"}, ...],"ColorFamily":[{"name":...,"percentage":...}, ...]}}, largest first.
package colorservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import loopback.JsonService;

public class ColorService extends JsonService {

    /** name, family, red, green, blue */
    private static final Object[][] PALETTE = {
        {"black", "black", 0, 0, 0}, {"white", "white", 255, 255, 255}, {"gray", "gray", 128, 128, 128},
        {"silver", "gray", 192, 192, 192},
        {"red", "red", 255, 0, 0}, {"maroon", "red", 128, 0, 0}, {"orange", "orange", 255, 165, 0},
        {"yellow", "yellow", 255, 255, 0}, {"green", "green", 0, 128, 0}, {"lime", "green", 0, 255, 0},
        {"blue", "blue", 0, 0, 255}, {"navy", "blue", 0, 0, 128}, {"purple", "purple", 128, 0, 128},
        {"pink", "pink", 255, 192, 203}, {"brown", "brown", 139, 69, 19},
    };

    private ColorService(int port) throws IOException {
        super(port, "/colors");
    }

    /** Starts the service on the loopback port given, 0 for any free one. */
    public static ColorService start(int port) throws IOException {
        return new ColorService(port);
    }

    private static int nearest(int rgb) {
        int red = (rgb >> 16) & 0xff, green = (rgb >> 8) & 0xff, blue = rgb & 0xff;
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < PALETTE.length; i++) {
            long dr = red - (Integer) PALETTE[i][2], dg = green - (Integer) PALETTE[i][3], db = blue - (Integer) PALETTE[i][4];
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /** The shares of the palette colours and of their families in the image, largest first. */
    JsonObject analyse(BufferedImage image) {
        int[] counts = new int[PALETTE.length];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                counts[nearest(image.getRGB(x, y))]++;
            }
        }
        double pixels = (double) image.getWidth() * image.getHeight();
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                order.add(i);
            }
        }
        order.sort((first, second) -> counts[second] - counts[first]);

        JsonArray clusters = new JsonArray();
        Map<String, Integer> families = new LinkedHashMap<String, Integer>();
        for (int i : order) {
            JsonObject cluster = new JsonObject();
            cluster.addProperty("name", (String) PALETTE[i][0]);
            cluster.addProperty("colorfamily", (String) PALETTE[i][1]);
            cluster.addProperty("percentage", percentage(counts[i] / pixels));
            clusters.add(cluster);
            families.merge((String) PALETTE[i][1], counts[i], Integer::sum);
        }
        List<Map.Entry<String, Integer>> familyOrder = new ArrayList<Map.Entry<String, Integer>>(families.entrySet());
        familyOrder.sort((first, second) -> second.getValue() - first.getValue());
        JsonArray familyShares = new JsonArray();
        for (Map.Entry<String, Integer> family : familyOrder) {
            JsonObject share = new JsonObject();
            share.addProperty("name", family.getKey());
            share.addProperty("percentage", percentage(family.getValue() / pixels));
            familyShares.add(share);
        }
        JsonObject result = new JsonObject();
        result.add("ColorCluster", clusters);
        result.add("ColorFamily", familyShares);
        return result;
    }

    private static String percentage(double share) {
        return String.format(Locale.ROOT, "%.2f%%", share * 100);
    }

    @Override
    protected JsonObject answer(Map<String, String> params) throws IOException {
        BufferedImage image = ImageIO.read(new URL(params.get("url")));
        if (image == null) {
            throw new IOException("not an image: " + params.get("url"));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", analyse(image));
        return answer;
    }

    /** Usage: ColorService <port>; serves until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])).getUrl());
    }
}
