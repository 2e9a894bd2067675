/*
 * Abstract ConstraintLayout base for ViewComponent implementations, giving subclasses a
 * no-argument constructor that passes null context and attributes, plus a NONE constant.
 */
package app.layout;

import ui.ViewComponent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements ViewComponent
{
    protected BaseConstraintLayout()
    {
        super(null, null);
    }
    
    public final static int NONE;
    
    static
    {
        NONE = 0;
    }
}
