// Replacement for Koin 1.x (org.koin:koin-androidx-viewmodel), written from the app's callers:
// viewModel()/getViewModel() on a LifecycleOwner, through androidx.lifecycle's ViewModelProvider and
// the owner's ViewModelStore; the provider's factory builds the ViewModel from its Koin definition.
package org.koin.android.viewmodel.ext.android

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import org.koin.core.KoinContext
import org.koin.standalone.StandAloneContext

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(key: String? = null, name: String? = null): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { getViewModelByClass(T::class, key, name) }

inline fun <reified T : ViewModel> LifecycleOwner.getViewModel(key: String? = null, name: String? = null): T =
    getViewModelByClass(T::class, key, name)

/**
 * The ViewModel of [clazz] kept in this owner's ViewModelStore, created from its Koin definition on
 * first use. [key] (or else [name]) tells apart several ViewModels of one class in a store.
 */
fun <T : ViewModel> LifecycleOwner.getViewModelByClass(clazz: KClass<T>, key: String?, name: String?): T {
    val storeOwner = this as? ViewModelStoreOwner
        ?: throw IllegalStateException(
            "Koin: ${javaClass.name} is not a ViewModelStoreOwner, cannot get a ${clazz.java.name} for it")
    val provider = ViewModelProvider(storeOwner, KoinViewModelFactory(StandAloneContext.koinContext, name ?: ""))
    val storeKey = key ?: name
    return if (storeKey != null) provider.get(storeKey, clazz.java) else provider.get(clazz.java)
}

/** Creates a ViewModel of the requested class from its definition (by class, and name if given). */
class KoinViewModelFactory(private val context: KoinContext, private val name: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = context.resolveInstance(modelClass.kotlin, name)
}
