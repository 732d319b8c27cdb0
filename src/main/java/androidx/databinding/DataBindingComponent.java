package androidx.databinding;

/**
 * The component the data-binding compiler writes for the app. Every binding adapter of the app
 * (utilities/ViewBindings.kt) is a static function, so the component supplies no adapter
 * instances.
 */
public interface DataBindingComponent {
}
