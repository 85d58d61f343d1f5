package com.prilaria.sign.fragments.mainPages

import com.prilaria.sign.dropbox.GetCurrentAccountTask
import com.dropbox.core.v2.users.FullAccount

class ImportMainPageAccountCallback : GetCurrentAccountTask.Callback {

    override fun onComplete(result: FullAccount?) {
    }

    override fun onError(e: Exception?) {

    }
}
