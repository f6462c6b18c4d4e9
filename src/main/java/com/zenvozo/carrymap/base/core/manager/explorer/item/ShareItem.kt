package com.zenvozo.carrymap.base.core.manager.explorer.item

import com.zenvozo.carrymap.controls.core.explorer2.item.Item

/**
 * A catalogue item that can be shared; shareType names how ("file" sends the file itself).
 */
interface ShareItem : Item {
    /**
     * WMSItem answers "pointer", so values other than "file" occur.
     */
    val shareType: String
}
