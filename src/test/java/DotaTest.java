/*
 * Tests Dota's steps by running Dota.main with each step name against a local HTTP server that
 * serves pages from stubs/wiki, then checking the files it writes or the text it prints. The tests
 * share the files on disk and the server URL, so @Order fixes their sequence. For example, test 4
 * empties output.txt after test 3 has read it. startWiki is shared with JoJoStandsParserTest, so
 * the server starts only once per run, whichever class runs first.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs Dota's steps in pipeline order against the wiki stand-in serving stubs/wiki. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DotaTest {
    /**
     * Base URL of the running server, null until the first startWiki call; writes happen only
     * inside the synchronized method.
     */
    static String wiki;

    /**
     * Dota reads the wiki setting once, so every test class of the run shares one stand-in. The
     * files of an earlier run go first, so that each step is seen writing its own.
     */
    static synchronized String startWiki() throws Exception {
        if (wiki == null) {
            for (String file : List.of("things.txt", "output.txt", "standshref.txt", "outputStands.txt", "stands.txt")) {
                Files.deleteIfExists(Path.of(file));
            }
            int port;
            // Port 0 asks the OS for any free port; the probe socket is closed before WikiStub
            // binds that same number.
            try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
            // WikiStub.main returns once the server has started, and HttpServer keeps serving on
            // its own thread. The folder path is resolved against the working directory.
            WikiStub.main(new String[]{String.valueOf(port), "../stubs/wiki"});
            wiki = "http://localhost:" + port;
            System.setProperty("wiki", wiki);
        }
        return wiki;
    }

    @BeforeEach
    void setUp() throws Exception {
        startWiki();
        Dota.sb.setLength(0); // shared by format and writeStands
    }

    /**
     * Captures what one step prints by swapping System.out for an auto-flushing buffer. The
     * finally restores the real stream even if main throws.
     */
    static String printed(String step) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try { Dota.main(new String[]{step}); } finally { System.setOut(out); }
        return buffer.toString();
    }

    @Test @Order(1)
    void readWikiListsEachPartAndItsCharacters() {
        Dota.main(new String[]{"readWiki"});
        assertEquals(List.of("!!!Stardust Crusaders", "/Jotaro_Kujo;/images/Jotaro_Kujo.png",
                "!!!Diamond is Unbreakable", "/Josuke_Higashikata;/images/Josuke_Higashikata.png",
                "/Okuyasu_Nijimura;/images/Okuyasu_Nijimura.png", "!!!Vento Aureo", "!!!Stone Ocean",
                "!!!Steel Ball Run", "!!!JoJolion", "!!!The JOJOLands"), Dota.read("things.txt"));
    }

    @Test @Order(2)
    void writeCharactersWritesEachInfoboxAndSkipsAMissingPage() {
        Dota.main(new String[]{"writeCharacters"});
        assertEquals(List.of("name: Jotaro Kujo", "arc: Stardust Crusaders", "img: /images/Jotaro_Kujo.png",
                "Stand: Star Platinum", "Age: 17", "Nationality: Japanese", "Gender: Male", "Height: 195 cm",
                "Weight: 82 kg", "Manga Debut: Chapter 114", "Anime Debut: Episode 1", "!!!",
                "name: Josuke Higashikata", "arc: Diamond is Unbreakable", "img: /images/Josuke_Higashikata.png",
                "Stand: Crazy Diamond", "Age: 16", "Nationality: Japanese", "Gender: Male", "Height: Unknown",
                "Weight: ", "Manga Debut: Chapter 266", "Anime Debut: Unknown", "!!!"), Dota.read("output.txt"));
    }

    @Test @Order(3)
    void readCharactersPrintsTheCountAndEachFieldsKnownShare() {
        // Two records. Height and anime are 0.5 because Josuke has "Unknown" for them, while
        // Weight stays 1.0 although his value is empty.
        assertEquals("2\nStand: 1.0\nAge: 1.0\nNationality: 1.0\nGender: 1.0\nHeight: 0.5\nWeight: 1.0\n"
                + "manga: 1.0\nanime: 0.5\n", printed("readCharacters"));
    }

    @Test @Order(4)
    void readCharactersWithNoRecordsPrintsNaN() {
        Dota.write("output.txt", "");
        // With zero records each share prints NaN, which is what floating-point 0.0/0.0 yields.
        assertEquals("0\nStand: NaN\nAge: NaN\nNationality: NaN\nGender: NaN\nHeight: NaN\nWeight: NaN\n"
                + "manga: NaN\nanime: NaN\n", printed("readCharacters"));
    }

    @Test @Order(5)
    void readStandsWikiListsEachChaptersTab() {
        Dota.main(new String[]{"readStandsWiki"});
        // Duplicates are kept: Star_Platinum appears once for each chapter tab listing it.
        assertEquals(List.of("/Star_Platinum;/images/Star_Platinum.png", "/Magicians_Red;/images/Magicians_Red.png",
                "/Hierophant_Green;/images/Hierophant_Green.png", "/Crazy_Diamond;/images/Crazy_Diamond.png",
                "/Star_Platinum;/images/Star_Platinum.png"), Dota.read("standshref.txt"));
    }

    @Test @Order(6)
    void writeStandsIsTheDefaultAndSkipsAMissingPage() {
        // Empty args selects writeStands. Star Platinum is written twice because standshref.txt
        // lists it twice, and Hierophant Green gets no record.
        Dota.main(new String[0]);
        String starPlatinum = "name: Star Platinum\ntype: Close-range Stand;Humanoid;\nimg: /images/Star_Platinum.png\n";
        assertEquals(starPlatinum + "name: Magician's Red\ntype: Long-range Stand;\nimg: /images/Magicians_Red.png\n"
                + starPlatinum, String.join("\n", Dota.read("outputStands.txt")) + "\n");
    }
}
