/*
 * Mutable holder for one commission entry, with name, val and type kept as raw Strings.
 */
package Model;

/**
 * One commission slab: operator name, value and type.
 */
public class CommissionModel {

    private String name;
    private String val;
    private String type;

    public String getName() {
        return name;
    }

    /**
     * The setter is spelled setNAme while the getter is getName; callers must use that exact
     * spelling.
     */
    public void setNAme(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
