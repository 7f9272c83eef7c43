/*
 * Scrapes character and Stand pages from a wiki in steps chosen by the first program argument,
 * passing results between steps through text files in the working directory. readWiki lists
 * character links and images per part into things.txt, which writeCharacters then follows page by
 * page, reading each infobox into a map and appending it through format to output.txt.
 * readCharacters parses output.txt back into Charact objects and prints, per field, the share of
 * records with a known value. readStandsWiki lists Stand links into standshref.txt, and
 * writeStands reads each Stand page into outputStands.txt. Every page is fetched through httpGet,
 * and writeCharacters and writeStands both append to the shared static buffer sb.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Dota {

    // The wiki's root, set with -Dwiki=http://localhost:8089 to read the stand-in of stubs/.
    static final String WIKI = System.getProperty("wiki", "https://jojowiki.com");
    static final String BASE = WIKI + "/";
    /**
     * Sets which infobox labels format keeps and in what order they are written; a label not
     * listed is dropped, and each entry must match a case in Charact.set for readCharacters to
     * store it.
     */
    static String[] keys = {"name", "arc", "img", "Stand", "Age", "Nationality", "Gender", "Height", "Weight", "Manga Debut", "Anime Debut"};
    /**
     * Filled by format and writeStands and never cleared, so each write of it saves everything
     * appended so far in the run.
     */
    static StringBuilder sb = new StringBuilder();
    /**
     * A first argument that matches no case runs nothing, since the switch has no default branch.
     */
    public static void main(String[] args) {
        // The first argument names the step; with none, writeStands runs.
        switch (args.length > 0 ? args[0] : "writeStands") {
            case "readWiki" -> readWiki();
            case "readStandsWiki" -> readStandsWiki();
            case "writeCharacters" -> writeCharacters();
            case "readCharacters" -> readCharacters();
            case "writeStands" -> writeStands();
        }
    }

    public static void readWiki(){
        try {
            StringBuilder sb = new StringBuilder();
            // Parts 3 to 9 inclusive, so seven category pages are fetched.
            for (int i = 3; i <= 9; i++) {
                String html = httpGet(BASE + "Category:Part_" + i + "_Characters");
                Document doc = Jsoup.parse(html, BASE);
                // Only the first .cbox is read; if a page has none, first() returns null and the
                // next line throws NullPointerException, which the IOException handler does not
                // catch.
                Element box = doc.select(".cbox").first();
                // The "!!!" header line carries the box title, which writeCharacters uses as the
                // arc for the entries after it.
                sb.append("!!!" + box.select(".cboxTitle").first().select("span").first().text()).append("\n");
                for (Element e : box.select(".charbox")) {
                    // Each card becomes "href;src", taking the attribute from the first matched
                    // element that has it, or an empty string when none does.
                    sb.append(e.select("a").attr("href") + ";" + e.select("img").attr("src")).append("\n");
                }
            }
            // FileWriter replaces any earlier things.txt rather than appending to it.
            write("things.txt", sb.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public static void readStandsWiki(){
        try {
            StringBuilder sb = new StringBuilder();
            // These titles become element ids once spaces are turned into underscores, so "Stone
            // Ocean" is looked up as "Stone_Ocean".
            String[] tags = {"Stardust Crusaders", "Diamond is Unbreakable", "Vento Aureo",
                    "Stone Ocean", "Steel Ball Run", "JoJolion", "The JOJOLands"};
            for (String tag : tags){
                tag = tag.replace(" ", "_");
                // The fragment is never sent to the server, so every iteration fetches the same
                // page, and reads the .cbox whose id is the tag.
                String html = httpGet(BASE + "List_of_Stands" + "#" + tag);
                System.out.println(BASE + "List_of_Stands" + "#" + tag);
                Document doc = Jsoup.parse(html, BASE);
                // getElementById returns null for a missing id, and the loop below then throws
                // NullPointerException out of the method.
                Element box = doc.getElementById(tag);
                for (Element e : box.select(".charbox")) {
                    sb.append(e.select("a").attr("href") + ";" + e.select("img").attr("src")).append("\n");
                }
            }
            write("standshref.txt", sb.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public static void writeCharacters() {
        ArrayList<String> list = read("things.txt");
        // Entries that come before the first "!!!" line get an empty arc.
        String arc = "";
        for (String line: list) {
            System.out.println(line);
            if (line.startsWith("!!!")){
                // Dropping the three-character prefix leaves only the title, so "!!!Part 3" sets
                // the arc to "Part 3".
                arc = line.substring(3);
            }else{
                try {
                    Map<String, String> info = new HashMap<>();
                    info.put("arc", arc);
                    // split drops trailing empty strings, so a line with no ";" or with nothing
                    // after it, such as "/X;", throws here and the catch below skips the
                    // character.
                    info.put("img", line.split(";")[1]);
                    // The href is appended to WIKI without a separator, so it has to begin with
                    // "/".
                    String html = httpGet(WIKI + line.split(";")[0]);
                    Document doc = Jsoup.parse(html, BASE);
                    String name = doc.selectFirst("h1#firstHeading").text();
                    info.put("name", name);
                    // A page without this infobox makes the loop below throw NullPointerException,
                    // which the catch turns into a skipped character.
                    Element infobox = doc.selectFirst("aside.portable-infobox");
                    for (Element data : infobox.select("div.pi-item.pi-data")) {
                        String source = data.attr("data-source");
                        Element labelEl = data.selectFirst("h3.pi-data-label");
                        // When an item has no label heading, its data-source attribute is used as
                        // the key instead.
                        String label  = labelEl  != null ? labelEl.text()  : source;
                        Element valueEl = data.selectFirst("div.pi-data-value");
                        String value = valueEl != null ? valueEl.text() : "";
                        // A later item with the same label replaces the earlier one, and a label
                        // of "name", "arc" or "img" replaces the value set above.
                        info.put(label, value);
                    }
                    // Reaching this call is the only way a character gets into output.txt; any
                    // earlier exception leaves it out completely.
                    format(info);
                }catch(Exception e){
                    System.out.println(line + " " + e);
                }

            }
        }
        write("output.txt", sb.toString());
    }
    public static void writeStands() {
        ArrayList<String> list = read("standshref.txt");
        for (String line: list) {
            System.out.println(line);
            try {
                Map<String, String> info = new HashMap<>();
                // As in writeCharacters, a line lacking text after ";" throws here and is skipped
                // by the catch below.
                info.put("img", line.split(";")[1]);
                String html = httpGet(WIKI + line.split(";")[0]);
                Document doc = Jsoup.parse(html, BASE);
                String name = doc.selectFirst("h1#firstHeading").text();
                info.put("name", name);
                Element infobox = doc.selectFirst("aside.portable-infobox");
                for (Element data : infobox.select("div.pi-item.pi-data")) {
                    String source = data.attr("data-source");
                    Element labelEl = data.selectFirst("h3.pi-data-label");
                    String label = labelEl != null ? labelEl.text() : source;
                    // Only link texts are kept, each followed by ";", so plain-text values, and an
                    // item with no div.pi-data-value, come out as an empty string.
                    Elements valueEl = data.select("div.pi-data-value a");
                    String value = "";
                    for (Element e : valueEl) {
                        value += e.text() + ";";
                    }
                    info.put(label, value);
                }
                // Only name, Type and img are kept, each on its own "key: value" line with
                // "Unknown" for a missing one, and no "!!!" line separates the Stands.
                sb.append("name: " + info.getOrDefault("name", "Unknown") +
                        "\ntype: " + info.getOrDefault("Type", "Unknown") +
                        "\nimg: " + info.getOrDefault("img", "Unknown") + "\n");
                System.out.println("name: " + info.getOrDefault("name", "Unknown") +
                        "\ntype: " + info.getOrDefault("Type", "Unknown"));
            }catch(Exception e){
                System.out.println(line + " " + e);
            }

        }
        write("outputStands.txt", sb.toString());
    }
    public static void readCharacters(){
        ArrayList<Charact> characts = new ArrayList<>();
        // A record is stored only when a "!!!" line follows it, so lines after the last "!!!" are
        // discarded.
        Charact c = new Charact();
        for (String line: read("output.txt")){
            if (line.equals("!!!")){
                characts.add(c);
                c = new Charact();
            }else{
                // Each line is split on ": " and only the first two pieces are used. The key picks
                // the Charact field, so a value that itself contains ": " is cut at that point, an
                // empty value stays an empty piece, and a line without ": " throws
                // ArrayIndexOutOfBoundsException.
                c.set(line.split(": ", -1)[0], line.split(": ", -1)[1]);
            }
        }
        // Each slot counts records whose field is not "Unknown"; a record whose key never appeared
        // leaves that field null, and equals then throws NullPointerException.
        double[] params = new double[8];
        for (Charact charact: characts){
            if (!charact.stand.equals("Unknown")) params[0]++;
            if (!charact.age.equals("Unknown")) params[1]++;
            if (!charact.nationality.equals("Unknown")) params[2]++;
            if (!charact.gender.equals("Unknown")) params[3]++;
            if (!charact.height.equals("Unknown")) params[4]++;
            if (!charact.weight.equals("Unknown")) params[5]++;
            if (!charact.manga.equals("Unknown")) params[6]++;
            if (!charact.anime.equals("Unknown")) params[7]++;
        }
        System.out.println(characts.size());
        // Each printed value is a fraction from 0 to 1: 30 known Stands out of 40 records prints
        // 0.75, and with no records n is 0 and every line prints NaN.
        double n = characts.size();
        System.out.println("Stand: " + (params[0])/ n);
        System.out.println("Age: " + (params[1])/ n);
        System.out.println("Nationality: " + (params[2])/ n);
        System.out.println("Gender: " + (params[3])/ n);
        System.out.println("Height: " + (params[4])/ n);
        System.out.println("Weight: " + (params[5])/ n);
        System.out.println("manga: " + (params[6])/ n);
        System.out.println("anime: " + (params[7])/ n);
    }
    public static void write(String filename, String text) {
        try {
            // FileWriter truncates an existing file, so each step's output replaces the earlier
            // run's.
            BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
            bw.write(text);
            bw.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public static ArrayList<String> read(String filename) {
        try {
            ArrayList<String> list = new ArrayList<>();
            // Lines come back without their line endings, and a missing file surfaces as a
            // RuntimeException wrapping FileNotFoundException.
            BufferedReader br = new BufferedReader(new FileReader(filename));
            String line;
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
            br.close();
            return list;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    static String httpGet(String urlString) throws IOException {
        HttpURLConnection conn = open(urlString);
        int code = conn.getResponseCode();
        // Any status other than 200, including a redirect the connection did not follow, turns
        // into an IOException that callers either rethrow or log as a skipped entry.
        if (code != 200) { conn.disconnect(); throw new IOException("HTTP " + code + " for " + urlString); }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) sb.append(line).append('\n');
        }
        conn.disconnect();
        return sb.toString();
    }
    static HttpURLConnection open(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/151.0.0.0 Safari/537.36");
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
        conn.setRequestProperty("Accept-Language", "ru-RU,ru;q=0.9,en;q=0.8");
        // HttpURLConnection follows redirects only within the same protocol, so an http-to-https
        // redirect still returns a 3xx code.
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(15_000);
        // A connect over 15 seconds or a read stall over 30 seconds throws SocketTimeoutException,
        // which is an IOException.
        conn.setReadTimeout(30_000);
        return conn;
    }
    /**
     * Called once per character page by writeCharacters; only the labels listed in keys are copied
     * out of the map.
     */
    static void format(Map<String, String> map){
        for (String s: keys){
            // Keys are written in the order of the keys array, and every key is always written, with
            // "Unknown" standing in for an absent one. readCharacters depends on this "key: value"
            // form followed by a "!!!" terminator.
            sb.append(s + ": " + map.getOrDefault(s, "Unknown"));
            sb.append("\n");
        }
        sb.append("!!!");
        sb.append("\n");
    }
}
