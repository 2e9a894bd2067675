package ui;

/**
 * Marks the app's own view classes.
 */
public interface ViewComponent {
}
