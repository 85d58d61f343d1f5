// Stand-in for the Box browse SDK's cache.
package com.box.androidsdk.browse.service

import com.box.androidsdk.content.BoxCache

class BoxSimpleLocalCache : BoxCache
