/*
 * Stand-in for androidx.databinding.DataBinderMapperImpl, the class that Android's data binding
 * code generation (run by the Android Gradle plugin, not available in this Maven build) writes for
 * an app. databinding-runtime's DataBindingUtil instantiates it by this exact name with a no-arg
 * constructor in its static initialiser. This project has no binding layouts, so, as the
 * generator would, it is an empty MergedDataBinderMapper: every lookup finds no binding.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
    }
}
