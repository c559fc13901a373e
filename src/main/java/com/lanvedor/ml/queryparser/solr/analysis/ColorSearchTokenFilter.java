/*
 * Replaces each incoming token, read as an image URL, with color tokens found by ColorSearcher.
 * Found colors go into a queue that is drained one per call. Each is emitted as the color name
 * with its percentage as a float payload. The first color emitted after construction or reset gets
 * position increment 1 and every later one gets 100, spreading the colors of one stream far apart
 * in position.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.bean.ImageColor;
import com.lanvedor.ml.queryparser.common.ColorSearcher;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.payloads.IntegerEncoder;
import org.apache.lucene.analysis.payloads.PayloadEncoder;
import org.apache.lucene.analysis.payloads.PayloadHelper;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PayloadAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.BytesRef;

public class ColorSearchTokenFilter extends TokenFilter {

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
    private final PositionIncrementAttribute pia = addAttribute(PositionIncrementAttribute.class);
    private final PayloadAttribute payAtt = addAttribute(PayloadAttribute.class);
    private OffsetAttribute offsetAttr = addAttribute(OffsetAttribute.class);

    private final Queue<ImageColor> colorQueue;
    private final String colorServiceApi;
    private final int maxColors;
    private final boolean includeColorFamily;
    private final float minimumPercentageValue;

    private PayloadEncoder encoder;
    private int first = 0;
    
    public ColorSearchTokenFilter(final TokenStream input, final String colorService,
                                  final int maxNumColors, final boolean includeColorFamily,
                                  final float minimumPercentage) {
        super(input);
        this.maxColors = maxNumColors;
        this.colorServiceApi = colorService;
        this.includeColorFamily = includeColorFamily;
        this.minimumPercentageValue = minimumPercentage;
        this.colorQueue = new LinkedList<>();
        this.encoder = new IntegerEncoder();
    }

    @Override
    public final boolean incrementToken() throws IOException {
        clearAttributes();

        // One upstream token is pulled on every call, even while colors are still queued, and its
        // colors join the back of the queue.
        if (input.incrementToken()) {
            String imageUrl = termAtt.toString();
            // A new searcher is built per token with the factory's limits; a null or empty result
            // adds nothing.
            List<ImageColor> colors = new ColorSearcher(colorServiceApi, maxColors, includeColorFamily, minimumPercentageValue).colorSearch(imageUrl);
            if (colors != null && !colors.isEmpty())
                colorQueue.addAll(colors);
        }

        // The stream ends as soon as the queue is empty after this pull, so an input token with no
        // colors ends it when nothing is queued.
        if (colorQueue.isEmpty()) {
            return false;
        } else {
        	ImageColor color = colorQueue.poll();
            termAtt.setEmpty();
            termAtt.append(color.getColor());
            // The percentage is stored as a four-byte float payload.
            payAtt.setPayload(new BytesRef(PayloadHelper.encodeFloat(color.getPercentage())));
            if (first == 0) {
                pia.setPositionIncrement(1);
                first++;
            } else {
                // With three colors the positions come out 0, 100 and 200.
                pia.setPositionIncrement(100);
            }
            return true;
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // A reused filter starts again with no queued colors and the first color at increment 1.
        colorQueue.clear();
        first = 0;
    }
}
