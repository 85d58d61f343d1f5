package com.prilaria.sign.utils

import com.prilaria.sign.service.PushNotification
import io.reactivex.subjects.PublishSubject

object AppUtil {
    /**
     * Push messages as they arrive; only subscribers present at that moment receive them.
     */
    val editPush: PublishSubject<PushNotification> = PublishSubject.create()
}
