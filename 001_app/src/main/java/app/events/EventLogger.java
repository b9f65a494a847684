/*
 * Ring-buffer listener that prints every delivered entry to standard output and ignores the
 * sequence and batch flag.
 */
package app.events;

import ringbuffer.EventListener;

public class EventLogger implements EventListener<BufferEntry> {
    @Override
    public void onEvent(BufferEntry event, long sequence, boolean endOfBatch) {
        System.out.println("Event: " + event);
    }
}
