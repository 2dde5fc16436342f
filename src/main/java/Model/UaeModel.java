/*
 * Mutable holder for one UAE product: six String fields, each with a getter and setter, all null
 * until set.
 */
package Model;

/**
 * One UAE product.
 */
public class UaeModel {

    private String key;
    private String product;
    private String value;
    private String main;
    /**
     * min and max are text; a range check must parse both, since as text "100" sorts before "20".
     */
    private String min;
    private String max;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
