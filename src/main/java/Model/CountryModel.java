/*
 * Mutable holder for one country entry: country, code and iso, all Strings with no validation,
 * each null until its setter runs.
 */
package Model;

/**
 * One country of the country list.
 */
public class CountryModel {

    private String country;
    private String code;
    private String iso;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }
}
