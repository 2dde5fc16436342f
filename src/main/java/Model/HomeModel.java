/*
 * Mutable holder for one quick-amount cell: display text, send and recieve values, and a currency,
 * all as Strings. The field recieve and its accessors keep that spelling.
 */
package Model;

/**
 * One quick-amount cell.
 */
public class HomeModel {

    private String text;
    private String send;
    private String recieve;
    private String currency;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getRecieve() {
        return recieve;
    }

    public void setRecieve(String recieve) {
        this.recieve = recieve;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
