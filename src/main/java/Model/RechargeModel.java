/*
 * Mutable holder for one list entry with key, value and code Strings; each starts null, and
 * nothing here checks that they match.
 */
package Model;

/**
 * One key/value entry of an operator, circle or plan list.
 */
public class RechargeModel {

    private String key;
    private String value;
    private String code;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
