package com.raltatia.sdk.data.database.upgrade

/** The versions of the SDK's results database, oldest first: the last one is the current version. */
enum class DatabaseVersions(val version: Int) {
    V1(1), V2(2), V3(3), V4(4), V5(5), V6(6), V7(7), V8(8), V9(9), V10(10), V11(11), V12(12)
}
