// Stand-in for the Drive Android API queries: a query keeps the files that pass all its filters.
package com.google.android.gms.drive.query

import java.io.File

object SearchableField {
    @JvmField val TITLE: (File) -> String = File::getName
}

class Filter internal constructor(internal val test: (File) -> Boolean)

object Filters {
    @JvmStatic fun <T> eq(field: (File) -> T, value: T) = Filter { field(it) == value }
}

class Query private constructor(private val filters: List<Filter>) {
    fun matches(file: File) = filters.all { it.test(file) }

    class Builder {
        private val filters = ArrayList<Filter>()
        fun addFilter(filter: Filter) = apply { filters += filter }
        fun build() = Query(filters)
    }
}
