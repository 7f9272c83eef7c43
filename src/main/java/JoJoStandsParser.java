/*
 * Opens the Stand list page in a Chrome browser driven by Selenium, clicks each part's tab in
 * turn, and reads every card's name and image address once that tab is marked active. All cards go
 * into one map keyed by name, which is written to stands.txt after the browser has quit, one
 * "{name;src}" line per entry.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class JoJoStandsParser {

    /**
     * Each value must equal a tab's data-tab-hash attribute exactly, underscores included.
     */
    private static final String[] CHAPTERS = {
        "Stardust_Crusaders", "Diamond_is_Unbreakable", "Vento_Aureo",
        "Stone_Ocean", "Steel_Ball_Run", "JoJolion", "The_JOJOLands"
    };

    private static final String URL      = Dota.BASE + "List_of_Stands";
    private static final String OUT_FILE = "stands.txt";

    public static void main(String[] args) throws IOException {

        ChromeOptions options = new ChromeOptions();
        options.addArguments("--disable-blink-features=AutomationControlled");
        options.addArguments(
            "--user-agent=Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        );

        WebDriver driver   = new ChromeDriver(options);
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

        // Insertion order is kept, and a name met again in a later tab keeps its first position
        // but takes the later image.
        Map<String, String> result = new LinkedHashMap<>();

        try {
            driver.get(URL);

            // Ждём появления tabcontainer
            wait.until(ExpectedConditions.presenceOfElementLocated(
                By.cssSelector("div.tabcontainer")
            ));

            // A wait that runs past 20 seconds throws TimeoutException, which leaves the loop,
            // quits the browser in the finally block, and writes no file.
            for (String chapter : CHAPTERS) {
                System.out.println("=== Глава: " + chapter + " ===");

                // Кликаем по вкладке
                WebElement tab = wait.until(ExpectedConditions.elementToBeClickable(
                    By.cssSelector("span.tab[data-tab-hash='" + chapter + "']")
                ));
                tab.click();

                // Ждём активации вкладки (class содержит active)
                wait.until(ExpectedConditions.attributeContains(
                    By.cssSelector("span.tab[data-tab-hash='" + chapter + "']"),
                    "class", "active"
                ));
                // Небольшая пауза
                try { Thread.sleep(800); } catch (InterruptedException ignored) {}

                // Читаем карточки
                List<WebElement> boxes = driver.findElements(
                    By.cssSelector("div.charbox.diamond.resizeImg")
                );

                for (WebElement box : boxes) {
                    // A card missing either element throws NoSuchElementException, which skips
                    // only that card.
                    try {
                        WebElement nameEl = box.findElement(By.cssSelector("div.charname a"));
                        // getText returns only visible text, so a card in a hidden panel yields an
                        // empty name and the check below leaves it out.
                        String name = nameEl.getText().trim();

                        WebElement imgEl = box.findElement(By.cssSelector("div.charicon img"));
                        String img = imgEl.getAttribute("src");

                        if (!name.isEmpty() && img != null && !img.isEmpty()) {
                            result.put(name, img);
                        }
                    } catch (Exception e) {
                        System.err.println("  ! Пропущена карточка: " + e.getMessage());
                    }
                }

                // This count includes cards that were skipped or filtered out above.
                System.out.println("  Найдено карточек: " + boxes.size());
            }

        } finally {
            driver.quit();
        }

        // Сохраняем
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(OUT_FILE))) {
            for (Map.Entry<String, String> e : result.entrySet()) {
                // Names and addresses are written unescaped, so a ";" or "}" inside a name is
                // indistinguishable from the separators.
                bw.write("{" + e.getKey() + ";" + e.getValue() + "}");
                bw.newLine();
            }
        }

        // The total counts distinct names, so it can be lower than the sum of the per-tab card
        // counts.
        System.out.println("\nГотово. Всего уникальных стендов: " + result.size());
        System.out.println("Файл: " + OUT_FILE);
    }
}
