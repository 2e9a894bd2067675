/*
 * Holds the state captured for one view during a transition: a map of named values plus the
 * transitions that target the view. Two instances are equal only when they refer to the same view
 * instance and their maps are equal.
 */
package transition;

import util.StringFormatter;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {
    public final ArrayList<Transition> targets = new ArrayList<>();
    public final HashMap values = new HashMap();
    public final View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TransitionValues)) {
            return false;
        }
        TransitionValues transitionValues = (TransitionValues) object;
        return this.view == transitionValues.view && this.values.equals(transitionValues.values);
    }

    @Override
    public int hashCode() {
        // Matches equals: the view's hash times 31, plus the map's hash.
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public String toString() {
        String string = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        String text = StringFormatter.concat(string + "    view = " + this.view + "\n", "    values:");
        HashMap hashMap = this.values;
        // Keys are cast to String, and each entry is appended on its own indented line in HashMap
        // iteration order, which is not specified.
        for (String str : (Set<String>) hashMap.keySet()) {
            text = text + "    " + str + ": " + hashMap.get(str) + "\n";
        }
        return text;
    }
}
