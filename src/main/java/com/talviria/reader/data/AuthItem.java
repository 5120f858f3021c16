/*
 * Holds one authorization entry: its authority, display name and active flag.
 */
package com.talviria.reader.data;

public class AuthItem {
    public String authority;
    public String displayName;
    public boolean isActive;
}
