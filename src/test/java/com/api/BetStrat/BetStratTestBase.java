/*
 * Gives each integration test one Spring Boot context on the test profile, plus three helper Java
 * processes that it talks to over local HTTP. A static initializer runs once when the class loads:
 * it prepares their data, starts them on free ports and routes the JVM's plain HTTP traffic
 * through the page-serving process. @DynamicPropertySource then hands two of those ports to Spring
 * before the context is created. Before each test, cleanDatabase wipes the data rows and caches.
 * The insert helpers go through the real services, so tests exercise the same service logic.
 */
package com.api.BetStrat;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.service.TeamService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One Spring context (H2) for all tests: each test starts on empty tables, the five seeded strategies and empty caches.
 * The stand-ins of stubs/ run beside it: the scrapping service on its port 8000 and the historic-data API on the
 * sample data of stubs/data (plus a fixture of Benfica v Porto today, and Rio Ave's a year ahead), and the Telegram
 * Bot API, whose messages telegramMessages() reads; and the proxy to the web sites the page scrapers read, serving the
 * sample pages of stubs/pages.
 */
@SpringBootTest
@ActiveProfiles("test")
public abstract class BetStratTestBase {

    /**
     * Fixed once per JVM and shared by the process started on it and the Spring property pointing
     * at it.
     */
    private static final int HISTORIC_DATA_PORT = freePort();

    private static final int TELEGRAM_PORT = freePort();

    private static final Path TELEGRAM_LOG;

    static {
        try {
            // The sample CSVs are copied into a fresh temp directory, so the appends below never
            // touch the files under stubs/data.
            Path data = Files.createTempDirectory("stub-data");
            for (String file : new String[] { "teams.csv", "leagues.csv", "matches.csv" }) {
                Files.copy(Path.of("stubs/data", file), data.resolve(file));
            }
            Files.writeString(data.resolve("teams.csv"), "13;Rio Ave;https://www.zerozero.pt/equipa/rio-ave/13;NOT ANALYSED;"
                    + "NOT ANALYSED;NOT ANALYSED\n", StandardOpenOption.APPEND);
            // Both fixtures are dated from the clock when the class loads, one today and one a
            // year later, so they sit at the same distance from the current date on any run.
            Files.writeString(data.resolve("matches.csv"), "Liga Portugal;" + LocalDate.now() + ";Benfica;Porto;;;6\n"
                    + "Liga Portugal;" + LocalDate.now().plusYears(1) + ";Rio Ave;Farense;;;7\n", StandardOpenOption.APPEND);
            TELEGRAM_LOG = Files.createTempFile("telegram", ".log");
            // This log is read back only if the process fails to start; the data directory is
            // passed as its last argument.
            startStandIn(Files.createTempFile("football-data", ".log"), HISTORIC_DATA_PORT, "FootballDataStub.java", "8000",
                    String.valueOf(HISTORIC_DATA_PORT), data.toString());
            startStandIn(TELEGRAM_LOG, TELEGRAM_PORT, "TelegramBotApiStub.java", String.valueOf(TELEGRAM_PORT));
            int webPagesPort = freePort();
            startStandIn(Files.createTempFile("web-pages", ".log"), webPagesPort, "WebPagesProxyStub.java",
                    String.valueOf(webPagesPort), "stubs/pages");
            // Sets the JVM-wide proxy for http URLs, so plain HTTP requests from this JVM that use
            // default proxy selection reach the page process rather than the real sites.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(webPagesPort));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registered before the context starts, so the beans that read these properties get the local
     * ports.
     */
    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        registry.add("historic-data.url", () -> "http://localhost:" + HISTORIC_DATA_PORT);
        registry.add("telegram.base-url", () -> "http://localhost:" + TELEGRAM_PORT);
    }

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected CacheManager cacheManager;

    @Autowired
    protected TeamService teamService;

    @Autowired
    protected MatchService matchService;

    @Autowired
    protected MatchRepository matchRepository;

    @Autowired
    protected TeamRepository teamRepository;

    @Autowired
    protected StrategyRepository strategyRepository;

    @BeforeEach
    void cleanDatabase() {
        // Matches are deleted before teams and bets before bankrolls, the rows they refer to.
        for (String table : new String[] { "matches", "teams", "bets", "bankrolls", "leagues" }) {
            jdbcTemplate.execute("delete from " + table);
        }
        // Strategy rows stay, since the helpers file teams under their ids, but their running
        // totals go back to zero.
        jdbcTemplate.update("update strategies set balance = 0, success_rate = 0, number_of_teams = 0, "
                + "number_of_matches_played = 0, number_of_overs = 0, number_of_unders = 0");
        // Without this, results cached by an earlier test could be served for rows that no longer
        // exist.
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    protected Team insertTeam(String name, String url, long strategyId, double initialStake) {
        Team team = new Team();
        team.setName(name);
        team.setUrl(url);
        team.setSeason("2024-25");
        team.setInitialStake(initialStake);
        return teamService.insertTeam(team, strategyId);
    }

    protected Match newMatch(String homeTeam, String awayTeam, String date, double odd) {
        Match match = new Match();
        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);
        // The date must be yyyy-MM-dd, or Date.valueOf throws IllegalArgumentException.
        match.setDate(Date.valueOf(date));
        match.setOdd(odd);
        return match;
    }

    protected Match insertMatch(Team team, String date, double odd) {
        return matchService.insertMatch(newMatch(team.getName(), "Rival FC", date, odd), team.getStrategyId());
    }

    protected static String telegramMessages() throws IOException {
        return Files.readString(TELEGRAM_LOG, StandardCharsets.UTF_8);
    }

    protected static int freePort() {
        // Port 0 lets the OS pick a free port, which is read and then released when the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** java stubs/program args..., until it listens on the port; stopped when the tests end */
    protected static void startStandIn(Path log, int port, String program, String... args) throws IOException {
        String[] command = new String[args.length + 2];
        // Runs the source file directly with the same Java installation as the tests.
        command[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        command[1] = Path.of("stubs", program).toString();
        System.arraycopy(args, 0, command, 2, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // The hook kills the process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times, 100 ms apart (about 30 seconds), until a connection to the port
        // succeeds. A process that exits first fails at once, with its log in the message.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    throw new IllegalStateException(program + " stopped: " + Files.readString(log));
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        throw new IllegalStateException(program + " does not listen on port " + port);
    }
}
