package app.ble;

/** A named group of readers; tracked devices take the group's name. */
public class DeviceGroup {
    private final String name;
    private final UuidFactory uuidFactory;

    public DeviceGroup(String name) {
        this(name, new UuidFactory(false));
    }

    public DeviceGroup(String name, UuidFactory uuidFactory) {
        this.name = name;
        this.uuidFactory = uuidFactory;
    }

    public UuidFactory uuidFactory() {
        return uuidFactory;
    }

    public String getName() {
        return name;
    }
}
