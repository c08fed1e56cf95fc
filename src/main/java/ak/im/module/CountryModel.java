/*
 * Holds one country entry. The constructor sets the name, the number string and the region. The
 * pinyin and first-letter strings start as "#" until their setters replace them. Name and number
 * have no setters, but all fields are public and can be assigned directly. toString prints name,
 * number and region, not the pinyin fields.
 */
package ak.im.module;

public class CountryModel  {

    public String countryName;
    public String countryNumber;
    /**
     * Any code that sorts or groups by these two fields sees "#" for each entry whose setter was
     * never called.
     */
    public String countryNamePinYin = "#";
    public String countryNameFirstLetter = "#";

    public String region;

    public CountryModel(String name, String number, String region) {
        this.countryName = name;
        this.countryNumber = number;
        this.region = region;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNameFirstLetter() {
        return countryNameFirstLetter;
    }

    public String getCountryNamePinYin() {
        return countryNamePinYin;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public String getRegion() {
        return region;
    }



    public void setCountryNameFirstLetter(String countryNameFirstLetter) {
        this.countryNameFirstLetter = countryNameFirstLetter;
    }

    public void setCountryNamePinYin(String countryNamePinYin) {
        this.countryNamePinYin = countryNamePinYin;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return "CountryModel{" +
                "countryName='" + countryName + '\'' +
                ", countryNumber='" + countryNumber + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
