package com.lanvedor.ml.queryparser.bean;

/**
 * An inclusive range of token positions, from start to end.
 */
public class Chunk {

    /**
     * Both ends count: start 2 and end 3 cover two tokens.
     */
    private final int start;
    private final int end;

    public Chunk(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
