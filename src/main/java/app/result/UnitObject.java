/*
 * Shared marker object whose toString always returns the text kotlin.Unit.
 */
package app.result;

public final class UnitObject
{
    public final static UnitObject instance = new UnitObject();
    
    @Override
    public final String toString()
    {
        return "kotlin.Unit";
    }
}
