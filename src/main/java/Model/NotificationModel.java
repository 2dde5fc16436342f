/*
 * Mutable holder for one wallet request or notification: fourteen String fields, each null until
 * its setter runs and stored without parsing or checks. Accessor names vary in case and form, so
 * code that calls them must match each one exactly.
 */
package Model;

/**
 * One wallet request or notification.
 */
public class NotificationModel {

    private String label;
    private String rate;
    private String answer;
    private String date;
    private String message;
    /**
     * Kept as a String rather than a boolean; any test on it is a string comparison made by the
     * caller.
     */
    private String isopen;
    private String request;
    private String status;
    private String name;
    private String pStatus;
    private String p_date;
    /**
     * Like every amount in these models, kept as text that the caller must parse before doing
     * arithmetic.
     */
    private String pAmount;
    private String pType;
    private String apDate;

    /**
     * The label, rate, answer and date accessors are all lower case: getlabel, setrate, setanswer,
     * getdate and so on.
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

    public void setanswer(String answer) {
        this.answer = answer;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The pStatus, pAmount and pType accessors use a capital P, as in getPStatus, while p_date
     * keeps its underscore in getP_date and setP_date.
     */
    public String getPStatus() {
        return pStatus;
    }

    public void setPStatus(String pStatus) {
        this.pStatus = pStatus;
    }

    public String getP_date() {
        return p_date;
    }

    public void setP_date(String p_date) {
        this.p_date = p_date;
    }

    public String getPAmount() {
        return pAmount;
    }

    public void setPAmount(String pAmount) {
        this.pAmount = pAmount;
    }

    public String getPType() {
        return pType;
    }

    public void setPType(String pType) {
        this.pType = pType;
    }

    public String getApDate() {
        return apDate;
    }

    public void setApDate(String apDate) {
        this.apDate = apDate;
    }
}
