// Stand-in for the Sourcepoint CMP library (cmplibrary), which is not served; only the members this project calls.
package com.sourcepoint.cmplibrary.model

import com.sourcepoint.cmplibrary.model.exposed.ActionType

class ConsentAction(val actionType: ActionType)
