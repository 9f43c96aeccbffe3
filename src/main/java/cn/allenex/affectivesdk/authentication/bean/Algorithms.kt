/*
 * Lists of algorithm names from the license's snake_case keys; part of the LicenseInfo equality
 * check.
 */
package cn.allenex.affectivesdk.authentication.bean

import com.google.gson.annotations.SerializedName

data class Algorithms(
    @SerializedName("bio_data_analysis")
    val bioDataAnalysis: ArrayList<String>,
    @SerializedName("affective_analysis")
    val affectiveAnalysis: ArrayList<String>
)
