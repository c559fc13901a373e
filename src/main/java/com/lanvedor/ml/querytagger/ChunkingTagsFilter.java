/*
 * Splits runs of equal tags into dictionary n-grams and marks them in the tag array. process finds
 * runs of two or more consecutive equal tags and joins each run's tokens with spaces. It asks
 * chunking for the n-grams inside that text, places each n-gram within the run, and appends the
 * begin and inside suffixes to those tags. chunking caches one result per text for the life of the
 * instance, and every dictionary lookup goes through the dictionary field, which the Map
 * constructor leaves null until inform runs.
 */
package com.lanvedor.ml.querytagger;

import com.lanvedor.ml.queryparser.bean.Chunk;
import com.lanvedor.ml.queryparser.common.StringUtils;
import com.lanvedor.ml.queryparser.common.Symbols;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;

/**
 * This filter chunks phrases against an n-gram dictionary.
 * This is memorizing solutions
 * 
 */
public final class ChunkingTagsFilter implements QueryTaggerFilter, ResourceLoaderAware {
    private Dictionary dictionary;
    /**
     * Maps a run's text to its n-gram-to-frequency result; entries are never removed, and chunking
     * hands out the stored map itself, so changing a returned map changes later answers for that
     * text.
     */
    private Map<String, Map<String, Integer>> memorizedSolutions = new HashMap<String, Map<String, Integer>>();
    private String ngramSource;

    public ChunkingTagsFilter(Dictionary ngramDictionary) {
        this.dictionary = ngramDictionary;
    }
    
    public ChunkingTagsFilter(String ngramFile) throws FileNotFoundException {
        this.dictionary = NgramDictionary.create(ngramFile);
    }
    
    /**
     * Takes the dictionary name out of params, so the caller's map loses that key, and rejects any
     * key left over; nothing is loaded here, so inform must run before process or the lookups
     * reach a null dictionary.
     */
    public ChunkingTagsFilter(Map<String, String> params) {
        this.ngramSource = params.remove("ngramDictionary"); // remove it from the list of parameters
        
        if (!params.isEmpty()) {
            throw new IllegalArgumentException("Unknown parameters: " + params);
        }
    }

    public Map<String, Integer> chunking(String sentence) {
        if (StringUtils.isBlank(sentence)) {
            throw new RuntimeException(
                    "the sentence is Empty, your should  cheak it!");
        }
        if (memorizedSolutions.containsKey(sentence)) {
            return memorizedSolutions.get(sentence);
        }

        Map<String, Integer> subGroupMap = chunkingPhrase(sentence);

        memorizedSolutions.put(sentence, subGroupMap);

        return subGroupMap;
    }

    /**
     * A phrase that is itself a dictionary entry is the only result. Otherwise each start token
     * takes the shortest dictionary span of two or more tokens beginning there, and scanning
     * resumes after that span; single tokens are never added, and equal n-grams share one key.
     * Example: "a b c d" with only "a b" and "c d" in the dictionary: i=0 takes "a b", i moves to
     * 2, then "c d" is taken.
     */
    private Map<String, Integer> chunkingPhrase(String phrase) {
        Map<String, Integer> groupMap = new HashMap<String, Integer>();

        if (memorizedSolutions.containsKey(phrase)) {
            groupMap.putAll(memorizedSolutions.get(phrase));
        } else if (dictionary.isDictionaryWord(phrase)) {
            groupMap.put(phrase, dictionary.getFrequency(phrase));
        }

        if (!groupMap.isEmpty()) {
            return groupMap;
        }

        String[] tokens = phrase.split(" ");
        for (int i = 0; i < tokens.length; i++) {
            for (int j = i; j < tokens.length - 1; j++) {
                // A span as long as the phrase can only start at i=0 and is the whole phrase,
                // already rejected above, so it is skipped.
                if (((j - i) + 2) == tokens.length) {
                    continue;
                }
                
                String[] subTokens = Arrays.copyOfRange(tokens, i, j + 2);
                String subStr = combineTokens(subTokens);
                if (dictionary.isDictionaryWord(subStr)) {
                    groupMap.put(subStr, dictionary.getFrequency(subStr));
                    i += subTokens.length - 1;
                    break;
                }
            }
        }
        return groupMap;
    }

