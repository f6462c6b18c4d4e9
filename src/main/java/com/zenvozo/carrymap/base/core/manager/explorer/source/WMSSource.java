package com.zenvozo.carrymap.base.core.manager.explorer.source;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;

/**
 * A Web Map Service; the pointer is its address and the name is kept from the source it was made
 * of.
 */
public class WMSSource extends SourceImpl {

    private static final long serialVersionUID = -6304467721394750861L;

    private final String name;

    public WMSSource(Source source) {
        super(source.getPointer(), source.getType());
        // The name is taken once, from the source given. It is not derived from the address.
        this.name = source.getName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getThumbnail() {
        return R.drawable.img_catalog_file_wms;
    }
}
