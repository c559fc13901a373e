package com.lanvedor.ml.queryparser.bean;

/**
 * A tag and the name of its language model file, as listed in the tag definitions.
 */
public class TagName {

    private String name;
    /**
     * The language model file read for the tag given by name.
     */
    private String file;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
