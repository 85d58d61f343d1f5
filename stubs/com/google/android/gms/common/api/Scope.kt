// Stand-in for play-services-basement's Scope: an OAuth scope, equal by its name.
package com.google.android.gms.common.api

data class Scope(val scopeUri: String)
