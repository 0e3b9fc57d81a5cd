/*
 * Fetches the live-matches list from a scrapping service on localhost port 8000 through a shared
 * Apache HttpClient. Each JSON entry becomes a Match that holds only the home and away team names.
 * The response is closed by try-with-resources. I/O and JSON errors are printed rather than
 * thrown, and the matches parsed before the failure are returned, so callers get an empty or
 * partial list instead of an exception.
 */
package com.api.BetStrat.util;

import com.api.BetStrat.entity.Match;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrappingUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScrappingUtil.class);

    /**
     * Created once and reused by every call to getNilMatches.
     */
    private static final CloseableHttpClient httpClient = HttpClients.createDefault();

    /**
     * @return the live matches standing 0:0 at half time, as the scrapping service lists them
     */
    public static List<Match> getNilMatches() {

        List<Match> nilMatches = new ArrayList<>();
        HttpGet request = new HttpGet("http://localhost:8000/live-matches");

        try (CloseableHttpResponse response = httpClient.execute(request)) {
            HttpEntity entity = response.getEntity();
            LOGGER.info("Response from ScrappingService: " + response.getStatusLine().toString());

            if (entity != null) {
                JSONArray liveMatches = new JSONArray(EntityUtils.toString(entity));
                for (int i = 0; i < liveMatches.length(); i++) {
                    JSONObject liveMatch = liveMatches.getJSONObject(i);
                    Match match = new Match();
                    // getString throws JSONException when a key is missing, which ends the loop
                    // but keeps the matches already added.
                    match.setHomeTeam(liveMatch.getString("homeTeam"));
                    match.setAwayTeam(liveMatch.getString("awayTeam"));
                    nilMatches.add(match);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nilMatches;
    }
}
