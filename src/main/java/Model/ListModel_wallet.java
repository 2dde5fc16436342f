/*
 * Carries the fields of one wallet transaction from whatever fills it to whatever shows it, with a
 * getter and setter pair for each exposed field. Nothing is computed, converted or checked, so
 * each getter returns exactly the String last passed to its setter, or null if that setter was
 * never called.
 */
package Model;

/**
 * Plain holder for one wallet transaction row. Every value is kept as a String, with no parsing or
 * checks.
 */
public class ListModel_wallet {

    private String date;
    /**
     * Paired with oldValue and exposed as getNew/setNew rather than by the field name.
     */
    private String newValue;
    private String type;
    private String details;
    /**
     * Read and written through getOld/setOld.
     */
    private String oldValue;
    /**
     * Amount, commission and the old and new values are kept as text as given, so any arithmetic
     * on them needs parsing by the caller.
     */
    private String amount;
    private String commission;
    /**
     * Exposed as getTrnStatus/setTrnStatus, not getStatus.
     */
    private String status;
    private String from_name;
    private String from_id;
    private String to_name;
    private String to_id;
    /**
     * Kept apart from date, and each has its own accessor pair (getdate and getTrnDate), so
     * setting one leaves the other unchanged.
     */
    private String trn_date;
    private String rec_mobile;
    private String trn_id;

    public String getdate() {
        return date;
    }

    public void setdate(String  date) {
        this.date = date;
    }


    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getOld() {
        return oldValue;
    }

    public void setOld(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNew() {
        return newValue;
    }

    public void setNew(String newValue) {
        this.newValue = newValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFromId() {
        return from_id;
    }

    public void setFromId(String from_id) {
        this.from_id = from_id;

    }

    public String getToId() {
        return to_id;
    }

    public void setToId(String to_id) {
        this.to_id = to_id;
    }

    public String getTrnDate() {
        return trn_date;
    }

    public void setTrnDate(String trn_date) {
        this.trn_date = trn_date;
    }



    public String getRecMobile() {
        return rec_mobile;
    }

    public void setRecMobile(String rec_mobile) {
        this.rec_mobile = rec_mobile;
    }

    public String getTrnId() {
        return trn_id;
    }

    public void setTrnId(String trn_id) {
        this.trn_id = trn_id;
    }


    public String getTrnStatus() {
        return status;
    }

    public void setTrnStatus(String status) {
        this.status = status;
    }




}
