/*
 * Heading and body text of one signing option; data-class equality compares both.
 */
package com.prilaria.sign.models

data class SignOptionPojo (var heading : String = "", var mBody : String = "")
