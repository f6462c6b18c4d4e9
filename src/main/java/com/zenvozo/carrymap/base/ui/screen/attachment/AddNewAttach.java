/*
 * Attachment-list entry for adding a new photo: it supplies a fixed drawable sampled to the
 * requested size and a localized label, and reports the camera action.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.attachment.model.IAttachmentItem;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.web_utils.util.bitmap.BitmapUtils;

import java.io.Serializable;

public class AddNewAttach implements IAttachmentItem, Serializable {


    private static final long serialVersionUID = -6744518217263409097L;

    @Override
    public Bitmap getBitmap(FeatureLayer layer, BitmapSize bitmapSize) {
        // The layer is ignored; the ade BitmapSize is rebuilt as the web_utils BitmapSize that
        // BitmapUtils expects, keeping width and height.
        return BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.add_new_photo, new com.zenvozo.web_utils.util.bitmap.BitmapSize(bitmapSize.getWidth(), bitmapSize.getHeight()));
    }

    @Override
    public String getName() {
        return ADE.getResources().getString(R.string.act_attachment_add_photo);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.ACTION_OPEN_CAMERA;
    }

    @Override
    public String getCacheKey() {
        // Every instance returns the same constant key, since the bitmap never depends on instance
        // state.
        return "new file";
    }


}
