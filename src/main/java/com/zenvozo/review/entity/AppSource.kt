package com.zenvozo.review.entity

/**
 * The store the app was installed from, whose review screen is offered.
 */
enum class AppSource {
    GOOGLE_PLAY,
    HUAWEI_APP_GALLERY,
    RU_STORE,
    /**
     * Every installer other than the three stores named above.
     */
    UNKNOWN
}
