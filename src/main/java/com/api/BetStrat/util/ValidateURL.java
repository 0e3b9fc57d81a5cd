package com.api.BetStrat.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ValidateURL {

    // team URLs are absolute, or relative to the site their scrapper reads
    private static final String BASE_URL = "http://localhost/";

    /**
     * @param url absolute or site-relative URL
     * @return true when the url is well formed
     * @throws IOException when it is not
     */
    public static boolean isValidURL(String url) throws IOException {
        try {
            new URL(new URL(BASE_URL), url).toURI();
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        return true;
    }
}
