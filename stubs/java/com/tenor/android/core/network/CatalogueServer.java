// Stand-in for the Tenor GIF search server: answers from a folder of GIF files listed in index.txt
// ("id file tag tag ..." per line, '#' starts a comment).
package com.tenor.android.core.network;

import com.tenor.android.core.model.impl.Media;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.model.impl.Tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads index.txt once, at construction. Every line that has an id and a file becomes a Result,
 * and the rest of the line's words become that Result's tags. Search, trending tags and
 * suggestions then rank these in-memory tags by how many words they match or how often they are
 * used. Share counts are kept in a map that only the two synchronized methods touch.
 */
class CatalogueServer implements IApiClient {
    private final List<Result> gifs = new ArrayList<>();
    private final Map<Result, List<String>> tags = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();

    CatalogueServer(File folder) {
        try {
            for (String line : Files.readAllLines(new File(folder, "index.txt").toPath())) {
                String[] words = line.trim().split("\\s+");
                if (words.length < 2 || words[0].startsWith("#")) {
                    continue;
                }
                Result gif = readGif(words[0], new File(folder, words[1]));
                gifs.add(gif);
                tags.put(gif, Arrays.asList(words).subList(2, words.length));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Size and first palette colour come from the GIF's header and global colour table. */
    private static Result readGif(String id, File file) throws IOException {
        byte[] h = new byte[16];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            in.read(h);
        }
        int width = (h[6] & 0xff) | (h[7] & 0xff) << 8;
        int height = (h[8] & 0xff) | (h[9] & 0xff) << 8;
        boolean hasPalette = (h[10] & 0x80) != 0;
        String colour = hasPalette
                ? String.format("#%02X%02X%02X", h[13] & 0xff, h[14] & 0xff, h[15] & 0xff) : "#808080";
        Media media = new Media("file://" + file.getAbsolutePath(), width / (float) height);
        Map<String, Media> renditions = new LinkedHashMap<>();
        renditions.put("GIF", media);
        // Both renditions point to the same full-size file here and hasAudio is always false,
        // whereas the Tenor service gives the tiny rendition its own, smaller file.
        renditions.put("GIF_TINY", media);
        return new Result(id, Collections.singletonList(renditions), false, colour);
    }

    private static List<String> words(String query) {
        return Arrays.asList(query.toLowerCase(Locale.ROOT).trim().split("\\s+"));
    }

    private int matches(Result gif, List<String> words) {
        int n = 0;
        for (String word : words) {
            if (tags.get(gif).contains(word)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public List<Result> search(String query) {
        List<String> words = words(query);
        List<Result> found = new ArrayList<>();
        for (Result gif : gifs) {
            if (matches(gif, words) > 0) {
                found.add(gif);
            }
        }
        found.sort((a, b) -> matches(b, words) - matches(a, words));
        return found;
    }

    @Override
    public List<Tag> getTrendingTags() {
        Map<String, Result> firstGif = new LinkedHashMap<>();
        Map<String, Integer> uses = new HashMap<>();
        for (Result gif : gifs) {
            for (String tag : tags.get(gif)) {
                firstGif.putIfAbsent(tag, gif);
                uses.merge(tag, 1, Integer::sum);
            }
        }
        List<Tag> trending = new ArrayList<>();
        for (String tag : byCount(uses, firstGif.keySet())) {
            trending.add(new Tag(tag, tag, firstGif.get(tag).getMedias().get(0).get("GIF_TINY").getUrl()));
        }
        return trending;
    }

    @Override
    public List<String> getSearchSuggestions(String query) {
        List<String> words = words(query);
        Map<String, Integer> related = new LinkedHashMap<>();
        for (Result gif : search(query)) {
            for (String tag : tags.get(gif)) {
                if (!words.contains(tag)) {
                    related.merge(tag, 1, Integer::sum);
                }
            }
        }
        return byCount(related, related.keySet());
    }

    /** The names in their given order, then stably sorted by count, highest first. */
    private static List<String> byCount(Map<String, Integer> counts, Iterable<String> names) {
        List<String> sorted = new ArrayList<>();
        names.forEach(sorted::add);
        sorted.sort((a, b) -> counts.get(b) - counts.get(a));
        return sorted;
    }

    @Override
    public synchronized void registerShare(String id) {
        shares.merge(id, 1, Integer::sum);
    }

    @Override
    public synchronized int getShareCount(String id) {
        return shares.getOrDefault(id, 0);
    }
}
