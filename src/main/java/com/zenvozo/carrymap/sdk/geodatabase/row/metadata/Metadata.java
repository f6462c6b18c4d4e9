package com.zenvozo.carrymap.sdk.geodatabase.row.metadata;

import com.zenvozo.carrymap.sdk.common.PropertySet;

/**
 * 元数据 of a map package: who made it, when, and how to reach them.
 */
public class Metadata {
    public static final String NAME = "Name";
    public static final String CREATION_DATE = "CreationDate";
    public static final String DESCRIPTION = "Description";
    public static final String PUBLISHER = "Publisher";
    public static final String AUTHOR = "Author";
    public static final String COMPANY = "Company";
    public static final String URL = "Url";
    public static final String EMAIL = "Email";
    public static final String ADDITIONAL_INFO = "AdditionalInfo";

    private final PropertySet properties;

    public Metadata(PropertySet properties) {
        this.properties = properties;
    }

    private String get(String name) {
        Object value = properties.getProperty(name);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return get(NAME);
    }

    public String getCreationDate() {
        return get(CREATION_DATE);
    }

    public String getDescription() {
        return get(DESCRIPTION);
    }

    public String getPublisher() {
        return get(PUBLISHER);
    }

    public String getAuthor() {
        return get(AUTHOR);
    }

    public String getCompany() {
        return get(COMPANY);
    }

    public String getUrl() {
        return get(URL);
    }

    public String getEmail() {
        return get(EMAIL);
    }

    public String getAdditionalInfo() {
        return get(ADDITIONAL_INFO);
    }
}
