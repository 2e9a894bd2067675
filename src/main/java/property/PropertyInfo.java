/*
 * An immutable holder: the constructor sets the three public final fields once and nothing changes
 * them later.
 */
package property;

// A property's value type, name and numeric id.
public final class PropertyInfo {
    public final Class<?> type;
    public final String name;
    public final int id;

    public PropertyInfo(Class<?> type, String name, int id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }
}
