/*
 * Turns floats into text: toText calls the overridable formatValue, which defaults to
 * String.valueOf.
 */
package app.format;

public abstract class TextFormat
{
    public String formatValue(float value)
    {
        return String.valueOf(value);
    }
    
    public String toText(float value)
    {
        return formatValue(value);
    }
}
