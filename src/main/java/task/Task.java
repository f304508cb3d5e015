/*
 * Declares a single run method that may throw any checked exception.
 */
package task;

/**
 * A unit of work that may throw.
 */
public interface Task {

    void run() throws Exception;
}
