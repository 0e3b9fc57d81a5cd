/*
 * Re-enables betting on teams whose recent results meet a per-strategy rule. Each night the
 * scheduled entry fetches a JSON array of analysed teams from the historic-data service and passes
 * it, with the repository, to run. run keeps the teams with strategy id 2 that are not
 * admin-flagged and whose names have no underscore, and sends each to the rule method for its
 * strategy id. A rule method finds the team's score string in the array by exact name, fetches
 * recent matches through a new ScrappingService, and on a match sets the admin flag, saves the
 * team and returns a label. run joins all labels into one Telegram message.
 */
package com.api.BetStrat.tasks;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.ScrappingService;
import com.api.BetStrat.util.TelegramBotNotifications;
import com.api.BetStrat.util.Utils;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ActivateTeamsTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(ActivateTeamsTask.class);
	
	/**
	 * One default HTTP client is created per bean and reused by every call to getAnalysedTeams.
	 */
	private final CloseableHttpClient httpClient = HttpClients.createDefault();

	@Autowired
	private TeamRepository teamRepository;

	/**
	 * Base address of the historic-data service; getAnalysedTeams appends the teams path to it.
	 */
	@Value("${historic-data.url}")
	private String historicDataUrl;

	/**
	 * Fires at 03:00:00 every day, evaluated in Lisbon time rather than the server zone.
	 */
	@Scheduled(cron = "0 0 3 * * *", zone = "Europe/Lisbon")
	public void  execCronn() {
		JSONArray analysedTeams = this.getAnalysedTeams();
		if (null == analysedTeams) { // historic-data API not reached: no run, no notification
			return;
		}
		run(this.teamRepository, analysedTeams);
	};


	@SneakyThrows
	public static void run(TeamRepository teamRepository, JSONArray analysedTeamsList) throws NoNextMatchException {

		LOGGER.info("ActivateTeamsTask() at "+  Instant.now().toString());
		// Teams already flagged admin are skipped, so each run only looks at teams not yet
		// switched on.
		List<Team> teams =  teamRepository.findAll().stream()
				.filter(t -> t.getStrategyId().getId()==2 && !t.isAdmin() && !t.getName().contains("_")) // just euro handicap teams
                .collect(Collectors.toList());

		List<String> teamsToEnable =new ArrayList<String>();
		for (Team team : teams) {

			LOGGER.info("Analysing last N matches for " + team.getName());
			// Any exception from a rule, such as a missing JSON key, a score whose bracketed part
			// is not a number or a scraping failure, is only logged, and the loop moves on to the
			// next team.
			try {
                if (team.getStrategyId().getId() == 2) {
	                teamsToEnable.addAll(euroHandicapActivationRules(team, teamRepository, analysedTeamsList));
                }
                else if (team.getStrategyId().getId() == 3) {
                	teamsToEnable.addAll(drawsHunterActivationRules(team, teamRepository, analysedTeamsList));
                }
                else if (team.getStrategyId().getId() == 5) {
                	teamsToEnable.addAll(goalsFestActivationRules(team, teamRepository, analysedTeamsList));
                }
            }catch (Exception e) {LOGGER.info(e.toString());}
		}


		// building telegram message
		String telegramMessage = String.format("âš½ \uD83D\uDC4D teams to ENABLE : \r\n\r\n- %s",
				StringUtils.join(teamsToEnable, "\r\n- "));

		Thread.sleep(1000);
		// The message is sent even when no team qualified; the list then shows a single empty
		// dash.
		TelegramBotNotifications.sendToTelegram(telegramMessage);


	}

	/**
	 * Returns at most one label, for this team, and persists the admin flag as a side effect. The
	 * score string must hold a bracketed part that parses as a double. If the brackets are
	 * incomplete or the content is not numeric, the exception reaches the catch in run. If the
	 * team is not in the array, the method returns an empty list.
	 */
	private static List<String> euroHandicapActivationRules(Team team, TeamRepository teamRepository, JSONArray analysedTeamsList){

		String marginWinsScore = null;
		ScrappingService scrappingService = new ScrappingService();
		List<String> teamsToEnable = new ArrayList<String>();

		//FIND the MarginWinsscore for this team
		for(int j=0; j<analysedTeamsList.length(); j++){
			JSONObject analysedTeamObj = (JSONObject) analysedTeamsList.get(j);
			if (analysedTeamObj.getString("name").equals(team.getName())) {
				marginWinsScore = analysedTeamObj.getString("marginWinsScore");

				break;
			}
		}

		if (marginWinsScore!=null && marginWinsScore.contains("(")){

			// the score between parentheses must be a number
			Double.parseDouble(marginWinsScore.substring(marginWinsScore.indexOf("(")+1, marginWinsScore.indexOf(")")));


			// ACCEPTABLE is tested first, so a score string containing both labels takes the
			// five-match path.
			if (marginWinsScore.contains("ACCEPTABLE")) {

				//Get last 5 matches results
				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 5);
				// Fewer matches than requested means the team is left untouched.
				if (lastNMatches.size() < 5) { // if current team hasn't at least 5 matches played...
					LOGGER.info(team.getName()+" hasn't played 5 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				List<String> lastMatchesResultsList = new ArrayList<>();
				for (Match match : lastNMatches) {
					String goalDifference = Utils.convertFTResultToGoalDifference(match, match.getFTresult());
					lastMatchesResultsList.add(goalDifference);
				}

				// The team is enabled only when none of the five converted results equals "+1" or
				// "+2".
				if (!(lastMatchesResultsList.contains("+1") || lastMatchesResultsList.contains("+2"))) {
						// Activate team on DB
						LOGGER.info("Enabling "+team.getName()+" after "+lastMatchesResultsList.size()+" matches bad sequence...");
						teamsToEnable.add(team.getName() + " -> "+ team.getStrategyId().getStrategyName());
						// The flag is saved right away inside the team loop, so earlier
						// enablements stay stored even if a later team fails or the Telegram send
						// throws.
						team.setAdmin(true);
						teamRepository.saveTeam(team);
				}
			}

			else if (marginWinsScore.contains("EXCEL")) {

				//Get last 4 matches results
				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 4);
				if (lastNMatches.size() < 4) { // if current team hasn't at least 4 matches played...
					LOGGER.info(team.getName()+" hasn't played 4 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}

				// Only true is ever added, so the list is empty unless at least one match was a
				// one- or two-goal win for the team.
				List<Boolean> lastMatchesResultsList = new ArrayList<>();
				// Pattern.matches needs the whole result to match, so any result without a colon
				// is ignored.
				String pattern = ".*:.*";
				for (Match match : lastNMatches) {
					// The team's side is chosen by comparing its name with the home and away
					// names. For example, "2:1" at home gives a difference of 1, which counts,
					// while "3:0" gives 3, which does not. Away, "1:3" gives 3 − 1 = 2, which
					// counts.
					if (Pattern.matches(pattern, match.getFTresult()) && match.getHomeTeam().equals(match.getTeamId().getName())) {
						int home = Integer.parseInt(match.getFTresult().split(":")[0]);
						int away = Integer.parseInt(match.getFTresult().split(":")[1]);
						if (home - away == 1 ||   home - away == 2 ) {
							lastMatchesResultsList.add(true);
						}
					}else if (Pattern.matches(pattern, match.getFTresult()) && match.getAwayTeam().equals(match.getTeamId().getName())) {
						int home = Integer.parseInt(match.getFTresult().split(":")[0]);
						int away = Integer.parseInt(match.getFTresult().split(":")[1]);
						if (away - home == 1 ||   away - home == 2 ) {
							lastMatchesResultsList.add(true);
						}
					}
				}

				if (!lastMatchesResultsList.contains(true)) {
					// Activate team on DB
					LOGGER.info("Enabling "+team.getName()+" after "+lastMatchesResultsList.size()+" matches bad sequence...");
					teamsToEnable.add(team.getName() + " -> "+ team.getStrategyId().getStrategyName());
					team.setAdmin(true);
					teamRepository.saveTeam(team);
				}
			}

		}

		return teamsToEnable;
	}

	/**
	 * Same lookup and bracket check as the other rules, but keyed on drawsHunterScore. Only EXCEL
	 * scores lead to action. The team is enabled when neither of its last two full-time results is
	 * "X".
	 */
	private static List<String> drawsHunterActivationRules(Team team, TeamRepository teamRepository, JSONArray analysedTeamsList){

		ScrappingService scrappingService = new ScrappingService();
		List<String> teamsToEnable = new ArrayList<String>();
		String drawsHunterScore = null;

		//FIND the DrawsHunterScore for this team
		for(int j=0; j<analysedTeamsList.length(); j++){
			JSONObject analysedTeamObj = (JSONObject) analysedTeamsList.get(j);
			if (analysedTeamObj.getString("name").equals(team.getName())) {
				drawsHunterScore = analysedTeamObj.getString("drawsHunterScore");

				break;
			}
		}

		if (drawsHunterScore!=null && drawsHunterScore.contains("(")){

			// the score between parentheses must be a number
			Double.parseDouble(drawsHunterScore.substring(drawsHunterScore.indexOf("(")+1, drawsHunterScore.indexOf(")")));

			if (drawsHunterScore.contains("EXCEL")) {

				//Get last 2 matches results
				List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 2);
				if (lastNMatches.size() < 2) { // if current team hasn't at least 2 matches played...
					LOGGER.info(team.getName()+" hasn't played 2 matches yet or one of the last two matches were postponned/cancelled");
					return teamsToEnable;
				}
				List<String> lastMatchesResultsList = lastNMatches.stream().map(match -> match.getFTresult()).collect(Collectors.toList());

				if (!lastMatchesResultsList.contains("X")) {
					// Activate team on DB
					LOGGER.info("Enabling "+team.getName()+" after "+lastMatchesResultsList.size()+" matches bad sequence...");
					teamsToEnable.add(team.getName() + " -> "+ team.getStrategyId().getStrategyName());
					team.setAdmin(true);
					teamRepository.saveTeam(team);
				}
			}

		}

		return teamsToEnable;
	}

	/**
	 * Looks up goalsFestScore and checks only the last match. Unlike the other rules, the team is
	 * enabled when the condition holds: both sides scored and there were more than two goals in
	 * total. For example, "2:1" qualifies, while "1:1" (total 2) and "3:0" (one side scoreless) do
	 * not. A result without a colon or with non-numeric parts throws an exception, which is caught
	 * in run.
	 */
	private static List<String> goalsFestActivationRules(Team team, TeamRepository teamRepository, JSONArray analysedTeamsList){

		ScrappingService scrappingService = new ScrappingService();
		List<String> teamsToEnable = new ArrayList<String>();
		String goalsFestScore = null;

		//FIND the GoalsFestScore for this team
		for(int j=0; j<analysedTeamsList.length(); j++){
			JSONObject analysedTeamObj = (JSONObject) analysedTeamsList.get(j);
			if (analysedTeamObj.getString("name").equals(team.getName())) {
                goalsFestScore = analysedTeamObj.getString("goalsFestScore");

				break;
			}
		}

		if (goalsFestScore!=null && goalsFestScore.contains("(")){

			// the score between parentheses must be a number
			Double.parseDouble(goalsFestScore.substring(goalsFestScore.indexOf("(")+1, goalsFestScore.indexOf(")")));


			//Get last match result
			List<Match> lastNMatches = scrappingService.getLastNMatchesOrchestrator(team, 1);
			if (lastNMatches.size() < 1) { // if current team hasn't at least 1 match played...
				LOGGER.info(team.getName()+" hasn't played 1 matches yet or one of the last two matches were postponned/cancelled");
				return teamsToEnable;
			}
			List<String> lastMatchesResultsList = lastNMatches.stream().map(match -> match.getFTresult()).collect(Collectors.toList());
			boolean hasMatchWithGoalFest = lastMatchesResultsList.stream()
					.anyMatch(match -> {
						String[] goals = match.split(":");
						int goalsTeamA = Integer.parseInt(goals[0]);
						int goalsTeamB = Integer.parseInt(goals[1]);
						return goalsTeamA > 0 && goalsTeamB > 0 && ((goalsTeamA + goalsTeamB) > 2);
					});

			if (hasMatchWithGoalFest) {
				// Activate team on DB
				LOGGER.info("Enabling "+team.getName()+" after "+lastMatchesResultsList.size()+" matches bad sequence...");
				teamsToEnable.add(team.getName() + " -> "+ team.getStrategyId().getStrategyName());
				team.setAdmin(true);
				teamRepository.saveTeam(team);
			}


		}

		return teamsToEnable;
	}

	/**
	 * Returns null when the request fails, when the body is not a JSON array or when there is no
	 * entity; execCronn then skips the run. The HTTP status is only logged, so any body that
	 * parses as an array is accepted.
	 */
	private JSONArray getAnalysedTeams() {
		HttpGet request = new HttpGet(historicDataUrl + "//api/bhd/teams");

		JSONArray historicAnalysedTeamsObj = null;
		try (CloseableHttpResponse response = httpClient.execute(request)) {

			HttpEntity entity = response.getEntity();
			LOGGER.info("Response from HistoricData API: " + response.getStatusLine().toString());

			if (entity != null) {
				// return it as a String
				String result = EntityUtils.toString(entity);
				historicAnalysedTeamsObj = new JSONArray(result);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return historicAnalysedTeamsObj;
	}
	
}
