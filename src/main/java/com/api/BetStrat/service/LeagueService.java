/*
 * Creates leagues and sets their admin flag. After each write it evicts the "findAll" entry in
 * "allLeagues" and the returned league's entry in "leagueById".
 */
package com.api.BetStrat.service;

import com.api.BetStrat.entity.League;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.LeagueRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

@Service
public class LeagueService {

	private static final Logger LOGGER = LoggerFactory.getLogger(LeagueService.class);

    @Autowired
    private LeagueRepository leagueRepository;

	@Caching(evict = { @CacheEvict(value = "allLeagues", key = "'findAll'"),
			@CacheEvict(value = "leagueById", key = "#result?.id") })
    public League insertLeague(League newLeague) {
		LOGGER.info("insertLeague() called: " + newLeague.toString());

    	// Only emptiness is checked, so a blank name of spaces is accepted.
    	if (newLeague.getName().isEmpty()) {
    		throw new BadRequestException("missing name of league");
    	}

        return leagueRepository.save(newLeague);
    }

	@Caching(evict = { @CacheEvict(value = "allLeagues", key = "'findAll'"),
			@CacheEvict(value = "leagueById", key = "#result?.id") })
	public League updateLeagueAdmin(Long id, boolean admin) {
		// An unknown id throws NotFoundException naming that id. The method returns the modified
		// instance rather than the value returned by save.
		League league = leagueRepository.findById(id)
				.orElseThrow(() -> new NotFoundException("No league found with id: " + id));
		league.setAdmin(admin);
		leagueRepository.save(league);

		return league;
	}
}
