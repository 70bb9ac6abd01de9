package com.galvivo

/**
 * The permissions that the game asks for, as the permission notice shows them.
 */
object Permission {

    /** The game's permissions by the names its manifest asks for. */
    class PermissionViewData(val permissions: List<String>)
}
