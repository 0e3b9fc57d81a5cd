package com.api.BetStrat.util;

import com.api.BetStrat.entity.Match;

public class Utils {

    /**
     * @param value
     * @return the value rounded to two decimal places
     */
    public static double beautifyDoubleValue(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * @param match the match, whose teamId is the team we look from
     * @param ftResult score as "h - a" or "h:a", or a goal difference already
     * @return goal difference seen from the match's own team: "+1", "0", "-2"
     */
    public static String convertFTResultToGoalDifference(Match match, String ftResult) {
        if (ftResult.matches("[+-]?\\d+")) { // already a goal difference
            return ftResult;
        }
        int[] goals = parseScore(ftResult);
        int goalDifference = match.getHomeTeam().contains(match.getTeamId().getName()) ?
                goals[0] - goals[1] : goals[1] - goals[0];

        return goalDifference > 0 ? "+" + goalDifference : String.valueOf(goalDifference);
    }

    /**
     * @param ftResult score as "h - a" or "h:a"
     * @return "1" for a home win, "X" for a draw, "2" for an away win
     */
    public static String convertFTResultTo1x2(String ftResult) {
        int[] goals = parseScore(ftResult);
        if (goals[0] > goals[1]) {
            return "1";
        } else if (goals[0] == goals[1]) {
            return "X";
        }
        return "2";
    }

    private static int[] parseScore(String ftResult) {
        String[] goals = ftResult.split("[-:]");
        return new int[] { Integer.parseInt(goals[0].trim()), Integer.parseInt(goals[1].trim()) };
    }
}
