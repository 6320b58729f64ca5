package androidx.databinding;

/**
 * App-level mapper that DataBindingUtil instantiates by this exact name. The data binding
 * compiler normally generates it in the application module; here it is written by hand. It adds
 * the brand module's mapper, which in turn collects the golfer module's mapper and the base
 * adapters.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.tordeno.android.golfer.brand.DataBinderMapperImpl());
  }
}
