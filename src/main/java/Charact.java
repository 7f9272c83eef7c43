/**
 * Holds one character record as plain strings, filled one field at a time through set using the
 * same keys that Dota.format writes, and printed field by field by toString.
 */
public class Charact{
    String arc;
    String name;
    String img;
    String stand;
    String age;
    String nationality;
    String gender;
    String height;
    String weight;
    String manga;
    String anime;
    /**
     * Matches the key exactly and with case, so "age" in lower case or any other unknown key
     * changes nothing, and setting a key twice keeps only the last value.
     */
    public void set(String param, String el) {
        switch (param) {
            case "arc" -> this.arc = el;
            case "name" -> this.name = el;
            case "img" -> this.img = el;
            case "Stand" -> this.stand = el;
            case "Age" -> this.age = el;
            case "Nationality" -> this.nationality = el;
            case "Gender" -> this.gender = el;
            case "Height" -> this.height = el;
            case "Weight" -> this.weight = el;
            case "Manga Debut" -> this.manga = el;
            case "Anime Debut" -> this.anime = el;
        }
    }
    /**
     * Fields that were never set print as null, since none has a default value.
     */
    @Override
    public String toString() {
        return "Charact{" +
                "arc='" + arc + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", stand='" + stand + '\'' +
                ", age='" + age + '\'' +
                ", nationality='" + nationality + '\'' +
                ", gender='" + gender + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", manga='" + manga + '\'' +
                ", anime='" + anime + '\'' +
                '}';
    }
}
