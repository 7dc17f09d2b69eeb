package androidx.databinding;

/** The app's binding component, as the data-binding compiler emits it (no binding adapters of its own). */
public interface DataBindingComponent {
}
