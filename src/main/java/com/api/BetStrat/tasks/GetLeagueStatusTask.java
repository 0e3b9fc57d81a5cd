/*
 * Rebuilds a static list of team status records for every league flagged admin, asking
 * ScrappingService for each league's status and appending the results. run clears the list first
 * and refills it league by league, so a reader during a run sees it empty or partly filled.
 */
package com.api.BetStrat.tasks;

import com.api.BetStrat.DTO.TeamDTO;
import com.api.BetStrat.entity.League;
import com.api.BetStrat.repository.LeagueRepository;
import com.api.BetStrat.service.ScrappingService;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetLeagueStatusTask {
	private static final Logger LOGGER = LoggerFactory.getLogger(GetLeagueStatusTask.class);


	/**
	 * Static, so other code can read the latest results without a bean reference; it holds the
	 * output of the latest run only.
	 */
	public static List<TeamDTO> currentLeaguesTeamsStatus = new ArrayList<>();

	@Autowired
	private LeagueRepository leagueRepository;
		
	/**
	 * Carries no schedule annotation here, so it runs only when something calls it.
	 */
	public void  execCronn() {
		run(this.leagueRepository);
	};
	
	
	public static void run(LeagueRepository leagueRepository) {

		LOGGER.info("GetLeagueStatusTask() at "+  Instant.now().toString());
		currentLeaguesTeamsStatus.clear();
		
		List<League> leagues =  leagueRepository.findAll().stream()
				.filter(active -> active.isAdmin())
                .collect(Collectors.toList());
		
		ScrappingService scrappingService = new ScrappingService();
		for (League league : leagues) {

			// GET CURRENT STATUS FOR EACH LEAGUE
			LOGGER.info("getting League Status info for "+ league.toString());
			// The repository is passed on so the orchestrator can work with league data itself.
			List<TeamDTO> leagueStatusTeamsCurrentSeq = scrappingService.getLeagueStatusOrchestrator(league, leagueRepository );
			currentLeaguesTeamsStatus.addAll(leagueStatusTeamsCurrentSeq);

		}

				
	}
	

	
}
