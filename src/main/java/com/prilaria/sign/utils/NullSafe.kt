/*
 * Extension functions that replace a null with a default: an empty string, zero, false, BigDecimal
 * zero, or a new empty ArrayList for lists. The @JvmName top-level versions give Java callers
 * static nullSafeOf methods for String, Int and Boolean, which share one JVM name and are told
 * apart by parameter type.
 */
package com.prilaria.sign.utils

import java.math.BigDecimal

/* For String */
fun String?.nullSafe(defaultValue: String = "") = this ?: defaultValue
@JvmName("nullSafeOf") fun nullSafe(value: String?, defaultValue: String = "") = value.nullSafe(defaultValue)

/* For Int */
fun Int?.nullSafe(defaultValue: Int = 0) = this ?: defaultValue
@JvmName("nullSafeOf") fun nullSafe(value: Int?, defaultValue: Int = 0) = value.nullSafe(defaultValue)

/* For Float */
fun Float?.nullSafe(defaultValue: Float = 0F) = this ?: defaultValue

/* For Long */
fun Long?.nullSafe(defaultValue: Long = 0L) = this ?: defaultValue

/* For Double */
fun Double?.nullSafe(defaultValue: Double = 0.0) = this ?: defaultValue

/* For BigDecimal */
fun BigDecimal?.nullSafe(defaultValue: BigDecimal = BigDecimal(0)) = this ?: defaultValue

/* For Boolean */
fun Boolean?.nullSafe(defaultValue: Boolean = false) = this ?: defaultValue
@JvmName("nullSafeOf") fun nullSafe(value: Boolean?, defaultValue: Boolean = false) = value.nullSafe(defaultValue)

/* For List */
fun <T> List<T>?.nullSafe(): List<T> = this ?: ArrayList()
