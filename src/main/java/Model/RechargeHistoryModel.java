/*
 * Mutable holder for one recharge-history row in a single shape: twenty-two String fields with no
 * parsing, defaults or validation. Every field starts null and keeps whatever its setter last
 * stored, so a reader should null-check any field a row may not have been given. Accessor names do
 * not follow one pattern, so code that calls them must use each exact spelling.
 */
package Model;

/**
 * One row of the recharge history.
 */
public class RechargeHistoryModel {

    /**
     * key and value are separate Strings; nothing here ties them together or checks that either
     * one is present.
     */
    private String key;
    private String value;
    private String date;
    private String op;
    private String circle;
    private String type;
    private String valueOp;
    private String txn;
    private String status;
    private String post_pre;
    private String optional;
    /**
     * sellprice, commision and send are text; as text "100" sorts before "20", so sums and
     * comparisons need parsing first.
     */
    private String sellprice;
    private String commision;
    private String provider;
    private String reason;
    private String sku;
    /**
     * cIso and send_iso are separate fields; nothing here keeps them consistent with each other or
     * with country.
     */
    private String cIso;
    private String send;
    private String send_iso;
    private String default_display;
    private String country;
    private String ref;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The date accessors are lower case: getdate and setdate, not getDate.
     */
    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValueOp() {
        return valueOp;
    }

    public void setValueOp(String valueOp) {
        this.valueOp = valueOp;
    }

    public String getTxn() {
        return txn;
    }

    public void setTxn(String txn) {
        this.txn = txn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPost_pre() {
        return post_pre;
    }

    public void setPost_pre(String post_pre) {
        this.post_pre = post_pre;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    public String getSellprice() {
        return sellprice;
    }

    public void setSellprice(String sellprice) {
        this.sellprice = sellprice;
    }

    /**
     * These accessors keep the field's spelling, getCommision and setCommision, with one s.
     */
    public String getCommision() {
        return commision;
    }

    public void setCommision(String commision) {
        this.commision = commision;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Named getCIso and setCIso, with capital C and I.
     */
    public String getCIso() {
        return cIso;
    }

    public void setCIso(String cIso) {
        this.cIso = cIso;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getSend_iso() {
        return send_iso;
    }

    public void setSend_iso(String send_iso) {
        this.send_iso = send_iso;
    }

    public String getDefault_display() {
        return default_display;
    }

    public void setDefault_display(String default_display) {
        this.default_display = default_display;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRef() {
        return ref;
    }
}
