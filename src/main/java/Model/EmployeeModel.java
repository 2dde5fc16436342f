/*
 * Mutable holder for one sub-user, with seven String fields and plain accessors. EmployeeModel2
 * extends it and adds nothing, so both types share these same fields and methods.
 */
package Model;

/**
 * One sub-user with its commission package.
 */
public class EmployeeModel {

    private String name;
    private String phone;
    private String user;
    private String commission;
    private String commissionPackage;
    /**
     * Kept as raw text rather than a boolean, so any check on it is a string comparison done by
     * the caller.
     */
    private String otp_status;
    /**
     * Text, not a number; arithmetic or comparison needs the caller to parse it first.
     */
    private String balance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCommissionPackage() {
        return commissionPackage;
    }

    public void setCommissionPackage(String commissionPackage) {
        this.commissionPackage = commissionPackage;
    }

    public String getOtp_status() {
        return otp_status;
    }

    public void setOtp_status(String otp_status) {
        this.otp_status = otp_status;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
