/*
 * Holds one shared EmptyObject, created when the class loads, for reuse.
 */
package app.result;

public final class EmptyObject
{
    public final static EmptyObject Instance = new EmptyObject();
}
