/*
 * Runs JoJoStandsParser against the local server that DotaTest.startWiki starts and shares, then
 * checks stands.txt. It expects four entries in tab order, each in braces with the stand's name
 * and absolute image URL.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Drives Chromium over the stand-in's List_of_Stands tabs; needs a display (xvfb-run). */
class JoJoStandsParserTest {
    @Test
    void writesEveryStandOfEveryTabOnceWithItsImage() throws Exception {
        // startWiki also sets the wiki property before the parser runs; the image URLs expected
        // below are built from its returned base.
        String images = DotaTest.startWiki() + "/images/";
        JoJoStandsParser.main(new String[0]);
        assertEquals(List.of("{Star Platinum;" + images + "Star_Platinum.png}",
                "{Magician's Red;" + images + "Magicians_Red.png}",
                "{Hierophant Green;" + images + "Hierophant_Green.png}",
                "{Crazy Diamond;" + images + "Crazy_Diamond.png}"), Dota.read("stands.txt"));
    }
}
