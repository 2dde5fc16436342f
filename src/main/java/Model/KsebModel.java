/*
 * Mutable holder for one bill payment: six String fields, each null until its setter runs.
 */
package Model;

/**
 * One electricity bill payment of the history.
 */
public class KsebModel {

    private String changes;
    private String trnDate;
    private String fromId;
    private String toId;
    private String trnId;
    private String trnStatus;

    public String getChanges() {
        return changes;
    }

    public void setChanges(String changes) {
        this.changes = changes;
    }

    /**
     * The date stays unparsed text; any sorting or formatting by date must parse it first.
     */
    public String getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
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
}
