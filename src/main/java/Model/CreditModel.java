/*
 * Mutable holder for one credit request, with every field kept as text and null until set. The
 * date accessors are named getdate and setdate, in lower case.
 */
package Model;

/**
 * One credit request.
 */
public class CreditModel {

    private String creditId;
    private String name;
    private String amount;
    private String date;
    private String status;

    public String getCreditId() {
        return creditId;
    }

    public void setCreditId(String creditId) {
        this.creditId = creditId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Kept as text; a caller that adds or compares amounts must parse them first.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }
}
