/*
 * Mutable holder for one international plan or product: a key/value pair, send and range bounds,
 * validity and receive currency, all kept as Strings that start null.
 */
package Model;

/**
 * One international plan or product.
 */
public class InternationalModel {

    private String key;
    private String value;
    /**
     * The bounds here and in minSend and maxSend are Strings; comparing them as text puts "100"
     * before "20", so callers must parse them before any range check.
     */
    private String min;
    private String max;
    private String minSend;
    private String maxSend;
    private String validity;
    private String receive_currency;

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

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMinSend() {
        return minSend;
    }

    public void setMinSend(String minSend) {
        this.minSend = minSend;
    }

    public String getMaxSend() {
        return maxSend;
    }

    public void setMaxSend(String maxSend) {
        this.maxSend = maxSend;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getReceive_currency() {
        return receive_currency;
    }

    public void setReceive_currency(String receive_currency) {
        this.receive_currency = receive_currency;
    }
}
