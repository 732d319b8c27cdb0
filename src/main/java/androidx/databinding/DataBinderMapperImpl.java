/*
 * Routes data-binding layout lookups to the app's generated mapper, which is registered in the
 * merged mapper when this class is constructed.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it hands each layout on to the app's
 * com.cyrorio.liketoknowit.DataBinderMapperImpl (and, through it, to the base adapters' mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.cyrorio.liketoknowit.DataBinderMapperImpl());
  }
}
