package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads: the app's mapper, merged with the mappers it depends on.
 * The data binding compiler writes this class for each app.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lorretec.mobile.DataBinderMapperImpl());
  }
}
