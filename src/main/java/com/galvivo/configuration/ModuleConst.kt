package com.galvivo.configuration

object ModuleConst {

    /** The library's modules that report their version. */
    enum class ModuleVersion {
        Offerwall
    }
}
