package com.galvivo

/**
 * The permissions that the game asks for, as the permission notice shows them.
 */
object Permission {

    /** The groups the permission notice shows its rows in. */
    enum class PermissionCategory { Common, Microphone, Camera, Location, Contacts, Phone, Storage, Other }

    /** The game's permissions by the names its manifest asks for. */
    class PermissionViewData(val permissions: List<String>) {
        override fun toString() = "PermissionViewData(permissions=$permissions)"
    }

    interface PermissionViewDataListener {
        fun onPermissionViewData(result: ResultAPI, permissionViewData: PermissionViewData?)
    }
}
