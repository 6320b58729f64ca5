package app.ble;

/** A named group of readers; tracked devices take the group's name. */
public class DeviceGroup {
    private final String name;

    public DeviceGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
