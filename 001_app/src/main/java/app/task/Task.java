/*
 * A unit of work with no arguments and no result, run by TaskQueue.
 */
package app.task;

public interface Task {
   void run();
}
