// Stand-in for the Sourcepoint CMP library (cmplibrary), which is not served; only the members this project calls.
package com.sourcepoint.cmplibrary.model.exposed

class SPConsents(val gdpr: SPGDPR?)

class SPGDPR(val consent: GDPRConsent)

class GDPRConsent(val acceptedCategories: List<String>)
