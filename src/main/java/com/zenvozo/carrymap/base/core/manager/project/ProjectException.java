package com.zenvozo.carrymap.base.core.manager.project;

/**
 * Failure of a project operation; it carries the text resource that tells the user which step
 * failed.
 */
public class ProjectException extends Exception {

    private static final long serialVersionUID = -1375862296462766585L;

    private final int rid;

    public ProjectException(int rid) {
        this.rid = rid;
    }

    public int getRid() {
        return rid;
    }
}
