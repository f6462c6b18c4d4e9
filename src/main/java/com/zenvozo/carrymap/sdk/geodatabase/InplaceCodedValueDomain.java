package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;

/**
 * 编码值域: a list of codes with their names.
 */
public class InplaceCodedValueDomain {
    private final long handle;

    public InplaceCodedValueDomain(long handle) {
        this.handle = handle;
    }

    public InplaceCodedValueDomain() {
        this(Native.InplaceCodedValueDomainCreate());
    }

    public long getHandle() {
        return handle;
    }

    public int getCodeCount() {
        return Native.InplaceCodedValueDomainGetCodeCount(handle);
    }

    public String getCodeName(int index) {
        return Native.InplaceCodedValueDomainGetCodeName(handle, index);
    }

    public Object getCodeValue(int index) {
        return Native.InplaceCodedValueDomainGetCodeValue(handle, index);
    }
}
