// Stand-in for the Sourcepoint CMP library (cmplibrary), which is not served; only the members this project calls.
package com.sourcepoint.cmplibrary.model.exposed

enum class ActionType {
    PM_DISMISS,
    CUSTOM
}
