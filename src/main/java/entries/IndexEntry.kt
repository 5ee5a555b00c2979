/*
 * Instances are made only through Builder. Either field stays null if its setter is not called
 * before build.
 */
package entries

import android.net.Uri

/** A reading offered to the device's search index: its address and name. */
class IndexEntry private constructor(val url: Uri?, val name: String?) {
    class Builder {
        private var url: Uri? = null
        private var name: String? = null

        /**
         * apply returns the builder itself, so calls can be chained.
         */
        fun setUrl(url: Uri) = apply { this.url = url }

        fun setName(name: String) = apply { this.name = name }

        fun build() = IndexEntry(url, name)
    }
}
