/*
 * Mutable holder for one transfer-history row: eleven String fields with no parsing or defaults.
 * Several accessor names differ from their field names in case or spelling, so code that pairs
 * getters and setters by name must use them exactly as written.
 */
package Model;

/**
 * One row of the transfer history.
 */
public class ListModel5 {

    private String label;
    /**
     * Text, like every field here; numeric use needs parsing by the caller.
     */
    private String rate;
    private String changes;
    private String trnDate;
    private String fromId;
    private String toId;
    private String recMobile;
    private String trnId;
    private String trnStatus;
    private String commission;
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

    public String getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getRecMobile() {
        return recMobile;
    }

    public void setRecMobile(String recMobile) {
        this.recMobile = recMobile;
    }

    public String getTrnId() {
        return trnId;
    }

    public void setTrnId(String trnId) {
        this.trnId = trnId;
    }

    public String getTrnStatus() {
        return trnStatus;
    }

    public void setTrnStatus(String trnStatus) {
        this.trnStatus = trnStatus;
    }

    /**
     * The getter is getCommission, but the matching setter below is setCommision, with one s.
     */
    public String getCommission() {
        return commission;
    }

    public void setCommision(String commission) {
        this.commission = commission;
    }

    /**
     * Stored as free text; nothing here limits it to a fixed set of values.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
