/*
 * Checks TeamService over a team's life: insert, listing, change of stake, disabling and
 * archiving. It also checks the refusals for duplicates, bad URLs, unknown ids and changes to
 * archived teams, and it uses strategy 3's team count to see what an insert adds.
 */
package com.api.BetStrat.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.ForbiddenException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NotFoundException;

import org.junit.jupiter.api.Test;

class TeamServiceTest extends BetStratTestBase {

    @Test
    void teamIsInsertedListedAndArchived() {
        // A new team starts enabled with its strategy's initial stake and raises that strategy's
        // team count.
        Team team = insertTeam("Benfica", "team.asp?league=portugal&teamid=1", 3, 0);
        assertThat(team.isAdmin()).isTrue();
        assertThat(team.getInitialStake()).isEqualTo(1.0); // the strategy's initial stake
        assertThat(strategyRepository.getStrategyById(3).getNumTeams()).isEqualTo(1);
        assertThat(teamService.getAllTeams(3)).extracting(Team::getName).containsExactly("Benfica");
        assertThat(teamService.getTeamById(team.getId()).getName()).isEqualTo("Benfica");

        assertThat(teamService.updateTeamInitialStake(team.getId(), 2.5).getInitialStake()).isEqualTo(2.5);
        // A team that is still enabled cannot be archived.
        assertThatThrownBy(() -> teamService.archiveTeam(team.getId())).isInstanceOf(ForbiddenException.class);
        teamService.updateTeamAdmin(team.getId(), false);
        // Archiving renames the team by adding the season to its name.
        assertThat(teamService.archiveTeam(team.getId()).getName()).isEqualTo("Benfica_2024-25");

        // archived teams stay as they are, and a new team of the same name is not counted again
        assertThatThrownBy(() -> teamService.updateTeamAdmin(team.getId(), true)).isInstanceOf(ForbiddenException.class);
        assertThatThrownBy(() -> teamService.updateTeamInitialStake(team.getId(), 1)).isInstanceOf(ForbiddenException.class);
        insertTeam("Benfica", "team.asp?league=portugal&teamid=1", 3, 0);
        // A new insert under the archived team's name and URL leaves the count at 1.
        assertThat(strategyRepository.getStrategyById(3).getNumTeams()).isEqualTo(1);
    }

    @Test
    void duplicatesInvalidUrlsAndUnknownTeamsAreRefused() {
        insertTeam("Porto", "http://www.zerozero.pt/equipa.php?id=9", 2, 1);
        assertThatThrownBy(() -> insertTeam("Porto", "http://www.zerozero.pt/equipa.php?id=9", 2, 1))
                .isInstanceOf(InternalServerErrorException.class).hasMessageContaining("already exists");
        assertThatThrownBy(() -> insertTeam("Braga", "not a url", 2, 1))
                .isInstanceOf(InternalServerErrorException.class).hasMessage("invalid URL");
        assertThatThrownBy(() -> teamService.getTeamById(12345L)).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> teamService.updateTeamAdmin(12345L, true)).isInstanceOf(NotFoundException.class);
    }
}
