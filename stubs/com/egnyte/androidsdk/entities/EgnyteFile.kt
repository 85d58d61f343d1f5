// Stand-in for the Egnyte SDK's file entry.
package com.egnyte.androidsdk.entities

class EgnyteFile(val name: String, val path: String, val size: Long)