    private String combineTokens(String[] subTokens) {
        String phrase = "";
        for (String token : subTokens) {
            phrase += token + " ";
        }
        return phrase.trim();
    }

    /**
     * Loads the dictionary named by the ngramDictionary parameter of the Map constructor.
     */
    @Override
    public void inform(ResourceLoader loader) throws IOException {
        this.dictionary = NgramDictionary.create(loader.openResource(ngramSource), ngramSource);
    }

    /**
     * Marks each n-gram found in a run of equal tags: its first token's tag gets ".B", the tags of
     * the tokens after it ".I"; tokens in no n-gram keep their tag.
     */
    @Override
    public String[] process(String[] tags, String[] tokens) {
        // extractChunk reads the tags once, before any suffix is appended, so runs are judged on
        // the tags as they came in.
        for (Chunk chunk : extractChunk(tags, tokens)) {
            String[] chunkTokens = Arrays.copyOfRange(tokens, chunk.getStart(), chunk.getEnd() + 1);
            Map<String, Integer> ngrams = chunking(getChunkTokens(tokens, chunk.getStart(), chunk.getEnd()));
            for (String ngram : ngrams.keySet()) {
                String[] ngramTokens = ngram.split(" ");
                // The n-gram's offset inside the run plus the run's start gives its sentence
                // index. Example: run (1,2) over "blue running shoes" with n-gram "running shoes"
                // gives 1 + 0, so tags[1] gets the begin suffix and tags[2] the inside suffix.
                int start = chunk.getStart() + findTokenPosition(ngramTokens, chunkTokens);
                tags[start] = tags[start] + Symbols.DOT_B;
                for (int i = start + 1; i < start + ngramTokens.length; i++) {
                    tags[i] = tags[i] + Symbols.DOT_I;
                }
            }
        }
        return tags;
    }

    private String getChunkTokens(String[] tokens, int start, int end) {
        StringBuilder tokenStr = new StringBuilder();
        for (int i = start; i <= end; i++) {
            tokenStr.append(tokens[i]).append(" ");
        }
        if (tokenStr.length() > 0) {
            return tokenStr.toString().trim();
        } else {
            return null;
        }
    }

    /**
     * Returns maximal runs of two or more consecutive equal tags as inclusive (start, end) pairs,
     * closing a run when the tag changes or the array ends. Example: A A B C C gives (0,1) and
     * (3,4); the lone B forms no run.
     */
    private List<Chunk> extractChunk(String[] tag, String[] tokenStr) {
        List<Chunk> chunkTokenStrList = new ArrayList<Chunk>();

        String currentTag = null;
        int count = 0;
        int start = -1;
        int end = -1;
        for (int i = 0; i < tag.length; i++) {
            if (currentTag == null) {
                currentTag = tag[i];
                start = i;
            }
            if (currentTag.equals(tag[i])) {
                count++;
                end = i;
            } else {
                if (count != 1) {
                    chunkTokenStrList.add(new Chunk(start, end));

                }
                currentTag = tag[i];
                count = 1;
                start = i;
            }
            if (count != 1) {
                if (i == tag.length - 1) {
                    chunkTokenStrList.add(new Chunk(start, end));

                }
            }
        }
        return chunkTokenStrList;
    }

    private int findTokenPosition(String[] localTokens, String[] tokens) {
        int position = 0;
        outer: for (int i = 0; i < localTokens.length; i++) {
            for (int j = position; j < tokens.length; j++) {
                if (i > j || i == localTokens.length) {
                    continue outer;
                }
                if (localTokens[i].equals(tokens[j])) {
                    if (i == localTokens.length - 1 && j == tokens.length - 1) {
                        break;
                    }
                    if (localTokens[i + 1].equals(tokens[j + 1])) {
                        if (position == 0) {
                            position = j;
                            i += 2;
                            continue outer;
                        }
                    } else {
                        position = 0;
                    }
                }
            }
        }
        return position;
    }
}
