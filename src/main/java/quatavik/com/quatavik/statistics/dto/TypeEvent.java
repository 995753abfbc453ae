/*
 * Lists the logged event kinds with fixed int codes 1 to 3. Storage uses the code, not the
 * ordinal, so reordering the constants keeps stored values.
 */
package quatavik.com.quatavik.statistics.dto;

/**
 * Kinds of usage event; getValue is what the 'event' column of user_event stores.
 */
public enum TypeEvent {

    EVENT_OPEN(1),
    EVENT_PLAY(2),
    EVENT_FINISH(3);

    private final int value;

    TypeEvent(int value) {
        this.value = value;
    }

    /**
     * The int stored for this event.
     */
    public int getValue() {
        return value;
    }
}
