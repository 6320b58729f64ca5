package app.ble;

public interface ResponseMapper {
    Iterable<Event> mapResponses(Iterable<? extends Event> list);
}
