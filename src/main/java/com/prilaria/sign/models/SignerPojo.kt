/*
 * Mutable name and email of one signer, both starting as empty strings.
 */
package com.prilaria.sign.models

class SignerPojo {
    var signerName : String = ""
    var signerEmail : String = ""
}
