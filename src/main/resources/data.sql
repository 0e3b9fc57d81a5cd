INSERT INTO strategies (ID, name, description, balance, success_rate, number_of_teams, number_of_matches_played, initial_stake, number_of_overs, number_of_unders)
SELECT 1, 'Only Draws', 'draws, Fibonacci staking', 0, 0, 0, 0, 1, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM strategies WHERE ID = 1);
INSERT INTO strategies (ID, name, description, balance, success_rate, number_of_teams, number_of_matches_played, initial_stake, number_of_overs, number_of_unders)
SELECT 2, 'Euro Handicap', 'margin wins (MW): the team wins by 1 or 2 goals', 0, 0, 0, 0, 1, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM strategies WHERE ID = 2);
INSERT INTO strategies (ID, name, description, balance, success_rate, number_of_teams, number_of_matches_played, initial_stake, number_of_overs, number_of_unders)
SELECT 3, 'Draws Hunter', 'draws hunter (DH): draws, recovery staking', 0, 0, 0, 0, 1, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM strategies WHERE ID = 3);
INSERT INTO strategies (ID, name, description, balance, success_rate, number_of_teams, number_of_matches_played, initial_stake, number_of_overs, number_of_unders)
SELECT 4, 'Goal Lines 2.5', 'over/under 2.5 goals', 0, 0, 0, 0, 1, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM strategies WHERE ID = 4);
INSERT INTO strategies (ID, name, description, balance, success_rate, number_of_teams, number_of_matches_played, initial_stake, number_of_overs, number_of_unders)
SELECT 5, 'Goals Fest', 'goals fest (GF): both teams score and 3+ goals', 0, 0, 0, 0, 1, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM strategies WHERE ID = 5);
