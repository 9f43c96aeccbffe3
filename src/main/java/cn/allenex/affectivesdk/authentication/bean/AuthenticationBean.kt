/*
 * Top-level license file model; AuthenticationHelper overwrites the authentication flag on every
 * path that returns the bean.
 */
package cn.allenex.affectivesdk.authentication.bean

import com.google.gson.annotations.SerializedName

data class AuthenticationBean(
    @SerializedName("license_info")
    val licenseInfo: LicenseInfo,
    val signature: String,
    var authentication: Boolean? = false
)
