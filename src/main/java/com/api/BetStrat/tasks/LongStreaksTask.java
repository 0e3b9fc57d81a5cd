package com.api.BetStrat.tasks;

import com.api.BetStrat.constants.BetStratConstants;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.service.ScrappingService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Builds, per team in the configured leagues, the current length of each kind of run of results.
 * Counts cover both all competitions and the team's most-played competition, and are stored in
 * longStreaksMap.
 */
@Service
public class LongStreaksTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(LongStreaksTask.class);
    private static final CloseableHttpClient httpClient = HttpClients.createDefault();
    /**
     * Shared by every caller and filled team by team during a run. A reader may see a mix of old
     * and new entries while a run is in progress.
     */
    public static HashMap<String, Map> longStreaksMap = new HashMap<>();
    private static String historicDataUrl;

    @Value("${historic-data.url}")
    public void setHistoricDataUrl(String historicDataUrl) {
        LongStreaksTask.historicDataUrl = historicDataUrl;
    }


    /**
     * This function is cron'ed to run every 2 hours (12AM, 2AM, 4AM, 6AM ...)
     * and it goes through all teams in the competitions defined in BetStratConstants.LONG_STREAKS_LEAGUES_LIST
     * to compute every long streak for each team
     */
    @SneakyThrows
    @Scheduled(cron = "0 0 */2 * * *", zone = "Europe/Lisbon")
    public static void execCronn() {
        // teamsToGetLastMatch and allPositions are parallel lists: index i of allPositions is the
        // position of team i.
        List<String> teamsToGetLastMatch = new ArrayList<>();
        List<String> allPositions = new ArrayList<>();
        for (String leagueUrl : BetStratConstants.LONG_STREAKS_LEAGUES_LIST) {
            JSONObject leagueTeamsScrappingData = ScrappingService.getLeagueTeamsScrappingData(leagueUrl);
            List<String> analysedTeams = new ArrayList<>();
            List<String> analysedTeamsPosition = new ArrayList<>();
            // Each pass builds a fresh iterator, takes its first key and removes that key from the
            // object. The loop ends only once the object is empty, so the removal at the end of
            // the body must stay or the loop never ends.
            while (leagueTeamsScrappingData.keys().hasNext()) {
                String team = leagueTeamsScrappingData.keys().next().toString();
                analysedTeams.add(team);
                // Added together with the team name so both lists keep the same order.
                analysedTeamsPosition.add(leagueTeamsScrappingData.getString(team));
                leagueTeamsScrappingData.remove(team);
            }
            teamsToGetLastMatch.addAll(analysedTeams);
            allPositions.addAll(analysedTeamsPosition);
        }
        // All leagues are processed in a single call, so one failing team stops the teams after
        // it.
        run(teamsToGetLastMatch, allPositions);
    }

    /**
     * teams and positions must have the same size and order. Each team gets a map of streak
     * counts, all counted from its newest match backwards.
     */
    public static void run(List<String> teams, List<String> positions) throws NoNextMatchException {
        LOGGER.info("LongStreaksTask() at " + Instant.now().toString());
        for (int i = 0; i < teams.size(); i++) { // iterate teams playing at targeted competitions
            String teamName = teams.get(i);
            LOGGER.info("Getting matches for " + teamName);
            // The season value is fixed in the query. Only spaces and '&' in the team name are
            // escaped, as %20 and %26.
            HttpGet request = new HttpGet(historicDataUrl + "//api/bhd/getHistoricMatches?season=2023-24"
                    + "&teamName=" + teamName.replaceAll(" ", "%20").replaceAll("&", "%26"));
            JSONArray historicMatches = null;
            // try-with-resources closes each response, while the one static client is reused for
            // every team. An IOException or JSONException leaves historicMatches null, and the
            // team is then skipped below.
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                HttpEntity entity = response.getEntity();
                LOGGER.info("Response from HistoricData API: " + response.getStatusLine().toString());
                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    historicMatches = new JSONArray(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<JSONObject> jsonObjects = convertJsonArrayToList(historicMatches);
            // A null list means the request failed, the body was empty or did not parse. The team
            // gets no entry this run and keeps whatever entry an earlier run stored.
            if (null == jsonObjects) { // no historic data for this team, go on with the next ones
                continue;
            }
            // The list is sorted oldest first, so reversing it puts the newest match at index 0.
            // Every streak below counts backwards from the latest match and stops at the first
            // match that breaks it.
            Collections.reverse(jsonObjects);
            int teamId = 0;
            if (jsonObjects.size() > 0) {
                // The id is read from the newest match's "teamId" object. With no matches, teamId
                // stays 0 and every streak is 0.
                JSONObject teamInfo = (JSONObject) jsonObjects.get(0).get("teamId");
                teamId = (int) teamInfo.get("id");
            }
            // Computed once per team and shared by every main-competition streak below.
            String mainCompetition = findMainCompetition(jsonObjects);
            Map<String, Integer> teamInfoMap = new HashMap<>();
            teamInfoMap.put("teamID", teamId);
            // positions.get(i) relies on positions being built in step with teams. The value must
            // be a plain integer string, or Integer.valueOf throws and ends the run.
            teamInfoMap.put("position", Integer.valueOf(positions.get(i)));
            teamInfoMap.put("winsAllComps", computeWinsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("winsMainComp", computeWinsStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noWinsAllComps", computeNoWinsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noWinsMainComp", computeNoWinsStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("drawsAllComps", computeDrawsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("drawsMainComp", computeDrawsStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noDrawsAllComps", computeNoDrawsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noDrawsMainComp", computeNoDrawsStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noMarginWinsAllComps", computeNoMarginWinsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noMarginWinsMainComp", computeNoMarginWinsStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("cleanSheetAllComps", computeCleanSheetStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("cleanSheetMainComp", computeCleanSheetStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noCleanSheetAllComps", computeNoCleanSheetStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noCleanSheetMainComp", computeNoCleanSheetStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("goalsFestAllComps", computeGoalsFestStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("goalsFestMainComp", computeGoalsFestStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noGoalsFestAllComps", computeNoGoalsFestStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noGoalsFestMainComp", computeNoGoalsFestStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("bttsAllComps", computeBTTSStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("bttsMainComp", computeBTTSStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noBttsAllComps", computeNoBTTSStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noBttsMainComp", computeNoBTTSStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("scoreBothHalvesAllComps", computeScoreBothHalvesStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("scoreBothHalvesMainComp", computeScoreBothHalvesStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noScoreBothHalvesAllComps", computeNoScoreBothHalvesStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noScoreBothHalvesMainComp", computeNoScoreBothHalvesStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("concedeBothHalvesAllComps", computeConcedeBothHalvesStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("concedeBothHalvesMainComp", computeConcedeBothHalvesStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noConcedeBothHalvesAllComps", computeNoConcedeBothHalvesStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noConcedeBothHalvesMainComp", computeNoConcedeBothHalvesStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noWinBothHalvesAllComps", computeNoWinBothHalvesStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noWinBothHalvesMainComp", computeNoWinBothHalvesStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("noWinAnd25GoalsAllComps", computeNoWinAnd25GoalsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("noWinAnd25GoalsMainComp", computeNoWinAnd25GoalsStreaks(jsonObjects, teamName, false, mainCompetition));
            teamInfoMap.put("no2HTFunnyAllComps", computeNoMore2HtGoalsStreaks(jsonObjects, teamName, true, mainCompetition));
            teamInfoMap.put("no2HTFunnyMainComp", computeNoMore2HtGoalsStreaks(jsonObjects, teamName, false, mainCompetition));
            // Keyed by team name, so a later team with the same name replaces the earlier entry.
            // Entries are only overwritten, never removed.
            longStreaksMap.put(teamName, teamInfoMap);
        }
    }


    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of wins in a sequence by a given team
     */
    private static int computeWinsStreaks(List<JSONObject> matches, String teamName,
                                          boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            // In main-competition mode, matches from other competitions are skipped without ending
            // the streak. A cup match between two league matches neither adds to nor breaks the
            // league streak.
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                // ftResult must have the form "home:away", such as "2:1". Any other shape throws
                // and ends the whole run.
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // && binds tighter than ||, so each side is one full case: the team at home with
                // the home side winning, or the team away with the away side winning. A match
                // where the team is neither side breaks the streak.
                if (homeTeam.equals(teamName) && homeScore > awayScore ||
                        awayTeam.equals(teamName) && homeScore < awayScore) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of no-wins (not necessarily draws) in a sequence by a given team
     */
    private static int computeNoWinsStreaks(List<JSONObject> matches, String teamName,
                                          boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                if (homeTeam.equals(teamName) && homeScore <= awayScore ||
                        awayTeam.equals(teamName) && homeScore >= awayScore) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of draws in a sequence by a given team
     */
    private static int computeDrawsStreaks(List<JSONObject> matches, String teamName,
                                            boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // Because the team must be one of the two sides, this reduces to a drawn score.
                // For example, 1:1 counts and 2:1 stops the count.
                if (homeTeam.equals(teamName) && homeScore == awayScore ||
                        awayTeam.equals(teamName) && homeScore == awayScore) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of no-draws in a sequence by a given team
     */
    private static int computeNoDrawsStreaks(List<JSONObject> matches, String teamName,
                                           boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                if (homeTeam.equals(teamName) && homeScore != awayScore ||
                        awayTeam.equals(teamName) && homeScore != awayScore) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of matches without a win and with a goal difference of up to 2 goals in a sequence by a given team
     */
    private static int computeNoMarginWinsStreaks(List<JSONObject> matches, String teamName,
                                             boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // A match counts when the team did not win and lost by no more than 2 goals. As
                // home side, 2:2 and 1:3 count, while 0:3 or any win ends the streak.
                if (homeTeam.equals(teamName) && homeScore <= awayScore && Math.abs(homeScore - awayScore) <= 2 ||
                        awayTeam.equals(teamName) && homeScore >= awayScore && Math.abs(homeScore - awayScore) <= 2) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of clean-sheet wins (no-concede in full-time) in a sequence by a given team
     */
    private static int computeCleanSheetStreaks(List<JSONObject> matches, String teamName,
                                             boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // The team must win and concede nothing. As home side, 1:0 counts, while 2:1 or
                // 0:0 ends the streak.
                if (homeTeam.equals(teamName) && homeScore > awayScore && awayScore == 0 ||
                        awayTeam.equals(teamName) && homeScore < awayScore && homeScore == 0) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of wins without a clean-sheet (concede in full-time) in a sequence by a given team
     */
    private static int computeNoCleanSheetStreaks(List<JSONObject> matches, String teamName,
                                             boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // The team must win and concede at least once. As home side, 2:1 counts, while 1:0
                // ends the streak.
                if (homeTeam.equals(teamName) && homeScore > awayScore && awayScore != 0 ||
                        awayTeam.equals(teamName) && homeScore < awayScore && homeScore != 0) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of matches with both teams scoring and +2.5 goals in a sequence
     */
    private static int computeGoalsFestStreaks(List<JSONObject> matches, String teamName,
                                             boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // teamName, homeTeam and awayTeam play no part here; only the score matters. Both
                // sides must score and the total must be at least 3. For example, 2:1 counts,
                // while 1:1 and 3:0 end the streak.
                if (homeScore > 0 && awayScore > 0 && homeScore + awayScore > 2) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of matches without both teams scoring and +2.5 goals in a sequence
     */
    private static int computeNoGoalsFestStreaks(List<JSONObject> matches, String teamName,
                                               boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // This is the reverse of the counting methods above. The match ends the streak
                // when the condition holds, and count++ runs for every other match in scope. For
                // example, 1:1 or 3:0 counts here, while 2:1 stops the count.
                if (homeScore > 0 && awayScore > 0 && homeScore + awayScore > 2) {
                    break;
                } count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of matches with Both-Team-To-Score in a sequence
     */
    private static int computeBTTSStreaks(List<JSONObject> matches, String teamName,
                                               boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                if (homeScore > 0 && awayScore > 0) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of matches without Both-Team-To-Score in a sequence
     */
    private static int computeNoBTTSStreaks(List<JSONObject> matches, String teamName,
                                          boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                if (homeScore > 0 && awayScore > 0) {
                    break;
                } count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of respective matches where the analysed team has at least one score in both halves (FT - 1HT > 0)
     */
    private static int computeScoreBothHalvesStreaks(List<JSONObject> matches, String teamName,
                                            boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String htResult = (String) matches.get(i).get("htResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // htResult must have the same "home:away" form as ftResult.
                int homeHTScore = Integer.parseInt(htResult.split(":")[0]);
                int awayHTScore = Integer.parseInt(htResult.split(":")[1]);
                // Second-half goals per side are the full-time score minus the half-time score.
                // With FT 2:1 and HT 1:0, home gets 1 and away gets 1 after the break. A home team
                // then scored in each half, so the match counts.
                int home2HTScore = homeScore - homeHTScore;
                int away2HTScore = awayScore - awayHTScore;
                if (homeTeam.equals(teamName) && home2HTScore > 0 && homeHTScore > 0 ||
                        awayTeam.equals(teamName) && away2HTScore > 0 && awayHTScore > 0) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of respective matches where the analysed team does not score in both halves
     */
    private static int computeNoScoreBothHalvesStreaks(List<JSONObject> matches, String teamName,
                                                     boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String htResult = (String) matches.get(i).get("htResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                int homeHTScore = Integer.parseInt(htResult.split(":")[0]);
                int awayHTScore = Integer.parseInt(htResult.split(":")[1]);
                int home2HTScore = homeScore - homeHTScore;
                int away2HTScore = awayScore - awayHTScore;
                if (homeTeam.equals(teamName) && home2HTScore > 0 && homeHTScore > 0 ||
                        awayTeam.equals(teamName) && away2HTScore > 0 && awayHTScore > 0) {
                    break;
                } count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of respective matches where the analysed team rival has at least one score in both halves (FT - 1HT > 0)
     */
    private static int computeConcedeBothHalvesStreaks(List<JSONObject> matches, String teamName,
                                                     boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String htResult = (String) matches.get(i).get("htResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                int homeHTScore = Integer.parseInt(htResult.split(":")[0]);
                int awayHTScore = Integer.parseInt(htResult.split(":")[1]);
                int home2HTScore = homeScore - homeHTScore;
                int away2HTScore = awayScore - awayHTScore;
                // The same test as scoring in both halves, applied to the opponent's goals. As
                // home side with HT 0:1 and FT 0:2, the away side scored in each half, so the
                // match counts.
                if (homeTeam.equals(teamName) && away2HTScore > 0 && awayHTScore > 0 ||
                        awayTeam.equals(teamName) && home2HTScore > 0 && homeHTScore > 0) {
                    count++;
                } else break;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return number of respective matches where the analysed team rival does not score in both halves
     */
    private static int computeNoConcedeBothHalvesStreaks(List<JSONObject> matches, String teamName,
                                                       boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String htResult = (String) matches.get(i).get("htResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                int homeHTScore = Integer.parseInt(htResult.split(":")[0]);
                int awayHTScore = Integer.parseInt(htResult.split(":")[1]);
                int home2HTScore = homeScore - homeHTScore;
                int away2HTScore = awayScore - awayHTScore;
                if (homeTeam.equals(teamName) && away2HTScore > 0 && awayHTScore > 0 ||
                        awayTeam.equals(teamName) && home2HTScore > 0 && homeHTScore > 0) {
                   break;
                } count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return  number of matches whereas the team did not win both halves
     */
    private static int computeNoWinBothHalvesStreaks(List<JSONObject> matches, String teamName,
                                                     boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String htResult = (String) matches.get(i).get("htResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                int homeHTScore = Integer.parseInt(htResult.split(":")[0]);
                int awayHTScore = Integer.parseInt(htResult.split(":")[1]);
                int home2HTScore = homeScore - homeHTScore;
                int away2HTScore = awayScore - awayHTScore;
                // The team must outscore the opponent in each half separately to end the streak.
                // As home side with HT 1:0 and FT 3:1, the halves are 1:0 and 2:1, so the streak
                // stops. With HT 0:0 and FT 2:0, the match still counts.
                if (awayTeam.equals(teamName) && away2HTScore > home2HTScore && awayHTScore > homeHTScore ||
                        homeTeam.equals(teamName) && home2HTScore > away2HTScore && homeHTScore > awayHTScore) {
                    break;
                } count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return  number of matches whereas the team did not win with +2.5 goals
     */
    private static int computeNoWinAnd25GoalsStreaks(List<JSONObject> matches, String teamName,
                                                     boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                // Only a win with at least 3 goals ends the streak. As home side, 2:1 stops it.
                // 1:0, 0:3 and 2:2 all count.
                if (homeTeam.equals(teamName) && homeScore > awayScore && homeScore + awayScore > 2 ||
                        awayTeam.equals(teamName) && awayScore > homeScore && homeScore + awayScore > 2) {
                    break;
                } count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @param teamName current processing history team
     * @param allComps boolean to indicate if we're going to given competition or all in matches' list
     * @param mainCompetition string with main competition name (the one with most
     *                        respective occurrences in historical data)
     * @return  number of respective matches where the second half had no more goals than the first half
     */
    private static int computeNoMore2HtGoalsStreaks(List<JSONObject> matches, String teamName,
                                                     boolean allComps, String mainCompetition) {
        int count = 0;
        for (int i = 0; i < matches.size(); i++) { // directly-ordered
            String homeTeam = (String) matches.get(i).get("homeTeam");
            String awayTeam = (String) matches.get(i).get("awayTeam");
            String ftResult = (String) matches.get(i).get("ftResult");
            String htResult = (String) matches.get(i).get("htResult");
            String competition = (String) matches.get(i).get("competition");
            if (allComps || competition.equals(mainCompetition)) { // all matches count || only matches at main competition
                int homeScore = Integer.parseInt(ftResult.split(":")[0]);
                int awayScore = Integer.parseInt(ftResult.split(":")[1]);
                int homeHTScore = Integer.parseInt(htResult.split(":")[0]);
                int awayHTScore = Integer.parseInt(htResult.split(":")[1]);
                int ht1Goals = homeHTScore + awayHTScore;
                // Second-half goals are the full-time total minus the half-time total. With FT 2:1
                // and HT 1:0, the first half has 1 goal and the second has 2, so the streak ends.
                // With FT 2:2 and HT 2:0, both halves have 2 goals, which still counts.
                int ht2Goals = awayScore + homeScore - ht1Goals;
                if (ht2Goals > ht1Goals) break;
                else count++;
            }
        }
        return count;
    }

    /**
     * @param matches directly-order historical matches
     * @return most-occurring competition at list of matches
     */
    private static String findMainCompetition(List<JSONObject> matches) {
        // Matches without a "competition" field are not counted.
        Map<String, Integer> competitionCountMap = new HashMap<>();
        for (JSONObject jsonObject : matches) {
            if (jsonObject.has("competition")) {
                String competition = (String) jsonObject.get("competition");
                competitionCountMap.put(competition, competitionCountMap.getOrDefault(competition, 0) + 1);
            }
        }
        String mostOccurredCompetition = null;
        int maxCount = 0;
        for (Map.Entry<String, Integer> entry : competitionCountMap.entrySet()) {
            // Strict > keeps the first competition reached with the top count. On a tie the winner
            // depends on HashMap iteration order, which is unspecified. With no "competition"
            // field anywhere, this returns null.
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                mostOccurredCompetition = entry.getKey();
            }
        }
        return mostOccurredCompetition;
    }

    /**
     * @param matchesArray JSONArray
     * @return ordered/chronologically-sorted list of JSONObject matches
     */
    private static List<JSONObject> convertJsonArrayToList(JSONArray matchesArray) {
        // Null is passed through so that run can tell a failed or empty response apart from an
        // empty match list.
        if (matchesArray == null) return null;
        List<JSONObject> jsonObjectList = new ArrayList<>();
        for (int i = 0; i < matchesArray.length(); i++) {
            // Every array element must be a JSON object, or the cast throws and the scheduled run
            // stops.
            JSONObject jsonMatch = (JSONObject) matchesArray.get(i);
            jsonObjectList.add(jsonMatch);
        }
        // Collections.sort is stable, so matches on the same date keep the order the API returned
        // them in.
        Collections.sort(jsonObjectList, new JsonDateComparator());
        return jsonObjectList;
    }

    /**
     * Orders matches by their "matchDate", oldest first.
     */
    private static class JsonDateComparator implements Comparator<JSONObject> {
        /**
         * SimpleDateFormat keeps mutable state. A new comparator, and therefore a new formatter,
         * is created for each sort call, so one instance is never shared between concurrent sorts.
         * Dates are day first, so "05/03/2024" is 5 March.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            String dateStr1 = (String) o1.get("matchDate");
            String dateStr2 = (String) o2.get("matchDate");
            try {
                Date date1 = dateFormat.parse(dateStr1);
                Date date2 = dateFormat.parse(dateStr2);
                return date1.compareTo(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date that fails to parse makes the pair compare as equal, so that match keeps its
            // position relative to the other match in that comparison.
            return 0;
        }
    }

}
