package Model;

/**
 * One paired Bluetooth printer, shown by its name.
 */
public class BTModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
