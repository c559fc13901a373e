package com.lanvedor.ml.example;

import categoryservice.CategoryService;
import colorservice.ColorService;

import com.lanvedor.ml.querytagger.train.SHCTaggerTrainer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceSampleStream;
import opennlp.tools.util.PlainTextByLineStream;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.core.CoreContainer;

/**
 * The host's part for the example core: trains the tagger and sentence models (or takes them),
 * starts the category prediction and colour stand-ins, starts the core in-process and indexes the
 * example documents. main then answers the queries read from stdin with the query parser given.
 */
public final class SolrExample implements Closeable {

    public static final String SOLR_HOME = "src/test/resources/solr";
    public static final String CORE = "example";
    public static final String TRAINING_FILE = "src/test/resources/tagger/train.txt";
    public static final String SENTENCES_FILE = SOLR_HOME + "/sentences.txt";

    private final CategoryService categoryService;
    private final ColorService colorService;
    private final CoreContainer container;
    private final EmbeddedSolrServer server;

    /**
     * The properties are set before the core loads, so core config that reads them sees these
     * values.
     */
    private SolrExample(String model, Path solrHome) throws Exception {
        // Port 0, with the real url read back through getUrl below.
        categoryService = CategoryService.start(0, new File(SOLR_HOME, "categories.txt"));
        colorService = ColorService.start(0);
        // System properties are global to the JVM: a second example started in the same JVM
        // overwrites them.
        System.setProperty("tagger.model", model);
        System.setProperty("category.service.url", categoryService.getUrl());
        System.setProperty("color.service.url", colorService.getUrl());

        container = new CoreContainer(solrHome.toString());
        container.load();
        server = new EmbeddedSolrServer(container, CORE);

        ContentStreamUpdateRequest update = new ContentStreamUpdateRequest("/update");
        update.addFile(new File(SOLR_HOME, "documents.xml"), "application/xml");
        // Commits, waiting for the flush and the new searcher, so the documents are searchable
        // once the constructor returns.
        update.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        server.request(update);
    }

    /**
     * Starts the example with the models given, or with models trained from the example data
     * where a model is null. The core runs on a copy of the Solr home, whose conf/ receives the
     * sentence model, since Solr reads resources from the core's directory only.
     */
    public static SolrExample start(String model, String sentenceModel) throws Exception {
        Path home = Files.createTempDirectory("solr");
        // Files.walk gives each directory before its contents, so directories are created before
        // their files are copied in.
        try (Stream<Path> files = Files.walk(Paths.get(SOLR_HOME))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The first path is SOLR_HOME itself, which maps onto home; REPLACE_EXISTING lets
                // it replace the still empty temp directory.
                Files.copy(file, home.resolve(Paths.get(SOLR_HOME).relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Written into the copy only, so the tree under src/test/resources never changes.
        Path sentenceModelCopy = home.resolve(CORE + "/conf/sentence.model");
        if (sentenceModel != null) {
            // Without REPLACE_EXISTING, this throws if the source Solr home already holds
            // example/conf/sentence.model.
            Files.copy(Paths.get(sentenceModel), sentenceModelCopy);
        } else {
            try (InputStream sentences = new FileInputStream(SENTENCES_FILE);
                    OutputStream out = Files.newOutputStream(sentenceModelCopy)) {
                // SENTENCES_FILE holds one sentence per line; training reuses the tagger trainer's
                // default parameters.
                SentenceDetectorME.train("en", new SentenceSampleStream(new PlainTextByLineStream(sentences, "UTF-8")),
                        true, null, SHCTaggerTrainer.defaultParams()).serialize(out);
            }
        }
        if (model == null) {
            // The trained tagger goes into the temp home, beside the core directory.
            model = home.resolve("tagger.model").toString();
            trainTagger(model);
        }
        return new SolrExample(model, home);
    }

    /** Trains the bigram tagger model on the example training data and writes it to model. */
    public static void trainTagger(String model) {
        // Arguments: the factory class, the model file to write and the training file.
        SHCTaggerTrainer.main(new String[] {"com.lanvedor.ml.queryparser.factory.SHCBigramFactory", model,
                TRAINING_FILE});
    }

    public EmbeddedSolrServer getServer() {
        return server;
    }

    /** Runs the query with the query parser named defType, asking for the parsed query too. */
    public QueryResponse query(String defType, String q, String... params) throws Exception {
        SolrQuery query = new SolrQuery(q);
        query.set("defType", defType);
        // debugQuery puts parsedquery_toString into the response, which main and the tests read.
        query.set("debugQuery", true);
        // params are name, value pairs; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.set(params[i], params[i + 1]);
        }
        return server.query(query);
    }

    @Override
    public void close() throws IOException {
        container.shutdown();
        categoryService.stop();
        colorService.stop();
    }

    /**
     * Usage: SolrExample <defType> [tagger model [sentence model]] [name=value ...]; then one query a
     * line on stdin.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Parameters: <defType> [tagger model [sentence model]] [name=value ...];"
                    + " then one query a line on stdin");
            return;
        }
        List<String> models = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            if (arg.contains("=")) {
                // Split at the first '=' only, so "fq=a=b" gives the name fq and the value "a=b".
                params.addAll(Arrays.asList(arg.split("=", 2)));
            } else {
                // Model paths keep their order: the first is the tagger, the second the sentence
                // model.
                models.add(arg);
            }
        }
        // Two nulls pad the list so get(0) and get(1) always exist; with one model given, get(1)
        // is null and a sentence model is trained.
        models.add(null);
        models.add(null);
        // Closing shuts down the core and both services once stdin ends.
        try (SolrExample example = start(models.get(0), models.get(1))) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.out.println("Query with " + args[0] + ", one a line:");
            for (String line; (line = reader.readLine()) != null;) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                QueryResponse response;
                try {
                    response = example.query(args[0], line, params.toArray(new String[params.size()]));
                } catch (Exception e) {
                    // As a Solr server does, answer the failed request with its error and go on.
                    System.out.println("error: " + e.getMessage());
                    continue;
                }
                System.out.println("parsed: " + response.getDebugMap().get("parsedquery_toString"));
                for (SolrDocument doc : response.getResults()) {
                    // The score is printed eight wide with four decimals, e.g. "  1.2500".
                    System.out.println(String.format("%8.4f  %s  %s", (Float) doc.getFieldValue("score"),
                            doc.getFieldValue("id"), doc.getFieldValue("title")));
                }
            }
        }
    }
}
