/*
 * Abstract subclass of AbstractTask that declares no members of its own.
 */
package app.util;

public abstract class BaseTask extends AbstractTask {

}
