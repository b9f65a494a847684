/*
 * Ring-buffer factory that returns a new, empty BufferEntry on every create call.
 */
package app.events;

import ringbuffer.Factory;

public class EventFactory implements Factory<BufferEntry> {
    @Override
    public BufferEntry create() {
        return new BufferEntry();
    }
}
