/*
 * Runs the tagger programs end to end on a small model built for the tests. The batch, word vector
 * and interactive programs each run in a separate JVM, with input fed on stdin and their printed
 * output checked. The word vector test also writes its own vector file, trains a model on it and
 * checks the embedding features. The last test captures System.out to read the ngram dictionary
 * path from the configuration.
 */
package com.lanvedor.ml.querytagger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvedor.ml.TestModels;
import com.lanvedor.ml.example.SolrExample;
import com.lanvedor.ml.queryparser.common.QueryTaggerConfig;
import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;
import com.lanvedor.ml.querytagger.train.SHCWordVectorTaggerTrainer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class TaggerProgramsTest {

    @Test
    public void trainerWritesAModelThatTagsItsTrainingQueries() throws Exception {
        // The model is expected to reproduce the tags of the queries it was trained on.
        SHCQueryTagger tagger = new SHCQueryTagger(TestModels.bigramModel().getPath());
        assertArrayEquals(new String[] {"BRD", "CLR", "PRD"}, tagger.tag(new String[] {"kelvar", "black", "tv"}));
    }

    @Test
    public void batchPrintsTopSequencesAndEchoesBlankLines() throws Exception {
        // The arguments are the working directory, a value passed as null, the stdin text, the
        // main class and then the program's own arguments.
        String out = TestModels.runJava(new File("."), null, "kelvar black tv\n\nred cotton shirt\n",
                "com.lanvedor.ml.querytagger.SHCQueryTaggerBatch", TestModels.bigramModel().getPath(), "2", "0", "false");
        // The expected output has five lines. "kelvar black tv" gives s0 and s1, the blank line is
        // echoed as "", and "red cotton shirt" gives s0 and s1. Splitting drops the trailing empty
        // string, so the count is 5.
        String[] lines = out.split("\n");
        assertEquals("s0:kelvar_BRD black_CLR tv_PRD", lines[0]);
        assertTrue(lines[1].startsWith("s1:kelvar_"));
        assertEquals("", lines[2]);
        assertEquals("s0:red_CLR cotton_MAT shirt_PRD", lines[3]);
        assertEquals(5, lines.length);
    }

    @Test
    public void wordVectorModelIsTrainedAndTagsBelowMinimumAsUnknown() throws Exception {
        File dir = Files.createTempDirectory("wordvectors").toFile();
        File vectors = new File(dir, "vectors.bin");
        // The layout is a header line "count dimensions", then for each word the word, a space,
        // its floats and a newline. DataOutputStream writes those floats big-endian. The floats
        // are the word length and 2, so tv is (2, 2) and refrigerator is (12, 2).
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(vectors))) {
            out.write("2 2\n".getBytes(StandardCharsets.US_ASCII));
            for (String word : new String[] {"tv", "refrigerator"}) {
                out.write((word + " ").getBytes(StandardCharsets.US_ASCII));
                out.writeFloat(word.length());
                out.writeFloat(2f);
                out.write('\n');
            }
        }
        File model = new File(dir, "wv.model");
        // The trainer takes the model to write, the shared example training file and the vector
        // file.
        SHCWordVectorTaggerTrainer.main(new String[] {model.getPath(), SolrExample.TRAINING_FILE, vectors.getPath()});
        assertTrue(model.length() > 0);
        // the two equal dimensions of tv, (2, 2), are two features, not one
        String[] context = new SHCWordVectorContextGenerator(null).getContext(0, new String[] {"tv"}, new String[0]);
        assertEquals(2, Arrays.stream(context).filter(feature -> feature.startsWith("w_emb_f_")).distinct().count());

        String out = TestModels.runJava(dir, null, "kelvar tv\n", "com.lanvedor.ml.querytagger.SHCWordVectorQueryTaggerBatch",
                model.getPath(), vectors.getPath(), "1", "1.0", "true");
        // With these arguments every token, including "kelvar", which has no vector, must come out
        // as UNK with a two-decimal score.
        assertTrue(out, out.matches("(?s).*s0:kelvar_UNK_0\\.\\d\\d tv_UNK_0\\.\\d\\d\n"));
        assertTrue(out, out.contains("2 vectors of size 2 loaded from " + vectors.getPath()));
    }

    @Test
    public void commandTagsThroughTheConfiguredFiltersUntilExit() throws Exception {
        // The command runs in the grandparent directory of the model file. It reads
        // dic/ngramdic.csv relative to that directory, the path the config test expects.
        File dir = TestModels.bigramModel().getParentFile().getParentFile();
        new File(dir, "dic").mkdir();
        Files.write(new File(dir, "dic/ngramdic.csv").toPath(), "ice maker,120\n".getBytes(StandardCharsets.UTF_8));

        // The blank line must draw a prompt. "exit" must end the session, so "kelvar tv" after it
        // is never tagged.
        String out = TestModels.runJava(dir, null, "hollisford refrigerator with ice maker\n\ndishwasher brackets\nexit\nkelvar tv\n",
                "com.lanvedor.ml.querytagger.SHCQueryTaggerCommand");
        // "hollisford" is relabelled STR, and "ice maker" is chunked using the dictionary file
        // written above.
        assertTrue(out, out.contains(">hollisford_STR refrigerator_PRD with_PRE ice_ATR.B maker_ATR.I \n"));
        assertTrue(out, out.contains(">Please input a not blank pharse"));
        assertTrue(out, out.contains(">dishwasher_ATR brackets_PRD \n"));
        assertTrue(out, out.endsWith(">Bye\n"));
    }

    @Test
    public void configPrintsTheNgramDictionarySetting() {
        // System.out is swapped for a buffer and restored in finally, so a failure cannot leave
        // later tests writing into the buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            QueryTaggerConfig.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("dic/ngramdic.csv", out.toString().trim());
    }
}
