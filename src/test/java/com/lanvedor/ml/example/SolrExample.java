package com.lanvedor.ml.example;

import categoryservice.CategoryService;

import com.lanvedor.ml.querytagger.train.SHCTaggerTrainer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.core.CoreContainer;

/**
 * The host's part for the example core: trains the tagger model (or takes one), starts the
 * category prediction stand-in, starts the core in-process and indexes the example documents.
 * main then answers the queries read from stdin with the query parser given.
 */
public final class SolrExample implements Closeable {

    public static final String SOLR_HOME = "src/test/resources/solr";
    public static final String CORE = "example";
    public static final String TRAINING_FILE = "src/test/resources/tagger/train.txt";

    private final CategoryService categoryService;
    private final CoreContainer container;
    private final EmbeddedSolrServer server;

    private SolrExample(String model) throws Exception {
        categoryService = CategoryService.start(0, new File(SOLR_HOME, "categories.txt"));
        System.setProperty("tagger.model", model);
        System.setProperty("category.service.url", categoryService.getUrl());

        container = new CoreContainer(SOLR_HOME);
        container.load();
        server = new EmbeddedSolrServer(container, CORE);

        ContentStreamUpdateRequest update = new ContentStreamUpdateRequest("/update");
        update.addFile(new File(SOLR_HOME, "documents.xml"), "application/xml");
        update.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        server.request(update);
    }

    /** Starts the example with the model given, or with one trained from the example data when null. */
    public static SolrExample start(String model) throws Exception {
        if (model == null) {
            model = new File(Files.createTempDirectory("example").toFile(), "tagger.model").getPath();
            SHCTaggerTrainer.main(new String[] {"com.lanvedor.ml.queryparser.factory.SHCBigramFactory", model,
                    TRAINING_FILE});
        }
        return new SolrExample(model);
    }

    public EmbeddedSolrServer getServer() {
        return server;
    }

    /** Runs the query with the query parser named defType, asking for the parsed query too. */
    public QueryResponse query(String defType, String q, String... params) throws Exception {
        SolrQuery query = new SolrQuery(q);
        query.set("defType", defType);
        query.set("debugQuery", true);
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.set(params[i], params[i + 1]);
        }
        return server.query(query);
    }

    @Override
    public void close() throws IOException {
        container.shutdown();
        categoryService.stop();
    }

    /** Usage: SolrExample <defType> [tagger model] [name=value ...]; then one query a line on stdin. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Parameters: <defType> [tagger model] [name=value ...]; then one query a line on stdin");
            return;
        }
        String model = null;
        List<String> params = new ArrayList<String>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            if (arg.contains("=")) {
                params.addAll(Arrays.asList(arg.split("=", 2)));
            } else {
                model = arg;
            }
        }
        try (SolrExample example = start(model)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.out.println("Query with " + args[0] + ", one a line:");
            for (String line; (line = reader.readLine()) != null;) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                QueryResponse response = example.query(args[0], line, params.toArray(new String[params.size()]));
                System.out.println("parsed: " + response.getDebugMap().get("parsedquery_toString"));
                for (SolrDocument doc : response.getResults()) {
                    System.out.println(String.format("%8.4f  %s  %s", (Float) doc.getFieldValue("score"),
                            doc.getFieldValue("id"), doc.getFieldValue("title")));
                }
            }
        }
    }
}
