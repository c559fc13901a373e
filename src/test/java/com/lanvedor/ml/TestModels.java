package com.lanvedor.ml;

import com.lanvedor.ml.example.SolrExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: trains the example tagger model once per JVM, as models/Bigram.large.train.nochunk.model
 * in a directory of its own, starts the example Solr core once per JVM, and runs programs that end
 * in System.exit in a child JVM.
 */
public final class TestModels {

    private static File model;
    private static SolrExample example;

    private TestModels() {
    }

    public static synchronized File bigramModel() throws IOException {
        // Synchronized with a null check, so the model is trained at most once per JVM, however
        // many test classes ask.
        if (model == null) {
            // A fresh temp directory each JVM, so runs never share or overwrite a model.
            File dir = new File(Files.createTempDirectory("tagger").toFile(), "models");
            dir.mkdir();
            model = new File(dir, "Bigram.large.train.nochunk.model");
            SolrExample.trainTagger(model.getPath());
        }
        return model;
    }

    /** The example core with the example model, closed when the JVM ends. */
    public static synchronized SolrExample example() throws Exception {
        if (example == null) {
            // A null sentence model makes start train one from the example sentences.
            example = SolrExample.start(bigramModel().getPath(), null);
            // Tests never close the shared example; this hook shuts down the core and both
            // services at JVM exit.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    example.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }));
        }
        return example;
    }

    /**
     * Runs mainClass with the test classpath plus extraClasspath in dir, feeds it input and
     * returns what it prints.
     */
    public static String runJava(File dir, String extraClasspath, String input, String mainClass, String... args)
            throws IOException, InterruptedException {
        // Surefire's property comes first, since under Surefire java.class.path may hold only its
        // booter jar.
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                extraClasspath == null ? classpath : classpath + File.pathSeparator + extraClasspath, mainClass));
        command.addAll(Arrays.asList(args));
        // Errors are merged into the returned text, in order with the output.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // Closing stdin sends end of input, so a child reading lines until EOF can finish.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Output is read to the end before waitFor; waiting first could block once the child fills
        // the pipe.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stdout = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stdout.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        }
        // The exit code is not checked; a child ending in System.exit still returns what it
        // printed.
        process.waitFor();
        return out.toString("UTF-8");
    }
}
