/*
 * Mutable holder for one plan whose natural order is numeric by amount, so Collections.sort on a
 * list of these orders plans from the smallest amount up.
 */
package Model;

/**
 * One recharge plan. Plans sort by their amount as a number.
 */
public class BrowsePlanModel implements Comparable<BrowsePlanModel> {

    private String talkTime;
    private String validity;
    private String amount;
    private String description;

    public String getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(String talkTime) {
        this.talkTime = talkTime;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int compareTo(BrowsePlanModel other) {
        // Both amounts are parsed on every comparison, so "9.5" sorts before "10", unlike text
        // order; a null amount or one that is not a number throws and aborts the sort.
        return Double.compare(Double.parseDouble(amount), Double.parseDouble(other.amount));
    }
}
