package com.galmetra.lib.base.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One module entry of the "mine" page, as the server configures it.
 */
@Parcelize
data class MyRequestServiceBean(val moduleType: String?, val appIcon: String?, val name: String?) : Parcelable
