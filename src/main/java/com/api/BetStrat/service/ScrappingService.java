/*
 * Scrapes football and hockey match data, either by parsing HTML pages with Jsoup or by posting
 * team and league URLs as plain text to a local scraping HTTP service and reading its JSON
 * replies. The public orchestrators choose a scraper from substrings of the team or league URL and
 * turn any exception into a logged null. The private scrapers return one of three things: a next
 * fixture paired with a count of matches still to play, a list of recent Match results, or a
 * full-time score string in which "" means no matching record. The league status methods count
 * each team's current run without draws, save the league's round and update time through the
 * repository passed in, and return the teams whose run reaches a threshold. The over/under methods
 * predict goal totals from head-to-head averages, and testeOverUnder25 also grades those
 * predictions against real scores and bookmaker odds.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.DTO.MatchDTO;
import com.api.BetStrat.DTO.TeamDTO;
import com.api.BetStrat.entity.League;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.repository.LeagueRepository;
import com.api.BetStrat.util.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ScrappingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScrappingService.class);

    /*
        Clients can be sent from multiple threads - so long that a correct setup for connection management is used
        All client HTTP connection management is delegated to an attached connection manager (that must be thread-safe)
        DON'T CREATE A NEW CLIENT FOR EACH REQUEST
     */
    private static final CloseableHttpClient httpClient = HttpClients.createDefault();

    /**
     *
     * -> Orchestrator for all next match scrapping implementations
     * -> Use it for the implementation needed for the team's website
     * @param team
     * @return
     */
    public ArrayList<Object> getNextMatchOrchestrator(Team team) {
        // The branches are tested in order. A URL containing academia, world or zerozero goes to
        // the scraping service even if it also contains a later marker such as team_matches, and a
        // URL matching no marker falls through to the FCStats scraper. Every scraper returns a
        // two-element list: the Match at index 0 and an Integer count of matches still to play at
        // index 1.
        try {
            if (team.getUrl().contains("academia") || team.getUrl().contains("world") || team.getUrl().contains("zerozero")) {
                ArrayList<Object> nextMatchScrappingService = getNextMatchScrappingService(team);
                LOGGER.info("scrapped next match for " + team.getName() + ": " + nextMatchScrappingService.toString());
                return nextMatchScrappingService;
            } else if (team.getUrl().contains("team.asp")) {
                ArrayList<Object> nextMatchSoccerStats = getNextMatchSoccerStats(team);
                LOGGER.info("scrapped next match for " + team.getName() + ": " + nextMatchSoccerStats.toString());
                return nextMatchSoccerStats;
            } else if (team.getUrl().contains("stats/")) {
                ArrayList<Object> nextMatchAdA = getNextMatchAdA(team);
                LOGGER.info("scrapped next match for " + team.getName() + ": " + nextMatchAdA.toString());
                return nextMatchAdA;
            } else if (team.getUrl().contains("team_matches")) {
                ArrayList<Object> nextMatchZeroZero = getNextMatchZeroZero(team);
                LOGGER.info("scrapped next match for " + team.getName() + ": " + nextMatchZeroZero.toString());
                return nextMatchZeroZero;
            } else {
                ArrayList<Object> nextMatchFCStats = getNextMatchFCStats(team);
                LOGGER.info("scrapped next match for " + team.getName() + ": " + nextMatchFCStats.toString());
                return nextMatchFCStats;
            }
        } catch (Exception e) {
            // Any runtime failure of the chosen scraper, including NoNextMatchException, is
            // reduced to a log line and a null return. Callers must check for null rather than
            // catch.
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * -> Orchestrator for all last N matches scrapping implementations
     * -> Use it for the implementation needed for the team's website
     * @param team
     * @param suggestedBadSequence
     * @return
     */
    public List<Match> getLastNMatchesOrchestrator(Team team, int suggestedBadSequence) {
        // Unlike getNextMatchOrchestrator, there are no team.asp or stats/ branches here, so such
        // URLs reach getLastNMatchesFCStats. suggestedBadSequence is the number of finished
        // matches requested. The FCStats and ZeroZero scrapers return an empty list when fewer
        // finished matches exist.
        try {
            if (team.getUrl().contains("academia") || team.getUrl().contains("world") || team.getUrl().contains("zerozero")) {
                List<Match> lastNMatchesScrappingService = getLastNMatchesScrappingService(team, suggestedBadSequence);
                LOGGER.info("scrapped last " + lastNMatchesScrappingService.size() + " matches for " + team.getName());
               return lastNMatchesScrappingService;
            } else if (team.getUrl().contains("team_matches")) {
                List<Match> lastNMatchesZeroZero = getLastNMatchesZeroZero(team, suggestedBadSequence);
                LOGGER.info("scrapped last " + lastNMatchesZeroZero.size() + " matches for " + team.getName());
                return lastNMatchesZeroZero;
            } else {
                List<Match> lastNMatchesFCStats = getLastNMatchesFCStats(team, suggestedBadSequence);
                LOGGER.info("scrapped last " + lastNMatchesFCStats.size() + " matches for " + team.getName());
                return lastNMatchesFCStats;
            }
        } catch (Exception e) {
            // As in the other orchestrators, null here means scraping failed, and an empty list
            // means too few finished matches were found.
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     *
     * Orchestrator for scrapping the ft result of the most recent match
     * -> Does all the usual checks to pick the correct scrapper
     *
     * @param match
     * @return
     */


    public String getFTResultOrchestrator(Match match) {
        // 25 goal lines
        if (match.getTeamId().getStrategyId().getId() == 4) {
            // Strategy id 4 reads a by-date listing instead of the team page. This call sits
            // outside the try, so its exceptions reach the caller instead of becoming null.
            return get25GoalLinesFTResultFCStats(match);
        }
        try {
            if (match.getTeamId().getUrl().contains("academia") || match.getTeamId().getUrl().contains("world") || match.getTeamId().getUrl().contains("zerozero")) {
                // Only the single most recent match is requested (count 1). If the service returns
                // an empty array, get(0) throws and the catch turns that into null.
                Match lastMatch = getLastMatchFTResultScrappingService(match.getTeamId(), 1).get(0);
                // Team names are compared by containment in either direction, so a short stored
                // name and a longer scraped name still match. Both home and away must match,
                // otherwise "" is returned.
                if (match.getHomeTeam().contains(lastMatch.getHomeTeam()) || lastMatch.getHomeTeam().contains(match.getHomeTeam())) {
                    // check scraped match is the same as the wanted one
                    if (match.getAwayTeam().contains(lastMatch.getAwayTeam()) || lastMatch.getAwayTeam().contains(match.getAwayTeam())) {
                        return lastMatch.getFTresult();
                    }
                }
                return "";
            } else if (match.getTeamId().getUrl().contains("team.asp")) {
                return getFTResultSoccerStats(match);
            } else if (match.getTeamId().getUrl().contains("stats/")) {
                return getFTResultAdA(match);
            } else if (match.getTeamId().getUrl().contains("team_matches")) {
                return getFTResultZeroZero(match);
            } else {
                return getFTResultFCStats(match);
            }
        } catch (Exception e) {
            // Return contract: the score string when the fixture matches, "" when the latest
            // scraped match is a different fixture or is not found, and null when scraping threw.
            LOGGER.error(e.getMessage());
            return null;
        }


    }

    /**
     *
     * Orchestrator for all league status info scrapping implementations
     * -> Use it to gather info from all the league's teams
     *
     * @param league
     * @param leagueRepository
     * @return
     */
    public List<TeamDTO> getLeagueStatusOrchestrator(League league, LeagueRepository leagueRepository) {
        try {
            // Only URLs containing the literal 'fcstats' take the FCStats path. Every other league
            // URL is parsed as a hockey standings page.
            if (league.getUrl().contains("fcstats")) {
                return getLeagueStatusInfoFCStats(league, leagueRepository);
            } else  { // HOCKEY
                return getHockeyLeagueStatusInfo(league, leagueRepository);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }

    }

    /**
     *
     * Scrape the next fixture for the wanted team
     * @param team
     * @return
     */
    private ArrayList<Object> getNextMatchSoccerStats(Team team)  {
        // The page is the site root plus the stored relative team URL. A failed fetch is only
        // logged and leaves document null, so the select below throws and the orchestrator returns
        // null.
        Document document = null;
        try {
            document = Jsoup
                    .connect("http://www.soccerstats.com/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // Rows of the first btable whose class contains 'odd' are taken as the remaining fixtures
        // in page order. The first row is the next match, and the number of rows becomes
        // matchesToPlay.
        List<Element> nextMatches = document.select("table[id=btable]").get(0).getElementsByAttributeValueContaining("class", "odd").stream().collect(Collectors.toList());
        Element nextMatch = nextMatches.isEmpty() ? null : nextMatches.get(0);
        if (null == nextMatch) {
            throw new NoNextMatchException("No next match found for " + team.getName());
        }

        int matchesToPlay = nextMatches.size();

        String date = nextMatch.select("td[align=right]").first().text();
        // The first right-aligned cell reads '<day> <month>'. For example, '5 Jan' becomes
        // '05/Jan/' plus the current calendar year, which matches the dd/MMM/yyyy pattern below.
        // The year always comes from the server clock, never from the page.
        String beautDate = String.format("%02d", Integer.parseInt(date.substring(0, date.indexOf(" ")))) + "/" + date.substring(date.indexOf(" ") + 1) + "/" + Calendar.getInstance().get(Calendar.YEAR);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        // Parsing in UTC stores midnight UTC whatever the server's default zone is. A malformed
        // cell raises InternalServerErrorException, which the orchestrator turns into null.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date matchDate = null;
        try {
            matchDate = formatter.parse(beautDate);
        } catch (ParseException e) {
            throw new InternalServerErrorException("Error parsing next match date for " + team.getName());
        }

        // The second right-aligned cell holds the home team and the first left-aligned cell holds
        // the away team; the first right-aligned cell was the date.
        String homeTeam = nextMatch.select("td[align=right]").get(1).text();
        String awayTeam = nextMatch.select("td[align=left]").first().text();

        Match match = new Match();
        match.setTeamId(team);
        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);
        match.setDate(matchDate);

        // This is the same [Match, Integer] shape that every next-match scraper returns.
        return new ArrayList<>(Arrays.asList(match, matchesToPlay));
    }

    /**
     *
     * Scrape the next fixture for the wanted team
     * @param team
     * @return
     */


    //  POST /next-match?team=SSG%20landers&season=2019&allleagues=false   ----- Body: team URL
    @SneakyThrows
    private ArrayList<Object> getNextMatchScrappingService(Team team)  {

        // The URI passed here is replaced by setURI below. Only the method and the entity set on
        // this object are used.
        HttpPost request = new HttpPost("http://localhost:8000/");
        Boolean allLeagues = false;
        // Strategy id 5 asks the service for matches across all leagues; every other strategy
        // sends false.
        if (team.getStrategyId().getId() == 5) {
            allLeagues = true;
        }

        String newSeason = "";
        // A split season such as '2018-19' becomes '20' + '19' = '2019', the ending year. A season
        // without a hyphen is passed through unchanged.
        if (team.getSeason().contains("-")) {
            newSeason = "20" + team.getSeason().split("-")[1];
        } else {
            newSeason = team.getSeason();
        }

        String newUrl = "";
        // For URLs containing 'world', the season and a fixed '/3/' segment are appended; for
        // example, season '2019' gives '<url>/2019/3/'.
        if (team.getUrl().contains("world")) {
            newUrl = team.getUrl() + "/" + newSeason + "/3/";
        } else {
            newUrl = team.getUrl();
        }

        // Only the team name is URL-encoded. newSeason and the boolean are sent as they are, so
        // the season value must not contain reserved query characters.
        String queryParams = "team=" + URLEncoder.encode(team.getName(), "UTF-8") + "&season=" + newSeason + "&allleagues=" + allLeagues;
        request.setURI(new URI("http://localhost:8000/next-match?" + queryParams));

        // Set plain-text body
        StringEntity requestEntity = new StringEntity(newUrl, ContentType.TEXT_PLAIN);
        // The body carries the page URL as plain text, while the query carries team, season and
        // allleagues.
        request.setEntity(requestEntity);
        JSONObject nextMatchObj = null;

        // Execute request and handle response
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            HttpEntity entity = response.getEntity();
            LOGGER.info("Response from ScrappingService: " + response.getStatusLine().toString());

            if (entity != null) {
                String result = EntityUtils.toString(entity);
                nextMatchObj = new JSONObject(result);
            }
        } catch (IOException e) {
            // I/O and JSON errors are only printed and leave nextMatchObj null. The reads below
            // then throw, and through @SneakyThrows and the orchestrator the caller gets null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

                  // {"date":"2019‑01‑18","awayTeam":"Montreal Canadiens","homeTeam":"Calgary Flames","round":""}

        Match match = new Match();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // the API sends a non-breaking hyphen
        match.setDate(formatter.parse(nextMatchObj.getString("date").replaceAll("\u2011", "-")));
        match.setHomeTeam(nextMatchObj.getString("homeTeam"));
        match.setAwayTeam(nextMatchObj.getString("awayTeam"));
        match.setTeamId(team);

            // Hardwired the number of matches
        return new ArrayList<Object>(Arrays.asList(match, 20));
    }

    /**
     *
     * Scrape the next fixture for the wanted team
     * @param team
     * @return
     */
    private ArrayList<Object> getNextMatchFCStats(Team team)  {
        // A failed fetch is only logged; a null document makes the next line throw, which the
        // orchestrator reports as null.
        Document document = null;
        try {
            document = Jsoup
                    .connect("http://www.fcstats.com/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // Every element whose class contains 'matchRow' is a fixture. Rows with fewer than two
        // boxIcon elements count as not yet played, the same split that getLastNMatchesFCStats and
        // getFTResultFCStats use.
        Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");
        List<Element> nextMatches =
                allMatches.stream()
                        .filter(x -> x.getElementsByAttributeValueContaining("class", "boxIcon").size() < 2)
                        .collect(Collectors.toList());

        // matchesToPlay counts every unplayed row, postponed ones included, even though the
        // next-match choice below skips postponed rows.
        int matchesToPlay = nextMatches.size();
        // skip postponed matches
        Element nextMatch = null;
        for (Element match : nextMatches) {
            // A row whose matchResult text contains 'Post' is skipped, and the first other
            // unplayed row in page order is the next match. If every unplayed row is postponed, or
            // there are none, NoNextMatchException is thrown.
            if (!match.getElementsByAttributeValueContaining("class", "matchResult").first().text().contains("Post")) {
                nextMatch = match;
                break;
            }
        }
        if (null == nextMatch) {
            throw new NoNextMatchException("No next match found for " + team.getName());
        }
        String date = nextMatch.getElementsByAttributeValueContaining("class", "matchDate").first().text();
        // Dates are read as dd/MM/yy in UTC. The two-digit year is resolved by SimpleDateFormat's
        // rule of placing it within 80 years before and 20 years after the current time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date matchDate = null;
        try {
            matchDate = formatter.parse(date);
        } catch (ParseException e) {
            throw new InternalServerErrorException("Error parsing next match date for " + team.getName());
        }
        // The first four characters of the home cell text and the last four of the away cell text
        // are cut off. For an away text of length 12, substring(0, 8) keeps its first 8
        // characters.
        String homeTeam =  nextMatch.getElementsByAttributeValueContaining("class", "teamHomeName").first().text().substring(4);
        int awayTeamLength =  nextMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().length();
        String awayTeam = nextMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().substring(0, awayTeamLength - 4);
        // A leading space left on the home name is dropped.
        if (homeTeam.substring(0, 1).equals(" ")) {
            homeTeam = homeTeam.substring(1);
        }
        // The shortened away name has length awayTeamLength - 4, so substring(awayTeamLength - 5)
        // is its last character. If that character is a space it is cut: a length-12 text gives an
        // 8-character name, and a trailing space leaves 7.
        if (awayTeam.substring(awayTeamLength - 5).equals(" ")) {
            awayTeam = awayTeam.substring(0, awayTeamLength - 5);
        }
        Match match = new Match();
        match.setTeamId(team);
        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);
        match.setDate(matchDate);

        return new ArrayList<>(Arrays.asList(match, matchesToPlay));
    }


    /**
     *
     * Scrape the next fixture for the wanted team
     *
     * @param team
     * @return
     */
    //  POST /next-match   ----- Body: team URL
    @SneakyThrows
    private ArrayList<Object> getNextMatchAdA(Team team) {

        // Unlike getNextMatchScrappingService, no query parameters are sent; the body is the
        // stored team URL exactly as stored.
        HttpPost request = new HttpPost("http://localhost:8000/next-match");
        // Set plain-text body
        StringEntity requestEntity = new StringEntity(team.getUrl(), ContentType.TEXT_PLAIN);
        request.setEntity(requestEntity);
        JSONObject nextMatchObj = null;

        // Execute request and handle response
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            HttpEntity entity = response.getEntity();
            LOGGER.info("Response from ScrappingService: " + response.getStatusLine().toString());

            if (entity != null) {
                nextMatchObj = new JSONObject(EntityUtils.toString(entity));
            }
        } catch (IOException e) {
            // As in getNextMatchScrappingService, errors leave nextMatchObj null and the reads
            // below throw.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Match match = new Match();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date is parsed as plain yyyy-MM-dd in UTC, with no replacement of non-breaking
        // hyphens.
        match.setDate(formatter.parse(nextMatchObj.getString("date")));
        match.setHomeTeam(nextMatchObj.getString("homeTeam"));
        match.setAwayTeam(nextMatchObj.getString("awayTeam"));
        match.setTeamId(team);

        // Hardwired the number of matches, as the scrapping service's next match
        return new ArrayList<Object>(Arrays.asList(match, 20));
    }

    /**
     *
     * Scraps an arbitrary number of matches from a given team
     * @param team
     * @param suggestedBadSeq
     * @return
     */
    //  POST /last-matches/{numberOfMatches}?team=SSG%20landers&season=2018&allleagues=false   ----- Body: team URL
    @SneakyThrows
    private List<Match> getLastMatchFTResultScrappingService(Team team, int suggestedBadSeq) {
            // The request is built exactly like the one in getLastNMatchesScrappingService; only
            // the handling of results differs. getFTResultOrchestrator calls this with a count of
            // 1.
            HttpPost request = new HttpPost("http://localhost:8000/");
            Boolean allLeagues = false;
            if (team.getStrategyId().getId() == 5) {
                allLeagues = true;
            }

            String newSeason = "";
            if (team.getSeason().contains("-")) {
                newSeason = "20" + team.getSeason().split("-")[1];
            } else {
                newSeason = team.getSeason();
            }

            String newUrl = "";
            if (team.getUrl().contains("world")) {
                newUrl = team.getUrl() + "/" + newSeason + "/3/";
            } else {
                newUrl = team.getUrl();
            }

            String queryParams = "team=" + URLEncoder.encode(team.getName(), "UTF-8") + "&season=" + newSeason + "&allleagues=" + allLeagues;
            // The requested count becomes a path segment; a count of 1 gives
            // '/last-matches/1?team=...'.
            request.setURI(new URI("http://localhost:8000/last-matches/" + suggestedBadSeq+ "?" + queryParams));

            // Set plain-text body
            StringEntity requestEntity = new StringEntity(newUrl, ContentType.TEXT_PLAIN);
            request.setEntity(requestEntity);
            JSONArray lastNMatches = null;

            // Execute request and handle response
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                HttpEntity entity = response.getEntity();
                LOGGER.info("Response from ScrappingService: " + response.getStatusLine().toString());

                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    lastNMatches = new JSONArray(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // {"date":"2019‑01‑09","awayTeam":"Ottawa Senators","homeTeam":"Boston Bruins","block":"","ftResult":"2:4","round":""}
            List<Match> matches = new ArrayList<>();

            // Each array element must be a JSON object with homeTeam, awayTeam, ftResult and date
            // keys. The date value is read and discarded, but a missing key still throws
            // JSONException, which @SneakyThrows passes up. A failed request leaves lastNMatches
            // null, so this loop throws.
            for (int i = 0; i < lastNMatches.length(); i++) {
                JSONObject matchJson = (JSONObject) lastNMatches.get(i);
                Match match = new Match();
                // Skip due to date format
                matchJson.getString("date");
                match.setHomeTeam(matchJson.getString("homeTeam"));
                match.setAwayTeam(matchJson.getString("awayTeam"));
                match.setTeamId(team);
                    // Always store the real result
                match.setFTresult(matchJson.getString("ftResult"));
                // Matches keep the service's order and have no date set, so
                // getFTResultOrchestrator compares them by team names only.
                matches.add(match);
            }

            return matches;
    }

    /**
     *
     * Scraps an arbitrary number of matches from a given team
     * @param team
     * @param suggestedBadSeq
     * @return
     */

    //  POST /last-matches/{numberOfMatches}?team=SSG%20landers&season=2018&allleagues=false   ----- Body: team URL
    @SneakyThrows
    private List<Match> getLastNMatchesScrappingService(Team team, int suggestedBadSeq) {
            // The request is built as in getNextMatchScrappingService: strategy 5 sets allleagues,
            // a split season becomes its ending year, and world URLs get '/<season>/3/' appended.
            HttpPost request = new HttpPost("http://localhost:8000/");
            Boolean allLeagues = false;
            if (team.getStrategyId().getId() == 5) {
                allLeagues = true;
            }

            String newSeason = "";
            if (team.getSeason().contains("-")) {
                newSeason = "20" + team.getSeason().split("-")[1];
            } else {
                newSeason = team.getSeason();
            }

            String newUrl = "";
            if (team.getUrl().contains("world")) {
                newUrl = team.getUrl() + "/" + newSeason + "/3/";
            } else {
                newUrl = team.getUrl();
            }

            String queryParams = "team=" + URLEncoder.encode(team.getName(), "UTF-8") + "&season=" + newSeason + "&allleagues=" + allLeagues;
            // The count requested by the orchestrator goes into the path, so the service decides
            // how many matches come back; unlike the HTML scrapers, this method returns no empty
            // list when there are too few.
            request.setURI(new URI("http://localhost:8000/last-matches/" + suggestedBadSeq + "?" + queryParams));

            // Set plain-text body
            StringEntity requestEntity = new StringEntity(newUrl, ContentType.TEXT_PLAIN);
            request.setEntity(requestEntity);
            JSONArray lastNMatches = null;

            // Execute request and handle response
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                HttpEntity entity = response.getEntity();
                LOGGER.info("Response from ScrappingService: " + response.getStatusLine().toString());

                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    lastNMatches = new JSONArray(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // {"date":"2019‑01‑09","awayTeam":"Ottawa Senators","homeTeam":"Boston Bruins","block":"","ftResult":"2:4","round":""}
            List<Match> matches = new ArrayList<>();

            // Each element must be a JSON object with homeTeam, awayTeam, ftResult and date; a
            // missing key throws JSONException through @SneakyThrows.
            for (int i = 0; i < lastNMatches.length(); i++) {
                JSONObject matchJson = (JSONObject) lastNMatches.get(i);
                Match match = new Match();
                // Skip due to date format
                matchJson.getString("date");
                match.setHomeTeam(matchJson.getString("homeTeam"));
                match.setAwayTeam(matchJson.getString("awayTeam"));
                match.setTeamId(team);
                // The service separates the two scores with a colon; '2:4' becomes '2 - 4', the
                // form passed to Utils.convertFTResultTo1x2.
                String matchScore = matchJson.getString("ftResult").replace(":", " - ");
                // Strategy 2, and every strategy other than 3, stores the raw '2:4' string. Only
                // strategy 3 stores the converted 1x2 value.
                if (team.getStrategyId().getId() == 2) {
                        match.setFTresult(matchJson.getString("ftResult"));
                } else if (team.getStrategyId().getId() == 3) {
                    match.setFTresult(Utils.convertFTResultTo1x2 (matchScore));
                } else {
                    match.setFTresult(matchJson.getString("ftResult"));
                }
                matches.add(match);
            }

            return matches;
    }

    /**
     *
     * Scraps an arbitrary number of matches from a given team
     * @param team
     * @param suggestedBadSequence
     * @return
     */
    private List<Match> getLastNMatchesFCStats(Team team, int suggestedBadSequence)  {
        // Returns an empty list when the page has fewer finished rows than requested, and
        // otherwise up to suggestedBadSequence matches ordered from oldest to newest. A failure
        // while reading a row stops the loop and returns the matches built so far.
        Document document = null;
        List<Match> lastNmatches = new ArrayList<>();
        try {
            document = Jsoup
                    .connect("http://www.fcstats.com/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");
        List<Element> nextMatches =
                allMatches.stream()
                        .filter(x -> x.getElementsByAttributeValueContaining("class", "boxIcon").size() < 2)
                        .collect(Collectors.toList());
            // Early termination when there are not enough finished matches
        int finishedMatches = allMatches.size() - nextMatches.size();
        // For example, 30 rows with 10 unplayed leave 20 finished, so a request for 25 returns the
        // empty list.
        if ( finishedMatches < suggestedBadSequence) {
            return lastNmatches;
        }
        try {
            // The loop takes the suggestedBadSequence rows just before the unplayed block, which
            // relies on finished rows coming first in page order. With 30 rows, 10 unplayed and 5
            // requested, i runs from 15 to 19.
            for (int i = allMatches.size() - nextMatches.size() - suggestedBadSequence; i <  allMatches.size() - nextMatches.size(); i++) {
                // Names are trimmed exactly as in getNextMatchFCStats: four characters are cut
                // from the start of the home text and from the end of the away text, then one
                // space is removed if left over.
                String homeTeam =  allMatches.get(i).getElementsByAttributeValueContaining("class", "teamHomeName").first().text().substring(4);
                int awayTeamLength = allMatches.get(i).getElementsByAttributeValueContaining("class", "teamAwayName").first().text().length();
                String awayTeam =  allMatches.get(i).getElementsByAttributeValueContaining("class", "teamAwayName").first().text().substring(0, awayTeamLength - 4);
                if (homeTeam.substring(0, 1).equals(" ")) {
                    homeTeam = homeTeam.substring(1);
                }
                if (awayTeam.substring(awayTeamLength - 5).equals(" ")) {
                    awayTeam = awayTeam.substring(0, awayTeamLength - 5);
                }
                Match match = new Match();
                match.setTeamId(team);
                match.setHomeTeam(homeTeam);
                match.setAwayTeam(awayTeam);
                // The colon in the result is widened, so '1:0' becomes '1 - 0'. Strategy 2 turns
                // it into a goal-difference value for this match, and every other strategy into a
                // 1x2 value, both through Utils.
                String matchScore = allMatches.get(i).getElementsByAttributeValueContaining("class", "matchResult").first().text().replace(":", " - ");
                if (team.getStrategyId().getId() == 2) {
                    match.setFTresult(Utils.convertFTResultToGoalDifference (match, matchScore));
                } else {
                    match.setFTresult(Utils.convertFTResultTo1x2 (matchScore));
                }
                lastNmatches.add(match);
            }
        } catch (Exception e) {
            // The exception is logged and the partial list returned, so the list can be shorter
            // than requested without any signal to the caller.
            LOGGER.error(e.toString());
        }
        return lastNmatches;
    }

    /**
     *
     * Scraps an arbitrary number of matches from a given team
     * @param team
     * @param suggestedBadSequence
     * @return
     */
    private List<Match> getLastNMatchesZeroZero(Team team, int suggestedBadSequence)  {
        // A failed fetch is only logged; a null document makes the next line throw, and the
        // orchestrator returns null.
        Document document = null;
        List<Match> lastNmatches = new ArrayList<>();
        try {
            document = Jsoup
                    .connect("http://www.zerozero.pt/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // Each element whose class contains 'result' sits in a row whose child nodes are read by
        // fixed position: 1 date, 3 home/away marker, 4 opponent, 5 score. Any change in the page
        // layout shifts these indexes.
        List<Element> allMatches = document.getElementsByAttributeValueContaining("class", "result").stream().collect(Collectors.toList());
        // a "-" result means the match was not played yet
        List<Element> finishedMatches = allMatches.stream()
                .filter(m -> !m.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")).collect(Collectors.toList());

            // Early termination when there are not enough finished matches
        if (finishedMatches.size() < suggestedBadSequence) {
            // An empty list means too few finished matches, the same signal the FCStats variant
            // gives.
            return lastNmatches;
        }

        try {
            // The first suggestedBadSequence finished rows in page order are taken. Unlike
            // getNextMatchZeroZero and getFTResultZeroZero, the list is not reversed here.
            for (int i = 0; i < suggestedBadSequence; i++) {
                // (C)asa or (F)ora
                Element elemMatch = finishedMatches.get(i);
                // Played scores contain a hyphen, as in '2-1'. A finished row failing this test is
                // skipped without a replacement, so fewer matches than requested can come back.
                if (elemMatch.parent().childNode(5).childNode(0).childNode(0).toString().contains("-")) {
                    String homeAway = elemMatch.parent().childNode(3).childNode(0).toString();
                    String oponentTeam = elemMatch.parent().childNode(4).childNode(0).childNode(0).toString();
                    Match match = new Match();
                    match.setTeamId(team);
                    // The tracked team takes the side given by the '(C)' marker and the opponent
                    // takes the other side; the stored team name is used rather than a scraped
                    // one.
                    if (homeAway.equals("(C)")) {
                        match.setHomeTeam(team.getName());
                        match.setAwayTeam(oponentTeam);
                    } else {
                        match.setHomeTeam(oponentTeam);
                        match.setAwayTeam(team.getName());
                    }
                    // '2-1' becomes '2 - 1' before conversion. Strategy 2 gets a goal-difference
                    // value and every other strategy a 1x2 value.
                    String matchScore = elemMatch.parent().childNode(5).childNode(0).childNode(0).toString().replace("-", " - ");
                    if (team.getStrategyId().getId() == 2) {
                        match.setFTresult(Utils.convertFTResultToGoalDifference (match, matchScore));
                    } else {
                        match.setFTresult(Utils.convertFTResultTo1x2 (matchScore));
                    }
                    lastNmatches.add(match);
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop, and the matches built so far are returned.
            LOGGER.error(e.toString());
        }
        return lastNmatches;
    }

    /**
     *
     * Scrape the next fixture for the wanted team
     * @param team
     * @return
     */
    private ArrayList<Object> getNextMatchZeroZero(Team team) {

        // A failed fetch is only logged; a null document makes the next line throw.
        Document document = null;
        try {
            document = Jsoup
                    .connect("http://www.zerozero.pt/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // should reverse list to have the next match first and not the already played matches
        List<Element> allMatches = document.getElementsByAttributeValueContaining("class", "result").stream().collect(Collectors.toList());
        Collections.reverse(allMatches);
        // matchesToPlay counts every row whose score text is exactly '-'.
        int matchesToPlay = (int) allMatches.stream().filter(m -> m.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")).count();

        for (Element elemMatch : allMatches) {
            // a "-" result means the match was not played yet
            if (elemMatch.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")) {
                // After the reversal, the first unplayed row is returned. Its date cell is parsed
                // as yyyy-MM-dd in UTC, and a malformed date raises InternalServerErrorException.
                String scrapDate = elemMatch.parent().childNode(1).childNode(0).toString();
                // (C)asa or (F)ora
                String homeAway = elemMatch.parent().childNode(3).childNode(0).toString();
                String oponentTeam = elemMatch.parent().childNode(4).childNode(0).childNode(0).toString();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date matchDate = null;
                try {
                    matchDate = formatter.parse(scrapDate);
                } catch (ParseException e) {
                    throw new InternalServerErrorException("Error parsing next match date for " + team.getName());
                }
                Match match = new Match();
                match.setDate(matchDate);
                match.setTeamId(team);
                // '(C)' puts the tracked team at home; any other marker puts it away.
                if (homeAway.equals("(C)")) {
                    match.setHomeTeam(team.getName());
                    match.setAwayTeam(oponentTeam);
                } else {
                    match.setHomeTeam(oponentTeam);
                    match.setAwayTeam(team.getName());
                }
                return new ArrayList<>(Arrays.asList(match, matchesToPlay));
            }
        }
        // With no unplayed row this returns null instead of throwing NoNextMatchException.
        return null;
    }

    /**
     *
     * @param match
     * @return
     */
    private String getFTResultSoccerStats (Match match) {

        // A failed fetch is only logged; a null document makes the select below throw, which
        // getFTResultOrchestrator turns into null.
        Document document = null;
        Team team = match.getTeamId();
        try {
            document = Jsoup
                    .connect("http://www.soccerstats.com/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // Candidate rows are tr elements with height 28 that also carry a bgcolor attribute. Rows
        // with no right-aligned cell are skipped.
        Elements lastMatches = document.select("tr[height=28]").select("tr[bgcolor]");
        Element matchElem = null;
        for (Element element : lastMatches) {
            if (0 == element.select("td[align=right]").size()) {
                continue;
            }
            // The stored match date is formatted as English 'dd MMM'. No time zone is set on this
            // formatter, so it uses the JVM default, while the next-match scrapers parsed dates in
            // UTC.
            String matchDate = new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(match.getDate());
                // find the match row by date first
            if (element.select("td[align=right]").get(0).childNode(0).childNode(0).toString().contains(matchDate) || matchDate.contains(element.select("td[align=right]").get(0).childNode(0).childNode(0).toString().trim())) {
                // A row matches when its first right-aligned cell text contains the formatted
                // date, or when the trimmed text is contained in it. For example, '05 Jan' matches
                // a cell reading '05 Jan'. The first matching row wins.
                matchElem = element;
                break;
            }
        }

        // No row for that date gives "", the same value as a team mismatch.
        if (null == matchElem) {
            // unable to find last match record
            return "";
        }

        String scrapHomeTeam = null;
        String scrapAwayTeam = null;
        // A team cell with three child nodes holds the name in the middle node; otherwise the
        // first node is the name.
        if (matchElem.getElementsByAttributeValue("style", "padding-right:2px;").get(0).childNodeSize() == 3) {
             scrapHomeTeam = matchElem.getElementsByAttributeValue("style", "padding-right:2px;").get(0).childNode(1).toString();
        } else {
             scrapHomeTeam = matchElem.getElementsByAttributeValue("style", "padding-right:2px;").get(0).childNode(0).toString();
        }

        if (matchElem.getElementsByAttributeValue("style", "padding-left:2px;").get(0).childNodeSize() == 3) {
            scrapAwayTeam = matchElem.getElementsByAttributeValue("style", "padding-left:2px;").get(0).childNode(1).toString();
        } else {
            scrapAwayTeam = matchElem.getElementsByAttributeValue("style", "padding-left:2px;").get(0).childNode(0).toString();
        }
        // Containment is one-way here: the scraped name must contain the stored name.
        boolean sameHomeTeam = scrapHomeTeam.contains(match.getHomeTeam());
        boolean sameAwayTeam = scrapAwayTeam.contains(match.getAwayTeam());
        if (sameHomeTeam && sameAwayTeam) {
            // score is nested inside the first centered cell
            return matchElem.getElementsByAttributeValue("align", "center").get(0).childNode(1).childNode(1).childNode(0).childNode(0).toString();
        } else {
            return "";
        }
    }

    /**
     *
     * @param match
     * @return
     */
    private String getFTResultFCStats (Match match) {
        // A failed fetch is only logged; a null document makes the next line throw.
        Document document = null;
        Team team = match.getTeamId();
        try {
            document = Jsoup
                    .connect("http://www.fcstats.com/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }

        Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");
        // Finished rows are those with two or more boxIcon elements, the complement of the
        // unplayed filter in getNextMatchFCStats. The last one in page order is taken as the
        // latest match. With no finished rows, get(-1) throws and the orchestrator returns null.
        List<Element> finishedMatches =
                allMatches.stream()
                        .filter(x -> x.getElementsByAttributeValueContaining("class", "boxIcon").size() > 1)
                        .collect(Collectors.toList());
            // get last match
        Element lastMatch = finishedMatches.get(finishedMatches.size() -1);

                // The same four-character trims are applied as in getNextMatchFCStats, without the
                // extra space removal; the containment test below tolerates a leftover space.
                String homeTeam =  lastMatch.getElementsByAttributeValueContaining("class", "teamHomeName").first().text().substring(4);
                int awayTeamLength =  lastMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().length();
                String awayTeam = lastMatch.getElementsByAttributeValueContaining("class", "teamAwayName").first().text().substring(0, awayTeamLength - 4);
        // Both stored names must be contained in the trimmed scraped names. The score is returned
        // as 'a - b', so '2:0' becomes '2 - 0'.
        if (homeTeam.contains(match.getHomeTeam()) && awayTeam.contains(match.getAwayTeam())) {
            return lastMatch.getElementsByAttributeValueContaining("class", "matchResult").first().text().replace(":", " - ");
        }
        return "";
    }


    /**
     *
     * @param match
     * @return
     */
    private String getFTResultAdA (Match match) {
        Team team = match.getTeamId();

        // One match is requested from the service's last-matches endpoint, with the stored team
        // URL as body and no query parameters.
        HttpPost request = new HttpPost("http://localhost:8000/last-matches/1");
        // Set plain-text body
        StringEntity requestEntity = new StringEntity(team.getUrl(), ContentType.TEXT_PLAIN);
        request.setEntity(requestEntity);
        JSONArray lastNMatches = null;
        JSONObject lastMatch = null;

        // Execute request and handle response
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            HttpEntity entity = response.getEntity();
            LOGGER.info("Response from HistoricData API: " + response.getStatusLine().toString());

            if (entity != null) {
                String result = EntityUtils.toString(entity);
                lastNMatches = new JSONArray(result);
                // Only the first array element is read. An empty array throws JSONException, which
                // is printed and leaves lastMatch null.
                lastMatch = (JSONObject) lastNMatches.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null lastMatch throws NullPointerException here, which getFTResultOrchestrator reports
        // as null. The raw ftResult string is returned, such as '2:4', not the 'a - b' form of the
        // FCStats scrapers.
        if (lastMatch.getString("homeTeam").contains(match.getHomeTeam()) && lastMatch.getString("awayTeam").contains(match.getAwayTeam())) {
            return lastMatch.getString("ftResult");
        }
        return "";
    }

    /**
     *
     * @param match
     * @return
     */
    private String get25GoalLinesFTResultFCStats(Match match) {

        Document document = null;
        try {
            // The day-listing URL is built from the match date's string form with every hyphen
            // replaced by a comma.
            document = Jsoup
                    .connect("http://www.fcstats.com/date," + match.getDate().toString().replaceAll("-", ",") + ".php").get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        Elements allMatches = document.getElementsByAttributeValueContaining("class", "matchRow");

        for (Element matchElem : allMatches) {
            // Names are read from the first child of the first child of each name cell and
            // compared exactly, not by containment as in the other result scrapers.
            String homeTeam = matchElem.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString();
            String awayTeam = matchElem.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString();
            if (homeTeam.equals(match.getHomeTeam()) && awayTeam.equals(match.getAwayTeam())) {
                String matchResult = matchElem.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString();
                // Only three-character results are accepted. Anything else, such as an unplayed
                // marker or a two-digit score, is ignored and the search goes on to the next row.
                if (matchResult.length() == 3) {
                    return matchResult.replace(":" , " - "); // 1:1
                }
            }
        }

        // Returns "" when no row for this pairing has a three-character result.
        return "";
    }


    /**
     *
     * @param match
     * @return
     */
    private String getFTResultZeroZero (Match match) {
        // A failed fetch is only logged; a null document makes the next line throw.
        Document document = null;
        Team team = match.getTeamId();
        try {
            document = Jsoup
                    .connect("http://www.zerozero.pt/" + team.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        List<Element> allMatches = document.getElementsByAttributeValueContaining("class", "result").stream().collect(Collectors.toList());
            // should reverse list to have the next match first and not the already played matches
        Collections.reverse(allMatches);
        // Finished rows are those whose score text is not '-'. After the reversal, the last
        // finished element is the first finished row in page order. An empty finished list makes
        // get(-1) throw.
        List<Element> finishedMatches = allMatches.stream()
                .filter(m -> !m.parent().childNode(5).childNode(0).childNode(0).toString().equals("-")).collect(Collectors.toList());
            // most recent match
        Element lastMatch = finishedMatches.get(finishedMatches.size() -1);
                    // Only the opponent cell is checked: it must contain either the stored home
                    // name or the stored away name.
                    String oponentTeam = lastMatch.parent().childNode(4).childNode(0).childNode(0).toString();
        if (oponentTeam.contains(match.getHomeTeam()) || oponentTeam.contains(match.getAwayTeam()) ) {
            // The score is returned with a widened hyphen, so '2-1' becomes '2 - 1'.
            return lastMatch.parent().childNode(5).childNode(0).childNode(0).toString().replace("-", " - ");
        }
        return "";
    }

    /**
     * The count tracked for each team is its run of games before the first overtime or shootout
     * result, read from the team's all-leagues games page. The league is saved before the final
     * filter.
     */
    public List<TeamDTO> getHockeyLeagueStatusInfo(League league, LeagueRepository leagueRepository) {
        // get all teams
        // for each team check if it has 8 or more non-draw games
        // return the teams with that
        Document originalDocument = null;
        List<TeamDTO> teamsInfo = new ArrayList<>();
        try {
            originalDocument = Jsoup
                    .connect(league.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // Standings rows are the child nodes of node 3 of the first 'standings' element that have
        // more than three children. This filter drops whitespace text nodes and short rows.
        List<Node> standingsTableTeams = originalDocument.getElementsByAttributeValueContaining("class", "standings").get(0).childNode(3).childNodes().stream()
                .filter(c -> c.childNodes().size() > 3).collect(Collectors.toList());
        int currentLeagueRound = 0;
        for (Node team : standingsTableTeams) {
            Document document = null;
            String teamUrl = team.childNode(3).childNode(1).attr("href");
            // The season label is the first 9 characters of the first SectionTitle text, and it is
            // read again for every team. String.replace swaps every occurrence of 'team' in the
            // link for 'games/<season>/all-leagues'.
            String currentSeason = originalDocument.getElementsByAttributeValueContaining("class", "SectionTitle").get(0).childNode(0).toString().trim().substring(0, 9);
            teamUrl = teamUrl.replace("team", "games/" + currentSeason + "/all-leagues");
            String teamName = team.childNode(3).childNode(1).childNode(0).toString().trim();
            try {
                document = Jsoup
                        .connect(teamUrl).get();
            } catch (IOException e) {
                LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
                LOGGER.error(e.toString());
            }
            // Game rows are the children of the second child of the first 'table-games' element,
            // again kept only when they have more than three child nodes.
            List<Node> allMatches = document.getElementsByAttributeValueContaining("class", "table-games").get(0).child(1).childNodes().stream().
                    filter(c -> c.childNodes().size() > 3).collect(Collectors.toList());
            int currentNoDrawsSeq = 0;
            // currentLeagueRound is overwritten for each team, so the saved league round is the
            // last team's game count.
            currentLeagueRound = allMatches.size();
            // The run is the index of the first row containing '(OT' or '(SO', which equals the
            // number of rows before it. If no row contains either, the run is the total row count,
            // and with no rows it stays 0. For example, an overtime game at index 3 gives 3.
            for (int i = 0; i < allMatches.size(); i++) {
                if (allMatches.get(i).toString().contains("(OT") || allMatches.get(i).toString().contains("(SO")) {
                    currentNoDrawsSeq = i;
                    break;
                }
                currentNoDrawsSeq = currentLeagueRound;
            }
            TeamDTO teamDTO = new TeamDTO();
            teamDTO.setName(teamName);
            teamDTO.setNoDrawsCurrentSequence(currentNoDrawsSeq);
            teamDTO.setTeamLeague(league);
            teamDTO.setUrl(teamUrl);
            teamsInfo.add(teamDTO);
        }

            // update league
        league.setActualRound(currentLeagueRound);
        // The league is saved through the repository passed in before filtering, so its round and
        // timestamp are updated even when no team qualifies.
        league.setLastUpdate(Date.from(Instant.now()));
        leagueRepository.save(league);
        return teamsInfo.stream().filter(
                t -> t.getNoDrawsCurrentSequence() >= 8).collect(Collectors.toList());
    }

    /**
     * Reads one league table page in which each teamNameRow holds a form strip of icons. Each
     * team's run without a draw is counted, the league is saved, and only teams with a run of at
     * least 5 are returned.
     */
    public List<TeamDTO> getLeagueStatusInfoFCStats(League league, LeagueRepository leagueRepository) {
        Document document = null;
        try {
            document = Jsoup
                    .connect(league.getUrl()).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        int currentLeagueRound = 0;
        List<TeamDTO> teamsInfo = new ArrayList<>();
        Elements allTeams = document.getElementsByAttributeValueContaining("class", "teamNameRow");
        for (Element team : allTeams) {
            Elements sequenceResults = team.getElementsByAttributeValueContaining("class", "boxIcon");
            // The round is taken from each team's icon count in turn, so the saved value comes
            // from the last row.
            currentLeagueRound = sequenceResults.size();
            // The team name comes from the second 'teamName' element of the row; the link further
            // down comes from the first.
            String teamName = team.getElementsByAttributeValueContaining("class", "teamName").get(1).childNode(0).childNode(0).toString();
            // Reversing the subList also reverses the Elements list itself, so index 0 becomes the
            // last icon in page order.
            Collections.reverse(sequenceResults.subList(0, sequenceResults.size()));
            int currentNoDrawsSeq = 0;
            // The run is the number of icons before the first one whose attributes contain
            // 'boxIconD', or all icons if none does. For example, reversed icons W, W, L, D, W
            // give 3.
            for (int i = 0; i < sequenceResults.size(); i++) {
                if (sequenceResults.get(i).attributes().toString().contains("boxIconD")) {
                    currentNoDrawsSeq = i;
                    break;
                }
                currentNoDrawsSeq = currentLeagueRound;
            }
            String teamUrl = team.getElementsByAttributeValueContaining("class", "teamName").get(0).childNode(3).childNode(0).attr("href");

            TeamDTO teamDTO = new TeamDTO();
            teamDTO.setName(teamName);
            teamDTO.setNoDrawsCurrentSequence(currentNoDrawsSeq);
            teamDTO.setTeamLeague(league);
            // The relative team link is prefixed with the site root so it can be fetched later as
            // an absolute URL.
            teamDTO.setUrl("http://www.fcstats.com/" + teamUrl);
            teamsInfo.add(teamDTO);
        }

        // update league
        league.setActualRound(currentLeagueRound);
        league.setLastUpdate(Date.from(Instant.now()));
        // The league is saved before filtering, as in getHockeyLeagueStatusInfo.
        leagueRepository.save(league);

            // no draws on last 5 games or more
        return teamsInfo.stream().filter(
                t -> t.getNoDrawsCurrentSequence() >= 5).collect(Collectors.toList());
    }

    /**
     * Unlike the other league methods, this takes a bare URL, saves nothing and returns every team
     * unfiltered.
     */
    public List<TeamDTO> getLeagueStatusInfoFCTable(String url) {
        Document document = null;
        try {
            document = Jsoup
                    .connect(url).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        List<TeamDTO> teamsInfo = new ArrayList<>();
        // Team rows are tr elements that have data-id and exactly one attribute. With no such
        // rows, get(0) on the next line throws; a non-numeric table_games text throws
        // NumberFormatException.
        List<Element> allTeams = document.select("tr[data-id]").stream().filter(t -> t.attributes().size() == 1).collect(Collectors.toList());
        int currentLeagueRound = Integer.parseInt(allTeams.get(0).getElementsByAttributeValue("class", "table_games").get(0).childNode(0).toString());
        for (Element team : allTeams) {
            // Form entries are the child nodes of the 'forms' cell that carry onclick.
            List<Node> sequenceResults = team.getElementsByAttributeValue("class", "forms").get(0).childNodes().stream()
                    .filter(m -> m.hasAttr("onclick")).collect(Collectors.toList());
            String teamName = team.getElementsByAttributeValue("class", "tl").get(0).childNode(3).childNode(0).toString();
            int currentNoDrawsSeq = 0;
            // The run counts entries before the first one whose text contains 'D'. With no draw it
            // is set to 10 whatever the number of entries, and with no entries it stays 0.
            for (int i = 0; i < sequenceResults.size(); i++) {
                if (sequenceResults.get(i).childNode(0).toString().contains("D")) {
                    currentNoDrawsSeq = i;
                    break;
                }
                currentNoDrawsSeq = 10;
            }
            String teamUrl = team.getElementsByAttributeValue("class", "tl").get(0).childNode(3).attr("href");
            TeamDTO teamDTO = new TeamDTO();
            teamDTO.setName(teamName);
            teamDTO.setNoDrawsCurrentSequence(currentNoDrawsSeq);
            // The relative team link is prefixed with the site root.
            teamDTO.setUrl("http://www.fctables.com" + teamUrl);
            teamsInfo.add(teamDTO);
        }
        return teamsInfo;
    }

    /**
     * Back-tests an over/under 2.5 goals prediction over a page of played matches. For each match
     * it reads both teams' averages from the head-to-head page, predicts goals, looks up an
     * average odd on the betting page, and grades the prediction against the real score. The list
     * ends with a summary map.
     */
    public List<Map<String, Object>> testeOverUnder25(String url, String betExplorerUrl) {
        Document originalDocument = null;
        try {
            originalDocument = Jsoup
                    .connect(url).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }

        Document betExplorerDocument = null;
        try {
            betExplorerDocument = Jsoup
                    .connect(betExplorerUrl).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // Betting rows are elements carrying data-dt. Each becomes a lower-case key 'home Vs away'
        // mapped to its relative match link in page order; a repeated key keeps the last link.
        Elements betExplorerMatchRows = betExplorerDocument.getElementsByAttribute("data-dt");
        LinkedHashMap<String, String> betExplorerMatchesMap = new LinkedHashMap<String, String>();
        for (Element betExplorerMatch : betExplorerMatchRows) {
            // After strong tags are removed, the text between the first '>' and its last five
            // characters is split on '-', taking part 0 as home and part 1 as away. Team names
            // therefore must not contain '-'.
            String matchText = betExplorerMatch.childNode(1).childNode(1).toString().replaceAll("<strong>", "").replaceAll("</strong", "");
            String homeTeam = matchText.substring(matchText.indexOf('>') + 1, matchText.length() - 5).split("-")[0].trim().replace(">","");
            String awayTeam = matchText.substring(matchText.indexOf('>') + 1, matchText.length() - 5).split("-")[1].trim();
            String match = homeTeam.toLowerCase() + " Vs " + awayTeam.toLowerCase();
            String matchBetOddshUrl = betExplorerMatch.childNode(1).childNode(1).attr("href");
            betExplorerMatchesMap.put(match, matchBetOddshUrl);
        }
        Elements allMatches = originalDocument.getElementsByAttributeValueContaining("class", "matchRow");
        List<Map<String, Object>> returnMapList = new ArrayList<>();

        // over 2.5
        int numGreens = 0;
        int numReds = 0;
        // odds info
        int overGreens = 0;
        // numGreens and numReds count every graded bet. The over and under counters split them by
        // predicted direction, so overGreens + underGreens = numGreens.
        int overReds = 0;
        int underGreens = 0;
        int underReds = 0;

        // gamesWithNoValue holds matches skipped for a low odd, and gamesNotMatched holds matches
        // with no odd found. Both end up in the summary as their toString text.
        List<String> gamesWithNoValue = new ArrayList<String>();
        List<String> gamesNotMatched = new ArrayList<String>();

        int count = 1;
        for (Element match : allMatches) {
                // This is a progress log only; count does not affect the result.
                LOGGER.info("status: " + count++ + "/" + allMatches.size());
                HashMap<String, Object> matchOutcomeMap = new LinkedHashMap<String, Object>();
                String h2hUrl = match.getElementsByAttributeValueContaining("class", "boxH2h").get(0).childNode(0).attr("href");
                String matchResult = match.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString();
                String homeTeam = match.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString();
                String awayTeam = match.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString();

                // Skipped rows still count in totalMatches, which uses allMatches.size().
                if (homeTeam.contains("http") || awayTeam.contains("http") || !matchResult.contains(":")) {
                    // skip rows without a final score or with links as team names
                    continue;
                }
                Document h2hDocument = null;
                try {
                    h2hDocument = Jsoup
                            .connect("http://www.fcstats.com/" + h2hUrl).get();
                } catch (IOException e) {
                    LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
                    LOGGER.error(e.toString());
                }
                try {
                    // The score is read by position: one character of home goals, then everything
                    // from index 2. '2:1' gives 2 and 1, a total of 3. A two-digit home score
                    // leaves ':' in the away part, so parsing fails and the catch drops the match.
                    int homeScore = Integer.parseInt(matchResult.substring(0, 1));
                    int awayScore = Integer.parseInt(matchResult.substring(2));
                    int totalGoals =  homeScore + awayScore;

                    // Averages come from fixed child positions in the away and home statistics
                    // tables: row 15 for goals scored and row 17 for goals conceded. The away
                    // value is in column 5 and the home value in column 3.
                    String awayGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(15).childNode(5).childNode(0).toString();
                    String awayGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(17).childNode(5).childNode(0).toString();
                    String homeGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(15).childNode(3).childNode(0).toString();
                    String homeGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(17).childNode(3).childNode(0).toString();
                    // Each value is the number inside the first pair of parentheses, so '34
                    // (1.70)' gives 1.70.
                    double awayGoalsScoredValue = Double.parseDouble(awayGoalsScored.substring(awayGoalsScored.indexOf("(") + 1, awayGoalsScored.indexOf(")")));
                    double awayGoalsConcededValue = Double.parseDouble(awayGoalsConceded.substring(awayGoalsConceded.indexOf("(") + 1, awayGoalsConceded.indexOf(")")));
                    double homeGoalsScoredValue = Double.parseDouble(homeGoalsScored.substring(homeGoalsScored.indexOf("(") + 1, homeGoalsScored.indexOf(")")));
                    double homeGoalsConcededValue = Double.parseDouble(homeGoalsConceded.substring(homeGoalsConceded.indexOf("(") + 1, homeGoalsConceded.indexOf(")")));
                    double minLimit = Math.min(awayGoalsConcededValue, awayGoalsScoredValue) + Math.min(homeGoalsConcededValue, homeGoalsScoredValue);
                    double maxLimit = Math.max(awayGoalsConcededValue, awayGoalsScoredValue) + Math.max(homeGoalsConcededValue, homeGoalsScoredValue);
                    // Since min + max of a pair equals the pair's sum, finalScore is half the sum
                    // of all four averages. For example, home 2.0 scored and 1.0 conceded with
                    // away 1.2 scored and 1.8 conceded gives (2.2 + 3.8) / 2 = 3.0, which lies
                    // between the thresholds and is not bet.
                    double finalScore = (minLimit + maxLimit) / 2;
                    // Only predictions of 3.5 or more (over), or 1.5 or less but above 0 (under),
                    // are graded; a prediction of exactly 0 is excluded.
                    if ((finalScore >= 3.5 || finalScore <= 1.5) && finalScore > 0) {
                        double avgOddForThisMatch = 0.0;
                        // Find odd for this match given the scraped final score
                            // Search by (homeTeam or awayTeam) on the betExplorerKey
                        for (Map.Entry betExplorerMapEntry : betExplorerMatchesMap.entrySet()) {
                            // The first betting entry is used whose key contains either
                            // lower-cased name, or whose key halves are contained in the
                            // respective name. The LinkedHashMap keeps page order, so the earliest
                            // fit wins.
                            if (betExplorerMapEntry.getKey().toString().contains(homeTeam.toLowerCase()) || betExplorerMapEntry.getKey().toString().contains(awayTeam.toLowerCase()) ||
                                    homeTeam.toLowerCase().contains(betExplorerMapEntry.getKey().toString().split("Vs")[0].trim()) || awayTeam.toLowerCase().contains(betExplorerMapEntry.getKey().toString().split("Vs")[1].trim())) {
                                avgOddForThisMatch = getOverUnder25Odd (betExplorerMapEntry.getValue().toString(), finalScore);
                                // betExplorerUrl is stored as the entry's key=value text.
                                matchOutcomeMap.put("betExplorerUrl", betExplorerMapEntry.toString());
                                break;
                            }
                        }
                        // NO VALUE FOR THIS GAME
                        if (avgOddForThisMatch < 1.4 && avgOddForThisMatch > 0) {
                            // A match whose odd was found but is below 1.4 is recorded with its
                            // prediction, then neither graded nor returned.
                            gamesWithNoValue.add(homeTeam + " - " + awayTeam + " , odd: " + avgOddForThisMatch + ", predictedGoals: " + finalScore);
                            continue;
                        } else if (avgOddForThisMatch == 0.0) {
                            // A match with no odd found is still graded, and it appears with odd
                            // '0,0' in its map.
                            gamesNotMatched.add(homeTeam + " - " + awayTeam);
                        }

                        matchOutcomeMap.put("match",String.format("%s Vs %s", homeTeam, awayTeam));
                        matchOutcomeMap.put("predictedGoals", finalScore);
                        matchOutcomeMap.put("realNumGoals", totalGoals);
                        // The odd is written with a comma decimal separator, so 1.85 becomes
                        // '1,85'.
                        matchOutcomeMap.put("odd", String.valueOf(avgOddForThisMatch).replace(".", ","));
                        if (finalScore >= 3.5) {
                            // An over prediction wins with 3 or more real goals, and an under
                            // prediction wins with 2 or fewer.
                            if (totalGoals >= 3) {
                                matchOutcomeMap.put("BET_RESULT", "GREEN");
                                numGreens += 1;
                                overGreens += 1;
                            } else {
                                matchOutcomeMap.put("BET_RESULT", "RED");
                                numReds += 1;
                                overReds += 1;
                            }
                        } else if (finalScore <= 1.5) {
                            if (totalGoals <= 2) {
                                matchOutcomeMap.put("BET_RESULT", "GREEN");
                                numGreens += 1;
                                underGreens += 1;
                            } else {
                                matchOutcomeMap.put("BET_RESULT", "RED");
                                numReds += 1;
                                underReds += 1;
                            }
                        }
                        // Only graded matches get a map in the list; skipped and low-odd matches
                        // are absent.
                        returnMapList.add(matchOutcomeMap);
                    }
                } catch (Exception e) {
                    // A parse or layout failure for one match drops that match, and the loop goes
                    // on.
                    LOGGER.error(e.toString());
                }
        }
        double totalBets = numGreens + numReds;
        HashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        // successRate is greens / totalBets * 100 in floating point, so 7 of 10 gives 70.0. With
        // no bets the division is 0 / 0.0, which is NaN, and that is what
        // Utils.beautifyDoubleValue receives.
        resultMap.put("successRate", Utils.beautifyDoubleValue(numGreens / totalBets * 100));
        resultMap.put("totalMatches", allMatches.size());
        resultMap.put("totalBets", totalBets);
        resultMap.put("greens", numGreens);
        resultMap.put("reds", numReds);
        resultMap.put("overGreens", overGreens);
        resultMap.put("underGreens", underGreens);
        resultMap.put("overReds", overReds);
        resultMap.put("underReds", underReds);
        resultMap.put("gamesNotMatched", gamesNotMatched.toString());
        resultMap.put("gamesWithNoValue", gamesWithNoValue.toString());
        // The summary map is always the last element, after the per-match maps.
        returnMapList.add(resultMap);
        return returnMapList;
    }

    /**
     * Selects matches from a page whose predicted goal total is 3.5 or more (OVER) or 1.5 or less
     * (UNDER), using the same head-to-head averages as testeOverUnder25 but without odds or
     * grading. Only rows whose matchResult text contains ':' are examined.
     */
    public List<Map<String, String>> testeNextOverUnder25(String url) {
        Document originalDocument = null;
        try {
            originalDocument = Jsoup
                    .connect(url).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        Elements allMatches = originalDocument.getElementsByAttributeValueContaining("class", "matchRow");
        List<Map<String, String>> returnMapList = new ArrayList<>();
        int totalBets = 0;
        for (Element match : allMatches) {
            HashMap<String, String> matchOutcomeMap = new LinkedHashMap<String, String>();
            String h2hUrl = match.getElementsByAttributeValueContaining("class", "boxH2h").get(0).childNode(0).attr("href");
            String matchResult = match.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString();
            String homeTeam = match.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString();
            String awayTeam = match.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString();
            if (matchResult.contains(":")) {
                Document h2hDocument = null;
                try {
                    h2hDocument = Jsoup
                            .connect("http://www.fcstats.com/" + h2hUrl).get();
                } catch (IOException e) {
                    LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
                    LOGGER.error(e.toString());
                }
                try {
                    String awayGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(15).childNode(5).childNode(0).toString();
                    String awayGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(17).childNode(5).childNode(0).toString();
                    String homeGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(15).childNode(3).childNode(0).toString();
                    String homeGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(17).childNode(3).childNode(0).toString();

                    double awayGoalsScoredValue = Double.parseDouble(awayGoalsScored.substring(awayGoalsScored.indexOf("(") + 1, awayGoalsScored.indexOf(")")));
                    double awayGoalsConcededValue = Double.parseDouble(awayGoalsConceded.substring(awayGoalsConceded.indexOf("(") + 1, awayGoalsConceded.indexOf(")")));
                    double homeGoalsScoredValue = Double.parseDouble(homeGoalsScored.substring(homeGoalsScored.indexOf("(") + 1, homeGoalsScored.indexOf(")")));
                    double homeGoalsConcededValue = Double.parseDouble(homeGoalsConceded.substring(homeGoalsConceded.indexOf("(") + 1, homeGoalsConceded.indexOf(")")));
                    double minLimit = Math.min(awayGoalsConcededValue, awayGoalsScoredValue) + Math.min(homeGoalsConcededValue, homeGoalsScoredValue);
                    double maxLimit = Math.max(awayGoalsConcededValue, awayGoalsScoredValue) + Math.max(homeGoalsConcededValue, homeGoalsScoredValue);
                    double finalScore = (minLimit + maxLimit) / 2;
                    // The matches-played figure comes from row 5, column 3 of the away statistics
                    // table only; fewer than 5 excludes the match.
                    int matchesPlayedCurrentSeason = Integer.parseInt(h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(5).childNode(3).childNode(0).toString().trim());
                    // The two thresholds cannot both hold, so each match adds at most one map, and
                    // finalScore between 1.5 and 3.5 adds none.
                    if (finalScore >= 3.5 && matchesPlayedCurrentSeason >= 5) {
                        matchOutcomeMap.put("homeTeam", homeTeam);
                        matchOutcomeMap.put("awayTeam", awayTeam);
                        matchOutcomeMap.put("predictedGoals", String.valueOf(Utils.beautifyDoubleValue(finalScore)));
                        matchOutcomeMap.put("betType", "OVER");
                        totalBets += 1;
                        returnMapList.add(matchOutcomeMap);
                    }
                    if (finalScore <= 1.5 && matchesPlayedCurrentSeason >= 5) {
                        matchOutcomeMap.put("homeTeam", homeTeam);
                        matchOutcomeMap.put("awayTeam", awayTeam);
                        matchOutcomeMap.put("predictedGoals", String.valueOf(Utils.beautifyDoubleValue(finalScore)));
                        matchOutcomeMap.put("betType", "UNDER");
                        totalBets += 1;
                        returnMapList.add(matchOutcomeMap);
                    }
                } catch (Exception e) {
                    LOGGER.error(e.toString());
                }
            }
        }
        // The summary is a plain HashMap, so its key order is not fixed; it is appended after the
        // per-match maps.
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("totalMatches", String.valueOf(allMatches.size()));
        resultMap.put("totalBets", String.valueOf(totalBets));
        returnMapList.add(resultMap);
        return returnMapList;
    }

    //  POST /league-teams   ----- Body: league URL
    @SneakyThrows
    public static JSONObject getLeagueTeamsScrappingData(String url) {

        // Being static, this method needs no service instance and uses the static client. The URI
        // passed here is replaced by setURI below.
        HttpPost request = new HttpPost("http://localhost:8000/");
        JSONObject teamStatsDataObj = null;

        request.setURI(new URI("http://localhost:8000/league-teams"));

        // Set plain-text body
        StringEntity requestEntity = new StringEntity(url);
        request.setEntity(requestEntity);
        // The explicit header sets Content-Type to text/plain with no charset parameter, while
        // StringEntity(String) encodes the body with its own default charset.
        request.setHeader("Content-Type", "text/plain");

        // Execute request and handle response
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            HttpEntity entity = response.getEntity();
            LOGGER.info("Response from ScappingService: " + response.getStatusLine().toString());

            if (entity != null) {
                String result = EntityUtils.toString(entity);
                // A body containing 'error' is logged but is still parsed as a JSON object, so a
                // reply that is not a JSON object ends in the JSONException branch.
                if (result.contains("error")) {
                    LOGGER.info(result);
                }
                teamStatsDataObj = new JSONObject(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null when the response had no entity or when reading or parsing failed.
        return teamStatsDataObj;
    }

    /**
     * Applies the same prediction rule as testeNextOverUnder25, but returns MatchDTOs stamped with
     * the given date and a bet type that carries the rounded prediction, such as 'OVER (3.75)'.
     */
    public List<MatchDTO> getNextOverUnder25(String url, String date) {

        Document originalDocument = null;
        try {
            originalDocument = Jsoup
                    .connect(url).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // The date must follow yy,MM,dd with two-digit parts and is parsed in UTC. A parse failure
        // is only printed, and every DTO then gets a null date.
        SimpleDateFormat formatter = new SimpleDateFormat("yy,MM,dd", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date matchDate = null;
        try {
            matchDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Elements allMatches = originalDocument.getElementsByAttributeValueContaining("class", "matchRow");
        List<MatchDTO> returnList = new ArrayList<>();
        for (Element match : allMatches) {
            LOGGER.info("getting ou25 stats for " + match.toString());
            // A fresh MatchDTO is made for every row but added only when a threshold is met and
            // the away side has played at least 5 matches.
            MatchDTO matchDTO = new MatchDTO();
            matchDTO.setDate(matchDate);
            String h2hUrl = match.getElementsByAttributeValueContaining("class", "boxH2h").get(0).childNode(0).attr("href");
            String matchResult = match.getElementsByAttributeValueContaining("class", "matchResult").get(0).childNode(0).childNode(0).toString();
            String homeTeam = match.getElementsByAttributeValueContaining("class", "teamHomeName").get(0).childNode(0).childNode(0).toString();
            String awayTeam = match.getElementsByAttributeValueContaining("class", "teamAwayName").get(0).childNode(0).childNode(0).toString();
            if (matchResult.contains(":")) {
                Document h2hDocument = null;
                try {
                    h2hDocument = Jsoup
                            .connect("http://www.fcstats.com/" + h2hUrl).get();
                } catch (IOException e) {
                    LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
                    LOGGER.error(e.toString());
                }
                try {
                    String awayGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(15).childNode(5).childNode(0).toString();
                    String awayGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(17).childNode(5).childNode(0).toString();
                    String homeGoalsScored = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(15).childNode(3).childNode(0).toString();
                    String homeGoalsConceded = h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_h").get(0).childNode(3).childNode(17).childNode(3).childNode(0).toString();

                    double awayGoalsScoredValue = Double.parseDouble(awayGoalsScored.substring(awayGoalsScored.indexOf("(") + 1, awayGoalsScored.indexOf(")")));
                    double awayGoalsConcededValue = Double.parseDouble(awayGoalsConceded.substring(awayGoalsConceded.indexOf("(") + 1, awayGoalsConceded.indexOf(")")));
                    double homeGoalsScoredValue = Double.parseDouble(homeGoalsScored.substring(homeGoalsScored.indexOf("(") + 1, homeGoalsScored.indexOf(")")));
                    double homeGoalsConcededValue = Double.parseDouble(homeGoalsConceded.substring(homeGoalsConceded.indexOf("(") + 1, homeGoalsConceded.indexOf(")")));
                    double minLimit = Math.min(awayGoalsConcededValue, awayGoalsScoredValue) + Math.min(homeGoalsConcededValue, homeGoalsScoredValue);
                    double maxLimit = Math.max(awayGoalsConcededValue, awayGoalsScoredValue) + Math.max(homeGoalsConcededValue, homeGoalsScoredValue);
                    double finalScore = (minLimit + maxLimit) / 2;
                    int matchesPlayedCurrentSeason = Integer.parseInt(h2hDocument.getElementsByAttributeValueContaining("id", "mainStatisticsType_a").get(0).childNode(3).childNode(5).childNode(3).childNode(0).toString().trim());
                    if (finalScore >= 3.5 && matchesPlayedCurrentSeason >= 5) {
                        matchDTO.setHomeTeam(homeTeam);
                        matchDTO.setAwayTeam(awayTeam);
                        // The prediction is rounded through Utils.beautifyDoubleValue before it is
                        // embedded in the bet type text.
                        matchDTO.setBetType("OVER (" + String.valueOf(Utils.beautifyDoubleValue(finalScore)) + ")");
                        returnList.add(matchDTO);
                    }
                    if (finalScore <= 1.5 && matchesPlayedCurrentSeason >= 5) {
                        matchDTO.setHomeTeam(homeTeam);
                        matchDTO.setAwayTeam(awayTeam);
                        matchDTO.setBetType("UNDER (" + String.valueOf(Utils.beautifyDoubleValue(finalScore)) + ")");
                        returnList.add(matchDTO);
                    }
                } catch (Exception e) {
                    LOGGER.error(e.toString());
                }
            }
        }
        return returnList;
    }

    public List<Map<String, String>> getBTTSMatches(String url) {
        // Returns null for every input.
        return null;
    }



    public List<Map<String, String>> getHomeSuperFavoritesMatches(String url) {
       // Returns null for every input.
       return null;
    }



    public List<Map<String, Object>> testeFirstHalfGoalFromAcademia(String url) {
        List<String> leagues = Arrays.asList("psl", "1st-division", "superliga",
                "bundesliga", "2-bundesliga", "3-liga", "ligue-1", "girabola", "pro-league",
                "primera-division", "primera-nacional", "premier-league", "a-league",
                "1-liga", "premyer-liqa", "first-division-b", "1-division", "premier-liga",
                "serie-a", "serie-b", "serie-c", "a-pfg", "b-pfg", "canadian-championship",
                "stars-league", "primera-b", "primera-a", "1-hnl", "2-hnl", "arabian-gulf-league",
                "liga-pro", "premiership", "championship", "super-liga", "2-liga", "1-snl",
                "2-snl", "segunda-division", "segunda-b", "mls", "meistriliiga", "esiliiga-a",
                "veikkausliiga", "ligue-2", "national", "super-league", "football-league",
                "liga-nacional", "nb-i", "i-league", "liga-1", "persion-gulf-pro-league",
                "iraqi-league", "urvalsdeild", "ligat-haal", "liga-leumit", "j1-league",
                "j2-league", "virsliga", "a-lyga", "national-division", "liga-mx", "mocambola",
                "divizia-nationala", "npfl", "eliteserien", "national-league", "eredivisie",
                "eerste-divisie", "lpf", "division-profesional", "ekstraklasa", "i-liga",
                "liga-portugal-bwin", "segunda-liga", "czech-liga", "k-league-1",
                "k-league-2", "premier-division", "liga-i", "liga-ii", "csl",
                "super-liga", "allsvenskan", "superettan", "challenge-league", "thai-league-1",
                "vleague-1", "campeonato-nacional");

        return null;
    }

    /**
     *
     * @param url BetExplorer match page (site-relative)
     * @param overUnder predicted goals
     * @return average odd of the 2.5 goal line: over when 3.5 or more goals are predicted, under otherwise
     */
    private double getOverUnder25Odd(String url, Double overUnder) {
        Document document = null;
        try {
            // The relative match link from the betting listing is appended to the site root. A
            // failed fetch leaves document null, the select below throws, and testeOverUnder25's
            // catch drops the match.
            document = Jsoup
                    .connect("http://www.betexplorer.com" + url).get();
        } catch (IOException e) {
            LOGGER.error("erro ao tentar conectar com Jsoup -> {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        // one row of the 2.5 line a bookmaker: over odd first, under odd second
        int oddIndex = overUnder >= 3.5 ? 0 : 1;
        // Averages the chosen column's data-odd over every row whose data-total is 2.5, so 1.80
        // and 1.90 give 1.85. With no such rows the result is 0.0, which testeOverUnder25 treats
        // as no odd found.
        return Utils.beautifyDoubleValue(document.select("tr[data-total=2.5]").stream()
                .mapToDouble(row -> Double.parseDouble(row.select("td[data-odd]").get(oddIndex).attr("data-odd")))
                .average().orElse(0.0));
    }


}
