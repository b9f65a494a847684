/*
 * Holds the parts of a displayed message (title, subtitle, body and footer), an optional color and
 * a level, and creates a Log bound to it the first time one is asked for. Every constructor except
 * the no-argument one turns a null title into an empty string. The three constructors without a
 * color cap body, and subtitle where given, at 500 characters, while the color-taking one stores
 * its strings as given.
 */
package app.message;

import JAVARuntime.Log;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

public class Message {
    public Log log;
    public String title;
    public String body;
    public String subtitle;
    public String footer;
    public ColorINT color;
    /**
     * Starts at 1 whatever constructor runs, because no constructor assigns it.
     */
    public int level=1;

    /**
     * Only title is set, so body, subtitle, footer, color and log stay null.
     */
    public Message(){
        title="";
    }
    public Message(String title, String body, String footer) {
        this.title=title;
        if(title==null){
            this.title="";
        }
        subtitle=null;
        if(body!=null) {
            // A body of exactly 500 characters also takes this branch, but substring(0, 500) keeps
            // all of it; a 620-character body is cut to its first 500.
            if (body.length() >= 500) {
                this.body = body.substring(0, 500);
            } else {
                this.body = body;
            }
        }
        this.footer=footer;
    }
    public Message(String title, String body) {
        this.title=title;
        if(title==null){
            this.title="";
        }
        subtitle=null;
        if(body!=null) {
            if (body.length() >= 500) {
                this.body = body.substring(0, 500);
            } else {
                this.body = body;
            }
        }
    }
    public Message(String title,String subtitle, String body, String footer) {
        this.title=title;
        if(title==null){
            this.title="";
        }
        // A null subtitle leaves the field null rather than empty.
        if(subtitle!=null) {
            if (subtitle.length() >= 500) {
                this.subtitle = subtitle.substring(0, 500);
            } else {
                this.subtitle = subtitle;
            }
        }
        if(body!=null) {
            if (body.length() >= 500) {
                this.body = body.substring(0, 500);
            } else {
                this.body = body;
            }
        }
        this.footer=footer;
    }
    public Message(String title,String subtitle, String body, String footer,ColorINT color) {
        this.title=title;
        if(title==null){
            this.title="";
        }
        this.subtitle=subtitle;
        this.body=body;
        this.footer=footer;
        this.color=color;
    }
    /**
     * The Log is built with this message once and then reused, unless the public field is
     * reassigned.
     */
    public Log getLog(){
        if(log==null){
            log=new Log(this);
        }
        return log;
    }
}
