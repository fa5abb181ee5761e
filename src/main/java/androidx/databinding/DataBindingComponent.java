package androidx.databinding;

/**
 * The component interface that the data binding compiler writes for each app. This app has no
 * binding adapters of its own (the adapters it binds through are static), so it declares none.
 */
public interface DataBindingComponent {
}
