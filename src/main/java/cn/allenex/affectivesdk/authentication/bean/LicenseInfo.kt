/*
 * Signed license fields with dates as yyyy-MM-dd strings; its data-class equality is compared
 * against the signed text.
 */
package cn.allenex.affectivesdk.authentication.bean

import com.google.gson.annotations.SerializedName

data class LicenseInfo(
    val id: String,
    @SerializedName("issue_date")
    val issueDate: String,
    @SerializedName("expiry_date")
    val expiryDate: String,
    @SerializedName("algorithms")
    val algorithms: Algorithms
)
