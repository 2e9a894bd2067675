/*
 * Formats floats through the assigned DecimalFormat; set formatter first, since a null formatter
 * makes formatValue throw NullPointerException.
 */
package app.format;

import java.text.DecimalFormat;

public final class DecimalTextFormat extends TextFormat
{
    public int precision;
    
    public DecimalFormat formatter;
    
    @Override
    public final String formatValue(float value)
    {
        return formatter.format(value);
    }
}
