package android.databinding;

/**
 * Written by hand in place of the data-binding compiler's output: the runtime links to this
 * interface by name. The app has no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
