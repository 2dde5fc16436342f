/*
 * Mutable holder for one history row: eight String fields, each with a getter and setter, and no
 * parsing, defaults or validation.
 */
package Model;

/**
 * One row of the recharge history of a sub-user.
 */
public class AllModel {

    /**
     * Every field starts null until its setter runs; setters store whatever they are given,
     * including null or an empty string.
     */
    private String date;
    private String provider;
    private String number;
    private String amount;
    private String circle;
    private String status;
    private String commission;
    private String trnId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returned as stored text; a caller that needs a number must parse it and handle a value that
     * is not numeric.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getTrnId() {
        return trnId;
    }

    public void setTrnId(String trnId) {
        this.trnId = trnId;
    }
}
