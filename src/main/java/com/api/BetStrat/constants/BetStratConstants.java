package com.api.BetStrat.constants;

import java.util.Arrays;
import java.util.List;

public class BetStratConstants {

    // leagues whose teams are analysed by LongStreaksTask (league URLs as the scrapping service takes them)
    public static final List<String> LONG_STREAKS_LEAGUES_LIST = Arrays.asList(
            "https://www.zerozero.pt/competicao/liga-portuguesa",
            "https://www.zerozero.pt/competicao/premier-league");
}
