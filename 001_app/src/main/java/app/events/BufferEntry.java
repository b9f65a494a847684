package app.events;

/**
 * A released native buffer as the cleaners queue it: its address and type.
 */
public class BufferEntry {
    public long address;
    public int type;

    public BufferEntry() {
    }

    public BufferEntry(long address, int type) {
        this.address = address;
        this.type = type;
    }

    public long getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }
}
