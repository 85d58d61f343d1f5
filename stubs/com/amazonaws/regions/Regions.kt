// Stand-in for the AWS SDK regions (the stand-in S3 has one place, whatever the region).
package com.amazonaws.regions

enum class Regions { US_WEST_2 }

class Region private constructor(val regions: Regions) {
    companion object {
        @JvmStatic fun getRegion(regions: Regions) = Region(regions)
    }
}
