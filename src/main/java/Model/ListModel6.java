/*
 * Mutable holder for one call-history row: five String fields that start null.
 */
package Model;

/**
 * One row of the call history.
 */
public class ListModel6 {

    private String label;
    private String rate;
    private String changes;
    private String cash;
    private String type;

    /**
     * The label and rate accessors are all lower case: getlabel, setlabel, getrate and setrate.
     */
    public String getlabel() {
        return label;
    }

    public void setlabel(String label) {
        this.label = label;
    }

    public String getrate() {
        return rate;
    }

    public void setrate(String rate) {
        this.rate = rate;
    }

    public String getChanges() {
        return changes;
    }

    public void setChanges(String changes) {
        this.changes = changes;
    }

    /**
     * Text, not a number; the caller parses it before any arithmetic.
     */
    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
