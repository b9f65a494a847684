package JAVARuntime;

import app.message.Message;

/**
 * A console entry with a title and a message, shown by Console.log(Log).
 */
public class Log {
    public transient Message message;

    public Log() {
        this(new Message());
    }

    public Log(Message message) {
        this.message = message;
    }

    public void setTittle(String title) {
        message.title = title == null ? "" : title;
    }

    public void setMessage(String text) {
        message.body = text;
    }
}
