/*
 * Declares Android permission name strings as constants in a nested permission class, so code can
 * refer to them by field instead of by literal.
 */
package com.wellebex.mykj;

public final class Manifest {
    public static final class permission {
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
        public static final String CHANGE_CONFIGURATION = "android.permission.CHANGE_CONFIGURATION";
        public static final String READ_LOGS = "android.permission.READ_LOGS";
    }
}
