/*
 * Twice a day, asks ScrappingService for each admin-flagged team's next match and number of
 * matches left, and saves that count on the team. When the next match falls within three calendar
 * days, it also sets the match's sequence level from the team's latest stored match and adds it to
 * the static nextMatches list, which is cleared at the start of each run.
 */
package com.api.BetStrat.tasks;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.ScrappingService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class NextMatchTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(NextMatchTask.class);

	/**
	 * Static, so other code can read it without a bean reference; each run clears and rebuilds it.
	 */
	public static List<Match> nextMatches = new ArrayList<>();

	@Autowired
	private MatchRepository matchRepository;
	
	@Autowired
	private TeamRepository teamRepository;
	
	@Scheduled(cron = "0 20 */16 * * *", zone = "Europe/Lisbon")  // at 00:20 and 16:20
	public void  execCronn() {
		run(teamRepository, matchRepository);
	};

	public static void run(TeamRepository teamRepository, MatchRepository matchRepository ) throws NoNextMatchException {

		LOGGER.info("NextMatchTask() at "+  Instant.now().toString());
		nextMatches.clear();
		
		Date today = new Date();
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(today);

		List<Team> teams =  teamRepository.findAll().stream()
				.filter(active -> active.isAdmin())
                .collect(Collectors.toList());
		
		List<String> endingSeasonTeams = new ArrayList<>();
		ScrappingService scrappingService = new ScrappingService();
		for (Team team : teams) {

			// GET NEXT MATCH
			LOGGER.info("geting Next Match for " + team.getName());
			Calendar nextMatchCalendar = Calendar.getInstance();
			
			// Index 0 holds the next Match and index 1 an int count of matches still to play; null
			// means no next match was found.
			ArrayList<Object> nextMatchOrchestratorResultList = scrappingService.getNextMatchOrchestrator(team);
			
			if (nextMatchOrchestratorResultList==null) {
				LOGGER.info("No Next Match found for " + team.getName());
				continue;
			}
			Match nextMatch = (Match) nextMatchOrchestratorResultList.get(0);
			
			nextMatchCalendar.setTime(nextMatch.getDate());
			
			if ((int)nextMatchOrchestratorResultList.get(1) <= 8) {
				endingSeasonTeams.add(team.getName());
			}
			// The count is stored for every team with a next match, even when that match is
			// outside the three-day window.
			team.setNumMatchesToPlay((int)nextMatchOrchestratorResultList.get(1));
			
			teamRepository.saveTeam(team); // saving the numMatchesToPlay
			
			// Both instants are reduced to dates in the system zone, so this counts calendar days
			// rather than elapsed 24-hour spans. For example, today at 23:00 and a match tomorrow
			// at 01:00 gives 1. A match in the past gives a negative value and is skipped.
			long daysToNextMatch = ChronoUnit.DAYS.between(todayCalendar.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
					nextMatchCalendar.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
			if (daysToNextMatch >= 0 && daysToNextMatch <= 3) {

				List<Match> matchesByTeam = matchRepository.getMatchesByTeam(team);
				
				// SORT List MATCHES
				Collections.sort(matchesByTeam, new SortByDate());
				
				// SET SEQ LEVEL UP
				Match lastMatch = null;
		
				// After the sort the last element is the most recent match. A positive balance
				// resets the level to 1; otherwise the level goes one above the last one, so a
				// last level of 3 with a balance of 0 gives 4. If a NullPointerException is
				// thrown, the level is left unset.
				if (matchesByTeam.size() != 0) { // if its not the first match of the team
					
					try {lastMatch = matchesByTeam.get(matchesByTeam.size() - 1);
							if(lastMatch.getBalance()>0) {nextMatch.setSeqLevel(1);
							}else nextMatch.setSeqLevel(lastMatch.getSeqLevel()+1);
					}catch(NullPointerException e) {LOGGER.debug(e.getMessage());}
				
				} else { // if its the first match of the team
					nextMatch.setSeqLevel(1);
				}
				
				//Workaround - fixing Home and AwayTeam so they contain different names (eg. "team x" vs "team xx")
				if ( team.getName().equals(nextMatch.getHomeTeam()) ) {
					if (teamRepository.getTeamByNameAndStrat(nextMatch.getAwayTeam(), team.getStrategyId()) != null) {
						nextMatch.setAwayTeam(nextMatch.getAwayTeam()+nextMatch.getAwayTeam().substring(nextMatch.getAwayTeam().length()-1));
					}
				}else if (team.getName().equals(nextMatch.getAwayTeam())) {
					if ( teamRepository.getTeamByNameAndStrat(nextMatch.getHomeTeam(), team.getStrategyId()) != null) {
						nextMatch.setHomeTeam(nextMatch.getHomeTeam()+nextMatch.getHomeTeam().substring(nextMatch.getHomeTeam().length()-1));
					}
				}

				nextMatches.add(nextMatch);
			}
		}
	}
	
	static class SortByDate implements Comparator<Match> {

        @Override
        public int compare(Match a, Match b) {
              // Sorts ascending by date; a match with a null date makes compare throw.
              return a.getDate().compareTo(b.getDate());
        }
  }

	
}
