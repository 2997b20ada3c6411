package com.nortator.record.activity.detail;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.nortator.record.network.ConstantNet;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.CharUtils;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Builds share links and local cache maps for the note detail page.
 */
public class DetailCompat {

    /**
     * PAGE_SHARE is filled with gnid first, then did.
     */
    public static String onCreateLink(String gnid, String did) {
        return String.format(ConstantNet.PAGE_SHARE, gnid, did);
    }

    /**
     * This method manages caching the images and audios referenced in the note content, after
     * which it adds the cached locations to the note JSON and returns it as a string for the
     * JavaScript.
     *
     * @param note
     *         the note
     *         This parameter is the JSON of the note.
     * @param script
     *         the HTML content of the note, in which images and audios are searched.
     * @return the string
     * This method will return {@link String}, which is the note JSON with the "local_cache" entry.
     */
    public static String onRemotingCache(JSONObject note, String script) {
        // The note is changed in place and also returned as JSON text. An empty script leaves it
        // without a "local_cache" key.
        JSONObject caches = new JSONObject();

        if (!TextUtils.isEmpty(script)) {
            DetailGenerator generator = new DetailGenerator(script);
            caches.put("images", generator.generateImages());
            caches.put("audios", generator.generateAudios());
            note.put("local_cache", caches);
        }

        return note.toJSONString();
    }

    /**
     * Pairs a remote source with the cache path CacheUtils derives from it. isCache records
     * whether that file existed when this object was built and is not refreshed later.
     */
    private static class DetailRemoter {

        private String source;
        private String cache;
        private boolean isCache = false;

        public DetailRemoter(String source) {
            this.source = source;
            this.cache = CacheUtils.onBuildingCacheName(source);

            File dest = new File(this.cache);
            this.isCache = dest.exists();
        }

        public String getCache() {
            return cache;
        }

        public String getSource() {
            return source;
        }

        public boolean isSourceCache() {
            return isCache;
        }
    }

    private static class DetailGenerator {

        private Document document;

        public DetailGenerator(String script) {
            this.document = Jsoup.parse(script);
        }

        /**
         * Maps the source of every cached image to its cache path; images not cached yet are
         * downloaded instead.
         */
        public JSONObject generateImages() {
            JSONObject caches = new JSONObject();
            Elements elements = document.select("img");

            for (Element element : elements) {
                String source = element.attr("src");
                // Only non-empty sources that pass CharUtils.isUrlfirst are considered. A source
                // with no cache file is downloaded but left out of the map, so it appears only on
                // a later call, once the file exists.
                if (!TextUtils.isEmpty(source) && CharUtils.isUrlfirst(source)) {
                    DetailRemoter remoter = new DetailRemoter(source);
                    if (remoter.isSourceCache()) {
                        caches.put(remoter.getSource(), remoter.getCache());
                    } else {
                        CacheUtils.onDownloadingCache(remoter.getSource(), remoter.getCache());
                    }

                }
            }

            return caches;
        }

        /**
         * Maps the source of every cached audio to its cache path; audios not cached yet are
         * downloaded instead.
         */
        public JSONObject generateAudios() {
            JSONObject caches = new JSONObject();
            Elements elements = document.select("a");

            for (Element element : elements) {
                // An anchor counts as audio only when data-duration parses to a number above 0.
                // Its URL is read from data-media.
                if (generateImageWidth(element.attr("data-duration")) > 0) {
                    String source = element.attr("data-media");
                    if (!TextUtils.isEmpty(source) && CharUtils.isUrlfirst(source)) {
                        DetailRemoter remoter = new DetailRemoter(source);
                        if (remoter.isSourceCache()) {
                            caches.put(remoter.getSource(), remoter.getCache());
                        } else {
                            CacheUtils.onDownloadingCache(remoter.getSource(), remoter.getCache());
                        }
                    }
                }
            }

            return caches;
        }

        /**
         * Returns 0 for an empty or unparseable value, so such anchors are skipped. For example,
         * "12.5" gives 12.5 and "abc" gives 0.
         */
        private float generateImageWidth(String width) {
            float result = 0.0f;
            if (!TextUtils.isEmpty(width)) {
                try {
                    result = Float.parseFloat(width);
                } catch (Exception e) {
                }
            }

            return result;
        }

    }
}
