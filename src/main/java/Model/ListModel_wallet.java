package Model;

/**
 * Plain holder for one wallet transaction row. Every value is kept as a String, with no parsing or
 * checks. Several accessors use a field of another name: getdate uses label, getDetails uses rate,
 * getOld uses type, getNew uses cash, getType uses type2, getAmount uses name, getCommission uses
 * com, and getTrnStatus uses status.
 */
public class ListModel_wallet {

    private String label;
    private String cash;
    private String type2;
    private String rate;
    private String type;
    private String name;
    private String com;
    private String status;
    private String from_name;
    private String from_id;
    private String to_name;
    private String to_id;
    private String trn_date;
    private String rec_mobile;
    private String trn_id;

    public String getdate() {
        return label;
    }

    public void setdate(String  label) {
        this.label = label;
    }


    public String getCommission() {
        return com;
    }

    public void setCommission(String com) {
        this.com = com;
    }

    public String getDetails() {
        return rate;
    }

    public void setDetails(String rate) {
        this.rate = rate;
    }

    public String getOld() {
        return type;
    }

    public void setOld(String type) {
        this.type = type;
    }

    public String getNew() {
        return cash;
    }

    public void setNew(String cash) {
        this.cash = cash;
    }

    public String getType() {
        return type2;
    }

    public void setType(String type2) {
        this.type2 = type2;
    }

    public String getAmount() {
        return name;
    }

    public void setAmount(String name) {
        this.name = name;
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
