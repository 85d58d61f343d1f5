/*
 * Mutable holder for a single email address, assignable after construction.
 */
package com.prilaria.sign.models.verifySubscriptionModel

class CCReceipentPojo{
    var email: String = ""
}
