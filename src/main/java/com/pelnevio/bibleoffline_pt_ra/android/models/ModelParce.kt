/*
 * Lets a plan item travel inside an Intent or a Bundle as a Parcelable, carried as its two
 * strings.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models

import android.os.Parcel
import android.os.Parcelable

/** One item of a plan's day: its kind ("texto", "versiculo", "video", "audio", "imagem") and its content. */
class ModelParce(var namecod: String?, var nota: String?) : Parcelable {
    /**
     * The fields are written namecod first, then nota. createFromParcel reads them back in the
     * same order, so the two methods must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(namecod)
        dest.writeString(nota)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ModelParce> {
        override fun createFromParcel(source: Parcel) = ModelParce(source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<ModelParce>(size)
    }
}
