package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.util.StringUtil;

/**
 * A type of modification that can happen to {@link DAVResource}.
 */
public enum DAVResourceChange {
    /**
     * UNKNOWN is the fallback returned by parse. Keep it as the first constant.
     */
    UNKNOWN("contentManagement.content.change.unknown.txt"),
    CREATED("contentManagement.content.change.created.txt"),
    LOCKED("contentManagement.content.change.locked.txt"),
    UNLOCKED("contentManagement.content.change.unlocked.txt"),
    EDITED("contentManagement.content.change.edited.txt"),
    UNDELETED_AND_EDITED("contentManagement.content.change.undeletedAndEdited.txt"),
    RENAMED_AND_EDITED("contentManagement.content.change.renamedAndEdited.txt"),
    UNDELETED_RENAMED_AND_EDITED("contentManagement.content.change.undeletedRenamedAndEdited.txt"),
    DELETED("contentManagement.content.change.deleted.txt"),
    UNDELETED("contentManagement.content.change.undeleted.txt");

    private final String changeMessageKey;

    DAVResourceChange(String changeMessageKey) {
        this.changeMessageKey = changeMessageKey;
    }

    /**
     * Returns the message key to use for the localized text for the change.
     */
    public String getChangeMessageKey() {
        return this.changeMessageKey;
    }

    /**
     * Returns the change with the given name, or {@link #UNKNOWN} if the name is empty or not a known change.
     */
    public static DAVResourceChange parse(String name) {
        // parse matches the exact constant name, so case must match. For example, "EDITED" parses
        // and "edited" gives UNKNOWN.
        name = StringUtil.trimToNull(name);
        if (name == null) {
            return UNKNOWN;
        }

        try {
            return Enum.valueOf(DAVResourceChange.class, name);
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
